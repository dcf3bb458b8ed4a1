/*
 * Drives DaftarActivity and LoginActivity under Robolectric against the test server: type fields,
 * click, then waitFor until Volley's reply reaches the main looper. A success needs the activity
 * to finish into HomeActivity and the token to be in SharedPrefManager; after login, the npwp and
 * faktur rows must also be copied into DBHelper. A failure must show the right field error or
 * toast, with nothing saved.
 */
package com.dalrero.fakturpajak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalrero.fakturpajak.helper.DBHelper;
import com.dalrero.fakturpajak.model.Faktur;
import com.dalrero.fakturpajak.model.Npwp;
import com.dalrero.fakturpajak.spref.SharedPrefManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Both checks matter: finishing alone would pass if the screen closed without starting
     * HomeActivity. The started intent alone would pass if the form stayed open.
     */
    private static void opensHome(Activity activity) {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void registerSavesSessionAndOpensHome() throws Exception {
        // nanoTime modulo 10^8 adds up to eight varying digits, so each run registers a number
        // unlikely to be taken.
        String phone = "0857" + System.nanoTime() % 100000000;
        DaftarActivity daftar = Robolectric.buildActivity(DaftarActivity.class).setup().get();
        type(daftar, R.id.edt_no_hp, phone);
        type(daftar, R.id.edt_email, phone + "@mail.test");
        type(daftar, R.id.edt_pass, "rahasia");
        type(daftar, R.id.edt_nama, "Budi");
        daftar.findViewById(R.id.btn_daftar).performClick();

        waitFor(daftar::isFinishing);
        opensHome(daftar);
        assertTrue(SharedPrefManager.getInstance(app).isLoggedIn());
        // Logging in again at the server proves the account was stored with the typed password,
        // not only that a local session was written.
        assertTrue(login(phone, "rahasia").getBoolean("success"));
    }

    @Test
    public void registerRefusesEmptyFieldsInOrderAndTakenPhone() throws Exception {
        DaftarActivity daftar = Robolectric.buildActivity(DaftarActivity.class).setup().get();
        type(daftar, R.id.edt_no_hp, "0857000");
        type(daftar, R.id.edt_pass, "rahasia");
        daftar.findViewById(R.id.btn_daftar).performClick();
        // Nama is also empty but carries no error: validation stops at the first empty field in
        // its order and moves focus there.
        assertEquals("Mohon Maaf, Tolong Isi Email", field(daftar, R.id.edt_email).getError().toString());
        assertTrue(field(daftar, R.id.edt_email).hasFocus());
        assertNull(field(daftar, R.id.edt_nama).getError());

        type(daftar, R.id.edt_email, "baru@mail.test");
        // Two spaces count as empty, so the password is trimmed before it is tested.
        type(daftar, R.id.edt_pass, "  ");
        daftar.findViewById(R.id.btn_daftar).performClick();
        assertEquals("Mohon Maaf, Tolong Isi Password", field(daftar, R.id.edt_pass).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        JSONObject taken = newUser();
        // Only the phone is taken, since the email typed earlier is new, so the server refuses on
        // the phone number alone.
        type(daftar, R.id.edt_no_hp, taken.getString("no_hp"));
        type(daftar, R.id.edt_pass, "rahasia");
        type(daftar, R.id.edt_nama, "Budi");
        daftar.findViewById(R.id.btn_daftar).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Hp atau Email Sudah Terdaftar", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefManager.getInstance(app).isLoggedIn());
        assertFalse(daftar.isFinishing());
    }

    @Test
    public void loginByEmailStoresNpwpFakturAndLines() throws Exception {
        JSONObject user = newUser();
        String token = user.getString("token");
        // Posted directly, as another device of the same user would, so the app can learn of these
        // rows only through the login reply.
        post("npwp", new JSONObject().put("npwp", "987654321098000").put("nama", "CV MAJU").put("alamat", "JL. A")
                .put("user_id", user.getInt("id")), token);
        post("faktur", fakturJson("0100000000077", "987654321098000", user.getInt("id")), token);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An email goes into the phone field, which accepts either.
        type(login, R.id.edt_no_hp, user.getString("email"));
        type(login, R.id.edt_pass, "rahasia");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);

        opensHome(login);
        assertEquals(user.getString("token"), SharedPrefManager.getInstance(app).getUser().getToken());
        DBHelper db = new DBHelper(app);
        List<Npwp> npwp = db.getNpwp();
        assertEquals(1, npwp.size());
        assertEquals("CV MAJU", npwp.get(0).getNamaNpwp());
        // Rows copied from the server are stored as synced ("Y"), and tglFaktur takes the server's
        // tgl_buat, not tanggal_faktur.
        assertEquals("Y", npwp.get(0).getStatusNpwp());
        Faktur faktur = db.getFakturID("0100000000077");
        assertEquals("Y", faktur.getStatusSync());
        assertEquals("3", faktur.getMasaPajak());
        assertEquals("2021", faktur.getTahunPajak());
        assertEquals("2021-03-06 09:00:00", faktur.getTglFaktur());
        // Both lines built by fakturJson arrive under the faktur's nomor.
        assertEquals(2, db.getDetailFaktur("0100000000077").size());
    }

    @Test
    public void loginRefusesEmptyFieldAndWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_pass, "rahasia");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Mohon Maaf, Tolong Isi No Hp/Email", field(login, R.id.edt_no_hp).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        JSONObject user = newUser();
        post("npwp", new JSONObject().put("npwp", "987654321098000").put("nama", "CV MAJU").put("alamat", "JL. A")
                .put("user_id", user.getInt("id")), user.getString("token"));
        type(login, R.id.edt_no_hp, user.getString("no_hp"));
        type(login, R.id.edt_pass, "salah");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Hp/Email atau Password Salah", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefManager.getInstance(app).isLoggedIn());
        // The user's npwp exists at the server, yet a wrong password writes nothing locally.
        assertTrue(new DBHelper(app).getNpwp().isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void tutorialLinkOpensTheVideoInYoutube() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_link).performClick();
        Intent video = shadowOf(login).getNextStartedActivity();
        // The link opens an ACTION_VIEW intent aimed at the YouTube app's package, with a fixed
        // video address.
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("com.google.android.youtube", video.getPackage());
        assertEquals("https://www.youtube.com/watch?v=2zObTHCoqSQ", video.getDataString());
    }
}
