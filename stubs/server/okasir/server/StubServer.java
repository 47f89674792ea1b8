/*
 * Stand-in for the okasir app's server (its REST API under /v1/ and its upload folders), written from
 * the app's own calls: init/ApiService.kt, response/ResponseData.kt, the models, presenters and sync/.
 * Every endpoint is a POST answering JSON with a "status" the app's callers compare; application
 * failures are HTTP 200. Data lives in memory (Store). Nothing here marks a billing paid or extends
 * an account's trial.
 * Run alone: java -cp <classes>:gson.jar okasir.server.StubServer [port]   (default 8080, 127.0.0.1 only)
 */
package okasir.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import okasir.server.Store.*;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {
    private static HttpServer server;
    private static Store db = new Store();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, BiFunction<Req, Session, Map<String, Object>>> API = new HashMap<>();
    private static final Set<String> OPEN = Set.of("login_api/login", "login_api/login_karyawan", "apiregist/insert_data");
    private static final Pattern UPLOAD = Pattern.compile(".*/resources/back/upload_/([^/]+)/([^/]+)$");
    private static final List<String> FOLDERS = List.of("produk", "server_app", "profil_pegawai");

    /** Starts on 127.0.0.1 with an empty store; port 0 = any free port. Returns the port bound. */
    public static synchronized int start(int port) throws IOException {
        stop();
        db = new Store();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The server's data, for tests to read. Lock on it while the server may be answering. */
    public static Store state() { return db; }

    public static void main(String[] args) throws IOException {
        System.out.println("okasir stub server on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** A request's parameters: query string and form fields (repeated keys kept), plus a JSON body. */
    static class Req {
        final Map<String, List<String>> params = new HashMap<>();
        JsonObject body = new JsonObject();

        String p(String k) {
            List<String> v = params.get(k);
            if (v != null && !v.isEmpty()) return v.get(0);
            JsonElement e = body.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        String p(String k, String def) { String v = p(k); return v == null ? def : v; }
        boolean has(String k) { return p(k) != null; }
        List<String> list(String k) { return params.getOrDefault(k + "[]", List.of()); }

        void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher up = UPLOAD.matcher(path);
        if (up.matches()) { sendFile(ex, up.group(1), up.group(2)); return; }
        int v1 = path.indexOf("/v1/");
        String key = v1 < 0 ? "" : path.substring(v1 + 4).replaceAll("/+$", "").toLowerCase(Locale.ROOT);
        BiFunction<Req, Session, Map<String, Object>> api = API.get(key);
        if (api == null) { send(ex, 404, "{\"status\":\"gagal\"}"); return; }
        String json;
        try {
            Req r = new Req();
            r.parse(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("x-www-form-urlencoded")) r.parse(body);
            else if (body.startsWith("{")) r.body = GSON.fromJson(body, JsonObject.class);
            synchronized (db) {
                // the app sends the token from its last login (the text "null" before any) on every call
                Session s = db.sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("Token")));
                String idClient = r.p("id_client");
                if (!OPEN.contains(key) && (s == null || (!blank(idClient) && num(idClient) != s.client)))
                    json = GSON.toJson(st("Invalid token"));
                else json = GSON.toJson(api.apply(r, s));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{}");
            return;
        }
        send(ex, 200, json);
    }

    private static void sendFile(HttpExchange ex, String folder, String name) throws IOException {
        byte[] data;
        synchronized (db) {
            data = db.files.get(folder + "/" + name);
            // the app looks employee photos up in two folders, so any folder will do
            for (String f : FOLDERS) if (data == null) data = db.files.get(f + "/" + name);
        }
        if (data == null) { send(ex, 404, "{}"); return; }
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(data); }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> st(String status, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static Map<String, Object> ok(Object... kv) { return st("sukses", kv); }
    /** For callers that count any status as success, a failure can only be told by sending none. */
    static Map<String, Object> none() { return new LinkedHashMap<>(); }

    /** Numeric text as the app sends it ("1.250.000", raw input): digits only, leading '-' kept, empty = 0. */
    static long num(String s) {
        if (s == null) return 0;
        String d = s.replaceAll("[^0-9]", "");
        if (d.isEmpty()) return 0;
        BigInteger v = new BigInteger(d);
        if (s.trim().startsWith("-")) v = v.negate();
        return v.max(BigInteger.valueOf(Long.MIN_VALUE)).min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
    }
    static String str(long v) { return String.valueOf(v); }
    static String nz(String s) { return s == null ? "" : s; }
    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
    /** Branch code to stock branch: 0, 999999999, empty or "null" = head office (0). */
    static long branch(String c) { long b = num(c); return b == Store.PUSAT ? 0 : b; }

    /** Which branches a caller sees: the owner asking for 0 sees all; 0 or 999999999 otherwise = head office. */
    static boolean inScope(long saleBranch, String cabang, Session s) {
        return (num(cabang) == 0 && s.owner) || saleBranch == branch(cabang);
    }
    /** Period codes of the report screens: 0 all, 1 today, 2 this week (Mon-Sun), 3 this month, 4 this year. */
    static boolean inPeriod(String stamp, String code) {
        LocalDate d = LocalDate.parse(stamp.substring(0, 10)), t = LocalDate.now(Store.ZONE);
        switch (nz(code)) {
            case "1": return d.equals(t);
            case "2": return d.with(DayOfWeek.MONDAY).equals(t.with(DayOfWeek.MONDAY));
            case "3": return d.getYear() == t.getYear() && d.getMonth() == t.getMonth();
            case "4": return d.getYear() == t.getYear();
            default: return true;
        }
    }

    static boolean mine(String idClient, Session s) { return idClient != null && num(idClient) == s.client; }
    static <T> T find(Map<Long, T> m, String id) { return id == null ? null : m.get(num(id)); }

    static String userName(String id) {
        Pemilik o = find(db.owners, id);
        if (o != null) return o.nama;
        Pegawai e = find(db.employees, id);
        return e == null ? "" : e.nama_lengkap;
    }
    static boolean usernameTaken(String u, String exceptId) {
        return db.owners.values().stream().anyMatch(o -> o.username.equalsIgnoreCase(u) && !o.id.equals(exceptId))
                || db.employees.values().stream().anyMatch(e -> e.username.equalsIgnoreCase(u) && !e.id.equals(exceptId));
    }
    static Session login(long user, long client, boolean owner) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.user = user; s.client = client; s.owner = owner;
        db.sessions.put(s.token, s);
        return s;
    }

    /** Decodes an uploaded Base64 picture into an upload folder; anything else (a file name, "", "0") keeps old. */
    static String saveImage(String folder, String b64, String old) {
        if (blank(b64) || b64.length() < 40) return old;
        byte[] data;
        try { data = Base64.getDecoder().decode(b64.trim()); } catch (IllegalArgumentException e) { return old; }
        String name = folder + "_" + db.nextId() + ".jpg";
        db.files.put(folder + "/" + name, data);
        return name;
    }

    static Pegawai withNames(Pegawai e) {
        Cabang c = find(db.branches, e.id_cabang);
        e.cabang = num(e.id_cabang) == Store.PUSAT || c == null ? "Pusat" : c.cabang;
        Pemilik o = find(db.owners, e.id_client);
        e.nama_usaha = o == null ? "" : o.nama_usaha;
        return e;
    }
    static Barang withStock(Barang b, long branch) {
        b.total_stok = str(db.stockOf(b.id_produk, branch));
        Satuan u = find(db.units, b.id_satuan);
        b.nama_satuan = u == null ? "" : u.nama_satuan;
        return b;
    }
    static List<Barang> liveProducts(Session s) {
        return db.products.values().stream().filter(b -> mine(b.id_client, s) && !b.deleted).collect(Collectors.toList());
    }
    static boolean barcodeUsed(Session s, String code, String exceptId) {
        return !blank(code) && liveProducts(s).stream().anyMatch(b -> b.kode_barcode.equals(code) && !b.id.equals(exceptId));
    }
    static String productName(String id, String snapshot) {
        Barang b = find(db.products, id);
        return b == null ? snapshot : b.nama_produk;
    }
    static List<Penjualan> sales(Session s, String cabang, String period) {
        return db.sales.values().stream().filter(x -> mine(x.id_client, s) && inScope(x.branch, cabang, s)
                && inPeriod(x.tanggal, period)).collect(Collectors.toList());
    }
    static long net(Penjualan x) { return num(x.grand_total) - num(x.diskonnya); }
    static long profit(DetailPenjualan l) { return (num(l.harga_satuan) - num(l.harga_beli)) * num(l.jumlah); }

    /** Account view read by HomeFragment/UpgradeFragment: "1" only while a paid billing's period covers today. */
    static Map<String, Object> account(Pemilik o) {
        boolean paid = db.billings.values().stream().anyMatch(b -> o.id.equals(b.id_client)
                && ("lunas".equals(b.status) || "sukses".equals(b.status)));
        boolean covered = !LocalDate.now(Store.ZONE).isAfter(LocalDate.parse(o.tanggal_exp));
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", o.id); a.put("id_client", o.id); a.put("id_paket", o.id_paket);
        a.put("status", paid && covered ? "1" : "0");
        a.put("tanggal_exp", o.tanggal_exp); a.put("tanggal_langganan", o.tanggal_langganan);
        a.put("tanggal_register", o.tanggal_register);
        return a;
    }

    static void on(String path, BiFunction<Req, Session, Map<String, Object>> f) { API.put(path.toLowerCase(Locale.ROOT), f); }

    // ---------------------------------------------------------------- endpoints (paths as in ApiService)

    static {
        // ---- registration and login
        on("apiregist/insert_data", (r, s) -> {
            String u = r.p("username", "").trim(), mail = r.p("email", "").trim();
            if (u.isEmpty() || blank(r.p("password"))) return st("gagal");
            if (usernameTaken(u, null) || (!mail.isEmpty() && db.owners.values().stream().anyMatch(o -> o.email.equalsIgnoreCase(mail))))
                return st("exist");
            Pemilik o = new Pemilik();
            o.id = o.id_account = db.nextId();
            o.username = u; o.password = r.p("password"); o.nama = r.p("nama", ""); o.email = mail;
            o.telepon = r.p("telepon", "");
            LocalDate today = LocalDate.now(Store.ZONE);
            o.tanggal_register = today.toString();
            o.tanggal_exp = today.plusDays(Store.TRIAL_DAYS).toString(); // the 14-day trial
            db.owners.put(num(o.id), o);
            return ok();
        });
        on("login_api/login", (r, s) -> {
            String u = r.p("username", ""), pw = r.p("password", "");
            for (Pemilik o : db.owners.values())
                if ((o.username.equalsIgnoreCase(u) || (!o.email.isEmpty() && o.email.equalsIgnoreCase(u))) && o.password.equals(pw))
                    return ok("token", login(num(o.id), num(o.id), true).token, "datapemilik", List.of(o));
            return st("gagal");
        });
        on("login_api/login_karyawan", (r, s) -> {
            String u = r.p("username", ""), pw = r.p("password", "");
            for (Pegawai e : db.employees.values())
                if (e.username.equalsIgnoreCase(u) && e.password.equals(pw))
                    return ok("token", login(num(e.id), num(e.id_client), false).token, "datapegawai", List.of(withNames(e)));
            return st("gagal");
        });

        // ---- owner profile and store
        on("profil_Api/cek_profil", (r, s) -> ok("data_profil", List.of(account(db.owners.get(s.client)))));
        on("profil_Api/select_data", (r, s) ->
                num(r.p("id")) == s.client ? ok("datapemilik", List.of(db.owners.get(s.client))) : st("Invalid token"));
        on("profil_Api/editPemilik", (r, s) -> {
            Pemilik o = db.owners.get(s.client);
            if (!s.owner || num(r.p("id")) != s.client) return st("gagal");
            String u = r.p("username", o.username).trim(), mail = r.p("email", o.email).trim();
            if (u.isEmpty() || usernameTaken(u, o.id) || (!mail.isEmpty() && db.owners.values().stream()
                    .anyMatch(x -> x != o && x.email.equalsIgnoreCase(mail)))) return st("gagal");
            o.username = u; o.email = mail; o.nama = r.p("nama", o.nama); o.telepon = r.p("telepon", o.telepon);
            o.alamat = r.p("alamat", o.alamat);
            if (!blank(r.p("password"))) o.password = r.p("password");
            o.logo = saveImage("server_app", r.p("logo"), o.logo);
            return ok();
        });
        on("profil_Api/edit", (r, s) -> {
            if (num(r.p("id_account")) != s.client) return st("gagal");
            Pemilik o = db.owners.get(s.client);
            o.nama_usaha = r.p("nama_usaha", o.nama_usaha); o.alamat = r.p("alamat", o.alamat);
            return ok();
        });
        on("profil_Api/get_pengguna", (r, s) -> {
            Pegawai e = find(db.employees, r.p("id"));
            return e != null && mine(e.id_client, s) ? ok("datapegawai", List.of(withNames(e))) : st("gagal");
        });
        on("profil_Api/update_pengguna", (r, s) -> { // the employee's own profile; the branch is not changed here
            Pegawai e = find(db.employees, r.p("id"));
            if (e == null || !mine(e.id_client, s)) return st("gagal");
            String u = r.p("username", e.username).trim();
            if (u.isEmpty() || usernameTaken(u, e.id)) return st("gagal");
            e.username = u; e.nama_lengkap = r.p("nama_lengkap", e.nama_lengkap); e.email = r.p("email", e.email);
            e.telepon = r.p("telepon", e.telepon); e.alamat = r.p("alamat", e.alamat);
            if (!blank(r.p("password"))) e.password = r.p("password");
            e.foto = saveImage("profil_pegawai", r.p("foto"), e.foto);
            return ok();
        });

        // ---- branches (outlets)
        on("outlet_api/cek_outlet", (r, s) -> ok("data_semua_cabang",
                db.branches.values().stream().filter(c -> mine(c.id_client, s)).collect(Collectors.toList())));
        BiFunction<Req, Cabang, Cabang> fillCabang = (r, c) -> {
            c.cabang = r.p("cabang", nz(c.cabang)); c.alamat = r.p("alamat", nz(c.alamat));
            c.telepon = r.p("telepon", nz(c.telepon)); c.catatan = r.p("catatan", nz(c.catatan));
            return c;
        };
        on("outlet_api/tambah_outlet", (r, s) -> {
            Cabang c = new Cabang();
            c.id = db.nextId(); c.id_client = str(s.client);
            db.branches.put(num(c.id), fillCabang.apply(r, c));
            return ok();
        });
        on("outlet_api/edit_outlet", (r, s) -> {
            Cabang c = find(db.branches, r.p("id"));
            if (c == null || !mine(c.id_client, s)) return none();
            fillCabang.apply(r, c);
            return ok();
        });

        // ---- units
        on("satuan_api/get_satuan", (r, s) -> {
            List<Satuan> l = db.units.values().stream().filter(u -> mine(u.id_client, s)).collect(Collectors.toList());
            return st(l.isEmpty() ? "kosong" : "sukses", "data_list_satuan", l); // "kosong" shows the empty panel
        });
        on("satuan_api/insert_satuan", (r, s) -> {
            if (blank(r.p("nama_satuan"))) return none();
            Satuan u = new Satuan();
            u.id = db.nextId(); u.id_client = str(s.client); u.nama_satuan = r.p("nama_satuan").trim();
            db.units.put(num(u.id), u);
            return ok();
        });
        on("satuan_api/edit_satuan", (r, s) -> {
            Satuan u = find(db.units, r.p("id"));
            if (u == null || !mine(u.id_client, s) || blank(r.p("nama_satuan"))) return none();
            u.nama_satuan = r.p("nama_satuan").trim();
            return ok();
        });

        // ---- products and stock
        on("all_barang_api/barang_tampil", (r, s) -> {
            long b = branch(r.p("cabang"));
            return ok("data_list_barang", liveProducts(s).stream().map(x -> withStock(x, b)).collect(Collectors.toList()));
        });
        on("produk_api/simpan_produk", (r, s) -> {
            String code = r.p("kode_barcode", "").trim();
            if (blank(r.p("nama_produk")) || barcodeUsed(s, code, null)) return st("gagal");
            Barang b = new Barang();
            b.id = b.id_produk = db.nextId(); b.id_client = str(s.client); b.id_cabang = r.p("id_cabang", "0");
            b.id_satuan = r.p("id_satuan", ""); b.nama_produk = r.p("nama_produk").trim(); b.kategori = r.p("kategori", "");
            b.kode_barcode = code; b.merk = r.p("merk", ""); b.harga_beli = str(num(r.p("harga_beli")));
            b.harga_jual = str(num(r.p("harga_jual"))); b.diskon = str(num(r.p("diskon")));
            b.stok_status = "1".equals(r.p("stok_status")) ? "1" : "0"; b.peringatan = r.p("peringatan", "");
            b.tanggal_exp = r.p("tanggal_exp", ""); b.tanggal_pro = r.p("tanggal_pro", ""); b.diskripsi = r.p("diskripsi", "");
            b.foto = saveImage("produk", r.p("foto"), "");
            db.products.put(num(b.id), b);
            long qty = "1".equals(b.stok_status) ? 0 : Math.max(0, num(r.p("total_stok")));
            db.moveStock(b.id_produk, branch(b.id_cabang), qty, "awal", "stok awal", str(s.user), b.id);
            return ok();
        });
        on("produk_api/update_produk", (r, s) -> { // catalogue fields only; stock changes go through the stock calls
            Barang b = find(db.products, r.p("id_produk", r.p("id")));
            if (b == null || b.deleted || !mine(b.id_client, s)) return st("gagal");
            String code = r.p("kode_barcode", b.kode_barcode).trim();
            if (barcodeUsed(s, code, b.id)) return st("gagal");
            b.kode_barcode = code; b.nama_produk = r.p("nama_produk", b.nama_produk); b.kategori = r.p("kategori", b.kategori);
            b.merk = r.p("merk", b.merk); b.id_satuan = r.p("id_satuan", b.id_satuan);
            if (r.has("harga_beli")) b.harga_beli = str(num(r.p("harga_beli")));
            if (r.has("harga_jual")) b.harga_jual = str(num(r.p("harga_jual")));
            if (r.has("diskon")) b.diskon = str(num(r.p("diskon")));
            if (r.has("stok_status")) b.stok_status = "1".equals(r.p("stok_status")) ? "1" : "0";
            b.peringatan = r.p("peringatan", b.peringatan); b.tanggal_exp = r.p("tanggal_exp", b.tanggal_exp);
            b.tanggal_pro = r.p("tanggal_pro", b.tanggal_pro); b.diskripsi = r.p("diskripsi", b.diskripsi);
            b.foto = saveImage("produk", r.p("foto"), b.foto);
            return ok();
        });
        on("produk_api/del_produk", (r, s) -> { // kept (hidden) so reports still name it
            Barang b = find(db.products, r.p("id_produk", r.p("id")));
            if (b == null || b.deleted || !mine(b.id_client, s)) return st("gagal");
            b.deleted = true;
            return ok();
        });
        for (String way : List.of("tambah_stok", "kurangi_stok"))
            on("all_barang_api/" + way, (r, s) -> {
                Barang b = find(db.products, r.p("id_produk"));
                long n = num(r.p("stok"));
                if (b == null || b.deleted || !mine(b.id_client, s) || n <= 0) return st("gagal");
                db.moveStock(b.id_produk, branch(r.p("id_cabang")), way.startsWith("tambah") ? n : -n,
                        way.startsWith("tambah") ? "tambah" : "kurangi", r.p("keterangan", ""), r.p("id_user", str(s.user)), null);
                return ok();
            });

        // ---- employees
        on("karyawan_api/get_pengguna", (r, s) -> ok("data_list_pegawai", db.employees.values().stream()
                .filter(e -> mine(e.id_client, s)).map(StubServer::withNames).collect(Collectors.toList())));
        BiFunction<Req, Pegawai, Boolean> fillPegawai = (r, e) -> { // false = refused: username, branch or password
            String u = r.p("username", nz(e.username)).trim(), cab = r.p("id_cabang", e.id_cabang == null ? str(Store.PUSAT) : e.id_cabang);
            Cabang c = find(db.branches, cab);
            if (u.isEmpty() || usernameTaken(u, e.id) || (e.password == null && blank(r.p("password")))
                    || (num(cab) != Store.PUSAT && (c == null || !c.id_client.equals(e.id_client)))) return false;
            e.username = u; e.id_cabang = str(num(cab)); e.nama_lengkap = r.p("nama_lengkap", nz(e.nama_lengkap));
            e.alamat = r.p("alamat", nz(e.alamat)); e.email = r.p("email", nz(e.email)); e.telepon = r.p("telepon", nz(e.telepon));
            e.level = "1".equals(r.p("level", e.level)) ? "1" : "2";
            if (!blank(r.p("pin"))) e.pin = r.p("pin");
            if (!blank(r.p("password"))) e.password = r.p("password");
            e.foto = saveImage("profil_pegawai", r.p("foto"), e.foto);
            return true;
        };
        on("karyawan_api/post_karyawan", (r, s) -> {
            Pegawai e = new Pegawai();
            e.id_client = str(s.client);
            if (!fillPegawai.apply(r, e)) return none(); // any status would read as saved
            e.id = db.nextId();
            db.employees.put(num(e.id), e);
            return ok();
        });
        on("karyawan_api/update_pengguna", (r, s) -> {
            Pegawai e = find(db.employees, r.p("id"));
            return e != null && mine(e.id_client, s) && fillPegawai.apply(r, e) ? ok() : none();
        });

        // ---- customers, suppliers, discounts
        on("pelanggan_api/get_pelanggan", (r, s) -> ok("data_list_pelanggan",
                db.customers.values().stream().filter(c -> mine(c.id_client, s)).collect(Collectors.toList())));
        BiFunction<Req, Pelanggan, Pelanggan> fillPelanggan = (r, c) -> {
            c.nama_pelanggan = r.p("nama_pelanggan", nz(c.nama_pelanggan)); c.telepon = r.p("telepon", nz(c.telepon));
            c.alamat = r.p("alamat", nz(c.alamat)); c.info_tambahan = r.p("info_tambahan", nz(c.info_tambahan));
            c.updated_at = Store.now();
            return c;
        };
        on("pelanggan_api/insert_data", (r, s) -> {
            Pelanggan c = new Pelanggan();
            c.id = db.nextId(); c.id_client = str(s.client); c.id_toko = r.p("id_toko", "0"); c.created_at = Store.now();
            c.kode_unik = num(r.p("kode_unik")) == 0 ? "PLG" + c.id : r.p("kode_unik");
            db.customers.put(num(c.id), fillPelanggan.apply(r, c));
            return ok();
        });
        on("pelanggan_api/update_pelanggan", (r, s) -> {
            Pelanggan c = find(db.customers, r.p("id"));
            if (c == null || !mine(c.id_client, s)) return none();
            fillPelanggan.apply(r, c);
            return ok();
        });
        on("Supplier_api/get_Supplier", (r, s) -> ok("data_list_supplier",
                db.suppliers.values().stream().filter(x -> mine(x.id_client, s) && !x.deleted).collect(Collectors.toList())));
        BiFunction<Req, Suplier, Suplier> fillSuplier = (r, x) -> {
            x.nama = r.p("nama", nz(x.nama)); x.alamat = r.p("alamat", nz(x.alamat));
            x.telepon = r.p("telepon", nz(x.telepon)); x.email = r.p("email", nz(x.email));
            return x;
        };
        on("Supplier_api/insert_data", (r, s) -> {
            Suplier x = new Suplier();
            x.id = db.nextId(); x.id_client = str(s.client);
            db.suppliers.put(num(x.id), fillSuplier.apply(r, x));
            return ok();
        });
        on("Supplier_api/update_supplier", (r, s) -> {
            Suplier x = find(db.suppliers, r.p("id"));
            if (x == null || x.deleted || !mine(x.id_client, s)) return none();
            fillSuplier.apply(r, x);
            return ok();
        });
        on("Supplier_api/del_supplier", (r, s) -> {
            Suplier x = find(db.suppliers, r.p("id"));
            if (x == null || x.deleted || !mine(x.id_client, s)) return none();
            x.deleted = true;
            return ok();
        });
        on("Diskon_api/get_diskon", (r, s) -> {
            List<Diskon> l = db.discounts.values().stream().filter(d -> mine(d.id_client, s)).collect(Collectors.toList());
            return st(l.isEmpty() ? "kosong" : "sukses", "data_list_diskon", l); // "kosong" shows the empty panel
        });
        BiFunction<Req, Diskon, Diskon> fillDiskon = (r, d) -> {
            d.nama_diskon = r.p("nama_diskon", nz(d.nama_diskon)); d.keterangan = r.p("keterangan", nz(d.keterangan));
            d.jumlah = str(Math.max(0, num(r.p("jumlah", d.jumlah))));
            return d;
        };
        on("Diskon_api/post_diskon", (r, s) -> {
            Diskon d = new Diskon();
            d.id = db.nextId(); d.id_client = str(s.client);
            db.discounts.put(num(d.id), fillDiskon.apply(r, d));
            return ok();
        });
        on("Diskon_api/put_diskon", (r, s) -> {
            Diskon d = find(db.discounts, r.p("id"));
            if (d == null || !mine(d.id_client, s)) return none();
            fillDiskon.apply(r, d);
            return ok();
        });

        // ---- sales (uploaded by the app's sync) and the POS product list
        on("trans_api/get_data", (r, s) -> {
            long br = branch(r.p("cabang"));
            List<Map<String, Object>> l = new ArrayList<>();
            for (Barang b : liveProducts(s)) {
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("id", b.id_produk); t.put("nama_produk", b.nama_produk); t.put("kategori", b.kategori);
                t.put("foto", b.foto); t.put("kode_barcode", b.kode_barcode); t.put("total_stok", str(db.stockOf(b.id_produk, br)));
                t.put("harga_jual", b.harga_jual); t.put("harga_beli", b.harga_beli);
                t.put("stok_status", num(b.stok_status)); t.put("diskon", num(b.diskon)); // JSON integers (Transaksi Longs)
                l.add(t);
            }
            return ok("data_item_transaksi", l);
        });
        on("trans_api/insert_trans", (r, s) -> {
            String nota = r.p("nomor_nota", "").trim();
            List<String> ids = r.list("id_produk"), qty = r.list("jumlah"), tot = r.list("total"),
                    price = r.list("harga_satuan"), cost = r.list("harga_beli");
            if (db.sales.values().stream().anyMatch(x -> mine(x.id_client, s) && nota.equals(x.nomor_nota)))
                return st("berhasil"); // a resend of a stored receipt: no second stock change
            if (nota.isEmpty() || ids.isEmpty() || qty.size() != ids.size() || tot.size() != ids.size()
                    || price.size() != ids.size() || cost.size() != ids.size()) return st("gagal");
            Penjualan x = new Penjualan();
            x.id = db.nextId(); x.id_client = str(s.client); x.nomor_nota = nota; x.unik_id = nota;
            x.tanggal = x.created_at = x.updated_at = Store.now(); // the app sends no date: the upload time
            x.branch = branch(r.p("id_cabang")); x.role = r.p("status", "");
            x.id_user = r.p("id_user", str(s.user)); x.nama_lengkap = userName(x.id_user); x.nama = x.nama_lengkap;
            Pelanggan c = find(db.customers, r.p("id_pelanggan"));
            x.id_pelanggan = c != null && mine(c.id_client, s) ? c.id : "0";
            x.nama_pelanggan = c != null && mine(c.id_client, s) ? c.nama_pelanggan : "-";
            Diskon d = find(db.discounts, r.p("id_diskon"));
            x.id_diskon = d != null && mine(d.id_client, s) ? d.id : "0";
            x.diskonnya = d != null && mine(d.id_client, s) ? str(num(d.jumlah)) : "0";
            x.grand_total = str(num(r.p("grand_total")));
            x.bayar = r.has("bayar") ? str(num(r.p("bayar"))) : str(net(x));
            x.Jenis_pembayaran = r.p("jenis_pembayaran", "Tunai"); x.keterangan_lain = r.p("keterangan_lain", "-");
            for (int i = 0; i < ids.size(); i++) {
                DetailPenjualan l = new DetailPenjualan();
                Barang b = find(db.products, ids.get(i));
                boolean own = b != null && mine(b.id_client, s);
                l.id = db.nextId(); l.id_penjualan_m = x.id; l.id_client = x.id_client; l.id_produk = str(num(ids.get(i)));
                l.nama_produk = own ? b.nama_produk : ""; l.jumlah = str(num(qty.get(i)));
                l.harga_satuan = str(num(price.get(i))); l.harga_beli = str(num(cost.get(i)));
                l.total = l.grand_total = str(num(tot.get(i))); l.created_at = l.updated_at = x.created_at;
                x.lines.add(l);
                if (own && "0".equals(b.stok_status))
                    db.moveStock(b.id_produk, x.branch, -num(l.jumlah), "penjualan", nota, x.id_user, x.id);
            }
            db.sales.put(num(x.id), x);
            return st("berhasil"); // the sync's only success word
        });
        on("trans_api/get_history", (r, s) -> ok("data_list_history", sales(s, r.p("cabang"), "0"))); // oldest first
        on("trans_api/get_history2", (r, s) -> {
            Penjualan x = find(db.sales, r.p("id"));
            return ok("data_list_history2", x != null && mine(x.id_client, s) ? x.lines : List.of());
        });

        // ---- purchases
        on("Pembelian_api/insert_pembelian", (r, s) -> { // the app sends no user or branch: both come from the token
            Barang b = find(db.products, r.p("id_produk", r.p("id_stok")));
            long n = num(r.p("jumlah_barang"));
            if (b == null || b.deleted || !mine(b.id_client, s) || n <= 0) return st("gagal");
            Pembelian p = new Pembelian();
            p.id = db.nextId(); p.id_client = str(s.client); p.id_user = str(s.user);
            Pegawai e = db.employees.get(s.user);
            p.branch = s.owner || e == null ? 0 : branch(e.id_cabang);
            p.No_invoice = r.p("No_invoice", ""); p.id_produk = p.id_stok = b.id_produk; p.nama_produk = b.nama_produk;
            p.id_supplier = r.p("id_supplier", "0"); p.jumlah_barang = str(n); p.harga_beli = str(num(r.p("harga_beli")));
            p.total_harga = str(r.has("total_harga") ? num(r.p("total_harga")) : n * num(p.harga_beli));
            p.catatan = r.p("catatan", ""); p.tanggal_datang = r.p("tanggal_datang", "");
            p.nama_lengkap = userName(p.id_user); p.created_at = p.updated_at = Store.now();
            db.purchases.put(num(p.id), p);
            db.moveStock(b.id_produk, p.branch, n, "pembelian", p.No_invoice, p.id_user, p.id);
            if (num(p.harga_beli) > 0) b.harga_beli = p.harga_beli;
            if ("1".equals(r.p("status")) && !blank(r.p("harga_update")))
                b.harga_jual = str(num(r.p("harga_update"))); // query status "1" = also set the selling price
            return ok();
        });

        // ---- reports and dashboard (computed from the stored sales and purchases)
        on("report_api/laptransaksi", (r, s) -> {
            List<Penjualan> l = sales(s, r.p("cabang"), r.p("status"));
            Collections.reverse(l); // newest first: this screen shows the server's order
            long bersih = 0, untung = 0;
            for (Penjualan x : l) {
                bersih += net(x);
                untung -= num(x.diskonnya);
                for (DetailPenjualan d : x.lines) untung += profit(d);
            }
            return ok("data_list_history", l, "jumlah_transaksi", str(l.size()), "penjualan_bersih", str(bersih), "keuntungan", str(untung));
        });
        on("report_api/lapbarang", (r, s) -> {
            Map<String, long[]> sum = new LinkedHashMap<>(); // id_produk -> qty, revenue, profit
            Map<String, String> names = new HashMap<>();
            List<Penjualan> l = sales(s, r.p("cabang"), r.p("status"));
            long bersih = 0, untung = 0;
            for (Penjualan x : l)
                for (DetailPenjualan d : x.lines) {
                    long[] a = sum.computeIfAbsent(d.id_produk, k -> new long[3]);
                    a[0] += num(d.jumlah); a[1] += num(d.total); a[2] += profit(d);
                    bersih += num(d.total); untung += profit(d);
                    names.put(d.id_produk, d.nama_produk);
                }
            List<Map<String, Object>> rows = new ArrayList<>();
            sum.forEach((id, a) -> {
                Barang b = find(db.products, id);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id_produk", id); m.put("nama_produk", productName(id, names.get(id))); m.put("jumlah", str(a[0]));
                m.put("harga_jual", b == null ? "0" : b.harga_jual); m.put("harga_beli", b == null ? "0" : b.harga_beli);
                m.put("pendapatan", str(a[1])); m.put("keuntungan", str(a[2]));
                rows.add(m);
            });
            return ok("data_list_lapbarang", rows, "jumlah_transaksi", str(l.size()), "penjualan_bersih", str(bersih), "keuntungan", str(untung));
        });
        on("report_api/lapdetailbarang", (r, s) -> {
            String id = str(num(r.p("id_produk")));
            List<Map<String, Object>> rows = new ArrayList<>();
            Set<String> saleIds = new HashSet<>();
            long qty = 0, bersih = 0, untung = 0;
            for (Penjualan x : sales(s, r.p("cabang"), r.p("status")))
                for (DetailPenjualan d : x.lines) {
                    if (!d.id_produk.equals(id)) continue;
                    saleIds.add(x.id); qty += num(d.jumlah); bersih += num(d.total); untung += profit(d);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", x.id); m.put("nomor_nota", x.nomor_nota); m.put("tanggal", x.tanggal); m.put("id_produk", id);
                    m.put("nama_produk", productName(id, d.nama_produk)); m.put("jumlah", d.jumlah);
                    m.put("harga_satuan", d.harga_satuan); m.put("harga_beli", d.harga_beli); m.put("pendapatan", d.total);
                    m.put("keuntungan", str(profit(d))); m.put("grand_total", x.grand_total); m.put("diskon", x.diskonnya);
                    m.put("Jenis_pembayaran", x.Jenis_pembayaran); m.put("bayar", x.bayar); m.put("nama_lengkap", x.nama_lengkap);
                    m.put("nama", x.nama); m.put("nama_pelanggan", x.nama_pelanggan);
                    rows.add(m);
                }
            return ok("data_list_detailbarang", rows, "jumlah_transaksi", str(saleIds.size()), "jumlah_barang", str(qty),
                    "penjualan_bersih", str(bersih), "keuntungan", str(untung));
        });
        on("report_api/lap_pembelian", (r, s) -> {
            List<Pembelian> l = db.purchases.values().stream().filter(p -> mine(p.id_client, s)
                    && inScope(p.branch, r.p("cabang"), s) && inPeriod(p.created_at, r.p("status"))).collect(Collectors.toList());
            l.forEach(p -> p.nama_produk = productName(p.id_produk, p.nama_produk));
            return ok("data_list_pembelian", l, "jumlah_transaksi", str(l.size()),
                    "total_pengeluaran", str(l.stream().mapToLong(p -> num(p.total_harga)).sum()));
        });
        on("report_api/get_data_report_anu", (r, s) -> {
            long[] v = new long[4]; // today money, today units, month money, month units
            for (String period : List.of("1", "3"))
                for (Penjualan x : sales(s, r.p("id_cabang"), period)) {
                    int i = period.equals("1") ? 0 : 2;
                    v[i] += net(x);
                    for (DetailPenjualan d : x.lines) v[i + 1] += num(d.jumlah);
                }
            return ok("data_today_uang", str(v[0]), "data_today_produk", str(v[1]), "data_month_uang", str(v[2]), "data_month_produk", str(v[3]));
        });
        on("report_api/get_top_selling", (r, s) -> {
            Map<String, Long> qty = new LinkedHashMap<>();
            Map<String, String> names = new HashMap<>();
            for (Penjualan x : sales(s, r.p("id_cabang"), "0"))
                for (DetailPenjualan d : x.lines) { qty.merge(d.id_produk, num(d.jumlah), Long::sum); names.put(d.id_produk, d.nama_produk); }
            List<Map<String, Object>> top = qty.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).limit(10)
                    .map(e -> { Map<String, Object> m = new LinkedHashMap<>();
                        m.put("nama_produk", productName(e.getKey(), names.get(e.getKey()))); m.put("jumlah", e.getValue()); return m; })
                    .collect(Collectors.toList());
            return st(top.isEmpty() ? "kosong" : "sukses", "data_top_selling", top);
        });

        // ---- subscription: packages (seeded) and billings (always left pending)
        on("pembayaran/get_paket", (r, s) -> ok("data_list_paket", db.packages));
        on("pembayaran/get_pembayaran", (r, s) -> ok("data_list_billing",
                db.billings.values().stream().filter(b -> mine(b.id_client, s)).collect(Collectors.toList())));
        on("pembayaran/insert_pembayaran", (r, s) -> {
            String paket = r.p("id_paket", ""), trans = r.p("transaction_id", "").trim();
            if (db.packages.stream().noneMatch(p -> p.id.equals(paket)) || trans.isEmpty()) return st("gagal");
            // the app names one order per client and day; a second order that day replaces a pending one
            Billing b = db.billings.values().stream().filter(x -> mine(x.id_client, s) && trans.equals(x.transaction_id)
                    && "pending".equals(x.status)).findFirst().orElseGet(Billing::new);
            if (b.id == null) { b.id = db.nextId(); b.id_client = str(s.client); b.created_at = Store.now(); db.billings.put(num(b.id), b); }
            b.id_paket = paket; b.bank = r.p("bank", ""); b.total = str(num(r.p("total"))); b.status = "pending";
            b.transaction_id = trans; b.payment_type = r.p("payment_type", "Manual"); b.transaction_time = r.p("transaction_time", "");
            b.kode = r.p("kode", ""); b.nomorva = r.p("nomorva", "");
            b.limit_date = blank(r.p("limit_date")) ? LocalDateTime.now(Store.ZONE).plusDays(1).format(Store.STAMP) : r.p("limit_date");
            return ok();
        });
    }
}
