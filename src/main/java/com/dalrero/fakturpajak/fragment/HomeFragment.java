/*
 * Shows the invoice list read through getFakturLimit("10"), a banner ad, and a button that scans a
 * QR code. The scanned text is used as a URL; sendData downloads it with Volley and parXML parses
 * the reply as invoice XML, storing a Faktur header and its DetailFaktur lines when the
 * counterparty NPWP is known locally and the invoice number is new. A stored invoice opens
 * showDialogMasa, whose save writes two entered values onto that invoice, reloads the list and
 * loads an interstitial ad that is shown once it arrives. The progress dialog opened by sendData
 * is closed by the error listener or by parXML.
 */
package com.dalrero.fakturpajak.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dalrero.fakturpajak.CaptureActivityPortrait;
import com.dalrero.fakturpajak.R;
import com.dalrero.fakturpajak.adapter.FakturHomeAdapter;
import com.dalrero.fakturpajak.helper.DBHelper;
import com.dalrero.fakturpajak.helper.VolleySingleton;
import com.dalrero.fakturpajak.model.DetailFaktur;
import com.dalrero.fakturpajak.model.Faktur;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HomeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View dialogView;
    AlertDialog dialog;
    AdRequest adRequest;
    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Keeps the body of the last successful download.
     */
    public String res = "";
    private ProgressDialog progressDialog;
    private FakturHomeAdapter adapter;
    /**
     * Replaced with a fresh list from the database on each initRecyclerView call.
     */
    private List<Faktur> fakturList = new ArrayList<>();
    private String mParam1;
    private String mParam2;

    private DBHelper dbHelper;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerViewRR;
    private Button scann;
    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values stay null when the fragment was created without an arguments bundle.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Starts the Mobile Ads SDK; the completion callback does nothing, and the banner request
        // below does not wait for it.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        adView = view.findViewById(R.id.ad_view);
        adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // Created here but loaded only after an invoice's period is saved, in showDialogMasa.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));


        scann = view.findViewById(R.id.scann);
        scann.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonScanClick(view);
            }
        });
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);

        // The dialog and its inflated view are built once and reused by every showDialogMasa call,
        // so the same input fields serve each scanned invoice.
        dialog = new AlertDialog.Builder(getContext()).create();

        dialogView = inflater.inflate(R.layout.dialog_masa_pajak,null);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms, then stops the refresh spinner, reloads the list from the database
                // and requests a new banner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        initRecyclerView();
                        adView.loadAd(adRequest);
                    }
                }, 500);
            }
        });
        progressDialog = new ProgressDialog(getActivity());
        dbHelper = new DBHelper(getActivity());
        recyclerViewRR = view.findViewById(R.id.rec_faktur_home);
        recyclerViewRR.setHasFixedSize(true);
        initRecyclerView();
        return view;
    }
    /**
     * Shows the interstitial only if it has finished loading; otherwise does nothing.
     */
    public void display(){
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    /**
     * Rebuilds the layout manager, the DBHelper and the adapter on each call, so the list shows
     * the database as it is at that moment instead of patching the old adapter.
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewRR.setLayoutManager(layoutManager);
        dbHelper = new DBHelper(getActivity());
        fakturList = dbHelper.getFakturLimit("10");
        adapter = new FakturHomeAdapter(fakturList, getActivity());
        recyclerViewRR.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void buttonScanClick(View view) {
        // Ties the scan to this fragment, so the result comes back through its onActivityResult
        // below.
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("SCANN QR CODE");
        integrator.setCameraId(0);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(true);
        // Uses the app's own capture activity for the scanner screen, with the orientation locked
        // above.
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null when the result is not from the scanner's request; a non-null result with
        // null contents is a scan that produced no text, such as a cancelled one.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String hasil = result.getContents();
            if (hasil == null) {
                Toast.makeText(getContext(), "Data Kosong", Toast.LENGTH_LONG).show();

            } else
                sendData(hasil);
        } else {
            Toast.makeText(getContext(), "Gagal Kosong", Toast.LENGTH_LONG).show();
        }
    }

    // The scanned QR code holds the URL of the invoice XML
    private void sendData(final String url) {
        // The user cannot cancel the dialog, so it stays until the error listener below or parXML
        // dismisses it.
        progressDialog.setTitle("Prosess");
        progressDialog.setMessage("Silahkan Tunggu!!!");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Writes the whole reply body to the log under the tag "An ".
                Log.e("An ",response);
                res = response;
                parXML(response);
                // Runs after parXML, so a newly stored invoice appears at once; it also runs when
                // nothing was stored.
                initRecyclerView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Shows Volley's message for the failure; the list is left unchanged.
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Allows 200000 ms (200 seconds) for the first attempt, with Volley's default retry count
        // and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(200000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Parses the XML text into a DOM, checks the counterparty NPWP and the invoice number against
     * the database, and only then reads the remaining header tags and the item lists. All parsing
     * and number conversion happen before the first database write, and each handled outcome
     * dismisses the progress dialog.
     */
    private void parXML(String data) {

        try {
            DocumentBuilderFactory xmlFactory = DocumentBuilderFactory.newInstance();
            // Refuse DTDs so external entities in the downloaded XML are never resolved
            try {
                // A parser without this feature throws ParserConfigurationException, which is
                // ignored so parsing goes ahead with only the entity setting below.
                xmlFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            xmlFactory.setExpandEntityReferences(false);
            DocumentBuilder xmlBuilder = xmlFactory.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(data));
            Document doc = xmlBuilder.parse(inputSource);

            // Only the first element of each header tag is read. A missing tag makes item(0)
            // return null, and the resulting NullPointerException is caught below as invalid
            // invoice data.
            String tNomorFaktur = doc.getElementsByTagName("nomorFaktur").item(0).getTextContent();
            String tNpwpLawan = doc.getElementsByTagName("npwpLawanTransaksi").item(0).getTextContent();
            // Nothing is stored unless cekNpwp accepts the counterparty NPWP; when cekFaktur
            // returns true for the number, only a message naming that number is shown.
            if (dbHelper.cekNpwp(tNpwpLawan)) {
                if (dbHelper.cekFaktur(tNomorFaktur)) {
                    Toast.makeText(getContext(), "Data Dengan No Faktur : " + tNomorFaktur + " Sudah Ada", Toast.LENGTH_LONG).show();
                } else {
                    String tKdJenisTransaksi = doc.getElementsByTagName("kdJenisTransaksi").item(0).getTextContent();
                    String tTanggalFaktur = doc.getElementsByTagName("tanggalFaktur").item(0).getTextContent();
                    String tNpwpPenjual = doc.getElementsByTagName("npwpPenjual").item(0).getTextContent();
                    String tNamaPenjual = doc.getElementsByTagName("namaPenjual").item(0).getTextContent();
                    String tAlamatPenjual = doc.getElementsByTagName("alamatPenjual").item(0).getTextContent();
                    String tNamaLawan = doc.getElementsByTagName("namaLawanTransaksi").item(0).getTextContent();
                    String tAlamatLawan = doc.getElementsByTagName("alamatLawanTransaksi").item(0).getTextContent();
                    String tStatusApproval = doc.getElementsByTagName("statusApproval").item(0).getTextContent();
                    String tStatusFaktur = doc.getElementsByTagName("statusFaktur").item(0).getTextContent();
                    String tReferensi = doc.getElementsByTagName("referensi").item(0).getTextContent();
                    // The replacement flag must be an integer string; any other text throws
                    // NumberFormatException, caught below.
                    int iPengganti = Integer.parseInt(doc.getElementsByTagName("fgPengganti").item(0).getTextContent());
                    String tJumlahDpp = doc.getElementsByTagName("jumlahDpp").item(0).getTextContent();
                    String tJumlahPpn = doc.getElementsByTagName("jumlahPpn").item(0).getTextContent();
                    String tJumlahPpnBm = doc.getElementsByTagName("jumlahPpnBm").item(0).getTextContent();

                    // Stamp of when the invoice was stored, not the invoice date.
                    Date currentDate = Calendar.getInstance().getTime();
                    // "HH" is the 24-hour field, so 14:05:09 on 2021-03-05 is stored as
                    // "2021-03-05 14:05:09".
                    String md_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                            .format(currentDate);

                    // Converts the invoice date from day/month/year to year-month-day, so
                    // "05/03/2021" becomes "2021-03-05"; text whose start does not match the
                    // pattern throws ParseException. The parser is lenient, so "31/02/2021" rolls
                    // over to "2021-03-03".
                    Date date1 = new SimpleDateFormat("dd/MM/yyyy").parse(tTanggalFaktur);
                    String formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(date1);

                    // The new header carries the creation stamp, status "N" and two empty strings.
                    Faktur faktur = new Faktur(tKdJenisTransaksi, tNomorFaktur, formattedDate, tNpwpPenjual, tNamaPenjual, tAlamatPenjual, tNpwpLawan,
                            tNamaLawan, tAlamatLawan, tStatusApproval, tStatusFaktur, tReferensi, iPengganti, tJumlahDpp, tJumlahPpn, tJumlahPpnBm,
                            md_date, "N", "", "");

                    // getElementsByTagName matches the exact name over the whole document, so
                    // "nama" does not pick up namaPenjual or namaLawanTransaksi, and "ppn" does
                    // not pick up jumlahPpn.
                    NodeList dataNama = doc.getElementsByTagName("nama");
                    NodeList dataHarga = doc.getElementsByTagName("hargaSatuan");
                    NodeList dataJumlah = doc.getElementsByTagName("jumlahBarang");
                    NodeList dataHargaTotal = doc.getElementsByTagName("hargaTotal");
                    NodeList dataDiskon = doc.getElementsByTagName("diskon");
                    NodeList dataDpp = doc.getElementsByTagName("dpp");
                    NodeList dataPpn = doc.getElementsByTagName("ppn");
                    NodeList dataTarif = doc.getElementsByTagName("tarifPpnbm");
                    NodeList dataPpnBM = doc.getElementsByTagName("ppnbm");
                    // Item fields are matched by index across the nine tag lists, and the number
                    // of "nama" elements drives the loop. An item that lacks a tag or has a
                    // non-numeric amount throws before anything is stored.
                    List<DetailFaktur> detailFakturs = new ArrayList<>();
                    for (int i = 0; i < dataNama.getLength(); i++) {
                        String tNama = dataNama.item(i).getTextContent();
                        // Amounts go through Double.parseDouble, so "15000" or "15000.0" are
                        // accepted but "15.000,00" throws NumberFormatException.
                        double dHarga = Double.parseDouble(dataHarga.item(i).getTextContent());
                        double dJumlah = Double.parseDouble(dataJumlah.item(i).getTextContent());
                        double dHargatotal = Double.parseDouble(dataHargaTotal.item(i).getTextContent());
                        double dDiskon = Double.parseDouble(dataDiskon.item(i).getTextContent());
                        double dDpp = Double.parseDouble(dataDpp.item(i).getTextContent());
                        double dPpn = Double.parseDouble(dataPpn.item(i).getTextContent());
                        double dTarif = Double.parseDouble(dataTarif.item(i).getTextContent());
                        double dPpnBm = Double.parseDouble(dataPpnBM.item(i).getTextContent());

                        DetailFaktur detailFaktur = new DetailFaktur(tNomorFaktur,tNama,dHarga,dJumlah,dHargatotal,dDiskon,dDpp,dPpn,dTarif,dPpnBm);
                        detailFakturs.add(detailFaktur);
                    }
                    // The header is stored after every line has been read, then its lines, which
                    // refer to it by invoice number.
                    dbHelper.addFaktur(faktur);
                    for (DetailFaktur detailFaktur : detailFakturs) {
                        dbHelper.addDetailFaktur(detailFaktur);
                    }
                    // Opened only after the invoice and its lines are stored, with the number that
                    // identifies the row to update.
                    showDialogMasa(tNomorFaktur);
                }
            } else {
                Toast.makeText(getContext(), "Npwp Tidak Terdaftar", Toast.LENGTH_LONG).show();
            }
            // Reached after either branch, so the dialog closes whether the invoice was stored,
            // already present or refused.
            progressDialog.dismiss();
        } catch (ParserConfigurationException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        } catch (SAXException | NullPointerException | NumberFormatException e) {
            // Not XML, a missing tag or a non-numeric amount: nothing was stored.
            progressDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getContext(), "Data Faktur Tidak Valid", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }catch (ParseException e){
            progressDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getContext(), "Data Faktur Tidak Valid", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the shared, non-cancellable dialog so the user must save; the save writes the two
     * entered texts onto the invoice and refreshes the list and both ads.
     */
    public void showDialogMasa(final String nomorFaktur){
        final TextInputEditText edtMasa = dialogView.findViewById(R.id.edt_masa_pajak);
        final TextInputEditText edtTahun = dialogView.findViewById(R.id.edt_masa_tahun_pajak);
        Button btnSave = dialogView.findViewById(R.id.dialog_masa_save);

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.show();

        // Each call replaces the previous listener, so a save applies to the most recently stored
        // invoice number.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two texts are passed as typed, empty ones included, inside a two-argument
                // Faktur.
                Faktur faktur = new Faktur(edtMasa.getText().toString(),edtTahun.getText().toString());

                dbHelper.updateMasaTahunFaktur(faktur,nomorFaktur);
                initRecyclerView();
                adView.loadAd(adRequest);
                interstitialAd.loadAd(adRequest);
                // The listener is attached after loadAd; when the ad arrives, display shows it.
                interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdLoaded() {
                        display();
                    }
                });
                dialog.dismiss();
            }
        });
    }

}
