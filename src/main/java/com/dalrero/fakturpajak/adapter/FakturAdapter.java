/*
 * Shows locally stored tax invoices as a list in which each row can be ticked, opened in detail,
 * or uploaded to a remote endpoint. Binding reads the shared static list. Tapping a row starts
 * DetailFakturActivity with the invoice number, and tapping the sync icon of a row whose status is
 * "N" runs sendFaktur. sendFaktur loads the invoice's detail rows from DBHelper and posts them,
 * together with the header fields, as one JSON object. On success, or on a reply saying the number
 * is already registered, it marks the invoice "Y" in the database and in the list. Every outcome
 * ends in notifyItemChanged, whose rebind hides the spinner and picks the icon.
 */
package com.dalrero.fakturpajak.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public class FakturAdapter extends RecyclerView.Adapter<FakturAdapter.FAViewHolder> {
    /**
     * Static, so every FakturAdapter shares one list; each constructor call overwrites it, and all
     * instances and click handlers then read the newest adapter's list.
     */
    public static List<Faktur> fakturList = new ArrayList<>();
    private Context context;
    /**
     * Replaced on each sendFaktur call; the response callbacks read this field when the reply
     * arrives, so they use the helper made by the most recent call.
     */
    private DBHelper dbHelper;

    public FakturAdapter(List<Faktur> fakturList, Context context) {
        // The caller's list is kept by reference, so later changes the caller makes to it appear
        // here once the adapter is notified.
        this.fakturList = fakturList;
        this.context = context;
    }

    @NonNull
    @Override
    public FAViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.list_faktur, parent, false);
        final FAViewHolder faViewHolder = new FAViewHolder(view);

        // Wired once per holder and reads getAdapterPosition at click time, so a recycled holder
        // opens whichever invoice it currently shows.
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
        // Runs on every bind, including the rebinds that sendFaktur triggers, so each view state
        // below is set here rather than left over from the holder's previous row.
        holder.txt_nomor_faktur.setText(fakturList.get(position).getNomorFaktur());
        holder.txt_tanggal_faktur.setText(fakturList.get(position).getTglFaktur());
        holder.txt_nama.setText(fakturList.get(position).getNamaPenjual());
        holder.txt_nama_lawan.setText(fakturList.get(position).getNamaLawanTransaksi());
        holder.checkBox.setChecked(fakturList.get(position).isSelected());
        // The tag carries the Faktur bound here, so the click handler sets the selection flag on
        // the object this row showed at bind time; the next bind reads that flag back through
        // isSelected.
        holder.checkBox.setTag(fakturList.get(position));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Faktur faktur = (Faktur) holder.checkBox.getTag();
                faktur.setSelected(holder.checkBox.isChecked());
                fakturList.get(position).setSelected(holder.checkBox.isChecked());
            }
        });

        // Hides any spinner that sendFaktur left visible; a finished upload reaches this line
        // through notifyItemChanged.
        holder.progressBar.setVisibility(View.INVISIBLE);
        // Only the exact value "N" counts as unsynced, and any other status shows the check. For
        // example, "N" gives the sync icon with an upload listener, and "Y", set after an upload,
        // gives the check icon with no listener.
        if (fakturList.get(position).getStatusSync().equals("N")) {
            holder.imgSync.setImageResource(R.drawable.ic_sync_black_24dp);
            holder.imgSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time, not the holder's current adapter
                    // position.
                    Faktur faktur = fakturList.get(position);
                    sendFaktur(faktur, position, holder);
                }
            });
        } else {
            holder.imgSync.setImageResource(R.drawable.ic_check_circle_black_24dp);
            // Holders are recycled, so clearing the listener matters: a holder that last showed an
            // unsynced row would otherwise still start an upload when tapped.
            holder.imgSync.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return fakturList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only defers to the superclass; no setup is added here.
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not repeat the
     * findViewById calls.
     */
    public static class FAViewHolder extends RecyclerView.ViewHolder {

        TextView txt_nomor_faktur, txt_tanggal_faktur, txt_nama, txt_nama_lawan;
        LinearLayout lin;
        CheckBox checkBox;
        ImageView imgSync;
        ProgressBar progressBar;

        public FAViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_nomor_faktur = itemView.findViewById(R.id.txt_nomor_faktur);
            txt_tanggal_faktur = itemView.findViewById(R.id.txt_tanggal_faktur);
            txt_nama = itemView.findViewById(R.id.txt_nama);
            txt_nama_lawan = itemView.findViewById(R.id.txt_nama_lawan);
            lin = itemView.findViewById(R.id.list_faktur);
            checkBox = itemView.findViewById(R.id.chc_faktur);
            imgSync = itemView.findViewById(R.id.icon_sync_faktur);
            progressBar = itemView.findViewById(R.id.progres_faktur);
        }
    }

    /**
     * Builds and queues the upload for one invoice and returns at once. The result arrives later
     * in the listeners below, which refer back to the row only through pos.
     */
    private void sendFaktur(final Faktur faktur, int pos, final FakturAdapter.FAViewHolder holder) {

        // Stays visible until a callback rebinds the row, because the bind is what sets it
        // invisible again.
        holder.progressBar.setVisibility(View.VISIBLE);
        final String noFaktur = faktur.getNomorFaktur();
        dbHelper = new DBHelper(context);


        JSONArray detailtran = new JSONArray();
        // Detail rows are looked up by invoice number; if none are found, the invoice is still
        // sent, with an empty detail_transaksi array.
        List<DetailFaktur> detailFakturs = dbHelper.getDetailFaktur(faktur.getNomorFaktur());
        for (DetailFaktur df : detailFakturs) {
            JSONObject jsondetailtran = new JSONObject();
            // detailtran.put is the last step in the try, so a row with a field that fails to
            // serialise is left out entirely rather than sent half-filled, and the loop goes on to
            // the next row.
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

        // Logs the whole serialised detail array at error level on every upload.
        Log.e("Detail Tran : ",detailtran.toString());

        JSONObject params = new JSONObject();
        // If any put throws, the keys after it are skipped, and the request below is still sent
        // with the keys added so far.
        try {
            params.put("kd_jenis_transaksi", faktur.getKdJenisTransaksi());
            params.put("fg_pengganti", faktur.getFgPengganti());
            params.put("nomor_faktur", faktur.getNomorFaktur());
            // Both dates go out exactly as stored; tgl_buat reuses getTglFaktur, the same value
            // the row displays.
            params.put("tanggal_faktur", faktur.getTanggalFaktur());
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
            params.put("tgl_buat", faktur.getTglFaktur());
            params.put("masa_pajak", faktur.getMasaPajak());
            params.put("tahun_pajak", faktur.getTahunPajak());
            // user_id comes from the user held by SharedPrefManager, and the header token below
            // comes from the same source.
            params.put("user_id", SharedPrefManager.getInstance(context).getUser().getId());
            params.put("detail_transaksi",detailtran);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Posts the body as JSON; the listener expects a reply object holding a string "message"
        // and a boolean "success".
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.invoiceapp.example/v1/faktur", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If either key is missing or has the wrong type, the getter throws and the
                    // catch below shows the retry toast; the status then stays "N", so the sync
                    // icon is offered again.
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
                            // Any other failure, including a duplicate reply worded differently
                            // from the exact string above, keeps the status "N". The rebind then
                            // hides the spinner and leaves the sync icon tappable.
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
                // In Volley, NoConnectionError is a subclass of NetworkError, so it is tested
                // first; otherwise it would get the unstable-network message. An error of none of
                // these types shows no toast.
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
                // Hidden for every error, including those that showed no toast, by rebinding the
                // row.
                notifyItemChanged(pos);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // The token is read when Volley asks for the headers, so it reflects the user
                // stored at send time rather than when the adapter was created.
                headers.put("Authorization", "Bearer " + SharedPrefManager.getInstance(context).getUser().getToken());
                return headers;
            }
        };

        // Gives each attempt up to 60 000 ms before it times out; the retry count and backoff
        // multiplier keep Volley's defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Added to the shared queue from VolleySingleton; the callbacks run after this method has
        // returned.
        VolleySingleton.getRequestQueue(context).add(jsonObjectRequest);
    }
}
