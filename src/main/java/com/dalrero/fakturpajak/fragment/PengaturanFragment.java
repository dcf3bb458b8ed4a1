/*
 * Settings screen for managing locally stored NPWP records (a tax identifier with a name and an
 * address): it lists them from DBHelper in a RecyclerView, and a toggle button reveals add, edit
 * and delete actions. One shared form dialog serves both add and edit, and a hidden label ("add"
 * or "edit") tells the save button which path to take. Adding writes the record locally with
 * status "N" and then POSTs it with Volley, setting the status to "Y" if the server accepts it.
 * Every change ends with initRecyclerView, which rebuilds the list from the database.
 */
package com.dalrero.fakturpajak.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalrero.fakturpajak.R;
import com.dalrero.fakturpajak.adapter.NpwpAdapter;
import com.dalrero.fakturpajak.helper.DBHelper;
import com.dalrero.fakturpajak.helper.VolleySingleton;
import com.dalrero.fakturpajak.model.Npwp;
import com.dalrero.fakturpajak.spref.SharedPrefManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the NPWP list, the floating action menu, the shared add/edit dialog and the
 * delete confirmation dialog.
 */
public class PengaturanFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the argument bundle in onCreate under the ARG_PARAM1 and ARG_PARAM2 keys, and
     * null when no arguments were given.
     */
    private String mParam1,mParam2;
    private RecyclerView recyclerViewRR;
    private LinearLayoutManager layoutManager;
    private NpwpAdapter adapter;
    /**
     * Replaced on each initRecyclerView call. The action handlers read selection flags from
     * NpwpAdapter's static npwpList, not from this field.
     */
    private List<Npwp> npwpList = new ArrayList<>();
    private DBHelper dbHelper;
    /**
     * A single AlertDialog built once in onCreateView and reused for both adding and editing. Its
     * fields are reset or filled by whichever button opens it.
     */
    AlertDialog dialog;
    View dialogView;
    /**
     * edtNpwp holds the record key. In edit mode it is hidden but still filled, because editNpwp
     * reads the key back from it.
     */
    TextInputEditText edtNpwp,edtNama,edtAlamat;
    TextInputLayout dialogTxtNpw;
    private ProgressDialog progressDialog;
    Button btnSave,btnCancel;
    TextView txtTambahNpwp;
    private AdView adView;
    AdRequest adRequest;
    Dialog eDialog;
    public PengaturanFragment() {
    }

    /**
     * fab opens the add form, fabEdit the edit form and fabDelete the delete confirmation. fabAll
     * shows or hides the other three together with their cards.
     */
    FloatingActionButton fab,fabDelete,fabEdit,fabAll;
    CardView card,cardDelete,cardEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Whether the action menu is currently expanded. Each fabAll tap flips it.
     */
    boolean btnAll = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Ad setup, button wiring, list setup and dialog inflation all run here. The listeners
        // refer to dialog fields that are assigned further down, which works because listeners
        // only run on a later tap, after this method has returned.
        View view = inflater.inflate(R.layout.fragment_pengaturan, container, false);

        // The initialization callback is empty, and the ad is requested right after without
        // waiting for it.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adView = view.findViewById(R.id.ad_view);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        fab = view.findViewById(R.id.fab);
        fabDelete = view.findViewById(R.id.fab_delete);
        fabEdit = view.findViewById(R.id.fab_edit);
        fabAll = view.findViewById(R.id.fab_all);
        //Menampilkan Text
        card = view.findViewById(R.id.card_edi);
        cardDelete = view.findViewById(R.id.card_hapus);
        cardEdit = view.findViewById(R.id.card_tambah);
        eDialog = new Dialog(getActivity());


        // The action buttons and their cards start hidden, which matches btnAll starting as false.
        fab.setVisibility(View.GONE);
        fabDelete.setVisibility(View.GONE);
        fabEdit.setVisibility(View.GONE);

        card.setVisibility(View.GONE);
        cardDelete.setVisibility(View.GONE);
        cardEdit.setVisibility(View.GONE);

        fabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the toggle, in either direction, requests a fresh ad.
                adView.loadAd(adRequest);
                if (!btnAll) {
                    fabAll.setImageResource(R.drawable.ic_nall);
                    btnAll = !btnAll;

                    fab.setVisibility(View.VISIBLE);
                    fabDelete.setVisibility(View.VISIBLE);
                    fabEdit.setVisibility(View.VISIBLE);

                    card.setVisibility(View.VISIBLE);
                    cardDelete.setVisibility(View.VISIBLE);
                    cardEdit.setVisibility(View.VISIBLE);
                    // The menu slides in horizontally, starting from an X offset of all four
                    // button heights plus 50 px and moving to 0. For example, with four 56 px
                    // buttons it starts 274 px away and arrives in 500 ms. fillAfter keeps the
                    // final position.
                    TranslateAnimation animate = new TranslateAnimation(fab.getHeight()+ fabDelete.getHeight() + fabEdit.getHeight() + fabAll.getHeight() +50,0,0,0);
                    animate.setDuration(500);
                    animate.setFillAfter(true);
                    card.startAnimation(animate);
                    cardDelete.startAnimation(animate);
                    cardEdit.startAnimation(animate);
                    fab.startAnimation(animate);
                    fabDelete.startAnimation(animate);
                    fabEdit.startAnimation(animate);

                } else {
                    // To collapse, the views are set to GONE first and then given the reverse
                    // slide, from 0 out to the same offset.
                    fabAll.setImageResource(R.drawable.ic_all);
                    btnAll = !btnAll;

                    fab.setVisibility(View.GONE);
                    fabDelete.setVisibility(View.GONE);
                    fabEdit.setVisibility(View.GONE);

                    card.setVisibility(View.GONE);
                    cardDelete.setVisibility(View.GONE);
                    cardEdit.setVisibility(View.GONE);
                    // The offset is computed from the heights at tap time, so it is the same
                    // offset the expand animation started from.
                    TranslateAnimation animate = new TranslateAnimation(0,fab.getHeight()+ fabDelete.getHeight() + fabEdit.getHeight() + fabAll.getHeight() +50,0,0);
                    animate.setDuration(500);
                    animate.setFillAfter(true);
                    fab.startAnimation(animate);
                    fabDelete.startAnimation(animate);
                    fabEdit.startAnimation(animate);
                    card.startAnimation(animate);
                    cardDelete.startAnimation(animate);
                    cardEdit.startAnimation(animate);
                }

            }
        });

        // Opens the form in add mode. The label is set to "add", the key field is shown again
        // (edit mode may have hidden it) and all three fields are cleared.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtTambahNpwp.setText("add");
                edtNpwp.setVisibility(View.VISIBLE);
                dialogTxtNpw.setVisibility(View.VISIBLE);

                edtNpwp.setText("");
                edtNama.setText("");
                edtAlamat.setText("");
                // Add mode is cancelable. Edit mode sets cancelable to false, so the form can only
                // be left through its buttons.
                dialog.setView(dialogView);
                dialog.setCancelable(true);
                dialog.show();
            }
        });

        // Opens the form in edit mode, but only when exactly one row is selected.
        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit and delete both need WRITE_EXTERNAL_STORAGE. Without it the tap only
                // requests the permission (request code 2456) and does nothing else; the user has
                // to tap again once it is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2456);
                } else {
                    // An empty list and a list with no selected rows lead to the same toast,
                    // through this check or the cek <= 0 branch below.
                    if(NpwpAdapter.npwpList.size() <= 0){
                        Toast.makeText(getContext(), "Tidak Ada Data Yang Di Pilih", Toast.LENGTH_SHORT).show();
                    }else{
                        String kode = "";
                        String nama = "";
                        String alamat = "";
                        // Counts the selected rows. kode, nama and alamat end up holding the
                        // values of the last selected row, and they are only used when cek is
                        // exactly 1.
                        int cek = 0;
                        for (Npwp npwp : NpwpAdapter.npwpList) {
                            if(npwp.isSelected()){
                                cek ++;
                                kode =  npwp.getKodeNpwp();
                                nama = npwp.getNamaNpwp();
                                alamat = npwp.getAlamatNpwp();
                            }
                        }

                        // More than one selection is refused with a toast rather than picking one
                        // of them.
                        if(cek > 1){
                            Toast.makeText(getContext(), "Untuk Edit Pilih Satu Data", Toast.LENGTH_SHORT).show();
                        }else{
                            if(cek <= 0){
                                Toast.makeText(getContext(), "Tidak Ada Data Yang Di Pilih", Toast.LENGTH_SHORT).show();
                            }else{
                                // The "edit" label makes the save button call editNpwp instead of
                                // sendNpwp.
                                txtTambahNpwp.setText("edit");
                                dialog.setView(dialogView);
                                dialog.setCancelable(false);
                                dialog.show();
                                // The key field is filled but hidden along with its layout, so the
                                // key cannot be changed in edit mode but is still there for
                                // editNpwp to read.
                                edtNpwp.setText(kode);
                                edtNpwp.setVisibility(View.GONE);
                                dialogTxtNpw.setVisibility(View.GONE);
                                edtNama.setText(nama);
                                edtAlamat.setText(alamat);
                                initRecyclerView();
                            }
                        }
                    }
                }
            }
        });

        // Deletes every selected row, after a confirmation dialog that states how many rows will
        // go.
        fabDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2456);
                } else {
                    if (NpwpAdapter.npwpList.size() == 0) {
                        Toast.makeText(getContext(), "Tidak Ada Data Yang Di Pilih", Toast.LENGTH_SHORT).show();
                    } else {
                        // The selected rows are copied into a new list before the dialog opens, so
                        // the confirm handler works on this list rather than on the adapter's
                        // list, which initRecyclerView replaces.
                        List<Npwp> npwps = new ArrayList<>();
                        int cek = 0;
                        for (Npwp npwp : NpwpAdapter.npwpList) {
                            if (npwp.isSelected()) {
                                cek ++;
                                npwps.add(new Npwp(npwp.getKodeNpwp(),
                                        npwp.getNamaNpwp(),
                                        npwp.getAlamatNpwp(),
                                        npwp.getStatusNpwp(),
                                        npwp.getTglBuat()));
                            }
                        }

                        if(cek <= 0){
                            Toast.makeText(getContext(), "Tidak Ada Data Yang Di Pilih", Toast.LENGTH_SHORT).show();
                        }else{
                            // The count in the message is cek, which equals npwps.size(): for
                            // example, three checked rows give "... Menghapus 3 Data Npwp".
                            showDialogDelete(npwps, "Hapus Data", "Apakah Anda Yakin Menghapus " + cek + " Data Npwp");
                        }
                    }
                }
            }
        });


        // The progress dialog is created once and reused for every sync that sendNpwp starts.
        progressDialog = new ProgressDialog(getActivity());

        dbHelper = new DBHelper(getActivity());

        recyclerViewRR = view.findViewById(R.id.rec_npwp);
        recyclerViewRR.setHasFixedSize(true);
        // Must run after recyclerViewRR and dbHelper are assigned just above, because
        // initRecyclerView uses both.
        initRecyclerView();




        // The form dialog and its view are built once. fab and fabEdit later attach dialogView
        // with setView before each show.
        dialog = new AlertDialog.Builder(getContext()).create();
        dialogView = inflater.inflate(R.layout.dialog_tambah_npwp, null);
        edtNpwp = dialogView.findViewById(R.id.edt_npwp);
        edtNama = dialogView.findViewById(R.id.edt_nama);
        edtAlamat = dialogView.findViewById(R.id.edt_alamat);
        dialogTxtNpw = dialogView.findViewById(R.id.dialog_txt_npwp);
        btnSave = dialogView.findViewById(R.id.save);
        btnCancel = dialogView.findViewById(R.id.cancel);
        txtTambahNpwp = dialogView.findViewById(R.id.status_tambah_npwp);


        // Saves the form: the label text chooses between adding with a server sync and a local
        // edit. Either way, a fresh ad is requested afterwards.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // txtTambahNpwp is a hidden mode flag inside the dialog layout. Any text other
                // than "add" goes to the edit path.
                if(txtTambahNpwp.getText().equals("add")){
                    sendNpwp();
                }else{
                    editNpwp();
                }
                adView.loadAd(adRequest);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return view;
    }

    /**
     * Shows the reusable confirmation dialog for the given rows, using the given title and
     * message. On confirm it deletes each row from the database by its key.
     */
    public void showDialogDelete(final List<Npwp> npwps, String title, String pesan){
        // Setting the content view again on every call gives fresh views, so the listeners
        // attached below replace those from any earlier call.
        eDialog.setContentView(R.layout.dialog_konfirmasi_delete);
        LinearLayout btnCancel = eDialog.findViewById(R.id.btn_cancel);
        ImageView imgPesan = eDialog.findViewById(R.id.img_pesan);
        LinearLayout btnAcc = eDialog.findViewById(R.id.btn_acc);
        TextView txtTitle = eDialog.findViewById(R.id.txt_title);
        TextView txtPesan = eDialog.findViewById(R.id.txt_message);

        txtTitle.setText(title);
        txtPesan.setText(pesan);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eDialog.dismiss();
            }
        });

        // Each row is deleted by getKodeNpwp and the list is rebuilt after every single deletion.
        // With N rows, that means N database deletes and N rebuilds before the dialog closes.
        btnAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Npwp npwp : npwps) {
                    dbHelper.deleteNpwpId(npwp.getKodeNpwp());
                    initRecyclerView();
                }
                eDialog.dismiss();
            }
        });

        // A transparent window background, so only the custom layout's own shape shows.
        eDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        eDialog.show();
    }
    /**
     * Updates the record whose key is in the hidden edtNpwp field with the new name and address,
     * and sets its status to "U". No server request is made on this path.
     */
    private void editNpwp() {
        Npwp npwp = new Npwp(
                edtNama.getText().toString(),
                edtAlamat.getText().toString(),
                "U");
        // The key comes from edtNpwp, which fabEdit filled from the selected row, not from the
        // Npwp object built above.
        dbHelper.updateNpwp(npwp,edtNpwp.getText().toString());
        dialog.dismiss();
        initRecyclerView();

    }

    /**
     * Adds a record locally and then syncs it to the server. The form closes and a non-cancelable
     * progress dialog stays up until the request ends or the record is found to exist already.
     */
    private void sendNpwp() {
        // The form is dismissed first so the progress dialog is the only dialog on screen.
        dialog.dismiss();
        progressDialog.setTitle("Pendaftaran User...");
        progressDialog.setMessage("Sedang dalam proses, Silahkan Tunggu!");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The creation time is stamped as local device time in "yyyy-MM-dd HH:mm:ss" form, for
        // example "2024-03-05 14:07:09"-style values.
        String tanggal = String.valueOf(DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()));
        Npwp npwp = new Npwp(
                edtNpwp.getText().toString(),
                edtNama.getText().toString(),
                edtAlamat.getText().toString(),
                "N",
                tanggal
        );

        // If cekNpwp reports the key as already present, nothing is written or sent; the else
        // branch only shows a toast and closes the progress dialog.
        if(!dbHelper.cekNpwp(edtNpwp.getText().toString())){
            dbHelper.addNPWP(npwp);
            // The local insert above happens before any network call, so the record stays saved
            // locally whatever the request's outcome. A JSONException while building the body is
            // only printed, and the request is then sent with whatever fields were added.
            JSONObject body = new JSONObject();
            try {
                body.put("npwp",edtNpwp.getText().toString());
                body.put("nama",edtNama.getText().toString());
                body.put("alamat",edtAlamat.getText().toString());
                body.put("user_id",SharedPrefManager.getInstance(getActivity()).getUser().getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Retries are set just below: a 60000 ms timeout, with Volley's default retry count
            // and backoff multiplier.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.invoice-sync.example/v1/npwp", body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String message = response.getString("message");
                        boolean success = response.getBoolean("success");
                        // The server's "success" flag decides the result. On success, the record
                        // identified by the current edtNpwp text is marked "Y".
                        if(success){
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            dbHelper.updateStatusNpwp(edtNpwp.getText().toString(), "Y");
                            progressDialog.dismiss();
                        }else{
                            // A failure whose message is exactly "Npwp Sudah Terdaftar" is also
                            // treated as synced and marked "Y". Any other failure message is shown
                            // and the status stays "N".
                            if(message.equals("Npwp Sudah Terdaftar")){
                                Toast.makeText(getActivity(), "Data Berhasil Sync", Toast.LENGTH_LONG).show();
                                dbHelper.updateStatusNpwp(edtNpwp.getText().toString(), "Y");
                                progressDialog.dismiss();
                            }else{
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response without a "message" or "success" key lands here: the record
                        // stays local, unsynced.
                        Toast.makeText(getActivity(), "Data Local Tersimpan (Data Online Tidak Tersimpan).", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                    // The list is refreshed after every parsed or unparsed response, so the status
                    // change shows up.
                    initRecyclerView();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Each known error type gets its own toast saying the data was kept locally. A
                    // VolleyError of any other type shows no toast but still refreshes the list
                    // and closes the progress dialog.
                    String message = null;
                    // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be
                    // tested here, before the NetworkError branch, to get the connection message.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        message = "Tidak Ada Koneksi atau Kehabisan Waktu"+"\nData Local Tersimpan (Data Online Tidak Tersimpan)";
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        message = "Kesalahan Otentikasi"+"\nData Local Tersimpan (Data Online Tidak Tersimpan)";
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        message = "Terjadi Kesalahan"+"\nData Local Tersimpan (Data Online Tidak Tersimpan)";
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        message = "Jaringan Anda Tidak Stabil"+"\nData Local Tersimpan (Data Online Tidak Tersimpan)";
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        message = "Server Bermaslah"+"\nData Local Tersimpan (Data Online Tidak Tersimpan)";
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                    initRecyclerView();
                    progressDialog.dismiss();
                }
            }){
                // The headers are built when the request is sent. The bearer token is read at that
                // moment from the stored user in SharedPrefManager.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type","application/json");
                    String token = SharedPrefManager.getInstance(getActivity()).getUser().getToken();
                    headers.put("Authorization","Bearer "+token);
                    return headers;
                }
            };

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getRequestQueue(getActivity()).add(jsonObjectRequest);
        }else{
            // A duplicate local key ends the add with this toast. The form has already been
            // dismissed by then.
            Toast.makeText(getActivity(), "Npwp Local Sudah Tersedia", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }

    }

    /**
     * Rebuilds the whole list on each call: a new layout manager, a new DBHelper, a fresh query
     * from getNpwp and a new adapter. Any earlier adapter and its row objects are dropped.
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewRR.setLayoutManager(layoutManager);
        // This also replaces the dbHelper assigned in onCreateView, so later database calls use
        // the most recently created helper.
        dbHelper = new DBHelper(getActivity());
        npwpList = dbHelper.getNpwp();
        adapter = new NpwpAdapter(npwpList, getActivity());
        recyclerViewRR.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
