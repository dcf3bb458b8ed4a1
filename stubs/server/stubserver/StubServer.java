// Stand-in for the app's server (see README, stubs/): one small HTTPS server on 127.0.0.1:443 that
// keeps users, their NPWP and their faktur in memory, and publishes the invoice XML of the tax
// office's validation service from a folder. api.example, api.invoiceapp.example and
// api.invoice-sync.example reach it through stubs/hosts; its certificate is made at build time.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

    /** One registered user with what was posted under its token. */
    private static final class Account {
        final JSONObject data;
        final String password;
        final Map<String, JSONObject> npwp = new LinkedHashMap<>();
        final Map<String, JSONObject> faktur = new LinkedHashMap<>();

        Account(JSONObject data, String password) {
            this.data = data;
            this.password = password;
        }
    }

    private static final List<Account> accounts = new ArrayList<>();
    private static HttpsServer server;

    private StubServer() {
    }

    /** Starts the server once per JVM; the key is the trust store that the JVM is given. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, password);
        // Robolectric puts Conscrypt first among the providers; a SunJSSE server context then
        // breaks on its first handshake, so the context comes from Conscrypt explicitly.
        SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v1/", StubServer::api);
        server.createContext("/validasi/", StubServer::validasi);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private static void api(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer;
            synchronized (accounts) {
                if (path.equals("/v1/register")) {
                    answer = register(body);
                } else if (path.equals("/v1/login")) {
                    answer = login(body);
                } else {
                    Account account = byToken(exchange.getRequestHeaders().getFirst("Authorization"));
                    if (account == null) {
                        send(exchange, 401, "application/json", result(false, "Unauthenticated").toString());
                        return;
                    } else if (path.equals("/v1/npwp")) {
                        answer = npwp(account, body);
                    } else if (path.equals("/v1/faktur")) {
                        answer = faktur(account, body);
                    } else {
                        send(exchange, 404, "application/json", result(false, "Not Found").toString());
                        return;
                    }
                }
            }
            send(exchange, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            send(exchange, 400, "application/json", result(false, e.getMessage()).toString());
        }
    }

    private static JSONObject register(JSONObject body) throws JSONException {
        String noHp = body.getString("no_hp");
        String email = body.getString("email");
        for (Account account : accounts) {
            if (account.data.getString("no_hp").equals(noHp) || account.data.getString("email").equals(email)) {
                return result(false, "No Hp atau Email Sudah Terdaftar");
            }
        }
        JSONObject data = new JSONObject()
                .put("id", accounts.size() + 1)
                .put("no_hp", noHp)
                .put("email", email)
                .put("nama", body.getString("nama"))
                .put("token", UUID.randomUUID().toString());
        accounts.add(new Account(data, body.getString("password")));
        return result(true, "Pendaftaran Berhasil").put("data", data);
    }

    /** no_hp holds the phone number or the email address. */
    private static JSONObject login(JSONObject body) throws JSONException {
        String user = body.getString("no_hp");
        for (Account account : accounts) {
            if ((account.data.getString("no_hp").equals(user) || account.data.getString("email").equals(user))
                    && account.password.equals(body.getString("password"))) {
                return result(true, "Login Berhasil").put("data", account.data)
                        .put("npwp", new JSONArray(account.npwp.values()))
                        .put("faktur", new JSONArray(account.faktur.values()));
            }
        }
        return result(false, "No Hp/Email atau Password Salah");
    }

    /** An NPWP already held is refused, unless it comes with status U (edited): then it is updated. */
    private static JSONObject npwp(Account account, JSONObject body) throws JSONException {
        String kode = body.getString("npwp");
        JSONObject stored = account.npwp.get(kode);
        if (stored != null && !"U".equals(body.optString("status"))) {
            return result(false, "Npwp Sudah Terdaftar");
        }
        if (stored == null) {
            stored = new JSONObject().put("npwp", kode)
                    .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            account.npwp.put(kode, stored);
        }
        stored.put("nama", body.getString("nama")).put("alamat", body.getString("alamat"));
        return result(true, "Npwp Berhasil Disimpan");
    }

    /** The faktur is kept as posted, with its detail_transaksi, and returned so by login. */
    private static JSONObject faktur(Account account, JSONObject body) throws JSONException {
        String nomor = body.getString("nomor_faktur");
        if (account.faktur.containsKey(nomor)) {
            return result(false, "Nomor Faktur Sudah Terdaftar");
        }
        account.faktur.put(nomor, body);
        return result(true, "Faktur Berhasil Disimpan");
    }

    private static Account byToken(String authorization) throws JSONException {
        for (Account account : accounts) {
            if (("Bearer " + account.data.getString("token")).equals(authorization)) {
                return account;
            }
        }
        return null;
    }

    /** GET /validasi/{name}: the file {name}.xml of the folder that -Dstub.validasi names. */
    private static void validasi(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/validasi/".length());
        Path file = Paths.get(System.getProperty("stub.validasi"), name + ".xml");
        if (name.isEmpty() || name.contains("/") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not Found");
        } else {
            send(exchange, 200, "application/xml; charset=UTF-8", Files.readString(file));
        }
    }

    private static JSONObject result(boolean success, String message) {
        try {
            return new JSONObject().put("success", success).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
