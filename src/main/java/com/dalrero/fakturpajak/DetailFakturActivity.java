/*
 * Shows one faktur from the local database in detail. It looks the record up by the nomor_faktur
 * extra and fills the header fields and three money totals. It then lists the faktur's detail rows
 * in a RecyclerView. All work happens in onCreate, and the lookup must return a record before any
 * view is touched.
 */
package com.dalrero.fakturpajak;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dalrero.fakturpajak.adapter.DetailFakturAdapter;
import com.dalrero.fakturpajak.helper.DBHelper;
import com.dalrero.fakturpajak.library.Rupiah;
import com.dalrero.fakturpajak.model.DetailFaktur;
import com.dalrero.fakturpajak.model.Faktur;

import java.util.ArrayList;
import java.util.List;

public class DetailFakturActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Assigned twice in onCreate: first with this activity, later with the application context.
     */
    private DBHelper dbHelper;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerViewRR;
    private List<DetailFaktur> fakturList = new ArrayList<>();
    private DetailFakturAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_faktur);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dbHelper = new DBHelper(DetailFakturActivity.this);
        // The starting Intent must carry extras holding nomor_faktur. Without extras, the
        // getString call fails on a null bundle.
        Bundle bundle = getIntent().getExtras();
        String nomor_faktur = bundle.getString("nomor_faktur");
        Faktur faktur = dbHelper.getFakturID(nomor_faktur);
        // A number with no stored faktur is reported and the screen closes.
        if (faktur == null) {
            Toast.makeText(this, "Data Faktur Tidak Ditemukan", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_id);
        collapsingToolbarLayout.setTitleEnabled(true);
        // Sets the text style the title uses when the toolbar is collapsed.
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsingToolbarLayoutTitleColor);
        // The title is fixed text and does not come from the faktur.
        collapsingToolbarLayout.setTitle("Pengusaha Kena Pajak");

        TextView npwp = findViewById(R.id.txt_detail_npwp);
        TextView nama = findViewById(R.id.txt_detail_nama);
        TextView alamat = findViewById(R.id.txt_detail_alamat);
        TextView alamatPenjual = findViewById(R.id.txt_detail_alamat_penjual);
        TextView namaPenjual = findViewById(R.id.txt_detail_nama_penjual);
        TextView npwpPenjual = findViewById(R.id.txt_detail_npwp_penjual);
        TextView tanggalFaktur = findViewById(R.id.txt_detail_tanggal_faktur);
        TextView statusApp = findViewById(R.id.txt_status_app);
        TextView statusFaktur = findViewById(R.id.txt_status_faktur);
        TextView referensi = findViewById(R.id.txt_referensi);
        TextView jmlhDpp = findViewById(R.id.txt_jumlah_dpp);
        TextView jmlhPpn = findViewById(R.id.txt_jumlah_ppn);
        TextView jmlhBm = findViewById(R.id.txt_jumlah_ppn_bm);
        TextView nomorFaktur = findViewById(R.id.txt_nomor_faktur);
        TextView masa = findViewById(R.id.txt_detail_masa);
        TextView tahun = findViewById(R.id.txt_detail_tahun_pajak);

        // The stored strings are copied into the views unchanged.
        npwp.setText(faktur.getNpwpLawanTransaksi());
        nama.setText(faktur.getNamaLawanTransaksi());
        alamat.setText(faktur.getAlamatLawanTransaksi());
        alamatPenjual.setText(faktur.getAlamatPenjual());
        namaPenjual.setText(faktur.getNamaPenjual());
        npwpPenjual.setText(faktur.getNpwpPenjual());
        tanggalFaktur.setText(faktur.getTanggalFaktur());
        statusApp.setText(faktur.getStatusApproval());
        statusFaktur.setText(faktur.getStatusFaktur());
        referensi.setText(faktur.getReferensi());
        masa.setText(faktur.getMasaPajak());
        tahun.setText(faktur.getTahunPajak());

        // The totals are stored as strings and parsed with Double.valueOf before
        // Rupiah.formatRupiah formats them. For example, "1500000" becomes 1500000.0 before
        // formatting. A non-numeric value throws NumberFormatException and stops onCreate.
        jmlhDpp.setText(Rupiah.formatRupiah.format(Double.valueOf(faktur.getJumlahDpp())));
        jmlhPpn.setText(Rupiah.formatRupiah.format(Double.valueOf(faktur.getJumlahPpn())));
        jmlhBm.setText(Rupiah.formatRupiah.format(Double.valueOf(faktur.getJumlahPpnBm())));
        nomorFaktur.setText(faktur.getNomorFaktur());

        recyclerViewRR = findViewById(R.id.rec_detail_faktur);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip
        // relayout.
        recyclerViewRR.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewRR.setLayoutManager(layoutManager);
        // Replaces the activity-scoped helper created above with one on the application context.
        dbHelper = new DBHelper(getApplicationContext());
        // Detail rows are fetched by the number stored in the faktur record, not by the raw extra.
        fakturList = dbHelper.getDetailFaktur(faktur.getNomorFaktur());
        adapter = new DetailFakturAdapter(fakturList, this);

        recyclerViewRR.setAdapter(adapter);
        // Notifies right after setAdapter, although the adapter already has the full list.
        adapter.notifyDataSetChanged();
    }
}
