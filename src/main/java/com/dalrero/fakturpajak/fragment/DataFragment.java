/*
 * Lists the stored faktur records for one chosen NPWP, lets the user filter them by a date range
 * and a category, select rows, delete the selected ones, and export them as a CSV and an XLS file
 * that are handed to a send-multiple share chooser. onCreateView builds every view and listener,
 * and initSpaner fills the NPWP and category spinners from DBHelper. Picking an NPWP stores its
 * code in finalKode and calls initRecyclerView, which reloads the list from the database. The
 * refresh, filter, select-all and delete handlers all read finalKode and finalKategori, so they
 * rely on the spinner listeners having set those fields. export writes both files, then loads an
 * interstitial ad that display shows once it has loaded.
 */
package com.dalrero.fakturpajak.fragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.dalrero.fakturpajak.R;
import com.dalrero.fakturpajak.adapter.FakturAdapter;
import com.dalrero.fakturpajak.helper.DBHelper;
import com.dalrero.fakturpajak.model.Faktur;
import com.dalrero.fakturpajak.model.Npwp;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Keeps all of its state in view and dialog fields that onCreateView fills, so every handler below
 * assumes onCreateView has already run.
 */
public class DataFragment extends Fragment {
    /**
     * Keys for the two optional argument strings that onCreate reads from the arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Stay null when the fragment is created without an arguments bundle.
     */
    private String mParam1;
    private String mParam2;


    public DataFragment() {
        // Required empty public constructor
    }

    /**
     * fabAll shows or hides fabDownload and fabDelete together with their cards. fabDownloadIm and
     * cardDownloadIm are hidden in onCreateView, and here only fabDownloadIm's height is used, as
     * part of the slide distance.
     */
    FloatingActionButton fabAll, fabDownload, fabDownloadIm, fabDelete;
    AppCompatSpinner spinner, spinnerKategori;
    Button btnFilter, btnShowFilter;
    /**
     * True while the download and delete buttons are open. Each fabAll click flips it, so its
     * value tells which way the next click animates.
     */
    boolean btnAll = false;
    private DBHelper dbHelper;
    private ProgressDialog progressDialog;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerViewRR;
    /**
     * Current spinner choices, set only by the listeners in initSpaner. finalKode is the NPWP code
     * passed to every faktur query here, and finalKategori is compared with the category labels in
     * btnFilter.
     */
    String finalNama, finalKode, finalKategori;
    /**
     * Parallel arrays in the order returned by dbHelper.getNpwp(): index i of npwpNama is the
     * display name whose code is npwpKode[i], so a spinner position maps straight to a code.
     */
    String[] npwpNama, npwpKode;
    private CheckBox chcAll;
    SwipeRefreshLayout swipeRefreshLayout;
    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    TextInputEditText txtAwal, txtAkhir;
    private DatePickerDialog toDatePickerDialog;
    /**
     * Start-date time in milliseconds, set by the start picker and compared with each end-date
     * pick. It stays 0 until a start date is chosen, so before that no end date is rejected.
     */
    long waktuAwal;
    /**
     * One dialog reused for every delete confirmation. showDialogDelete replaces its content view
     * on each call, so the buttons always act on the list from the latest call.
     */
    Dialog eDialog;
    CardView cardViewShowHide, cardDownload, cardDownloadIm, cardDelete;
    private FakturAdapter adapter;
    /**
     * The list most recently loaded from the database, either the full list for finalKode or a
     * date-filtered one.
     */
    private List<Faktur> fakturList = new ArrayList<>();
    /**
     * Built once in onCreateView and reused by every interstitial load that export starts.
     */
    AdRequest adRequest;
    private InterstitialAd interstitialAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, so the null check leaves both params null when none were given.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_data, container, false);
        adRequest = new AdRequest.Builder()
                .build();
        // The ad is only configured here. Loading starts in export after the XLS file is written.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        progressDialog = new ProgressDialog(getActivity());
        dbHelper = new DBHelper(getActivity());
        eDialog = new Dialog(getActivity());
        recyclerViewRR = view.findViewById(R.id.rec_faktur);
        // Tells the RecyclerView that its own size does not change with the adapter's contents, so
        // content changes do not trigger a full relayout.
        recyclerViewRR.setHasFixedSize(true);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms, then stops the refresh indicator and rebuilds both spinners and
                // the list for the current NPWP code, which stays selected in the new spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the spinner animation before the reload, so the indicator clears
                        // even though the reload below runs on the same thread.
                        swipeRefreshLayout.setRefreshing(false);
                        initSpaner();
                        // initSpaner installs a new spinner adapter, so the previous NPWP is
                        // restored by finding finalKode's index in the rebuilt npwpKode array.
                        spinner.setSelection(Arrays.asList(npwpKode).indexOf(finalKode));
                        initRecyclerView(finalKode);
                    }
                }, 500);
            }
        });
        // Both spinners must be found before initSpaner runs, because it sets adapters and
        // listeners on them.
        spinner = view.findViewById(R.id.spn_npwp);
        spinnerKategori = view.findViewById(R.id.spn_kategori);
        initSpaner();
        fabDownload = view.findViewById(R.id.fab_download);
        fabDownloadIm = view.findViewById(R.id.fab_downloa_im);
        fabDelete = view.findViewById(R.id.fab_delete);
        fabAll = view.findViewById(R.id.fab_all);
        chcAll = view.findViewById(R.id.chc_all_faktur);
        btnFilter = view.findViewById(R.id.btn_filter);
        btnShowFilter = view.findViewById(R.id.btn_show_filter);

        // The filter card starts open and its show button hidden. A successful filter swaps them,
        // and btnShowFilter swaps them back.
        cardViewShowHide = view.findViewById(R.id.card_npwp);
        cardViewShowHide.setVisibility(View.VISIBLE);
        btnShowFilter.setVisibility(View.GONE);

        btnShowFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardViewShowHide.setVisibility(View.VISIBLE);
                btnShowFilter.setVisibility(View.GONE);
            }
        });

        cardDownload = view.findViewById(R.id.card_download);
        cardDownloadIm = view.findViewById(R.id.card_download_im);
        cardDelete = view.findViewById(R.id.card_hapus_faktur);

        // All action buttons and their cards start hidden. The first fabAll click reveals the
        // download and delete pair.
        fabDownload.setVisibility(View.GONE);
        fabDownloadIm.setVisibility(View.GONE);
        fabDelete.setVisibility(View.GONE);
        cardDownload.setVisibility(View.GONE);
        cardDownloadIm.setVisibility(View.GONE);
        cardDelete.setVisibility(View.GONE);

        /** Date picker **/

        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // The same dd-MM-yyyy pattern is parsed back in btnFilter, so the text written by the
        // pickers must keep this format.
        txtAwal = view.findViewById(R.id.edt_tgl_awal);
        // TYPE_NULL keeps the soft keyboard away, so these fields only receive text from the date
        // pickers opened on click.
        txtAwal.setInputType(InputType.TYPE_NULL);
        txtAwal.requestFocus();
        txtAkhir = view.findViewById(R.id.edt_tgl_akhir);
        txtAkhir.setInputType(InputType.TYPE_NULL);

        // Both pickers open on today's date the first time they are shown.
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Calendar.getInstance() starts at the current time, so set() changes only the
                // date and keeps the time of day. This value is later compared with the end-date
                // pick.
                newDate.set(year, monthOfYear, dayOfMonth);
                waktuAwal = newDate.getTimeInMillis();
                txtAwal.setText(dateFormatter.format(newDate.getTime()));
                // Picking a start date also fills the end field with the same day, so a one-day
                // range is ready without opening the second picker.
                txtAkhir.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                // An end day earlier than the stored start is rejected with a toast. The end field
                // then keeps its previous text, which is the start day if only the start picker
                // was used.
                if (waktuAwal > newDate.getTimeInMillis()) {
                    Toast.makeText(getContext(), "Maaf Tanggal Akhir Salah", Toast.LENGTH_SHORT).show();
                } else {
                    txtAkhir.setText(dateFormatter.format(newDate.getTime()));
                }


            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        txtAwal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDatePickerDialog.show();
            }
        });

        txtAkhir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDatePickerDialog.show();
            }
        });

        /** Select or deselect all faktur */


        chcAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the whole list for finalKode from the database rather than from the
                // rows on screen. Each copy gets the checkbox's state as its boolean argument, so
                // a date-filtered list is replaced by the full list.
                List<Faktur> fakturLis = new ArrayList<>();

                if (chcAll.isChecked()) {
                    for (Faktur faktur : dbHelper.getFakturNpwp(finalKode)) {
                        Faktur faktur1 = new Faktur(
                                faktur.getKdJenisTransaksi(),
                                faktur.getNomorFaktur(),
                                faktur.getTanggalFaktur(),
                                faktur.getNpwpPenjual(),
                                faktur.getNamaPenjual(),
                                faktur.getAlamatPenjual(),
                                faktur.getNpwpLawanTransaksi(),
                                faktur.getNamaLawanTransaksi(),
                                faktur.getAlamatLawanTransaksi(),
                                faktur.getStatusApproval(),
                                faktur.getStatusFaktur(),
                                faktur.getReferensi(),
                                faktur.getFgPengganti(),
                                faktur.getJumlahDpp(),
                                faktur.getJumlahPpn(),
                                faktur.getJumlahPpnBm(),
                                faktur.getTglFaktur(),
                                faktur.getStatusSync(),
                                true,
                                faktur.getMasaPajak(),
                                faktur.getTahunPajak()
                        );
                        fakturLis.add(faktur1);
                    }
                } else {

                    for (Faktur faktur : dbHelper.getFakturNpwp(finalKode)) {
                        Faktur faktur1 = new Faktur(
                                faktur.getKdJenisTransaksi(),
                                faktur.getNomorFaktur(),
                                faktur.getTanggalFaktur(),
                                faktur.getNpwpPenjual(),
                                faktur.getNamaPenjual(),
                                faktur.getAlamatPenjual(),
                                faktur.getNpwpLawanTransaksi(),
                                faktur.getNamaLawanTransaksi(),
                                faktur.getAlamatLawanTransaksi(),
                                faktur.getStatusApproval(),
                                faktur.getStatusFaktur(),
                                faktur.getReferensi(),
                                faktur.getFgPengganti(),
                                faktur.getJumlahDpp(),
                                faktur.getJumlahPpn(),
                                faktur.getJumlahPpnBm(),
                                faktur.getTglFaktur(),
                                faktur.getStatusSync(),
                                false,
                                faktur.getMasaPajak(),
                                faktur.getTahunPajak()
                        );
                        fakturLis.add(faktur1);
                    }
                }

                // A new adapter is installed instead of changing the old one, so the RecyclerView
                // shows exactly the freshly built copies.
                adapter = new FakturAdapter(fakturLis, getActivity());
                recyclerViewRR.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        });


        fabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Opening branch: it makes the pair visible first, so the slide-in animation has
                // something to draw.
                if (!btnAll) {
                    fabAll.setImageResource(R.drawable.ic_nall);
                    btnAll = !btnAll;
                    fabDownload.setVisibility(View.VISIBLE);
                    fabDelete.setVisibility(View.VISIBLE);
                    cardDownload.setVisibility(View.VISIBLE);
                    cardDelete.setVisibility(View.VISIBLE);

                    // TranslateAnimation takes fromX, toX, fromY and toY. The views start to the
                    // right by the sum of four button heights plus a 50 px gap, then move to 0
                    // over 500 ms. With four 56 px buttons that is 4 × 56 + 50 = 274 px.
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            //konstanta 50 untuk jarak antar floating
                            fabDownload.getHeight() + fabDelete.getHeight() + fabDownloadIm.getHeight() + fabAll.getHeight() + 50, 0F, 0F, 0F);
                    translateAnimation.setDuration(500);
                    // fillAfter keeps each view at the animation's end position once it finishes.
                    translateAnimation.setFillAfter(true);
                    cardDownload.startAnimation(translateAnimation);
                    cardDelete.startAnimation(translateAnimation);
                    fabDownload.startAnimation(translateAnimation);
                    fabDelete.startAnimation(translateAnimation);


                } else {


                    fabAll.setImageResource(R.drawable.ic_all);
                    btnAll = !btnAll;
                    fabDownload.setVisibility(View.GONE);
                    fabDelete.setVisibility(View.GONE);
                    cardDownload.setVisibility(View.GONE);
                    cardDelete.setVisibility(View.GONE);

                    // Reverse of the opening slide: the views move from 0 to the same distance to
                    // the right.
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            0F, fabDownload.getHeight() + fabDelete.getHeight() + fabDownloadIm.getHeight() + fabAll.getHeight() + 50, 0F, 0F);
                    translateAnimation.setDuration(500);
                    translateAnimation.setFillAfter(true);
                    fabDownload.startAnimation(translateAnimation);
                    fabDelete.startAnimation(translateAnimation);
                    cardDownload.startAnimation(translateAnimation);
                    cardDelete.startAnimation(translateAnimation);

                }


            }
        });

        fabDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Selection state is read from the static FakturAdapter.fakturList, so an empty
                // list there gets the same toast as having nothing selected.
                if (FakturAdapter.fakturList.size() == 0) {
                    Toast.makeText(getContext(), "Tidak Ada Data Yang Di Pilih", Toast.LENGTH_SHORT).show();
                } else {
                    List<Faktur> fakturList1 = new ArrayList<Faktur>();
                    int delete = 0;
                    // Only selected rows are kept, and each is reduced to its number and flag with
                    // the two-argument constructor, because showDialogDelete needs only
                    // getNomorFaktur.
                    for (Faktur faktur : FakturAdapter.fakturList) {
                        if (faktur.isSelected()) {
                            delete++;
                            fakturList1.add(new Faktur(faktur.getNomorFaktur(), faktur.isSelected()));
                        }
                    }

                    // The list can be non-empty with no row selected, and that case gets the same
                    // toast.
                    if (delete <= 0) {
                        Toast.makeText(getContext(), "Tidak Ada Data Yang Di Pilih", Toast.LENGTH_SHORT).show();
                    } else {
                        // The count is part of the message, so three selected rows give a prompt
                        // ending in "3 Data Faktur".
                        showDialogDelete(fakturList1, "Hapus Data", "Apakah Anda Yakin Menghapus " + fakturList1.size() + " Data Faktur");
                    }

                }

            }
        });

        fabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without storage permission the click only requests it, with request code 2456,
                // and returns. The export runs only on a later tap once the permission is held.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2456);

                } else {
                    if (FakturAdapter.fakturList.size() == 0) {
                        Toast.makeText(getContext(), "Tidak Ada Data Yang Di Pilih", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog is not cancelable and is dismissed either at the end of
                        // export or in the nothing-selected branch below.
                        progressDialog.setTitle("Prosess");
                        progressDialog.setMessage("Silahkan Tunggu!!!");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        int cek = 0;
                        List<Faktur> fakturList1 = new ArrayList<Faktur>();
                        for (Faktur faktur : FakturAdapter.fakturList) {
                            if (faktur.isSelected()) {
                                cek++;
                                // Copies each selected row with an empty string in the slot that
                                // getTglFaktur fills elsewhere, and without the boolean argument.
                                // export reads neither value.
                                Faktur faktur1 = new Faktur(
                                        faktur.getKdJenisTransaksi(),
                                        faktur.getNomorFaktur(),
                                        faktur.getTanggalFaktur(),
                                        faktur.getNpwpPenjual(),
                                        faktur.getNamaPenjual(),
                                        faktur.getAlamatPenjual(),
                                        faktur.getNpwpLawanTransaksi(),
                                        faktur.getNamaLawanTransaksi(),
                                        faktur.getAlamatLawanTransaksi(),
                                        faktur.getStatusApproval(),
                                        faktur.getStatusFaktur(),
                                        faktur.getReferensi(),
                                        faktur.getFgPengganti(),
                                        faktur.getJumlahDpp(),
                                        faktur.getJumlahPpn(),
                                        faktur.getJumlahPpnBm(),
                                        "",
                                        faktur.getStatusSync(),
                                        faktur.getMasaPajak(),
                                        faktur.getTahunPajak()
                                );
                                fakturList1.add(faktur1);
                            }
                        }
                        if (cek <= 0) {
                            Toast.makeText(getContext(), "Tidak Ada Data Yang Di Pilih", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else {
                            // export runs synchronously on the UI thread, so the progress dialog
                            // stays up until both files are written and the chooser is started.
                            export(fakturList1);
                        }
                    }

                }
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (start date, end date, category) and only the first failing
                // one reports, so its field gets the error and the focus.
                String dateAwalStr = txtAwal.getText().toString().trim();
                String dateAkhirStr = txtAkhir.getText().toString().trim();

                if (TextUtils.isEmpty(dateAwalStr)) {
                    txtAwal.setError("Mohon Maaf, Tolong Isi Tanggal Awal");
                    txtAwal.requestFocus();
                } else if (TextUtils.isEmpty(dateAkhirStr)) {
                    txtAkhir.setError("Mohon Maaf, Tolong Isi Tanggal Akhir");
                    txtAkhir.requestFocus();
                } else if (finalKategori.equals("Pilih Kategori")) {
                    Toast.makeText(getActivity(), "Kategori Belum Di Pilih", Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        // The fields hold dd-MM-yyyy text from the pickers. Each date is parsed
                        // and reformatted as yyyy-MM-dd before it is passed to the database query.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        //taro hasil convertnya di objek Date
                        Date dateAwal = simpleDateFormat.parse(dateAwalStr);
                        Date dateAkhir = simpleDateFormat.parse(dateAkhirStr);
                        //object untuk merubah Date ke String
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String formattedDateAwal = dateFormat.format(dateAwal);
                        String formattedDateAkhir = dateFormat.format(dateAkhir);

                        // The category chooses the fourth argument: 1 for "Tanggal Scan" and 2 for
                        // any other label, which after the placeholder check can only be "Tanggal
                        // Faktur". Both calls pass 10000 as the last argument.
                        if (finalKategori.equals("Tanggal Scan")) {
                            fakturList = dbHelper.getFakturNpwpFilter(finalKode, formattedDateAwal, formattedDateAkhir, 1, 10000);
                        } else {
                            fakturList = dbHelper.getFakturNpwpFilter(finalKode, formattedDateAwal, formattedDateAkhir, 2, 10000);
                        }


                        adapter = new FakturAdapter(fakturList, getActivity());
                        recyclerViewRR.setAdapter(adapter);
                        adapter.notifyDataSetChanged();


                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Collapses the filter card after any accepted filter and shows the button
                    // that reopens it.
                    cardViewShowHide.setVisibility(View.GONE);
                    btnShowFilter.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }

    /**
     * Shows the interstitial only once it has loaded. onAdLoaded in export calls this, so the
     * check stops an early call from doing anything.
     */
    public void display() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Fills both spinners. The category spinner writes finalKategori and the NPWP spinner writes
     * finalKode and finalNama, then reloads the list. Because the NPWP listener calls
     * initRecyclerView, a selection made when the adapter is set also loads that NPWP's fakturs.
     */
    private void initSpaner() {
        dbHelper = new DBHelper(getActivity());
        // Both arrays are sized from getNpwp() and then filled from another getNpwp() call, so the
        // loop assumes the same rows come back in the same order each time.
        npwpNama = new String[dbHelper.getNpwp().size()];
        npwpKode = new String[dbHelper.getNpwp().size()];
        int i = 0;
        for (Npwp npwp : dbHelper.getNpwp()) {
            npwpNama[i] = npwp.getNamaNpwp();
            npwpKode[i] = npwp.getKodeNpwp();
            i++;
        }

        // Labels are matched by exact text in btnFilter, so renaming one here changes which query
        // mode the filter uses.
        String[] kategori = new String[]{"Pilih Kategori", "Tanggal Scan", "Tanggal Faktur"};
        spinnerKategori.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, kategori));
        spinnerKategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                finalKategori = kategori[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, npwpNama));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position indexes both parallel arrays, giving the code and name of
                // the same NPWP.
                finalKode = npwpKode[i];
                finalNama = npwpNama[i];
                initRecyclerView(finalKode);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The parameter shadows the field of the same name, so the list is loaded for the code passed
     * in. Every caller passes the current finalKode. It installs a new layout manager, DBHelper
     * and adapter on each call, and it shows the unfiltered list for that code.
     */
    private void initRecyclerView(String finalKode) {

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewRR.setLayoutManager(layoutManager);
        dbHelper = new DBHelper(getActivity());
        fakturList = dbHelper.getFakturNpwp(finalKode);
        adapter = new FakturAdapter(fakturList, getActivity());
        recyclerViewRR.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Sets the content view on each call and binds the buttons to this call's list. On confirm,
     * each number is removed from both the faktur and the detail-faktur tables, and the list for
     * finalKode is reloaded before the dialog closes.
     */
    public void showDialogDelete(final List<Faktur> fakturFinalList, String title, String pesan) {
        eDialog.setContentView(R.layout.dialog_konfirmasi_delete);
        LinearLayout cancelButton = eDialog.findViewById(R.id.btn_cancel);
        ImageView imgPesan = eDialog.findViewById(R.id.img_pesan);
        LinearLayout accButton = eDialog.findViewById(R.id.btn_acc);
        TextView txtTitle = eDialog.findViewById(R.id.txt_title);
        TextView txtMessage = eDialog.findViewById(R.id.txt_message);
        txtTitle.setText(title);
        txtMessage.setText(pesan);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eDialog.dismiss();
            }
        });
        accButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is per nomor faktur, and each number removes its header row and its
                // detail rows.
                for (Faktur fakturFinal : fakturFinalList) {
                    dbHelper.deleteFakturId(fakturFinal.getNomorFaktur());
                    dbHelper.deleteDetailFakturId(fakturFinal.getNomorFaktur());
                }
                // The reload shows the unfiltered list for the current NPWP, so a date filter
                // applied earlier is dropped after a delete.
                initRecyclerView(finalKode);
                eDialog.dismiss();
            }
        });

        // Replaces the dialog window's default background with a transparent one, so only the
        // inflated layout draws.
        eDialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        eDialog.show();
    }

    /**
     * Writes the given rows twice, as "Faktur Import.csv" and "Faktur data.xls" in the app's
     * external "Faktur" directory, overwriting earlier files. It then starts an ad load and shares
     * both files through a chooser. Both files use the same 14 columns: FM, seller NPWP, name and
     * address, the three amounts, and a constant "1" for IS_CREDITABLE.
     */
    public void export(List<Faktur> fakturs) {
        StringBuilder data = new StringBuilder();
        data.append("FM,KD_JENIS_TRANSAKSI,FG_PENGGANTI,NOMOR_FAKTUR,MASA_PAJAK,TAHUN_PAJAK,TANGGAL_FAKTUR,NPWP,NAMA,ALAMAT_LENGKAP,JUMLAH_DPP,JUMLAH_PPN,JUMLAH_PPNBM,IS_CREDITABLE");
        for (Faktur fakturCsv : fakturs) {
            // Each row starts with a newline, so the header has none before it and the file has no
            // trailing newline. Only name and address go through csvField; the other values are
            // written as they are.
            data.append(
                    "\nFM," +
                            fakturCsv.getKdJenisTransaksi() + "," +
                            fakturCsv.getFgPengganti() + "," +
                            fakturCsv.getNomorFaktur() + "," +
                            fakturCsv.getMasaPajak() + "," +
                            fakturCsv.getTahunPajak() + "," +
                            fakturCsv.getTanggalFaktur() + "," +
                            fakturCsv.getNpwpPenjual() + "," +
                            csvField(fakturCsv.getNamaPenjual()) + "," +
                            csvField(fakturCsv.getAlamatPenjual()) + "," +
                            fakturCsv.getJumlahDpp() + "," +
                            fakturCsv.getJumlahPpn() + "," +
                            fakturCsv.getJumlahPpnBm() + "," +
                            "1"
            );
        }

        // Stays null if the CSV write throws, and in that case the null is still added to the
        // share list below.
        Uri path = null;
        try {
            File fileLocation = new File(getActivity().getExternalFilesDir("Faktur").toString(), "Faktur Import.csv");
            FileOutputStream out = new FileOutputStream(fileLocation);
            // getBytes() uses the platform default charset.
            out.write(data.toString().getBytes());
            out.close();
            Toast.makeText(getActivity(), "Berhasil download. " + "Faktur Import.csv", Toast.LENGTH_SHORT).show();
            // The URI is built from a FileProvider with this authority, which must match a
            // provider the app declares, so other apps can read the file.
            path = FileProvider.getUriForFile(getActivity(), "com.dalrero.fakturpajak.provider", fileLocation);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // HSSFWorkbook writes the binary .xls format, matching the file name used below.
        Workbook wb = new HSSFWorkbook();
        CellStyle styleAgent = wb.createCellStyle();
        styleAgent.setFillForegroundColor(IndexedColors.LIGHT_BLUE.getIndex());


        // The header goes in row 0 and the data rows start at 1. Every cell, headers included,
        // gets styleAgent.
        Sheet sheet = wb.createSheet("Mantap");
        int rowLaba = 0, columnLaba = 0;
        Row rowSatu = sheet.createRow(rowLaba);
        Cell headFm = rowSatu.createCell(columnLaba);

        headFm.setCellValue("FM");
        headFm.setCellStyle(styleAgent);
        Cell headKdJenis = rowSatu.createCell(columnLaba + 1);

        headKdJenis.setCellValue("KD JENIS TRANSAKSI");
        headKdJenis.setCellStyle(styleAgent);

        Cell headFgPengganti = rowSatu.createCell(columnLaba + 2);

        headFgPengganti.setCellValue("FG PENGGANTI");
        headFgPengganti.setCellStyle(styleAgent);

        Cell headNomorFaktur = rowSatu.createCell(columnLaba + 3);

        headNomorFaktur.setCellValue("NOMOR FAKTUR");
        headNomorFaktur.setCellStyle(styleAgent);

        Cell headMasaPajak = rowSatu.createCell(columnLaba + 4);

        headMasaPajak.setCellValue("MASA PAJAK");
        headMasaPajak.setCellStyle(styleAgent);

        Cell headTahunPajak = rowSatu.createCell(columnLaba + 5);
        headTahunPajak.setCellValue("TAHUN PAJAK");
        headTahunPajak.setCellStyle(styleAgent);

        Cell headTanggalFaktur = rowSatu.createCell(columnLaba + 6);
        headTanggalFaktur.setCellValue("TANGGAL FAKTUR");
        headTanggalFaktur.setCellStyle(styleAgent);

        Cell headNpwp = rowSatu.createCell(columnLaba + 7);
        headNpwp.setCellValue("NPWP");
        headNpwp.setCellStyle(styleAgent);

        Cell headNama = rowSatu.createCell(columnLaba + 8);
        headNama.setCellValue("NAMA");
        headNama.setCellStyle(styleAgent);

        Cell headAlamat = rowSatu.createCell(columnLaba + 9);
        headAlamat.setCellValue("ALAMAT LENGKAP");
        headAlamat.setCellStyle(styleAgent);

        Cell headJumlahDpp = rowSatu.createCell(columnLaba + 10);
        headJumlahDpp.setCellValue("JUMLAH DPP");
        headJumlahDpp.setCellStyle(styleAgent);

        Cell headJumlahPpn = rowSatu.createCell(columnLaba + 11);

        headJumlahPpn.setCellValue("JUMLAH PPN");
        headJumlahPpn.setCellStyle(styleAgent);

        Cell headJumlahPpnBm = rowSatu.createCell(columnLaba + 12);

        headJumlahPpnBm.setCellValue("JUMLAH PPNBM");
        headJumlahPpnBm.setCellStyle(styleAgent);

        Cell headIsCreditable = rowSatu.createCell(columnLaba + 13);
        headIsCreditable.setCellValue("IS CREDITABLE");
        headIsCreditable.setCellStyle(styleAgent);

        // Moves past the header so the first faktur lands in row 1.
        rowLaba++;

        for (Faktur FakturRow : fakturs) {
            Row rowLabas = sheet.createRow(rowLaba);

            Cell laba1 = rowLabas.createCell(columnLaba);
            laba1.setCellValue("FM");
            laba1.setCellStyle(styleAgent);

            Cell laba2 = rowLabas.createCell(columnLaba + 1);
            laba2.setCellValue(FakturRow.getKdJenisTransaksi());
            laba2.setCellStyle(styleAgent);

            Cell laba3 = rowLabas.createCell(columnLaba + 2);
            laba3.setCellValue(FakturRow.getFgPengganti());
            laba3.setCellStyle(styleAgent);

            Cell laba4 = rowLabas.createCell(columnLaba + 3);
            laba4.setCellValue(FakturRow.getNomorFaktur());
            laba4.setCellStyle(styleAgent);

            Cell laba5 = rowLabas.createCell(columnLaba + 4);
            laba5.setCellValue(FakturRow.getMasaPajak());
            laba5.setCellStyle(styleAgent);

            Cell laba6 = rowLabas.createCell(columnLaba + 5);
            laba6.setCellValue(FakturRow.getTahunPajak());
            laba6.setCellStyle(styleAgent);

            Cell laba7 = rowLabas.createCell(columnLaba + 6);
            laba7.setCellValue(FakturRow.getTanggalFaktur());
            laba7.setCellStyle(styleAgent);

            Cell laba8 = rowLabas.createCell(columnLaba + 7);
            laba8.setCellValue(FakturRow.getNpwpPenjual());
            laba8.setCellStyle(styleAgent);

            Cell laba9 = rowLabas.createCell(columnLaba + 8);
            laba9.setCellValue(FakturRow.getNamaPenjual());
            laba9.setCellStyle(styleAgent);

            Cell laba10 = rowLabas.createCell(columnLaba + 9);
            laba10.setCellValue(FakturRow.getAlamatPenjual());
            laba10.setCellStyle(styleAgent);

            Cell laba11 = rowLabas.createCell(columnLaba + 10);
            laba11.setCellValue(FakturRow.getJumlahDpp());
            laba11.setCellStyle(styleAgent);

            Cell laba12 = rowLabas.createCell(columnLaba + 11);
            laba12.setCellValue(FakturRow.getJumlahPpn());
            laba12.setCellStyle(styleAgent);

            Cell laba13 = rowLabas.createCell(columnLaba + 12);
            laba13.setCellValue(FakturRow.getJumlahPpnBm());
            laba13.setCellStyle(styleAgent);

            Cell laba14 = rowLabas.createCell(columnLaba + 13);
            // Written as text, like the "1" in the CSV's last column.
            laba14.setCellValue("1");
            laba14.setCellStyle(styleAgent);


            rowLaba++;
        }

        // POI column widths are in 1/256 of a character, so 4000 is about 15.6 characters for each
        // of the 14 columns.
        sheet.setColumnWidth(0, 4000);
        sheet.setColumnWidth(1, 4000);
        sheet.setColumnWidth(2, 4000);
        sheet.setColumnWidth(3, 4000);
        sheet.setColumnWidth(4, 4000);
        sheet.setColumnWidth(5, 4000);
        sheet.setColumnWidth(6, 4000);
        sheet.setColumnWidth(7, 4000);
        sheet.setColumnWidth(8, 4000);
        sheet.setColumnWidth(9, 4000);
        sheet.setColumnWidth(10, 4000);
        sheet.setColumnWidth(11, 4000);
        sheet.setColumnWidth(12, 4000);
        sheet.setColumnWidth(13, 4000);

        try {
            File fileLocation = new File(getActivity().getExternalFilesDir("Faktur").toString(), "Faktur data.xls");
            FileOutputStream fileOutputStream = new FileOutputStream(fileLocation);
            wb.write(fileOutputStream);
            fileOutputStream.close();
            Toast.makeText(getActivity(), "Berhasil download. " + "Faktur data.xls", Toast.LENGTH_SHORT).show();
            // The ad loads only after the XLS write succeeds. Its listener calls display once
            // loading finishes.
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    display();
                }
            });

            Uri pathFaktur = FileProvider.getUriForFile(getActivity(), "com.dalrero.fakturpajak.provider", fileLocation);
            ArrayList<Uri> filesList = new ArrayList<Uri>();
            filesList.add(path);
            filesList.add(pathFaktur);


            // ACTION_SEND_MULTIPLE carries both file URIs in EXTRA_STREAM.
            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app open the FileProvider URIs.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/csv");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Data");
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesList);
            startActivity(Intent.createChooser(emailIntent, "Send mail"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whether or not the writes above succeeded, so the non-cancelable dialog is always
        // closed.
        progressDialog.dismiss();

    }

    /**
     * A CSV field: a value holding a comma, a double quote or a line break goes in double quotes,
     * with its double quotes doubled, so that it stays one column.
     */
    private static String csvField(String value) {
        // Null and values without a comma, double quote, CR or LF are returned unchanged. For
        // example a "b", c becomes "a ""b"", c": each inner quote is doubled and the whole value
        // is wrapped.
        if (value == null || value.matches("[^,\"\r\n]*")) {
            return value;
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * Writes a two-column XLS of kode jenis and nomor faktur to the same "Faktur data.xls" path
     * that export uses, so the two methods overwrite each other's file.
     */
    private void ex(List<Faktur> fakturs) {
        Workbook wb = new HSSFWorkbook();

        CellStyle styleAgent = wb.createCellStyle();
        styleAgent.setFillForegroundColor(IndexedColors.LIGHT_BLUE.getIndex());


        Sheet sheet = wb.createSheet("Mantap");
        int rowLaba = 0, columnLaba = 0;
        Row rowSatu = sheet.createRow(rowLaba);
        Cell headKdJenis = rowSatu.createCell(columnLaba);

        headKdJenis.setCellValue("Kode Jenis");
        headKdJenis.setCellStyle(styleAgent);
        Cell headNomorFaktur = rowSatu.createCell(columnLaba + 1);

        headNomorFaktur.setCellValue("Nomor Faktur");
        headNomorFaktur.setCellStyle(styleAgent);


        rowLaba++;

        for (Faktur FakturRow : fakturs) {
            Row rowLabas = sheet.createRow(rowLaba);

            Cell laba1 = rowLabas.createCell(columnLaba);
            laba1.setCellValue(FakturRow.getKdJenisTransaksi());
            laba1.setCellStyle(styleAgent);
            Cell laba2 = rowLabas.createCell(columnLaba + 1);
            laba2.setCellValue(FakturRow.getNomorFaktur());
            laba2.setCellStyle(styleAgent);

            rowLaba++;
        }

        // 20 * 1000 = 20000 units of 1/256 of a character, about 78 characters per column.
        sheet.setColumnWidth(0, (20 * 1000));
        sheet.setColumnWidth(1, (20 * 1000));
        try {
            File fileLocation = new File(getActivity().getExternalFilesDir("Faktur").toString(), "Faktur data.xls");
            FileOutputStream fileOutputStream = new FileOutputStream(fileLocation);
            wb.write(fileOutputStream);
            fileOutputStream.close();
            // Here the progress dialog is dismissed only when the write succeeds; on an exception
            // it stays open.
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
