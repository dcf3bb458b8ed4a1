/*
 * Exercises the NPWP list of SettingActivity: adding through the floating button's dialog,
 * refusing a kode that is already stored, editing exactly one ticked row, syncing from a row's
 * icon, and deleting ticked rows after a confirmation dialog. Each test logs in a fresh user, puts
 * rows into the local database through DBHelper, and only then opens the screen. It then checks
 * the row widgets, DBHelper's rows with their status letter, and what the server returns on a new
 * login. In these tests N marks a row not yet sent, U an edited row and Y a synced row, and the
 * sync icon follows that letter.
 */
package com.dalrero.fakturpajak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrero.fakturpajak.helper.DBHelper;
import com.dalrero.fakturpajak.model.Npwp;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NpwpTest extends AppTestCase {
    private JSONObject user;
    private DBHelper db;
    /**
     * Set by open(); every helper that reads views needs it.
     */
    private SettingActivity setting;

    @Before
    public void loggedIn() throws Exception {
        user = newUser();
        session(user);
        db = new DBHelper(app);
        // Granted before each test, so any check of this permission during the test succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void open() {
        // Tests call this after store(...), so the rows are already in the database when the
        // screen is set up.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private void store(String kode, String nama, String status) {
        // Stored rows differ only in kode, nama and status; alamat and creation time are fixed.
        db.addNPWP(new Npwp(kode, nama, "JL. LAMA", status, "2021-03-01 08:00:00"));
    }

    private RecyclerView list() {
        return setting.findViewById(R.id.rec_npwp);
    }

    private void tick(int i) {
        row(list(), i).findViewById(R.id.chc_npwp).performClick();
    }

    private int icon(int i) {
        ImageView icon = row(list(), i).findViewById(R.id.icon_sync_npwp);
        // The resource id the row's sync drawable was created from, which tells which status icon
        // is showing.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private String click(int id) {
        // Clearing earlier toasts first makes the result null when the click shows none, rather
        // than an older message.
        ShadowToast.reset();
        setting.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void add(String kode, String nama, String alamat) {
        setting.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_npwp)).setText(kode);
        ((EditText) dialog.findViewById(R.id.edt_nama)).setText(nama);
        ((EditText) dialog.findViewById(R.id.edt_alamat)).setText(alamat);
        dialog.findViewById(R.id.save).performClick();
    }

    private String statusOf(String kode) {
        for (Npwp npwp : db.getNpwp()) {
            if (npwp.getKodeNpwp().equals(kode)) {
                return npwp.getStatusNpwp();
            }
        }
        // null when no stored row has that kode.
        return null;
    }

    private JSONArray serverNpwp() throws Exception {
        // Reads the NPWP list from a fresh login answer, so it shows what the server holds at that
        // moment.
        return login(user.getString("no_hp"), "rahasia").getJSONArray("npwp");
    }

    @Test
    public void addStoresThenSyncs() throws Exception {
        open();
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now 15:xx, so the time stored must read 15, not 03.
        int offset = 15 - OffsetDateTime.now(ZoneOffset.UTC).getHour();
        // %+03d gives a sign and two digits: at 09:xx UTC the offset is 6, giving GMT+06:00; at
        // 00:xx it is 15, above 14, so 15 - 24 = -9 gives GMT-09:00, still 15:xx local time on the
        // day before.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
        try {
            add("111111111111000", "PT SATU", "JL. SATU");
        } finally {
            // Restored in finally, so a failing add does not leave the changed zone for later
            // tests.
            TimeZone.setDefault(zone);
        }
        // 16 is accepted as well, for when the UTC hour turns over between computing the offset
        // and saving.
        assertTrue(db.getNpwp().get(0).getTglBuat().matches("\\d{4}-\\d\\d-\\d\\d 1[56]:\\d\\d:\\d\\d"));
        // The row is stored first as N and turns Y only once the background sync has answered.
        assertEquals("N", statusOf("111111111111000"));
        waitFor(() -> "Y".equals(statusOf("111111111111000")));
        assertEquals(R.drawable.ic_check_circle_black_24dp, icon(0));
        JSONArray held = serverNpwp();
        assertEquals(1, held.length());
        assertEquals("PT SATU", held.getJSONObject(0).getString("nama"));
    }

    @Test
    public void addOfStoredNpwpIsRefusedHereAndSyncedWhenServerHasIt() throws Exception {
        store("111111111111000", "PT SATU", "Y");
        // This NPWP exists only on the server, not in the local database.
        post("npwp", new JSONObject().put("npwp", "222222222222000").put("nama", "PT DUA").put("alamat", "JL. DUA")
                .put("user_id", user.getInt("id")), user.getString("token"));
        open();

        add("111111111111000", "PT SATU LAGI", "JL. SATU");
        assertEquals("Npwp Local Sudah Tersedia", ShadowToast.getTextOfLatestToast());
        // The refused add sends nothing: the local count stays 1, and the server still holds only
        // 222222222222000.
        assertEquals(1, db.getNpwp().size());
        assertEquals(1, serverNpwp().length());

        add("222222222222000", "PT DUA", "JL. DUA");
        // The server already holds this NPWP, yet the row still ends as Y and the sync toast is
        // shown.
        waitFor(() -> "Y".equals(statusOf("222222222222000")));
        assertEquals("Data Berhasil Sync", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editNeedsExactlyOneTickAndMarksU() throws Exception {
        store("111111111111000", "PT SATU", "Y");
        store("222222222222000", "PT DUA", "Y");
        open();
        assertEquals("Tidak Ada Data Yang Di Pilih", click(R.id.fab_edit));
        tick(0);
        tick(1);
        assertEquals("Untuk Edit Pilih Satu Data", click(R.id.fab_edit));
        // Unticking row 0 leaves only row 1, which holds 111111111111000, because the list shows
        // the later-stored NPWP first.
        tick(0);
        click(R.id.fab_edit);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("111111111111000", ((EditText) dialog.findViewById(R.id.edt_npwp)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edt_nama)).setText("PT SATU BARU");
        ((EditText) dialog.findViewById(R.id.edt_alamat)).setText("JL. BARU");
        dialog.findViewById(R.id.save).performClick();

        List<Npwp> npwp = db.getNpwp();
        // getNpwp() keeps the same order, so index 1 is the edited row; right after save it keeps
        // its kode and reads U.
        assertEquals("111111111111000", npwp.get(1).getKodeNpwp());
        assertEquals("PT SATU BARU", npwp.get(1).getNamaNpwp());
        assertEquals("JL. BARU", npwp.get(1).getAlamatNpwp());
        assertEquals("U", npwp.get(1).getStatusNpwp());
        assertEquals("PT DUA", npwp.get(0).getNamaNpwp());
    }

    @Test
    public void syncIconSendsEditedNpwp() throws Exception {
        // The server holds the old name, so syncing 111111111111000 must update the entry rather
        // than add a new one.
        post("npwp", new JSONObject().put("npwp", "111111111111000").put("nama", "PT LAMA").put("alamat", "JL. LAMA")
                .put("user_id", user.getInt("id")), user.getString("token"));
        store("111111111111000", "PT BARU", "U");
        store("222222222222000", "PT DUA", "N");
        open();
        // Row 1 is the U row and shows the update icon; row 0 is the N row.
        assertEquals(R.drawable.ic_sync_update, icon(1));
        row(list(), 1).findViewById(R.id.icon_sync_npwp).performClick();
        row(list(), 0).findViewById(R.id.icon_sync_npwp).performClick();
        waitFor(() -> "Y".equals(statusOf("111111111111000")) && "Y".equals(statusOf("222222222222000")));
        // The rows are bound again, as when they scroll back into view.
        list().getAdapter().notifyDataSetChanged();
        assertEquals(R.drawable.ic_check_circle_black_24dp, icon(1));
        assertEquals(R.drawable.ic_check_circle_black_24dp, icon(0));
        assertEquals("PT BARU", serverNpwp().getJSONObject(0).getString("nama"));
        // volleyThreads() must report no more than four after the two syncs.
        assertTrue(volleyThreads() <= 4);
    }

    @Test
    public void deleteAsksThenRemovesTickedRows() throws Exception {
        store("111111111111000", "PT SATU", "Y");
        store("222222222222000", "PT DUA", "Y");
        open();
        tick(1);
        click(R.id.fab_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_cancel).performClick();
        // Cancel closes the confirmation and deletes nothing.
        assertEquals(2, db.getNpwp().size());

        // The tick on row 1 is still set, so the second delete targets the same row.
        click(R.id.fab_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_acc).performClick();
        assertEquals(1, db.getNpwp().size());
        // Row 1 held 111111111111000, so only 222222222222000 is left, in the database and in the
        // list.
        assertEquals("222222222222000", db.getNpwp().get(0).getKodeNpwp());
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(!confirm.isShowing());
    }
}
