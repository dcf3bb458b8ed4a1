/*
 * Covers scanning a tax invoice from the home screen. The scanner activity is never run: its
 * result is delivered straight to HomeActivity. From there the app loads the invoice named by the
 * scanned URL, requires the buyer NPWP to be stored locally, saves the header and its lines
 * through DBHelper, and asks for the tax period in a dialog. The refusals for an unknown NPWP, an
 * invoice number already stored, a cancelled scan and an invalid invoice are each checked by their
 * toast. The file also checks pull-to-refresh and the detail screen opened by tapping a home row.
 */
package com.dalrero.fakturpajak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrero.fakturpajak.helper.DBHelper;
import com.dalrero.fakturpajak.model.DetailFaktur;
import com.dalrero.fakturpajak.model.Faktur;
import com.dalrero.fakturpajak.model.Npwp;
import com.google.zxing.client.android.Intents;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScanTest extends AppTestCase {
    /**
     * Also the last path segment of URL; the invalid-invoice case swaps it for another number.
     */
    private static final String NOMOR = "0100012345678";
    private static final String URL = "https://api.example/validasi/" + NOMOR;
    private DBHelper db;

    @Before
    public void loggedIn() throws Exception {
        session(newUser());
        db = new DBHelper(app);
    }

    private void storeBuyerNpwp() {
        db.addNPWP(new Npwp("987654321098000", "CV MAJU JAYA", "JL. SUDIRMAN", "Y", "2021-03-01 08:00:00"));
    }

    /** Taps scann and ends the scan as the scanner ends it: SCAN_RESULT holds the URL, or it is cancelled. */
    private static void scan(HomeActivity home, String url) {
        home.findViewById(R.id.scann).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivityPortrait.class.getName(), started.intent.getComponent().getClassName());
        // A cancelled scan comes back with RESULT_CANCELED and no data Intent.
        Intent result = url == null ? null : new Intent().putExtra(Intents.Scan.RESULT, url);
        shadowOf(home).receiveResult(started.intent, url == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    private static String nextToast(Runnable action) throws Exception {
        int before = ShadowToast.shownToastCount();
        action.run();
        // The toast follows background work, so the count is awaited instead of read at once; a
        // text equal to an earlier one still counts as new.
        waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String nomorOfRow(HomeActivity home, int i) {
        RecyclerView list = home.findViewById(R.id.rec_faktur_home);
        return ((TextView) row(list, i).findViewById(R.id.txt_nomor_faktur)).getText().toString();
    }

    @Test
    public void scanStoresInvoiceAndAsksMasaPajak() throws Exception {
        storeBuyerNpwp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        scan(home, URL);
        // The progress dialog shows first, so the wait is for the stored invoice.
        waitFor(() -> db.cekFaktur(NOMOR));

        Faktur faktur = db.getFakturID(NOMOR);
        // A scanned invoice is saved as N; its date, seller and both lines come from the loaded
        // invoice.
        assertEquals("N", faktur.getStatusSync());
        assertEquals("2021-03-05", faktur.getTanggalFaktur());
        assertEquals("PT SUMBER MAKMUR", faktur.getNamaPenjual());
        assertEquals(2, db.getDetailFaktur(NOMOR).size());
        assertEquals("TINTA PRINTER", db.getDetailFaktur(NOMOR).get(1).getNama());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Once the invoice is stored, the tax period dialog is showing.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edt_masa_pajak)).setText("3");
        ((EditText) dialog.findViewById(R.id.edt_masa_tahun_pajak)).setText("2021");
        dialog.findViewById(R.id.dialog_masa_save).performClick();
        // Save closes the dialog and writes month and year onto the stored faktur as typed.
        assertFalse(dialog.isShowing());
        assertEquals("3", db.getFakturID(NOMOR).getMasaPajak());
        assertEquals("2021", db.getFakturID(NOMOR).getTahunPajak());
        // The new faktur heads the home list.
        assertEquals(NOMOR, nomorOfRow(home, 0));
    }

    @Test
    public void scanRefusesUnknownNpwpDuplicateAndCancel() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No buyer NPWP is stored yet, so the scan is refused and nothing is saved.
        assertEquals("Npwp Tidak Terdaftar", nextToast(() -> scan(home, URL)));
        assertTrue(db.getFaktur().isEmpty());

        storeBuyerNpwp();
        scan(home, URL);
        waitFor(() -> !db.getFaktur().isEmpty());
        // Scanning the same number again is refused, and neither the header nor its two lines are
        // stored a second time.
        assertEquals("Data Dengan No Faktur : " + NOMOR + " Sudah Ada", nextToast(() -> scan(home, URL)));
        assertEquals(1, db.getFaktur().size());
        assertEquals(2, db.getDetailFaktur(NOMOR).size());

        // A cancelled scan only reports empty data and stores nothing.
        assertEquals("Data Kosong", nextToast(() -> scan(home, null)));

        // Its second line has an amount in words: neither the header nor the first line is kept.
        assertEquals("Data Faktur Tidak Valid", nextToast(() -> scan(home, URL.replace(NOMOR, "0100012345679"))));
        assertEquals(1, db.getFaktur().size());
        assertTrue(db.getDetailFaktur("0100012345679").isEmpty());
    }

    @Test
    public void pullToRefreshShowsFakturStoredSince() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rec_faktur_home);
        // The list is read once at setup, so the faktur added next is not in it yet.
        assertEquals(0, list.getAdapter().getItemCount());

        db.addFaktur(faktur("0100000000099", "987654321098000", "2021-03-05", "2021-03-06 09:00:00", "N"));
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe);
        // The listener comes from the private field, so onRefresh can be called directly in place
        // of a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Runs the main-looper tasks due within 500 ms of simulated time, which the refresh must
        // finish within.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The faktur stored after the screen opened appears only once the refresh has run.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("0100000000099", nomorOfRow(home, 0));
    }

    @Test
    public void tappingHomeRowShowsDetail() {
        db.addFaktur(faktur("0100000000099", "987654321098000", "2021-03-05", "2021-03-06 09:00:00", "N"));
        db.addDetailFaktur(new DetailFaktur("0100000000099", "KERTAS A4", 50000, 10, 500000, 0, 500000, 50000, 0, 0));
        db.addDetailFaktur(new DetailFaktur("0100000000099", "TINTA", 250000, 2, 500000, 0, 500000, 50000, 0, 0));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        row(home.findViewById(R.id.rec_faktur_home), 0).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailFakturActivity.class.getName(), next.getComponent().getClassName());
        DetailFakturActivity detail = Robolectric.buildActivity(DetailFakturActivity.class, next).setup().get();
        assertEquals("0100000000099", text(detail, R.id.txt_nomor_faktur));
        assertEquals("987654321098000", text(detail, R.id.txt_detail_npwp));
        assertEquals("PT PENJUAL", text(detail, R.id.txt_detail_nama_penjual));
        assertEquals("2021-03-05", text(detail, R.id.txt_detail_tanggal_faktur));
        // The totals are sums over the two lines: 2 × 500000 = Rp1.000.000,00 DPP and 2 × 50000 =
        // Rp100.000,00 PPN, with dots between thousands and a comma before two decimals.
        assertEquals("Rp1.000.000,00", text(detail, R.id.txt_jumlah_dpp));
        assertEquals("Rp100.000,00", text(detail, R.id.txt_jumlah_ppn));
        RecyclerView lines = detail.findViewById(R.id.rec_detail_faktur);
        assertEquals(2, lines.getAdapter().getItemCount());
        // Lines keep insertion order, so TINTA is row 1, with its unit price of 250000.
        assertEquals("TINTA", ((TextView) row(lines, 1).findViewById(R.id.txt_list_detail_nama)).getText().toString());
        assertEquals("Rp250.000,00", ((TextView) row(lines, 1).findViewById(R.id.txt_harga_satuan)).getText().toString());

        Intent unknown = new Intent(app, DetailFakturActivity.class).putExtra("nomor_faktur", "0100000000404");
        // A number with no stored faktur makes the detail screen finish at once, with a toast.
        assertTrue(Robolectric.buildActivity(DetailFakturActivity.class, unknown).setup().get().isFinishing());
        assertEquals("Data Faktur Tidak Ditemukan", ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
