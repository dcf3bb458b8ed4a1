/*
 * Lists Npwp records in a RecyclerView and lets each unsynced row be posted to a remote API.
 * onBindViewHolder fills a row from the shared static npwpList and, for status "N" or "U", wires
 * the sync icon to sendNpwp. sendNpwp shows the row's spinner, posts the record as JSON with a
 * bearer token, and on a success or an already-registered reply sets the status to "Y" both in the
 * local database and on the listed object. Every reply path then calls notifyItemChanged, and the
 * rebind hides the spinner and picks the icon from the new status.
 */
package com.dalrero.fakturpajak.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dalrero.fakturpajak.R;
import com.dalrero.fakturpajak.helper.DBHelper;
import com.dalrero.fakturpajak.helper.VolleySingleton;
import com.dalrero.fakturpajak.model.Npwp;
import com.dalrero.fakturpajak.spref.SharedPrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NpwpAdapter extends RecyclerView.Adapter<NpwpAdapter.NPWPViewHolder> {
    /**
     * Static, so every adapter instance and any other code reading NpwpAdapter.npwpList share one
     * list; the constructor replaces it with the caller's list reference.
     */
    public static List<Npwp> npwpList = new ArrayList<>();
    private Context context;
    private DBHelper dbHelper;
    private ProgressDialog progressDialog;


    public NpwpAdapter(List<Npwp> npwpList, Context context) {
        NpwpAdapter.npwpList = npwpList;
        this.context = context;
    }

    /**
     * Caches the row's views once per inflated layout so binding does no lookups.
     */
    public static class NPWPViewHolder extends RecyclerView.ViewHolder {
        TextView txt_kode, txt_tanggal,txt_alamat,txt_nama;
        LinearLayout lin;
        CheckBox checkBox;
        ProgressBar progressBar;
        ImageView imgSync;

        public NPWPViewHolder(View view) {
            super(view);
            txt_kode = view.findViewById(R.id.txt_npwp);
            txt_tanggal = view.findViewById(R.id.txt_tanggal_npwp);
            txt_nama = view.findViewById(R.id.txt_nama_npwp);
            txt_alamat = view.findViewById(R.id.txt_alamat_npwp);
            lin = view.findViewById(R.id.list_npwp);
            checkBox = view.findViewById(R.id.chc_npwp);
            imgSync = view.findViewById(R.id.icon_sync_npwp);
            progressBar = view.findViewById(R.id.progres_npwp);
        }
    }

    @Override
    public NpwpAdapter.NPWPViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.list_npwp, parent, false);
        return new NpwpAdapter.NPWPViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final NpwpAdapter.NPWPViewHolder holder, final int position) {
        holder.txt_kode.setText(npwpList.get(position).getKodeNpwp());
        holder.txt_tanggal.setText(npwpList.get(position).getTglBuat());
        holder.txt_nama.setText(npwpList.get(position).getNamaNpwp());
        holder.txt_alamat.setText(npwpList.get(position).getAlamatNpwp());
        // Hidden on every bind; sendNpwp makes it visible, and its reply handlers hide it again
        // only by calling notifyItemChanged, which lands back here.
        holder.progressBar.setVisibility(View.INVISIBLE);

        // The status must be non-null or equals throws here. "N" shows the sync icon and "U" the
        // update icon, and both send the row on a tap; any other value, such as "Y" after a sync,
        // shows the check icon.
        if (npwpList.get(position).getStatusNpwp().equals("N")){
            holder.imgSync.setImageResource(R.drawable.ic_sync_black_24dp);
            holder.imgSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Npwp npwp = npwpList.get(position);
                    sendNpwp(npwp,position,holder);
                }
            });
        }else if (npwpList.get(position).getStatusNpwp().equals("U")){
            holder.imgSync.setImageResource(R.drawable.ic_sync_update);
            holder.imgSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Npwp npwp = npwpList.get(position);
                    sendNpwp(npwp,position,holder);
                }
            });
        } else {
            holder.imgSync.setImageResource(R.drawable.ic_check_circle_black_24dp);
            // Cleared so a recycled row now showing a synced Npwp cannot send again.
            holder.imgSync.setOnClickListener(null);
        }
        // Restored from the model so a recycled holder does not keep the previous row's tick.
        holder.checkBox.setChecked(npwpList.get(position).isSelected());
        // The tag carries the Npwp itself, so the click below updates that object even though the
        // holder is reused.
        holder.checkBox.setTag(npwpList.get(position));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the tagged object and the list entry at the bound position are set; while
                // the list is unchanged since binding they are the same object.
                Npwp npwp = (Npwp) holder.checkBox.getTag();
                npwp.setSelected(holder.checkBox.isChecked());
                npwpList.get(position).setSelected(holder.checkBox.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return npwpList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Builds and queues one POST for a single record; the result arrives later on Volley's
     * listeners, which update the database and the model and refresh the row at the given
     * position.
     */
    private void sendNpwp(final Npwp npwp, final int position, final NpwpAdapter.NPWPViewHolder holder) {
        holder.progressBar.setVisibility(View.VISIBLE);
        final String kode = npwp.getKodeNpwp();
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("npwp",kode);
            jsonObject.put("nama",npwp.getNamaNpwp());
            jsonObject.put("alamat",npwp.getAlamatNpwp());
            jsonObject.put("status",npwp.getStatusNpwp());
            // The user id here and the token in getHeaders both come from the user stored in
            // SharedPrefManager.
            jsonObject.put("user_id", SharedPrefManager.getInstance(context).getUser().getId());
        }catch (JSONException e){
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/v1/npwp", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String msg = response.getString("message");
                    // Both keys are required; if either is absent the JSONException handler below
                    // shows a retry message and refreshes the row with its status unchanged.
                    boolean success = response.getBoolean("success");
                    dbHelper = new DBHelper(context);
                    if (success){
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        // The stored record is found by its NPWP code.
                        dbHelper.updateStatusNpwp(kode, "Y");
                        // The listed Npwp is marked too, and whichever holder now shows its row
                        // is rebound with the check icon.
                        npwp.setStatusNpwp("Y");
                        notifyItemChanged(position);
                    }else if (msg.equals("Npwp Sudah Terdaftar")){
                        // Already registered on the server: treat as synced
                        Toast.makeText(context, "Data Berhasil Sync", Toast.LENGTH_LONG).show();
                        dbHelper.updateStatusNpwp(kode, "Y");
                        npwp.setStatusNpwp("Y");
                        notifyItemChanged(position);
                    }else {
                        // The status stays as it was, so the rebind keeps the sync icon and the
                        // row can be sent again.
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        notifyItemChanged(position);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Terjadi Kesalahan, Silahkan Coba Lagi", Toast.LENGTH_LONG).show();
                    notifyItemChanged(position);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
                // first or the no-connection message would never show. Error types not listed here
                // show no message but still hide the progress bar, by rebinding the row.
                if (error instanceof NoConnectionError || error instanceof TimeoutError) {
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
                notifyItemChanged(position);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("Authorization", "Bearer " + SharedPrefManager.getInstance(context).getUser().getToken());

                return headers;
            }
        };
        // Allows 60000 ms (60 seconds) for the first attempt; the retry count and backoff
        // multiplier are Volley's defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each sync goes through the app's one request queue.
        VolleySingleton.getRequestQueue(context).add(jsonObjectRequest);
    }

}
