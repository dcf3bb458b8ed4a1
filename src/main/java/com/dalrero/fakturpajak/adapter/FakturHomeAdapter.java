/*
 * Lists stored tax invoices on the home screen. A row tap opens DetailFakturActivity for that
 * invoice number, and a tap on the sync icon of a row with status "N" uploads it. The upload
 * gathers the invoice's detail rows through DBHelper, nests them in one JSON body with the header
 * fields, and posts it with the stored user's bearer token through the shared Volley queue. A
 * success reply, or a failure whose message reports the number as already registered, sets the
 * status to "Y" both in the database and on the listed object. Every reply or error then calls
 * notifyItemChanged, so the rebind clears the spinner and redraws the icon.
 */
package com.dalrero.fakturpajak.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalrero.fakturpajak.DetailFakturActivity;
import com.dalrero.fakturpajak.R;
import com.dalrero.fakturpajak.helper.DBHelper;
import com.dalrero.fakturpajak.helper.VolleySingleton;
import com.dalrero.fakturpajak.model.DetailFaktur;
import com.dalrero.fakturpajak.model.Faktur;
import com.dalrero.fakturpajak.spref.SharedPrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FakturHomeAdapter extends RecyclerView.Adapter<FakturHomeAdapter.FAViewHolder> {
    /**
     * Static and shared by every FakturHomeAdapter; each constructor call replaces it, so all
     * instances read whichever list was passed in last.
     */
    public static List<Faktur> fakturList = new ArrayList<>();
    private Context context;
    /**
     * Reassigned by each sendFaktur call and read by the callbacks only when a reply arrives.
     */
    private DBHelper dbHelper;

    public FakturHomeAdapter(List<Faktur> fakturList, Context context) {
        // Stores the caller's list itself, so the caller's later edits to it show after a notify
        // call.
        this.fakturList = fakturList;
        this.context = context;
    }

    @NonNull
    @Override
    public FAViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.list_faktur_home, parent, false);
        final FAViewHolder faViewHolder = new FAViewHolder(view);

        // Set once per holder; getAdapterPosition is read at tap time, so the opened invoice
        // follows the row the holder shows now.
        faViewHolder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DetailFakturActivity.class);
                intent.putExtra("nomor_faktur", fakturList.get(faViewHolder.getAdapterPosition()).getNomorFaktur());
                context.startActivity(intent);
            }
        });
        return faViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final FAViewHolder holder, final int position) {
        // Every field is set on each bind, including rebinds from sendFaktur, because a recycled
        // holder still carries its previous row's state.
        holder.txt_nomor_faktur.setText(fakturList.get(position).getNomorFaktur());
        holder.txt_tanggal_faktur.setText(fakturList.get(position).getTglFaktur());
        holder.txt_nama.setText(fakturList.get(position).getNamaPenjual());
        holder.txt_nama_lawan.setText(fakturList.get(position).getNamaLawanTransaksi());

        // Clears the spinner shown by sendFaktur; the callbacks reach this line through
        // notifyItemChanged.
        holder.progressBar.setVisibility(View.INVISIBLE);
        // Only the exact string "N" gives the sync icon and an upload listener; "Y", or any other
        // value, gives the check icon.
        if (fakturList.get(position).getStatusSync().equals("N")) {
            holder.imgSync.setImageResource(R.drawable.ic_sync_black_24dp);
            holder.imgSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured when this row was bound.
                    Faktur faktur = fakturList.get(position);
                    sendFaktur(faktur, position, holder);
                }
            });
        } else {
            holder.imgSync.setImageResource(R.drawable.ic_check_circle_black_24dp);
            // Without this, a recycled holder that earlier showed an unsynced row would keep its
            // upload listener.
            holder.imgSync.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return fakturList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Adds nothing beyond the superclass call.
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the row's views, each found once when the layout is inflated.
     */
    public static class FAViewHolder extends RecyclerView.ViewHolder {

        TextView txt_nomor_faktur, txt_tanggal_faktur, txt_nama, txt_nama_lawan;
        LinearLayout lin;
        ImageView imgSync;
        ProgressBar progressBar;

        public FAViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_nomor_faktur = itemView.findViewById(R.id.txt_nomor_faktur);
            txt_tanggal_faktur = itemView.findViewById(R.id.txt_tanggal_faktur);
            txt_nama = itemView.findViewById(R.id.txt_nama);
            txt_nama_lawan = itemView.findViewById(R.id.txt_nama_lawan);
            lin = itemView.findViewById(R.id.list_faktur_home);
            imgSync = itemView.findViewById(R.id.icon_sync_faktur_home);
            progressBar = itemView.findViewById(R.id.progres_faktur_home);
        }
    }

    /**
     * Starts the upload and returns before any reply; the listeners refer back to the row only
     * through pos.
     */
    private void sendFaktur(final Faktur faktur, int pos, final FakturHomeAdapter.FAViewHolder holder) {

        // Visible until a callback's rebind sets it invisible again.
        holder.progressBar.setVisibility(View.VISIBLE);
        final String noFaktur = faktur.getNomorFaktur();
        dbHelper = new DBHelper(context);


        JSONArray detailtran = new JSONArray();
        // An invoice with no stored detail rows is still posted, with an empty detail_transaksi
        // array.
        List<DetailFaktur> detailFakturs = dbHelper.getDetailFaktur(faktur.getNomorFaktur());
        for (DetailFaktur df : detailFakturs) {
            JSONObject jsondetailtran = new JSONObject();
            // The array add comes last inside the try, so a row with a field that throws is
            // skipped whole and the next row is still processed.
            try {
                jsondetailtran.put("nama", df.getNama());
                jsondetailtran.put("faktur_kd", df.getFakturKd());
                jsondetailtran.put("harga_satuan", df.getHargaSatuan());
                jsondetailtran.put("jumlah_barang", df.getJumlahBarang());
                jsondetailtran.put("harga_total", df.getHargaTotal());
                jsondetailtran.put("diskon", df.getDiskon());
                jsondetailtran.put("dpp", df.getDpp());
                jsondetailtran.put("ppn", df.getPpn());
                jsondetailtran.put("tarif_ppn_bm", df.getTarifPpnbm());
                jsondetailtran.put("ppn_bm", df.getPpnbm());
                detailtran.put(jsondetailtran);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A throwing put skips every key after it, and the request is still sent with the partial
        // body.
        JSONObject params = new JSONObject();
        try {
            params.put("kd_jenis_transaksi", faktur.getKdJenisTransaksi());
            params.put("fg_pengganti", faktur.getFgPengganti());
            params.put("nomor_faktur", faktur.getNomorFaktur());
            // Slashes become dashes before sending; for example "a/b/c" is sent as "a-b-c".
            // tgl_buat below gets the same rewrite of getTglFaktur.
            params.put("tanggal_faktur", faktur.getTanggalFaktur().replace("/","-"));
            params.put("npwp_penjual", faktur.getNpwpPenjual());
            params.put("nama_penjual", faktur.getNamaPenjual());
            params.put("alamat_penjual", faktur.getAlamatPenjual());
            params.put("npwp_lawan_transaksi", faktur.getNpwpLawanTransaksi());
            params.put("nama_lawan_transaksi", faktur.getNamaLawanTransaksi());
            params.put("alamat_lawan_transaksi", faktur.getAlamatLawanTransaksi());
            params.put("jumlah_dpp", faktur.getJumlahDpp());
            params.put("jumlah_ppn", faktur.getJumlahPpn());
            params.put("jumlah_ppn_bm", faktur.getJumlahPpnBm());
            params.put("status_approval", faktur.getStatusApproval());
            params.put("status_faktur", faktur.getStatusFaktur());
            params.put("referensi", faktur.getReferensi());
            params.put("masa_pajak", faktur.getMasaPajak());
            params.put("tahun_pajak", faktur.getTahunPajak());
            params.put("tgl_buat", faktur.getTglFaktur().replace("/","-"));
            // Taken from the user stored by SharedPrefManager, the same source as the bearer
            // token.
            params.put("user_id", SharedPrefManager.getInstance(context).getUser().getId());
            params.put("detail_transaksi",detailtran);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The listener reads a string "message" and a boolean "success" from the reply object.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.invoiceapp.example/v1/faktur", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing or wrongly typed key throws here, which leads to the generic retry
                    // toast with the status left at "N".
                    String message = response.getString("message");
                    boolean result = response.getBoolean("success");
                    if (result) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        // The listed Faktur is marked too, and whichever holder now shows its row
                        // is rebound, so the row shows the check and offers no second upload.
                        dbHelper.updateFakturStatus(noFaktur);
                        faktur.setStatusSync("Y");
                        notifyItemChanged(pos);
                    } else {
                        // An invoice already registered on the server counts as synced
                        if (message.equals("Nomor Faktur Sudah Terdaftar")){
                            Toast.makeText(context, "Data Berhasil Sync", Toast.LENGTH_LONG).show();
                            dbHelper.updateFakturStatus(noFaktur);
                            faktur.setStatusSync("Y");
                            notifyItemChanged(pos);
                        }else{
                            // Any other rejection keeps the status "N", so the rebind shows the
                            // sync icon again for another attempt.
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            notifyItemChanged(pos);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Terjadi Kesalahan, Silahkan Coba Lagi.", Toast.LENGTH_LONG).show();
                    notifyItemChanged(pos);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley's NoConnectionError extends NetworkError, so testing it here first keeps
                // it off the unstable-network branch. Other error types show no toast.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(context, "Tidak Ada Koneksi atau Kehabisan Waktu", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(context, "Kesalahan Otentikasi", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, "Terjadi Kesalahan", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(context, "Jaringan Anda Tidak Stabil", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(context, "Server Bermaslah", Toast.LENGTH_LONG).show();
                }
                // Hidden on every error path, by rebinding the row.
                notifyItemChanged(pos);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // Read when Volley builds the headers, so the token is the one stored at send
                // time.
                headers.put("Authorization", "Bearer " + SharedPrefManager.getInstance(context).getUser().getToken());
                return headers;
            }
        };

        // Allows 60 000 ms per attempt; retry count and backoff follow Volley's defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Goes on the shared VolleySingleton queue; the callbacks arrive after this method has
        // returned.
        VolleySingleton.getRequestQueue(context).add(jsonObjectRequest);
    }
}
