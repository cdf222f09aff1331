// Stand-in for the app's shop backend at Urls.DOMAIN (https://app.shop-backend.example/), which
// cannot be had here: a small HTTPS server on 127.0.0.1. The app reaches it through the JVM's proxy
// properties (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT): PORT takes the proxy's CONNECT
// and tunnels it to the TLS server, whose certificate for app.shop-backend.example is made once per
// JVM with the JDK's keytool; clients trust it through javax.net.ssl.trustStore (trustStore()).
// It parses query, form, JSON and multipart bodies into one map of params, routes by path and
// answers {code, msg, data} computed by Store; it also serves its pictures and stored files.
package shopbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ShopBackend {
    private final Store st = new Store();
    private final List<Object[]> routes = new ArrayList<>();
    private HttpsServer server;
    private ServerSocket proxy;
    /** The password of the key store and of the trust store. */
    public static final String PASSWORD = "shop-backend";
    private static File keys;

    private void on(String methods, String path, Function<Req, Object> h) {
        routes.add(new Object[]{methods, Pattern.compile("/" + path.replace("{}", "([^/]+)")), h});
    }

    private ShopBackend() {
        on("GET", "mobile/verifytext/{}", st::sendCode);
        on("POST", "customer/register", st::register);
        on("POST", "customer/verify/text", st::verify);
        on("POST", "customer/forgetpwd", st::forgetPwd);
        on("POST", "customer/signin", st::signin);
        on("POST", "customer/signin/device", st::deviceSignin);
        on("POST", "mobile/token", st::pushToken);
        on("GET POST", "customer/profile", st::profile);
        on("POST", "storage/file", st::upload);
        on("POST", "platform/settings", st::settings);
        on("POST", "good/categories", st::categories);
        on("POST", "good/categories/showcase/top", st::showcaseCategories);
        on("POST", "good/categories/{}", st::categories);
        on("POST", "good/materials/showcase/hotSell", st::hotSell);
        on("POST", "customer/materials", st::searchMaterials);
        on("GET", "customer/good/{}", st::good);
        on("GET", "customer/material/{}", st::materialDetail);
        on("GET", "common/sliders/{}", st::sliders);
        on("GET POST", "customer/shoppingcart", st::cart);
        on("DELETE", "customer/shoppingcart/{}/{}", st::cartDelete);
        on("POST", "customer/history/materials", st::history);
        on("POST", "customer/blacklist/material", st::blacklist);
        on("POST", "customer/interactions/favorite/material", st::favorites);
        on("DELETE", "customer/interaction/favorite/material/{}", st::unfavorite);
        on("GET", "customer/addresses", st::addresses);
        on("POST", "customer/address", st::address);
        on("POST DELETE", "customer/address/{}", st::address);
        on("POST", "customer/order/create", st::createOrder);
        on("POST", "customer/order", st::createOrder);
        on("POST", "customer/order/prepare", st::prepare);
        on("POST", "customer/orders", st::orders);
        on("POST", "customer/orders/stat", st::orderStat);
        on("DELETE", "customer/order/cancel/{}", st::cancel);
        on("GET", "customer/order/receive/{}", st::receive);
        on("POST", "customer/order/refund/{}", st::refundOrder);
        on("POST", "customer/refundorders", st::refunds);
        on("GET", "customer/refundorder/{}", st::refundDetail);
        on("POST", "customer/refundorder/delivery/{}", st::refundDelivery);
        on("POST", "customer/refundorder/cancel/{}", st::refundCancel);
        on("GET", "express/order/{}", st::express);
        on("POST", "common/expresses", st::expresses);
        on("POST", "customer/interaction/comment/order", st::comment);
        on("POST", "common/feedback", st::feedback);
        on("POST", "messages", st::messages);
        on("POST", "customer/lvbs", r -> st.shows(r, "lives"));
        on("POST", "customer/vods", r -> st.shows(r, "vods"));
        on("POST", "customer/interactions/interest/anchor", st::follows);
    }

    public static ShopBackend start(int port) throws IOException {
        ShopBackend b = new ShopBackend();
        b.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        b.server.setExecutor(Executors.newCachedThreadPool(ShopBackend::daemon));
        b.server.createContext("/", b::handle);
        b.server.start();
        b.proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(b::accept).start();
        return b;
    }

    /** The proxy's port, the one the app's setting names. */
    public int port() { return proxy.getLocalPort(); }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
    }

    /** The trust store (PKCS12, PASSWORD) that holds the certificate: what javax.net.ssl.trustStore names. */
    public static synchronized File trustStore() throws IOException {
        tls();
        return new File(keys.getParentFile(), "trust.p12");
    }

    /**
     * The server's TLS context. The key pair and its trust store are made on the first call in the
     * JVM and named by a system property, as each Robolectric sandbox loads this class anew while
     * the JDK keeps one default TLS context for all of them.
     */
    private static synchronized SSLContext tls() throws IOException {
        try {
            if (keys == null && System.getProperty("shopbackend.keys") != null) {
                keys = new File(System.getProperty("shopbackend.keys"));
            }
            if (keys == null) {
                File dir = Files.createTempDirectory("shop-backend").toFile();
                File k = new File(dir, "keys.p12"), t = new File(dir, "trust.p12");
                dir.deleteOnExit();
                k.deleteOnExit();
                t.deleteOnExit();
                Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                        "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=app.shop-backend.example",
                        "-ext", "san=dns:app.shop-backend.example", "-keystore", k.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD)
                        .redirectErrorStream(true).start();
                String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (p.waitFor() != 0) throw new IOException("keytool: " + out);
                KeyStore trust = KeyStore.getInstance("PKCS12");
                trust.load(null, null);
                trust.setCertificateEntry("backend", load(k).getCertificate("backend"));
                try (OutputStream o = new FileOutputStream(t)) {
                    trust.store(o, PASSWORD.toCharArray());
                }
                keys = k;
                System.setProperty("shopbackend.keys", k.getPath());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(load(keys), PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        return ks;
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "shop-backend");
        t.setDaemon(true);
        return t;
    }

    /** The proxy: each connection asks "CONNECT host:443", then its bytes go both ways to the TLS server. */
    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client)).start();
            } catch (IOException e) {
                return; // stopped
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket up = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
                int ch = in.read();
                if (ch < 0) return;
                head.write(ch);
            }
            if (!head.toString(StandardCharsets.US_ASCII).startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = daemon(() -> {
                try {
                    up.getInputStream().transferTo(c.getOutputStream());
                } catch (IOException e) {
                    // either side closed
                }
                close(c);
            });
            back.start();
            in.transferTo(up.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The last verification code sent to this mobile ("3331234567" or "39 3331234567"), or null. */
    public String lastCode(String mobile) { synchronized (st) { return st.codes.get(Store.phone(mobile)); } }

    /** Whether some device has uploaded this push token (mobile/token). */
    public boolean hasPushToken(String token) { synchronized (st) { return st.pushTokens.containsValue(token); } }

    /** The quantity of a material's package in a user's ("39 3331234567") cart, 0 when it is not there. */
    public int cartQty(String user, String materialId, String packageId) { synchronized (st) { return st.users.get(user).cart.getOrDefault(materialId + "/" + packageId, 0); } }

    /** The shop's side: moves an order one step on (waitingConfirm .. waitingReceive); returns the new status. */
    public String advanceOrder(String orderId) { synchronized (st) { return st.advance(orderId); } }

    /** The comments and the feedback the backend keeps, as JSON arrays. */
    public String comments() { synchronized (st) { return st.comments.toString(); } }

    public String feedback() { synchronized (st) { return st.feedback.toString(); } }

    public static void main(String[] args) throws IOException {
        ShopBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("shop backend on 127.0.0.1:" + b.port() + " (HTTPS proxy), trust store " + trustStore() + " (PKCS12, " + PASSWORD + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/pic/")) {
                send(ex, 200, "image/png", Pictures.png(path.substring(5).replaceAll("\\.png$", "")));
                return;
            }
            if (path.startsWith("/files/")) {
                Upload f;
                synchronized (st) { f = st.files.get(path.substring(7).replaceAll("\\..*$", "")); }
                if (f == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, f.type != null ? f.type : "application/octet-stream", f.bytes);
                return;
            }
            JsonObject out = new JsonObject();
            try {
                Req r = parse(ex);
                Object data = null;
                for (Object[] rt : routes) {
                    Matcher m = ((Pattern) rt[1]).matcher(path);
                    if (!m.matches() || !((String) rt[0]).contains(r.method)) continue;
                    r.g = new String[m.groupCount()];
                    for (int i = 0; i < r.g.length; i++) r.g[i] = m.group(i + 1);
                    @SuppressWarnings("unchecked") Function<Req, Object> h = (Function<Req, Object>) rt[2];
                    synchronized (st) { data = Store.G.toJsonTree(h.apply(r)); }
                    break;
                }
                if (data == null) throw Store.fail(404, "no " + r.method + " " + path);
                out.addProperty("code", 0);
                out.addProperty("msg", "ok");
                out.add("data", (JsonElement) data);
            } catch (Store.Fail f) {
                out.addProperty("code", f.code);
                out.addProperty("msg", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                out.addProperty("code", 500);
                out.addProperty("msg", "server error: " + e);
            }
            System.out.println("shop backend: " + ex.getRequestMethod() + " " + path + " -> " + out.get("code"));
            send(ex, 200, "application/json; charset=utf-8", Store.G.toJson(out).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    // Query + form / multipart / JSON body, merged into one map of params.
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.token = Store.empty(ex.getRequestHeaders().getFirst("authorization")) ? null : ex.getRequestHeaders().getFirst("authorization").trim();
        r.device = ex.getRequestHeaders().getFirst("X-Device");
        r.lang = ex.getRequestHeaders().getFirst("Accept-Language");
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.toLowerCase().startsWith("multipart/")) multipart(r, body, type);
        else if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) r.p.add(e.getKey(), e.getValue());
        } else form(r, text);
        return r;
    }

    private static void form(Req r, String s) {
        if (Store.empty(s)) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.add(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), new JsonPrimitive(URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8)));
        }
    }

    private static void multipart(Req r, byte[] body, String type) {
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type);
        bm.find();
        String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + bm.group(1);
        for (String part : all.split(Pattern.quote(sep))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(head), file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(head);
            if (!name.find()) continue;
            if (file.find()) {
                Upload u = new Upload();
                u.name = file.group(1);
                u.type = ct.find() ? ct.group(1).trim() : null;
                u.bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                r.files.add(u);
            } else r.p.add(name.group(1), new JsonPrimitive(new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
        }
    }
}
