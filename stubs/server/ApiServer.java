// Stand-in for the app's backend (the service behind ApiClient's http://<host>:1128/api/), which can't be had.
// In memory, seeded from stubs/seed.json; answers the endpoints the app calls (Rest/ApiInterface)
// in the Feedback envelope with HTTP 200, and keeps the pushes it would send through Firebase in an outbox.
package server;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.mindrot.jbcrypt.BCrypt;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs an HTTP server on the loopback address and matches each request against its routes by
 * method and by slash-separated segments, where {} matches any one segment; the first match wins,
 * and a request with no match, or whose handler returns null, gets 404. Every handler runs while
 * holding the server's lock, which the synchronized test accessors also take, so handlers and
 * accessors reach the in-memory Db one thread at a time. A Bin result is sent as image bytes,
 * typed JPEG or PNG by its first byte, and any other result as Gson JSON that skips fields marked
 * Db.Hid; an exception from a handler becomes a failed Feedback, still with status 200. Callers
 * are identified by Basic credentials, with each password check cached by password, user id and
 * stored password, and pushes are queued under every real device token bound to the target user.
 */
public class ApiServer {

    /** The keys of app.format.AppUtils.encryptAes / encryptAesSecondary (AES/ECB/PKCS5Padding). */
    static final String AES_KEY_PRIMARY = "AES_KEY_PRIMARY_PLACEHOLDER_0001", AES_KEY_SECONDARY = "AES_KEY_SECONDARY_PLACEHOLDER_02";
    static final String SESSION = "Sesi berakhir, silakan login ulang";

    interface Handler {
        Object on(Req r) throws Exception;
    }

    static final class Feedback {
        boolean status;
        Object value;
        String errorMessage;
    }

    static final class Bin {
        final byte[] data;
        final boolean attach;

        Bin(byte[] data, boolean attach) {
            this.data = data;
            this.attach = attach;
        }
    }

    final Db db;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<String, Boolean> authCache = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Gson out = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Db.Hid.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).create();
    private HttpServer http;
    private ExecutorService pool;

    /** Seeded from the file named by the system property stub.seed, default stubs/seed.json. */
    public ApiServer() throws IOException {
        this(Paths.get(System.getProperty("stub.seed", "stubs/seed.json")));
    }

    public ApiServer(Path seed) throws IOException {
        db = Db.load(seed);
        userRoutes();
        publicRoutes();
        Shop.routes(this);
        Jasa.routes(this);
        Chat.routes(this);
    }

    public static void main(String[] args) throws IOException {
        String url = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(url);
    }

    // ---- lifecycle ----

    /** Starts on a free port of 127.0.0.1 and returns the base URL, http://127.0.0.1:<port>/api/. */
    public String start() throws IOException {
        return start(0);
    }

    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- what a test may read or do in the store's place ----

    public synchronized Db.User userByPhone(String phone) {
        return db.userByTelp(Db.canon(phone));
    }

    public synchronized List<Db.Order> orders() {
        return new ArrayList<>(db.orders);
    }

    public synchronized List<Db.Invoice> invoices() {
        return new ArrayList<>(db.invoices);
    }

    public synchronized Db.Stock stock(long stockLineId) {
        for (Db.Stock s : db.stock) if (s.id == stockLineId) return s;
        return null;
    }

    /** Views counted by addOne for a listing, per day (yyyy/MM/dd). */
    public synchronized Map<String, Integer> viewsPerDay(long jasaId) {
        return new TreeMap<>(db.views.getOrDefault(jasaId, new TreeMap<>()));
    }

    /** Every push not yet drained, keyed by device token; each entry is the data map Firebase would deliver. */
    public synchronized Map<String, List<Map<String, String>>> outbox() {
        Map<String, List<Map<String, String>>> copy = new LinkedHashMap<>();
        db.outbox.forEach((k, v) -> copy.put(k, new ArrayList<>(v)));
        return copy;
    }

    public synchronized List<Map<String, String>> drainOutbox(String token) {
        List<Map<String, String>> l = db.outbox.remove(token);
        return l == null ? new ArrayList<>() : l;
    }

    /** The operator's approval: applies the package to the listing and tells the owner. */
    public synchronized boolean approveInvoice(String nomor) {
        Db.Invoice inv = Jasa.invoice(db, nomor);
        if (inv == null || inv.approve) return false;
        inv.approve = true;
        inv.ditolak = false;
        Db.Jasa j = db.jasa(inv.jasa);
        Db.Pkg p = inv.paket;
        if (p.ex == 0) {
            j.expireAt = Math.max(System.currentTimeMillis(), j.expireAt) + p.hari * 86_400_000L;
            j.jmlView = p.jmlViews;
            j.viewLangganan = 0;
            j.jmlImg = p.jmlImg;
            j.sub = p;
        } else {
            j.jmlView += p.jmlViews;
            j.jmlImg += p.jmlImg;
        }
        push(inv.user, note("invoice", "Invoice " + nomor, "Pembayaran " + nomor + " telah diverifikasi"));
        return true;
    }

    /** The store's work outside the app: moves an order on (2..5), with the courier and his position from status 4. */
    public synchronized boolean setOrderStatus(String noOrder, int status, String courierNama, String courierTelp,
                                               double lastLat, double lastLng) {
        for (Db.Order o : db.orders) {
            if (!o.noOrder.equals(noOrder)) continue;
            o.status = status;
            if (courierNama != null) {
                o.courier = new Db.User();
                o.courier.id = db.next();
                o.courier.nama = courierNama;
                o.courier.telp = Db.canon(courierTelp);
                o.courier.alamat = "";
            }
            if (status >= 4 && o.courier == null) throw new IllegalArgumentException("status 4 needs a courier");
            o.lastLat = lastLat;
            o.lastLng = lastLng;
            o.lastModify = Db.fmt(System.currentTimeMillis());
            push(o.user, note("order", "Pesanan " + noOrder, Shop.STATUS.getOrDefault(status, "Status berubah")));
            return true;
        }
        return false;
    }

    /** The user id a device token is bound to (null: unbound or unknown). */
    public synchronized Long tokenUser(String token) {
        return db.tokens.get(token);
    }

    public synchronized void setLatestVersion(long latest, long min) {
        db.version.latest = latest;
        db.version.min = min;
    }

    // ---- plumbing ----

    void route(String method, String pattern, Handler h) {
        routes.add(new Object[]{method, pattern.split("/"), h});
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            Handler h = null;
            for (Object[] rt : routes) {
                String[] p = (String[]) rt[1];
                if (!rt[0].equals(r.method) || p.length != r.seg.length) continue;
                boolean match = true;
                for (int i = 0; i < p.length && match; i++) match = p[i].equals("{}") || p[i].equals(r.seg[i]);
                if (match) {
                    h = (Handler) rt[2];
                    break;
                }
            }
            Object res;
            synchronized (this) {
                try {
                    res = h == null ? null : h.on(r);
                } catch (NumberFormatException e) {
                    res = fail("Data tidak valid");
                } catch (Exception e) {
                    res = fail("Terjadi kesalahan: " + e);
                }
            }
            if (res == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body;
            if (res instanceof Bin) {
                Bin b = (Bin) res;
                body = b.data;
                ex.getResponseHeaders().set("Content-Type", b.data.length > 1 && (b.data[0] & 0xFF) == 0xFF ? "image/jpeg" : "image/png");
                ex.getResponseHeaders().set("Cache-Control", "no-store");
                if (b.attach) ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + r.seg[r.seg.length - 1] + "\"");
            } else {
                body = out.toJson(res).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            }
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    Feedback ok(Object value) {
        Feedback f = new Feedback();
        f.status = true;
        f.value = value;
        return f;
    }

    Feedback fail(String message) {
        Feedback f = new Feedback();
        f.errorMessage = message;
        return f;
    }

    /** A seed picture for an existing key, or null (404). */
    Bin picture(boolean exists, String key) {
        return exists ? new Bin(pictures.computeIfAbsent(key, Db::png), false) : null;
    }

    Bin file(String name, boolean attach) {
        byte[] b = db.files.get(name);
        return b == null ? null : new Bin(b, attach);
    }

    static boolean isImage(byte[] f) {
        return f != null && f.length > 3 && ((f[0] & 0xFF) == 0xFF && (f[1] & 0xFF) == 0xD8 || (f[0] & 0xFF) == 0x89 && f[1] == 'P');
    }

    static String ext(byte[] f) {
        return (f[0] & 0xFF) == 0x89 ? ".png" : ".jpg";
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Listings and contacts of an area: its name in kab, prov or the address. */
    static boolean inArea(String search, String... fields) {
        String s = search.trim().toLowerCase();
        for (String f : fields) if (f != null && f.toLowerCase().contains(s)) return true;
        return false;
    }

    /** Nearest first; entries without a location (0,0) last. */
    static <T> void byDistance(List<T> l, double lat, double lng, Function<T, double[]> pos) {
        l.sort(Comparator.comparingDouble(x -> {
            double[] p = pos.apply(x);
            return p[0] == 0 && p[1] == 0 ? Double.MAX_VALUE : Db.km(lat, lng, p[0], p[1]);
        }));
    }

    // ---- identity, passwords, pushes ----

    /**
     * A password or PIN as the app sends it: AES bytes, one query value per byte (decrypted with the key), or one
     * string (a BCrypt hash or plain text). Bytes that are not AES output are read as text.
     */
    static String secret(List<String> vals, String key) {
        if (vals == null || vals.isEmpty()) return null;
        if (vals.size() == 1) return vals.get(0);
        byte[] b = new byte[vals.size()];
        for (int i = 0; i < b.length; i++) {
            int v;
            try {
                v = Integer.parseInt(vals.get(i));
            } catch (NumberFormatException e) {
                return null;
            }
            if (v < -128 || v > 127) return null;
            b[i] = (byte) v;
        }
        if (b.length % 16 == 0) {
            try {
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
                return new String(c.doFinal(b), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // not AES output: read as text below
            }
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    /** The stored plain secret against what was sent: equal text, or a BCrypt hash of it. */
    static boolean matches(String stored, String given) {
        if (stored == null || given == null) return false;
        if (given.startsWith("$2")) {
            try {
                return BCrypt.checkpw(stored, given);
            } catch (Exception e) {
                return false;
            }
        }
        return stored.equals(given);
    }

    /** The user of the Basic credentials (phone, password or its BCrypt hash), or null. */
    Db.User caller(Req r) {
        if (r.basic == null) return null;
        Db.User u = db.userByTelp(Db.canon(r.basic[0]));
        if (u == null) return null;
        String key = r.basic[1] + "\n" + u.id + "\n" + u.pass;
        return authCache.computeIfAbsent(key, k -> matches(u.pass, r.basic[1])) ? u : null;
    }

    static boolean realToken(String t) {
        return !blank(t) && !t.equals("Token");
    }

    void bind(String token, long userId) {
        if (realToken(token)) db.tokens.put(token, userId);
    }

    void push(long userId, Map<String, String> data) {
        db.tokens.forEach((token, uid) -> {
            if (uid != null && uid == userId && realToken(token))
                db.outbox.computeIfAbsent(token, k -> new ArrayList<>()).add(new LinkedHashMap<>(data));
        });
    }

    static Map<String, String> note(String tipe, String title, String body) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("tipe", tipe);
        m.put("title", title);
        m.put("body", body);
        return m;
    }

    // ---- user / auth ----

    private void userRoutes() {
        route("GET", "v1/user/cek/{}/{}", r -> {
            Db.User u = db.userByTelp(Db.canon(r.seg[4]));
            if (r.seg[3].equals("1")) return ok(u != null && matches(u.pass, secret(r.all("pass"), AES_KEY_PRIMARY)));
            // type 0: a registered number answers with the number (ForgetPassword reads it), a free one with true
            return ok(u != null ? u.telp : (Object) true);
        });
        route("POST", "v1/token/register", r -> {
            String t = r.s("token");
            if (t != null && !db.tokens.containsKey(t)) db.tokens.put(t, null);
            return ok(null);
        });
        route("POST", "v1/user/save", r -> {
            String telp = Db.canon(r.s("nomor"));
            if (telp.isEmpty()) return fail("Masukkan nomor telepon yang valid");
            if (db.userByTelp(telp) != null) return fail("Nomor sudah terdaftar");
            String pass = secret(r.all("pass"), AES_KEY_PRIMARY), pin = secret(r.all("pin"), AES_KEY_SECONDARY);
            if (blank(r.s("nama")) || blank(pass)) return fail("Data harus terisi semua");
            if (pin == null || !pin.matches("\\d{4}")) return fail("PIN harus 4 digit angka");
            Db.User u = new Db.User();
            u.id = db.next();
            u.telp = telp;
            u.nama = r.s("nama").trim();
            u.alamat = r.s("alamat") == null ? "" : r.s("alamat");
            u.pass = pass;
            u.pin = pin;
            db.users.add(u);
            bind(r.s("id"), u.id);
            return ok(u);
        });
        route("GET", "v1/user/login", r -> {
            Db.User u = db.userByTelp(Db.canon(r.s("nomor")));
            if (u == null || !matches(u.pass, secret(r.all("pass"), AES_KEY_PRIMARY))) return fail("Nomor atau password salah");
            bind(r.s("id"), u.id);
            return ok(u);
        });
        route("PUT", "v1/user/logout", r -> {
            String t = r.s("token");
            if (t != null && db.tokens.containsKey(t)) db.tokens.put(t, null);
            return ok(null);
        });
        route("GET", "v1/user/reset", r -> {
            Db.User u = db.userByTelp(Db.canon(r.s("token")));
            if (u == null) return fail("Nomor tidak terdaftar");
            String pass = secret(r.all("pass"), AES_KEY_PRIMARY);
            if (blank(pass)) return fail("Password tidak boleh kosong");
            u.pass = pass;
            bind(r.s("id"), u.id);
            return ok(u);
        });
        route("GET", "v1/user/pin", r -> {
            Db.User u = db.user(r.l("id") == null ? 0 : r.l("id")), c = caller(r);
            if (u == null || c != null && c.id != u.id) return ok(false);
            return ok(matches(u.pin, r.s("pin")));
        });
        route("PUT", "v1/user/edit/profil", r -> {
            Db.User u = caller(r);
            if (u == null) return fail(SESSION);
            if (!matches(u.pass, secret(r.all("pass_enc"), AES_KEY_PRIMARY))) return fail("Password salah");
            if (blank(r.s("nama")) || blank(r.s("alamat"))) return fail("Data harus terisi semua");
            u.nama = r.s("nama").trim();
            u.alamat = r.s("alamat").trim();
            return ok(null);
        });
        route("PUT", "v1/user/edit/password", r -> {
            Db.User u = caller(r);
            if (u == null) return fail(SESSION);
            String pass = secret(r.all("pass"), AES_KEY_PRIMARY);
            if (blank(pass)) return fail("Password tidak boleh kosong");
            u.pass = pass;
            return ok(null);
        });
        route("PUT", "v1/user/edit/pin", r -> {
            Db.User u = caller(r);
            if (u == null) return fail(SESSION);
            if (!matches(u.pass, secret(r.all("pass_enc"), AES_KEY_PRIMARY))) return fail("Password salah");
            String pin = secret(r.all("pin"), AES_KEY_SECONDARY);
            if (pin == null || !pin.matches("\\d{4}")) return fail("PIN harus 4 digit angka");
            u.pin = pin;
            return ok(null);
        });
        route("PUT", "v1/user/edit/username", r -> {
            Db.User u = caller(r);
            if (u == null) return fail(SESSION);
            String telp = Db.canon(r.s("telp"));
            if (telp.isEmpty()) return fail("Masukkan nomor telepon yang valid");
            Db.User other = db.userByTelp(telp);
            if (other != null && other != u) return fail("Nomor sudah terdaftar");
            u.telp = telp;
            return ok(null);
        });
    }

    // ---- areas, version, home, important numbers, seed pictures ----

    private void publicRoutes() {
        route("GET", "v1/area/all", r -> {
            Set<String> names = new LinkedHashSet<>();
            for (Db.Prov p : db.provinces) for (Db.Named k : p.kab) names.add(k.nama);
            return ok(new ArrayList<>(names));
        });
        route("GET", "v1/area", r -> ok(db.provinces));
        route("GET", "v1/area/{}", r -> {
            Db.Prov p = (Db.Prov) Db.find(db.provinces, r.seg(2));
            return ok(p == null ? new ArrayList<>() : p.kab);
        });
        route("GET", "v1/version/{}", r -> {
            long v = r.l("version") == null ? 0 : r.l("version");
            Map<String, Boolean> m = new LinkedHashMap<>();
            m.put("available", db.version.latest > v);
            m.put("required", db.version.min > v);
            return ok(m);
        });
        route("GET", "v1/news", r -> ok(db.news));
        route("GET", "v1/banner", r -> {
            List<Db.Banner> l = new ArrayList<>();
            for (Db.Banner b : db.banners) if (r.s("loc") == null || b.loc.equalsIgnoreCase(r.s("loc"))) l.add(b);
            return ok(l);
        });
        route("GET", "v1/nopen", r -> ok(db.nopenCategories));
        route("GET", "v1/nopen/{}", r -> {
            long kat = r.seg(2);
            List<Db.Contact> l = new ArrayList<>();
            for (Db.Contact c : db.contacts) if (c.kat == kat) l.add(c);
            String search = r.s("search");
            Double lat = r.d("lat"), lng = r.d("long");
            if (search != null) l.removeIf(c -> !inArea(search, c.kab, c.prov, c.alamat));
            else if (lat != null && lng != null && (lat != 0 || lng != 0)) byDistance(l, lat, lng, c -> new double[]{c.latitude, c.longitude});
            return ok(l);
        });
        route("GET", "v1/list/item/image/{}", r -> {
            long id = r.seg(4);
            return picture(db.stock.stream().anyMatch(s -> s.item.id == id), "item" + id);
        });
        route("GET", "v1/list/merek/image/{}", r -> picture(Db.find(db.brands, r.seg(4)) != null, "merek" + r.seg[4]));
        route("GET", "v1/jasa/kat/image/{}", r -> picture(Db.find(db.jasaCategories, r.seg(4)) != null, "jasa" + r.seg[4]));
        route("GET", "v1/nopen/kat/image/{}", r -> picture(Db.find(db.nopenCategories, r.seg(4)) != null, "nopen" + r.seg[4]));
        route("GET", "v1/news/image/{}", r -> picture(db.news.stream().anyMatch(n -> n.id == r.seg(3)), "news" + r.seg[3]));
        route("GET", "v1/banner/image/{}", r -> picture(db.banners.stream().anyMatch(b -> b.id == r.seg(3)), "banner" + r.seg[3]));
        route("GET", "v1/payment/image/{}", r -> picture(db.payments.stream().anyMatch(p -> r.seg[3].equals(p.file)), "pay" + r.seg[3]));
        route("GET", "v1/jasa/item/image/{}", r -> file(r.seg[4], false));
        route("GET", "v1/chat/image/{}", r -> file(r.seg[3], false));
        route("GET", "v1/chat/download/{}", r -> file(r.seg[3], true));
    }
}
