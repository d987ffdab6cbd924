package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the management backend (test/try use only; the real one manages devices and can't
 * be had): an HTTPS server on 127.0.0.1 that answers the endpoints of ServerUrls in the form the
 * app parses. Its certificate is made by the JDK's keytool at start, and start() makes this JVM
 * trust it, as a device would trust the company's server. The app is pointed at it through its
 * server setting (ServerApi.saveProvisioningServer / saveAppServer with host(), or pointAppHere()).
 *
 * It keeps devices (uuid and AES key), policies, settings backups, commands, published apps and
 * every request it received. Its licence check always refuses; a subscription is unpaid unless a
 * test sets one with setSubscription.
 */
public class BackendServer {

    /** One request as received: its path under /v1 and its JSON body, decrypted when it was encrypted. */
    public static class Record {
        public final String path;
        public final JSONObject body;

        Record(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }
    }

    private HttpsServer server;
    private java.util.concurrent.ExecutorService workers;
    private final List<Record> records = new ArrayList<Record>();
    private final Map<String, byte[]> deviceKeys = new HashMap<String, byte[]>();
    private final Map<String, JSONObject> policies = new HashMap<String, JSONObject>();
    private final Map<String, String> settingsBackups = new HashMap<String, String>();
    private final Map<String, JSONObject> subscriptions = new HashMap<String, JSONObject>();
    private final Map<String, List<JSONObject>> commands = new HashMap<String, List<JSONObject>>();
    private final Map<String, JSONObject> domainConfigs = new HashMap<String, JSONObject>();
    private final Map<String, String> mdmWhitelist = new HashMap<String, String>();
    private final Map<String, byte[]> appFiles = new LinkedHashMap<String, byte[]>();
    private final Map<String, String> appPackages = new LinkedHashMap<String, String>();
    private final JSONObject upgradeOrders = new JSONObject();
    private final java.util.Set<String> activationCodes = new java.util.HashSet<String>();
    private volatile JSONArray tips = new JSONArray();

    public synchronized void start() throws Exception {
        // one key pair per JVM: its path is kept in a system property, which every class loader sees
        String made = System.getProperty("stubs.backend.keystore");
        File keys = made != null ? new File(made) : null;
        if (keys == null || !keys.exists()) {
            keys = new File(Files.createTempDirectory("backend-stand-in").toFile(), "server.p12");
            run(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "backend",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                    "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keys.getPath(),
                    "-storepass", "changeit", "-keypass", "changeit");
            System.setProperty("stubs.backend.keystore", keys.getPath());
        }
        KeyStore keyStore = load(keys);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        // The client side of this JVM trusts the stand-in's certificate (the one of its key entry).
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        workers = Executors.newCachedThreadPool();
        server.setExecutor(workers);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            workers.shutdownNow();
        }
        server = null;
    }

    /** The host the app's server setting takes: "127.0.0.1:port/v1". */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    public String baseUrl() {
        return "https://" + host();
    }

    /**
     * Points the app's server hosts (ServiceSettings.apiHost, apiBaseHost, fallbackHost) at this
     * stand-in and rebuilds the URLs, as the app's server setting (ServerApi) does.
     */
    public void pointAppHere() {
        com.ixrotix.service.config.ServiceSettings.apiHost = host();
        com.ixrotix.service.config.ServiceSettings.apiBaseHost = host();
        com.ixrotix.service.config.ServiceSettings.fallbackHost = host();
        com.ixrotix.service.config.ServerUrls.refreshUrls();
        com.ixrotix.service.config.ServerUrls.refreshExceptionUrl();
        // built once from fallbackHost when ServerUrls loads, and not rebuilt by refreshUrls
        com.ixrotix.service.config.ServerUrls.preActivationDataUrl = com.ixrotix.service.config.ServerUrls.fallbackBaseUrl() + "/directory/get_pre_activation_data";
    }

    // ---- what a test sets up ----

    /** A device the backend knows, with the AES key of its encrypted posts. */
    public synchronized void registerDevice(String uuid, byte[] aesKey) {
        deviceKeys.put(uuid, aesKey.clone());
    }

    /** The device is no longer managed: its command fetches are refused. */
    public synchronized void retireDevice(String uuid) {
        deviceKeys.remove(uuid);
    }

    public synchronized void setPolicy(String email, String name, String companyName, JSONObject policy) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("name", name);
        answer.put("company_name", companyName);
        answer.put("policy", policy.toString());
        policies.put(email, answer);
    }

    public synchronized void setSubscription(String email, String planCode, int state, long expireDate) throws JSONException {
        JSONObject s = new JSONObject();
        s.put("plan_code", planCode);
        s.put("state", state);
        s.put("expire_date", expireDate);
        subscriptions.put(email, s);
    }

    /** Queues a command ({"command", "value"}) for the device's next fetch. */
    public synchronized void queueCommand(String uuid, String command, String value) throws JSONException {
        JSONObject c = new JSONObject();
        c.put("command", command);
        c.put("value", value);
        if (!commands.containsKey(uuid)) commands.put(uuid, new ArrayList<JSONObject>());
        commands.get(uuid).add(c);
    }

    public synchronized void allowMdmClient(String packageName, String signature) {
        mdmWhitelist.put(packageName, signature);
    }

    /** Publishes an app file under /v1/apps/fileName, offered by check_upgrade. */
    public synchronized void publishApp(String packageName, String fileName, byte[] content) {
        appFiles.put(fileName, content.clone());
        appPackages.put(fileName, packageName);
    }

    /** What check_upgrade orders besides the apps: "force", "uninstall" or "wipe". */
    public synchronized void setUpgradeOrder(String order, boolean value) throws JSONException {
        upgradeOrders.put(order, value);
    }

    /** The tips that get_tips answers (the home screen's tips widget); none unless set. */
    public synchronized void setTips(JSONArray tips) {
        this.tips = tips;
    }

    // ---- what a test reads back ----

    public synchronized List<Record> received(String path) {
        List<Record> out = new ArrayList<Record>();
        for (Record r : records) if (r.path.equals(path)) out.add(r);
        return out;
    }

    // ---- the endpoints ----

    private void dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/v1")) path = path.substring(3);
        if (path.startsWith("/apps/") && exchange.getRequestMethod().equals("GET")) {
            serveApp(exchange, path.substring(6));
            return;
        }
        byte[] raw = exchange.getRequestBody().readAllBytes();
        JSONObject body = parseBody(exchange, raw);
        JSONObject answer;
        synchronized (this) {
            records.add(new Record(path, body));
            answer = answer(path, body);
        }
        if (answer == null) send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        else send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The answer to one request, or null for 404. Called under the server's lock. */
    private JSONObject answer(String path, JSONObject body) throws Exception {
        String email = body.optString("email", "");
        String uuid = body.optString("uuid", "");
        if (path.equals("/activation/check_license")) {
            return new JSONObject().put("enough", false).put("reason", 11003); // not enough licences
        } else if (path.equals("/bill/getSubscription")) {
            JSONObject s = subscriptions.get(email);
            return s != null ? s : new JSONObject().put("plan_code", "divide_free").put("state", 0).put("expire_date", 0);
        } else if (path.equals("/activation/get_device_policy")) {
            return policies.get(email);
        } else if (path.equals("/activation/save_user_preference")) {
            settingsBackups.put(email, body.getString("settings"));
            return ok();
        } else if (path.equals("/activation/get_user_preference")) {
            String settings = settingsBackups.get(email);
            return settings == null ? null : new JSONObject(settings);
        } else if (path.equals("/command/fetch")) {
            boolean valid = deviceKeys.containsKey(uuid);
            JSONArray list = new JSONArray();
            List<JSONObject> queued = commands.remove(uuid);
            if (valid && queued != null) for (JSONObject c : queued) list.put(c);
            return new JSONObject().put("valid", valid).put("commands", list);
        } else if (path.equals("/provisioning/check_mdm_whitelist")) {
            String signature = mdmWhitelist.get(body.optString("package_name"));
            return new JSONObject().put("whitelist", signature != null && signature.equals(body.optString("signature")));
        } else if (path.equals("/provisioning/unified/check_upgrade")) {
            return upgradeAnswer();
        } else if (path.equals("/activation/activate")) {
            String code = String.valueOf(100000 + (records.size() * 7919) % 900000);
            activationCodes.add(code);
            return new JSONObject().put("code", code);
        } else if (path.equals("/activation/validate_phone")) {
            // the SMS code is the one the phone received; the activation code must be one this server gave
            return activationCodes.contains(body.optString("a")) && body.optString("s").length() > 0 ? ok() : null;
        } else if (path.equals("/activation/validate_ixrotix_account")) {
            // the messaging (XMPP) account of the activated user, unencrypted (EtpInitializer.parse reads plain JSON)
            String user = body.optString("e", "user").replaceAll("@.*", "");
            // the device's AES key for its encrypted posts, kept under the device id it sent
            byte[] aesKey = new byte[16];
            new java.security.SecureRandom().nextBytes(aesKey);
            deviceKeys.put(body.optString("e"), aesKey);
            return new JSONObject().put("xmpp_user", user).put("xmpp_password", "pw-" + records.size()).put("xmpp_port", 5222)
                    .put("xmpp_host", "127.0.0.1").put("xmpp_node", user).put("xmpp_link", "link-" + user)
                    .put("xmpp_link_password", "lpw-" + records.size()).put("xmpp_user_pubsub", "pubsub/" + user)
                    .put("xmpp_pubsub_service", "pubsub.127.0.0.1").put("domain_public_key", "").put("device_aes_key", Base64.getEncoder().encodeToString(aesKey));
        } else if (path.equals("/apk/get_tips")) {
            return new JSONObject().put("tips_array", tips);
        } else if (path.equals("/activation/savedomain")) {
            domainConfigs.put(body.optString("domain", email.substring(email.indexOf('@') + 1)), body);
            return ok();
        } else if (path.equals("/activation/v2/getdomainconfig")) {
            JSONObject saved = domainConfigs.get(email.substring(email.indexOf('@') + 1));
            // a domain nobody set up is not found (404); else the mail host type (EmailSetup.hostTypeToInt) its administrator saved
            if (saved == null) return null;
            int type = saved.optInt("domain_type", 1);
            JSONObject config = new JSONObject().put("domain_type", type).put("public_key", "").put("exchange_configs", new JSONArray())
                    .put("imap_configs", new JSONArray()).put("pop3_configs", new JSONArray()).put("traveler_configs", new JSONArray());
            if (saved != null) config.getJSONArray(type == 2 ? "imap_configs" : type == 4 ? "pop3_configs" : type == 8 ? "traveler_configs" : "exchange_configs").put(saved);
            return config;
        } else if (path.equals("/activation/exchange_provision")) {
            return new JSONObject().put("exchange_provision_id", "prov-" + records.size());
        } else if (path.equals("/activation/exchange_status")) {
            return new JSONObject().put("status", 1);
        } else if (path.equals("/directory/get_pre_activation_data")) {
            return new JSONObject();
        } else if (path.startsWith("/status/") || path.startsWith("/policy/") || path.startsWith("/exception/")
                || path.equals("/activation/accept_tos") || path.equals("/activation/invite")
                || path.equals("/activation/update_email_optin") || path.equals("/activation/uninstall")) {
            return ok();
        }
        return null;
    }

    private JSONObject upgradeAnswer() throws Exception {
        JSONObject apks = new JSONObject();
        for (Map.Entry<String, byte[]> app : appFiles.entrySet()) {
            apks.put(appPackages.get(app.getKey()), new JSONObject()
                    .put("url", baseUrl() + "/apps/" + app.getKey())
                    .put("checksum", sha256(app.getValue())));
        }
        return new JSONObject().put("force", upgradeOrders.optBoolean("force")).put("uninstall", upgradeOrders.optBoolean("uninstall"))
                .put("wipe", upgradeOrders.optBoolean("wipe")).put("release", "").put("message", "").put("apks", apks);
    }

    /** Serves a published app, from the offset of a "Range: bytes=N-" header when there is one. */
    private void serveApp(HttpExchange exchange, String fileName) throws IOException {
        byte[] content;
        synchronized (this) {
            content = appFiles.get(fileName);
        }
        if (content == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        byte[] part = java.util.Arrays.copyOfRange(content, Math.min(from, content.length), content.length);
        send(exchange, from > 0 ? 206 : 200, "application/vnd.android.package-archive", part);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", "ok");
    }

    /** JSON, or form fields; an encrypted post {"uuid", "data"} is opened with the device's key. */
    private JSONObject parseBody(HttpExchange exchange, byte[] raw) throws Exception {
        String text = new String(raw, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JSONObject body = new JSONObject();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String field : text.split("&")) {
                int eq = field.indexOf('=');
                if (eq > 0) body.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
            return body;
        }
        if (text.trim().startsWith("{")) body = new JSONObject(text);
        byte[] key;
        synchronized (this) {
            key = deviceKeys.get(body.optString("uuid"));
        }
        if (key != null && body.has("data") && body.length() == 2) {
            byte[] data = Base64.getDecoder().decode(body.getString("data"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
            JSONObject plain = new JSONObject(new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8));
            if (!plain.has("uuid")) plain.put("uuid", body.getString("uuid"));
            return plain;
        }
        return body;
    }

    static String sha256(byte[] content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(content)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(file);
        try {
            ks.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        return ks;
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
    }

    /** Runs the stand-in until the JVM ends and prints the host to put into the app's server setting. */
    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        System.out.println("backend stand-in at https://" + backend.host());
    }
}
