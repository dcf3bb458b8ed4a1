/*
 * Registers a new user. The form's four fields are checked in a fixed order, then posted as JSON
 * together with the device's Android ID. A successful reply stores the returned user and opens the
 * home screen. onCreate skips the form when a login is already stored, onClick routes the two
 * buttons, and cekDaftar does the validation and the request. The progress dialog is shown before
 * the request and is dismissed in each response and error branch.
 */
package com.dalrero.fakturpajak;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.dalrero.fakturpajak.helper.VolleySingleton;
import com.dalrero.fakturpajak.model.User;
import com.dalrero.fakturpajak.spref.SharedPrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DaftarActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created once in onCreate and reused for every submit.
     */
    private ProgressDialog progressDialog;

    private TextInputEditText edtNo, edtPass, edtNama, edtEmail;
    private Button btnLogin, btnDaftar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored login sends the user straight to the home screen. finish() only marks this
        // activity to close, so the layout below is still set up.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            finish();
            startActivity(new Intent(this, HomeActivity.class));
        }
        setContentView(R.layout.activity_daftar);

        btnLogin = findViewById(R.id.btn_login);
        btnDaftar = findViewById(R.id.btn_daftar);

        edtNo = findViewById(R.id.edt_no_hp);
        edtPass = findViewById(R.id.edt_pass);
        edtNama = findViewById(R.id.edt_nama);
        edtEmail = findViewById(R.id.edt_email);

        progressDialog = new ProgressDialog(this);

        btnDaftar.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       // Compares by reference against the two buttons stored in onCreate.
       if (v == btnDaftar) {
            cekDaftar();
        } else if (v == btnLogin) {
            // Opens the login screen without finishing this one, so back returns to the form.
            startActivity(new Intent(DaftarActivity.this, LoginActivity.class));
        }
    }

    private void cekDaftar() {

        // Each value is trimmed, so a field holding only spaces counts as empty.
        String no = edtNo.getText().toString().trim();
        String pass = edtPass.getText().toString().trim();
        String nama = edtNama.getText().toString().trim();
        String email = edtEmail.getText().toString().trim();

        // Fields are checked in the order number, email, password, name. Only the first empty one
        // gets an error and focus, and no request is sent.
        if (TextUtils.isEmpty(no)) {
            edtNo.setError("Mohon Maaf, Tolong Isi No Hp");
            edtNo.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            edtEmail.setError("Mohon Maaf, Tolong Isi Email");
            edtEmail.requestFocus();
        } else if (TextUtils.isEmpty(pass)) {
            edtPass.setError("Mohon Maaf, Tolong Isi Password");
            edtPass.requestFocus();
        } else if (TextUtils.isEmpty(nama)) {
            edtNama.setError("Mohon Maaf, Tolong Isi Nama Anda");
            edtNama.requestFocus();
        } else {
            progressDialog.setTitle("Pendaftaran User...");
            progressDialog.setMessage("Sedang dalam proses, Silahkan Tunggu!");
            // Not cancelable, so only the dismiss calls in the callbacks close it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The Android ID goes to the server as device_id.
            String deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            JSONObject jsonBody = new JSONObject();
            // A JSONException here is only printed, and the request below goes ahead with whatever
            // keys were already put.
            try {
                jsonBody.put("no_hp", no);
                jsonBody.put("password", pass);
                jsonBody.put("email", email);
                jsonBody.put("nama", nama);
                jsonBody.put("device_id", deviceID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/v1/register",
                    jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The message is read before branching so it can be toasted on both
                        // success and failure. A missing "message" or "success" key jumps to the
                        // catch.
                        String message = response.getString("message");
                        boolean status = response.getBoolean("success");
                        if (status) {
                            // On success, "data" must hold id, no_hp, email, nama and token. A
                            // missing or mistyped key throws into the catch, and nothing is saved.
                            JSONObject jsonObject = response.getJSONObject("data");
                            User user = new User(jsonObject.getInt("id"), jsonObject.getString("no_hp"),
                                    jsonObject.getString("email"), jsonObject.getString("nama"),
                                    jsonObject.getString("token"));

                            // The user is saved before leaving, so the isLoggedIn check in
                            // onCreate will skip this form next time.
                            SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();

                            // The form is finished before home opens, so back does not return to
                            // it.
                            finish();
                            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        // A malformed reply shows a generic retry message and closes the dialog.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Mohon maaf terjadi kesalahan, Silahkan Coba Lagi", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // In Volley, NoConnectionError extends NetworkError. It is tested here first
                    // so that it gets the connection message instead of the unstable-network one.
                    // Error types not matched below show no toast.
                    if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                        Toast.makeText(getApplicationContext(), "Tidak Ada Koneksi atau Kehabisan Waktu", Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(getApplicationContext(), "Kesalahan Otentikasi", Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), "Terjadi Kesalahan", Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof NetworkError) {
                        Toast.makeText(getApplicationContext(), "Jaringan Anda Tidak Stabil", Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ParseError) {
                        Toast.makeText(getApplicationContext(), "Server Bermaslah", Toast.LENGTH_LONG).show();
                    }
                    // Runs for every error type, including those with no toast.
                    progressDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The returned map carries only Content-Type.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
            // Each attempt may take 60000 ms. With Volley's defaults of one retry and a multiplier
            // of 1, the retry's timeout grows to 60000 + 60000 × 1 = 120000 ms.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Every submit goes through the app's one request queue.
            VolleySingleton.getRequestQueue(DaftarActivity.this).add(jsonObjectRequest);
        }
    }
}
