/*
 * Signs a user in: the screen reads a phone number or email and a password, then posts them as
 * JSON with the device's Android ID through the shared Volley queue. On a successful reply it
 * copies the returned NPWP records, invoices and invoice line items into the local database, saves
 * the user with SharedPrefManager and opens HomeActivity. A login that is already saved sends the
 * user straight to HomeActivity. A progress dialog that cannot be cancelled is shown before each
 * request and dismissed in the success, failure, parse-error and network-error branches. A third
 * button opens a video, trying the YouTube app first.
 */
package com.dalrero.fakturpajak;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.google.android.material.textfield.TextInputEditText;
import com.dalrero.fakturpajak.helper.DBHelper;
import com.dalrero.fakturpajak.helper.VolleySingleton;
import com.dalrero.fakturpajak.model.DetailFaktur;
import com.dalrero.fakturpajak.model.Faktur;
import com.dalrero.fakturpajak.model.Npwp;
import com.dalrero.fakturpajak.model.User;
import com.dalrero.fakturpajak.spref.SharedPrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate registers this activity as the click listener of all three buttons, and onClick tells
 * them apart by comparing references.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnLogin, btnDaftar, btnLink;
    private TextView txtLewat;
    /**
     * edtNo accepts either a phone number or an email, and both are sent under the no_hp key.
     */
    private TextInputEditText edtNo, edtPass;
    private ProgressDialog progressDialog;
    /**
     * Created once per activity with the application context, and every record from a successful
     * login is written through it.
     */
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the close, and onCreate keeps running, so the layout and
        // listeners below are still set up.
        if (SharedPrefManager.getInstance(this).isLoggedIn()){
            finish();
            startActivity(new Intent(this, HomeActivity.class));
        }
        setContentView(R.layout.activity_login);
        btnLogin = findViewById(R.id.btn_login);
        btnDaftar = findViewById(R.id.btn_daftar);
        btnLink = findViewById(R.id.btn_link);
        edtNo = findViewById(R.id.edt_no_hp);
        edtPass = findViewById(R.id.edt_pass);

        progressDialog = new ProgressDialog(this);

        dbHelper = new DBHelper(getApplicationContext());

        btnDaftar.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only these three buttons get this listener, so the final else handles btnLink.
        if (view == btnDaftar) {
            startActivity(new Intent(this, DaftarActivity.class));
        } else if (view == btnLogin) {
            cekLogin();
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=2zObTHCoqSQ"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Pinning the package makes startActivity throw ActivityNotFoundException when the
                // YouTube app is not installed, which sends control to the catch.
                intent.setPackage("com.google.android.youtube");
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // The fallback drops the package and the NEW_TASK flag, so any app that handles
                // the URL, such as a browser, can open it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtube.com/watch?v=2zObTHCoqSQ")));
            }
        }
    }

    private void cekLogin(){
        // Both fields are trimmed, so input of only spaces, such as "   ", becomes "" and counts
        // as empty below.
        String no = edtNo.getText().toString().trim();
        String pass = edtPass.getText().toString().trim();
        // The checks run in field order and stop at the first empty field, so only one error shows
        // at a time.
        if (TextUtils.isEmpty(no)) {
            edtNo.setError("Mohon Maaf, Tolong Isi No Hp/Email");
            edtNo.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(pass)) {
            edtPass.setError("Mohon Maaf, Tolong Isi Password");
            edtPass.requestFocus();
            return;
        }

        progressDialog.setTitle("Login User...");
        progressDialog.setMessage("Sedang dalam proses, Silahkan Tunggu!");
        // The user cannot dismiss this dialog with Back, so every response and error branch below
        // has to dismiss it itself.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The Android ID is sent with the credentials under the device_id key.
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        JSONObject jsonBody = new JSONObject();
        // If put fails, the stack trace is printed and the request is still sent with whatever
        // fields were added before the failure.
        try {
            jsonBody.put("no_hp", no);
            jsonBody.put("password", pass);
            jsonBody.put("device_id", android_id);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Volley delivers both listeners on the main thread, so they can show toasts and touch the
        // dialog directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.invoiceapp.example/v1/login", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // message is read before success so that both branches can show it in
                            // a toast, and a missing message or success key throws and lands in
                            // the catch.
                            String message = response.getString("message");
                            boolean status = response.getBoolean("success");
                            // success picks the branch, and on false only the server's message is
                            // shown and nothing is stored.
                            if (status){
                                JSONObject data = response.getJSONObject("data");
                                int id = data.getInt("id");
                                // This no is the server's value, and it hides the typed input of
                                // the same name.
                                String no = data.getString("no_hp");
                                String email = data.getString("email");
                                String nama = data.getString("nama");
                                String token = data.getString("token");
                                // The user is built here but only saved at the end of this branch,
                                // after every record has been stored.
                                User user = new User(id, no, email, nama, token);

                                // Each NPWP, invoice and line item is added to the database as
                                // soon as it is parsed, so a missing key part way through leaves
                                // the earlier rows stored while the login itself is never saved.
                                JSONArray npwparr = response.getJSONArray("npwp");
                                for (int i = 0; i < npwparr.length(); i++){
                                    JSONObject jsnpwp = npwparr.getJSONObject(i);
                                    String npwp = jsnpwp.getString("npwp");
                                    String nama_np = jsnpwp.getString("nama");
                                    String alamat = jsnpwp.getString("alamat");
                                    // The reply carries no active flag, so every NPWP from the
                                    // server is stored as active with Y.
                                    String fg_aktif_np = "Y";
                                    String created_at_np = jsnpwp.getString("created_at");
                                    Npwp npwp1 = new Npwp(npwp, nama_np, alamat, fg_aktif_np, created_at_np);
                                    dbHelper.addNPWP(npwp1);
                                }

                                JSONArray fakturarr = response.getJSONArray("faktur");
                                for (int i = 0; i < fakturarr.length(); i++){
                                    JSONObject jsfak = fakturarr.getJSONObject(i);
                                    String kd_jenis_transaksi = jsfak.getString("kd_jenis_transaksi");
                                    String no_faktur = jsfak.getString("nomor_faktur");
                                    String tgl_faktur = jsfak.getString("tanggal_faktur");
                                    String npwp_penjual = jsfak.getString("npwp_penjual");
                                    String nama_penjual = jsfak.getString("nama_penjual");
                                    String alamat_penjual = jsfak.getString("alamat_penjual");
                                    String npwp_lt = jsfak.getString("npwp_lawan_transaksi");
                                    String nama_lt = jsfak.getString("nama_lawan_transaksi");
                                    String alamat_lt = jsfak.getString("alamat_lawan_transaksi");
                                    String sa = jsfak.getString("status_approval");
                                    String sf = jsfak.getString("status_faktur");
                                    String ref = jsfak.getString("referensi");
                                    // fg_pengganti is read as an int, while the amounts below stay
                                    // strings, so a number such as 1500000 is stored as "1500000".
                                    int fgp = jsfak.getInt("fg_pengganti");
                                    String jdpp = jsfak.getString("jumlah_dpp");
                                    String jppn = jsfak.getString("jumlah_ppn");
                                    String jppnbm = jsfak.getString("jumlah_ppn_bm");
                                    String tglbuat = jsfak.getString("tgl_buat");
                                    String upload = "Y";
                                    String yr = jsfak.getString("tahun_pajak");
                                    String mt = jsfak.getString("masa_pajak");

                                    // Every server invoice is stored with upload flag Y, and the
                                    // constructor receives masa_pajak (mt) before tahun_pajak
                                    // (yr), the reverse of the order they were read in.
                                    Faktur faktur = new Faktur(kd_jenis_transaksi, no_faktur, tgl_faktur, npwp_penjual, nama_penjual, alamat_penjual, npwp_lt, nama_lt, alamat_lt, sa, sf, ref, fgp, jdpp, jppn, jppnbm, tglbuat, upload, mt, yr);
                                    dbHelper.addFaktur(faktur);

                                    // Line items sit inside each invoice object under
                                    // detail_transaksi and are stored right after their invoice,
                                    // and each one carries its own faktur_kd instead of taking the
                                    // invoice number from this loop.
                                    JSONArray detarray = jsfak.getJSONArray("detail_transaksi");
                                    for (int j = 0; j < detarray.length(); j++){
                                        JSONObject dsfak = detarray.getJSONObject(j);
                                        String faktur_kd = dsfak.getString("faktur_kd");
                                        String nama_barang = dsfak.getString("nama");
                                        // getDouble also coerces integers and numeric strings, so
                                        // 12000 and "12000" both give 12000.0, and each value is
                                        // boxed into a Double for the constructor.
                                        Double harga_satuan = dsfak.getDouble("harga_satuan");
                                        Double jumlah_barang = dsfak.getDouble("jumlah_barang");
                                        Double harga_total = dsfak.getDouble("harga_total");
                                        Double diskon = dsfak.getDouble("diskon");
                                        Double dpp = dsfak.getDouble("dpp");
                                        Double ppn = dsfak.getDouble("ppn");
                                        Double tarif_ppnbm = dsfak.getDouble("tarif_ppn_bm");
                                        Double ppnbm = dsfak.getDouble("ppn_bm");

                                        DetailFaktur detailFaktur = new DetailFaktur(faktur_kd, nama_barang, harga_satuan, jumlah_barang, harga_total, diskon, dpp, ppn, tarif_ppnbm, ppnbm);
                                        dbHelper.addDetailFaktur(detailFaktur);
                                    }
                                }
                                // The session is saved only after every record above has been
                                // stored without an exception.
                                SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                                // Finishing removes this screen from the back stack, so pressing
                                // Back from HomeActivity does not return to the login form.
                                finish();
                                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                            }else{
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // A missing or mistyped key anywhere in the user, NPWP, invoice or
                            // line-item data ends up here with a generic retry message.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Mohon maaf terjadi kesalahan, Silahkan Coba Lagi", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be
                // tested before the NetworkError branch to get the connection message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError){
                    Toast.makeText(getApplicationContext(),"Tidak Ada Koneksi atau Kehabisan Waktu",Toast.LENGTH_LONG).show();
                }else if (error instanceof AuthFailureError){
                    Toast.makeText(getApplicationContext(),"Kesalahan Otentikasi",Toast.LENGTH_LONG).show();
                }else if (error instanceof ServerError){
                    Toast.makeText(getApplicationContext(),"Terjadi Kesalahan",Toast.LENGTH_LONG).show();
                }else if (error instanceof NetworkError){
                    Toast.makeText(getApplicationContext(),"Jaringan Anda Tidak Stabil",Toast.LENGTH_LONG).show();
                }else if (error instanceof ParseError){
                    Toast.makeText(getApplicationContext(),"Server Bermaslah",Toast.LENGTH_LONG).show();
                }
                // Error types not matched above show no toast, but the dialog is still dismissed
                // here for every error.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };
        // With Volley's defaults of one retry and a multiplier of 1, a retry waits 60000 + 60000 =
        // 120000 ms, so a silent server can hold the dialog for about three minutes.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each login attempt goes through the app's one request queue.
        VolleySingleton.getRequestQueue(this).add(request);
    }
}
