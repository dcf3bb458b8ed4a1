/*
 * Base for the app's Robolectric tests. It starts the test server before each test and supplies
 * helpers to register users, post to the server directly, store a session, wait on Volley, reach
 * list rows and build sample fakturs. A test usually calls newUser, then session or login, then
 * drives an activity and polls with waitFor. Network replies reach the UI only when the main
 * looper is idled.
 */
package com.dalrero.fakturpajak;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.dalrero.fakturpajak.model.Faktur;
import com.dalrero.fakturpajak.model.User;
import com.dalrero.fakturpajak.spref.SharedPrefManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The app under Robolectric with the server stand-in up; each test gets a fresh database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Incremented by each newUser call, keeping the numbers it makes distinct within a run.
     */
    private static final AtomicInteger users = new AtomicInteger();
    protected Application app;

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Volley answers on the main looper: runs it until the condition holds, 20 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Idling before the first check lets a reply already posted to the looper count at once.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause lets Volley's network threads progress; only the next idle delivers what
            // they posted.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Calls the stand-in directly, as another device of the same user would. */
    protected static JSONObject post(String path, JSONObject body, String token) throws Exception {
        // Goes straight over HttpsURLConnection, bypassing Volley, so these calls neither need the
        // looper nor use the app's queue.
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.example/v1/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // register and login pass null, since no token exists yet.
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        // Closing the stream finishes the request body before the response is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for HTTP error statuses, so post returns only a successful reply's
        // JSON.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A user registered at the stand-in with password "rahasia"; returns its data. */
    protected static JSONObject newUser() throws Exception {
        // The counter fills the low two digits and nanoTime modulo 100000 the rest. For example,
        // count 3 with remainder 4567 gives 456703 and phone 0812456703. The largest value,
        // 9999900 plus the count, fits in an int.
        int n = users.incrementAndGet() + (int) (System.nanoTime() % 100000) * 100;
        JSONObject body = new JSONObject().put("no_hp", "0812" + n).put("email", "user" + n + "@mail.test")
                .put("password", "rahasia").put("nama", "User " + n).put("device_id", "test");
        // This data object supplies the id, no_hp, email, nama and token that session and the
        // tests read back.
        return post("register", body, null).getJSONObject("data");
    }

    protected static JSONObject login(String user, String password) throws Exception {
        // Returns the whole login reply, whose faktur array the upload tests inspect.
        return post("login", new JSONObject().put("no_hp", user).put("password", password).put("device_id", "test"), null);
    }

    /** A faktur with two lines, in the keys that FakturAdapter posts. */
    protected static JSONObject fakturJson(String nomor, String npwpLawan, int userId) throws Exception {
        JSONArray lines = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            lines.put(new JSONObject().put("faktur_kd", nomor).put("nama", "BARANG " + i).put("harga_satuan", 1000.0 * i)
                    .put("jumlah_barang", 2).put("harga_total", 2000.0 * i).put("diskon", 0).put("dpp", 2000.0 * i)
                    .put("ppn", 200.0 * i).put("tarif_ppn_bm", 0).put("ppn_bm", 0));
        }
        // tgl_buat is the value the app stores as tglFaktur after login.
        return new JSONObject().put("kd_jenis_transaksi", "01").put("fg_pengganti", 0).put("nomor_faktur", nomor)
                .put("tanggal_faktur", "2021-03-05").put("npwp_penjual", "012345678901000").put("nama_penjual", "PT PENJUAL")
                .put("alamat_penjual", "JL. PASAR 1").put("npwp_lawan_transaksi", npwpLawan)
                .put("nama_lawan_transaksi", "CV PEMBELI").put("alamat_lawan_transaksi", "JL. TOKO 2")
                .put("jumlah_dpp", "6000").put("jumlah_ppn", "600").put("jumlah_ppn_bm", "0")
                .put("status_approval", "Faktur Valid").put("status_faktur", "Faktur Pajak Normal").put("referensi", "REF")
                .put("tgl_buat", "2021-03-06 09:00:00").put("masa_pajak", "3").put("tahun_pajak", "2021")
                .put("user_id", userId).put("detail_transaksi", lines);
    }

    /** A session as LoginActivity saves it. */
    protected void session(JSONObject user) throws Exception {
        SharedPrefManager.getInstance(app).userLogin(new User(user.getInt("id"), user.getString("no_hp"),
                user.getString("email"), user.getString("nama"), user.getString("token")));
    }

    /** Row i of a list as its activity's window lays it out, scrolled to it first. */
    protected static View row(RecyclerView list, int i) {
        // RecyclerView binds only rows near the viewport, so the row is scrolled into view and the
        // looper idled for layout before its holder is looked up.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        assertNotNull("row " + i + " is not shown", holder);
        return holder.itemView;
    }

    /** Live network threads of Volley's request queues; the app's one queue has four. */
    protected static long volleyThreads() {
        // Looks at every live thread, so NetworkDispatcher threads of any queue built in the run
        // are counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    protected static Faktur faktur(String nomor, String npwpLawan, String tanggal, String tglBuat, String status) {
        // The seller address contains a comma, which the CSV export must quote. Each faktur built
        // here has masa 3, tahun 2021 and no tick.
        return new Faktur("01", nomor, tanggal, "012345678901000", "PT PENJUAL", "JL. PASAR 1, BANDUNG", npwpLawan,
                "CV PEMBELI", "JL. TOKO 2", "Faktur Valid", "Faktur Pajak Normal", "REF-" + nomor, 0, "1000000",
                "100000", "0", tglBuat, status, "3", "2021");
    }
}
