/*
 * Exercises HomeActivity's Data and Home tabs over a local database seeded with two NPWPs and
 * three fakturs. It covers the NPWP spinner, the date filter, select-all delete, CSV and XLS
 * export with sharing, and per-row upload. Helpers click views, then idle the main looper so
 * fragment commits, spinner callbacks and Volley replies take effect before each assertion. Upload
 * tests then poll the database and read back what the server holds through login.
 */
package com.dalrero.fakturpajak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrero.fakturpajak.helper.DBHelper;
import com.dalrero.fakturpajak.model.DetailFaktur;
import com.dalrero.fakturpajak.model.Npwp;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DataTest extends AppTestCase {
    private static final String NPWP_A = "987654321098000", NPWP_B = "111111111111000";
    private JSONObject user;
    private DBHelper db;
    private HomeActivity home;

    /** NPWP A (shown first) with faktur 01 and 02, NPWP B with faktur 03; 01 has two lines. */
    @Before
    public void loggedInWithFakturOfTwoNpwp() throws Exception {
        user = newUser();
        session(user);
        db = new DBHelper(app);
        db.addNPWP(new Npwp(NPWP_B, "PT SATU", "JL. SATU", "Y", "2021-01-01 08:00:00"));
        db.addNPWP(new Npwp(NPWP_A, "CV MAJU", "JL. MAJU", "Y", "2021-01-01 08:00:00"));
        // The A fakturs are set so that each date field is inside March–April for one and outside
        // for the other. 01 has faktur date 5 March and scan date 1 June; 02 has 20 May and 10
        // April.
        db.addFaktur(faktur("0100000000001", NPWP_A, "2021-03-05", "2021-06-01 10:00:00", "N"));
        db.addFaktur(faktur("0100000000002", NPWP_A, "2021-05-20", "2021-04-10 10:00:00", "N"));
        db.addFaktur(faktur("0100000000003", NPWP_B, "2021-03-07", "2021-03-08 10:00:00", "N"));
        for (String nama : new String[]{"KERTAS", "TINTA"}) {
            db.addDetailFaktur(new DetailFaktur("0100000000001", nama, 1000, 2, 2000, 0, 2000, 200, 0, 0));
        }
        // Granted up front so export reaches file writing without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return home.findViewById(R.id.rec_faktur);
    }

    private List<String> shown() {
        List<String> nomor = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            nomor.add(((TextView) row(list(), i).findViewById(R.id.txt_nomor_faktur)).getText().toString());
        }
        return nomor;
    }

    private String click(int id) {
        // Reset first, so the result is null when the click shows no toast, never an older
        // message.
        ShadowToast.reset();
        home.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void select(int spinner, int position) {
        ((Spinner) home.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date in the picker that the field opens. */
    private void pick(int field, int year, int month, int day) {
        home.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, hence month - 1; pick(..., 2021, 4, 30) then shows
        // 30-04-2021.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void listFollowsChosenNpwp() {
        // NPWP A sits at spinner position 0, and its list shows 02 before 01, the reverse of
        // insertion order.
        assertEquals(List.of("0100000000002", "0100000000001"), shown());
        select(R.id.spn_npwp, 1);
        assertEquals(List.of("0100000000003"), shown());
    }

    @Test
    public void dateFilterByFakturDateOrScanDate() {
        pick(R.id.edt_tgl_awal, 2021, 3, 1);
        pick(R.id.edt_tgl_akhir, 2021, 4, 30);
        assertEquals("30-04-2021", text(R.id.edt_tgl_akhir));
        // With the range 1 March–30 April, category 2 keeps only 01. Its faktur date (5 March) is
        // inside and its scan date (1 June) is not, so this category filters by faktur date.
        select(R.id.spn_kategori, 2);
        click(R.id.btn_filter);
        assertEquals(List.of("0100000000001"), shown());

        // The filter controls are opened again before the second choice.
        home.findViewById(R.id.btn_show_filter).performClick();
        // Category 1 keeps only 02, whose scan date (10 April) is inside and faktur date (20 May)
        // outside, so it filters by scan date.
        select(R.id.spn_kategori, 1);
        click(R.id.btn_filter);
        assertEquals(List.of("0100000000002"), shown());
    }

    @Test
    public void dateFilterRefusesMissingDatesCategoryAndEndBeforeStart() {
        // Checks run in order: start date, end date, category. Each refusal stops before the next
        // check.
        click(R.id.btn_filter);
        assertEquals("Mohon Maaf, Tolong Isi Tanggal Awal", ((EditText) home.findViewById(R.id.edt_tgl_awal)).getError().toString());
        ((EditText) home.findViewById(R.id.edt_tgl_awal)).setText("01-03-2021");
        click(R.id.btn_filter);
        assertEquals("Mohon Maaf, Tolong Isi Tanggal Akhir", ((EditText) home.findViewById(R.id.edt_tgl_akhir)).getError().toString());
        ((EditText) home.findViewById(R.id.edt_tgl_akhir)).setText("30-04-2021");
        assertEquals("Kategori Belum Di Pilih", click(R.id.btn_filter));
        // A refused filter leaves NPWP A's full list in place.
        assertEquals(2, shown().size());

        pick(R.id.edt_tgl_awal, 2021, 3, 10);
        ShadowToast.reset();
        pick(R.id.edt_tgl_akhir, 2021, 3, 1);
        // An end date before the start is refused at pick time with a toast, not when filtering.
        assertEquals("Maaf Tanggal Akhir Salah", ShadowToast.getTextOfLatestToast());
        // The end field then holds the start date, not the refused 01-03-2021.
        assertEquals("10-03-2021", text(R.id.edt_tgl_akhir));
    }

    @Test
    public void selectAllThenDeleteRemovesFakturAndLines() {
        assertEquals("Tidak Ada Data Yang Di Pilih", click(R.id.fab_delete));
        // Select-all ticks every listed row; row 1 is checked after scrolling to it, so rows bound
        // later are ticked too.
        click(R.id.chc_all_faktur);
        assertTrue(((android.widget.CheckBox) row(list(), 1).findViewById(R.id.chc_faktur)).isChecked());
        click(R.id.fab_delete);
        // Deletion happens only on the dialog's confirm button, and the deleted faktur's lines go
        // with it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_acc).performClick();

        assertTrue(db.getFakturNpwp(NPWP_A).isEmpty());
        assertTrue(db.getDetailFaktur("0100000000001").isEmpty());
        // NPWP B's faktur survives, so select-all covers only the fakturs listed for the chosen
        // NPWP.
        assertEquals(1, db.getFakturNpwp(NPWP_B).size());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void exportWritesCsvAndXlsAndSharesBoth() throws Exception {
        assertEquals("Tidak Ada Data Yang Di Pilih", click(R.id.fab_download));
        row(list(), 0).findViewById(R.id.chc_faktur).performClick();
        row(list(), 1).findViewById(R.id.chc_faktur).performClick();
        // Rows 0 and 1 hold 02 and 01, so the export order is 02, then 01.
        click(R.id.fab_download);

        File folder = app.getExternalFilesDir("Faktur");
        List<String> csv = Files.readAllLines(new File(folder, "Faktur Import.csv").toPath());
        // A header plus one FM line per ticked faktur; the two detail lines of 01 add no lines
        // here.
        assertEquals(3, csv.size());
        assertTrue(csv.get(0).startsWith("FM,KD_JENIS_TRANSAKSI,FG_PENGGANTI,NOMOR_FAKTUR"));
        // Field order is FM, kode, fgPengganti, nomor, masa, tahun, faktur date, then the seller's
        // NPWP, name and address. Dpp, ppn, ppnbm and a trailing 1 follow, and the address is
        // quoted because of its comma.
        assertEquals("FM,01,0,0100000000002,3,2021,2021-05-20,012345678901000,PT PENJUAL,\"JL. PASAR 1, BANDUNG\",1000000,100000,0,1", csv.get(1));
        try (HSSFWorkbook xls = new HSSFWorkbook(new FileInputStream(new File(folder, "Faktur data.xls")))) {
            Sheet sheet = xls.getSheetAt(0);
            // The sheet has a header row and one row per ticked faktur, with the nomor in
            // zero-based column 3.
            assertEquals(3, sheet.getPhysicalNumberOfRows());
            assertEquals("NOMOR FAKTUR", sheet.getRow(0).getCell(3).getStringCellValue());
            assertEquals("0100000000001", sheet.getRow(2).getCell(3).getStringCellValue());
        }

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Both files go out in one share chooser as content URIs of the app's FileProvider, the
        // CSV first.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        for (Uri file : files) {
            assertEquals("com.dalrero.fakturpajak.provider", file.getAuthority());
        }
        assertTrue(files.get(0).getPath().endsWith("Faktur Import.csv"));
    }

    private int icon(RecyclerView list, int i, int id) {
        // Compares icons by the drawable resource they were created from.
        return shadowOf(((ImageView) row(list, i).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void waitForStatus(String nomor, String status) throws Exception {
        // Polls the stored status, since the upload reply updates the database on the main looper.
        waitFor(() -> status.equals(db.getFakturID(nomor).getStatusSync()));
    }

    @Test
    public void uploadMarksSyncedAndServerHoldsItWithLines() throws Exception {
        // The server already holds 02 from another device before any upload here.
        post("faktur", fakturJson("0100000000002", NPWP_A, user.getInt("id")), user.getString("token"));
        row(list(), 1).findViewById(R.id.icon_sync_faktur).performClick();
        waitForStatus("0100000000001", "Y");
        assertEquals(R.drawable.ic_check_circle_black_24dp, icon(list(), 1, R.id.icon_sync_faktur));

        JSONArray held = login(user.getString("no_hp"), "rahasia").getJSONArray("faktur");
        // 01 follows the earlier-posted 02 in the login reply and arrives with both its lines.
        assertEquals("0100000000001", held.getJSONObject(1).getString("nomor_faktur"));
        assertEquals(2, held.getJSONObject(1).getJSONArray("detail_transaksi").length());

        ShadowToast.reset();
        row(list(), 0).findViewById(R.id.icon_sync_faktur).performClick();
        waitForStatus("0100000000002", "Y");
        // Uploading 02, which the server already holds, still succeeds and marks it synced.
        assertEquals("Data Berhasil Sync", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadWithRefusedTokenStaysUnsynced() throws Exception {
        // Copies the user JSON, so the field keeps its real token while the saved session gets one
        // the server refuses.
        session(new JSONObject(user.toString()).put("token", "rusak"));
        ShadowToast.reset();
        row(list(), 0).findViewById(R.id.icon_sync_faktur).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Kesalahan Otentikasi", ShadowToast.getTextOfLatestToast());
        assertEquals("N", db.getFakturID("0100000000002").getStatusSync());
        // A refused upload leaves the status at N and the sync icon in place.
        assertEquals(R.drawable.ic_sync_black_24dp, icon(list(), 0, R.id.icon_sync_faktur));
    }

    @Test
    public void homeListUploadsToo() throws Exception {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView homeList = home.findViewById(R.id.rec_faktur_home);
        // On the home list, row 0 is 03 (NPWP B) and row 1 is 02.
        row(homeList, 0).findViewById(R.id.icon_sync_faktur_home).performClick();
        waitForStatus("0100000000003", "Y");
        assertEquals(R.drawable.ic_check_circle_black_24dp, icon(homeList, 0, R.id.icon_sync_faktur_home));
        assertEquals("0100000000003", login(user.getString("no_hp"), "rahasia").getJSONArray("faktur")
                .getJSONObject(0).getString("nomor_faktur"));
        row(homeList, 1).findViewById(R.id.icon_sync_faktur_home).performClick();
        waitForStatus("0100000000002", "Y");
        // Uploads from both lists leave at most four network threads, the count of one shared
        // queue.
        assertTrue(volleyThreads() <= 4);
    }
}
