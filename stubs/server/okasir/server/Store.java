/*
 * Stand-in for the okasir app's server: the data it keeps, in memory.
 * Written from the app's calls (init/ApiService.kt, response/ResponseData.kt, model/*). Each record's
 * public fields carry exactly the JSON names the app's models read; transient fields are kept by the
 * server only and never sent. Numbers are kept as integer strings, as the app reads them.
 * Tests may read (and, in their own code, change) this state through StubServer.state().
 */
package okasir.server;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public static final ZoneId ZONE = ZoneId.of("Asia/Jakarta"); // the app labels its times "WIB"
    public static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final long PUSAT = 999999999L; // head office code the app uses for employees and reports
    public static final int TRIAL_DAYS = 14;

    /** Owner account (model Pemilik); its id is both the client id and the owner's user id. */
    public static class Pemilik {
        public String id, id_account, nama, username, email, telepon, logo = "", alamat = "", pin_status = "0", nama_usaha = "";
        public transient String password, tanggal_register, tanggal_exp, tanggal_langganan = "", id_paket = "0";
    }
    /** Employee (model Pegawai); cabang and nama_usaha are filled in when sent. */
    public static class Pegawai {
        public String id, id_client, id_cabang, nama_lengkap, username, email, telepon, alamat, foto = "0", pin = "0",
                pin_status = "0", level, cabang, nama_usaha;
        public transient String password;
    }
    public static class Cabang { public String id, id_client, cabang, alamat, telepon, catatan; }
    public static class Satuan { public String id, id_client, nama_satuan; }
    public static class Suplier {
        public String id, id_client, nama, alamat, telepon, email;
        public transient boolean deleted;
    }
    public static class Diskon { public String id, id_client, nama_diskon, jumlah, keterangan; }
    public static class Pelanggan {
        public String id, id_client, id_toko, nama_pelanggan, telepon, alamat, kode_unik, info_tambahan, created_at, updated_at;
    }
    /** Product (model Barang); total_stok and nama_satuan are filled in per request. */
    public static class Barang {
        public String id, id_client, id_cabang, id_produk, id_satuan = "", nama_produk = "", nama_satuan = "", kategori = "",
                merk = "", total_stok = "0", harga_beli = "0", harga_jual = "0", diskon = "0", stok_status = "0",
                peringatan = "", tanggal_pro = "", foto = "", diskripsi = "", kode_barcode = "", tanggal_exp = "";
        public transient boolean deleted;
    }
    /** One stock change of a product at a branch (0 = head office). */
    public static class Mutasi {
        public String id_produk, type, keterangan, id_user, ref, created_at;
        public long branch, delta;
    }
    /** Sale header, sent as the app's HistoryTransaksi; grand_total is before discount, diskonnya the discount. */
    public static class Penjualan {
        public String id, id_client, unik_id, nomor_nota, tanggal, id_pelanggan, nama_pelanggan, id_user, nama_lengkap, nama,
                grand_total, diskonnya, bayar, keterangan_lain, Jenis_pembayaran, created_at, updated_at;
        public transient long branch;
        public transient String id_diskon, role;
        public transient List<DetailPenjualan> lines = new ArrayList<>();
    }
    /** Sale line, sent as the app's DetailHistory; grand_total repeats the line total (the receipt reads it). */
    public static class DetailPenjualan {
        public String id, id_penjualan_m, id_client, id_produk, nama_produk, harga_satuan, jumlah, total, grand_total,
                created_at, updated_at;
        public transient String harga_beli;
    }
    /** Purchase, sent as the app's HistoryPembelian. */
    public static class Pembelian {
        public String id, id_client, No_invoice, id_produk, nama_produk, id_stok, id_supplier, jumlah_barang, harga_beli,
                total_harga, catatan, tanggal_datang, nama_lengkap, created_at, updated_at;
        public transient long branch;
        public transient String id_user;
    }
    /** Subscription package (model HargaLangganan); id = number of months. */
    public static class Paket {
        public String id, paket, harga;
        Paket(String id, String paket, String harga) { this.id = id; this.paket = paket; this.harga = harga; }
    }
    public static class Billing {
        public String id, id_client, id_paket, bank, total, status, transaction_id, payment_type, transaction_time, kode,
                limit_date, nomorva;
        public transient String created_at;
    }
    /** A login: the token the app sends back in its "Token" header. */
    public static class Session {
        public String token;
        public long user, client;
        public boolean owner;
    }

    long seq; // one id sequence for every record, so owner and employee ids never collide
    public final Map<Long, Pemilik> owners = new LinkedHashMap<>();
    public final Map<Long, Pegawai> employees = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<Long, Cabang> branches = new LinkedHashMap<>();
    public final Map<Long, Satuan> units = new LinkedHashMap<>();
    public final Map<Long, Barang> products = new LinkedHashMap<>();
    public final Map<String, Long> stock = new LinkedHashMap<>(); // key "<id_produk>@<branch>"
    public final List<Mutasi> movements = new ArrayList<>();
    public final Map<Long, Pelanggan> customers = new LinkedHashMap<>();
    public final Map<Long, Suplier> suppliers = new LinkedHashMap<>();
    public final Map<Long, Diskon> discounts = new LinkedHashMap<>();
    public final Map<Long, Penjualan> sales = new LinkedHashMap<>();
    public final Map<Long, Pembelian> purchases = new LinkedHashMap<>();
    public final Map<Long, Billing> billings = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>(); // key "<folder>/<file>"
    // Seed: the package list PilihMembership reads from the server; no app screen can create it.
    public final List<Paket> packages = List.of(new Paket("1", "1 Bulan", "50000"), new Paket("3", "3 Bulan", "135000"),
            new Paket("6", "6 Bulan", "250000"), new Paket("12", "12 Bulan", "450000"));

    String nextId() { return String.valueOf(++seq); }

    static String now() { return LocalDateTime.now(ZONE).format(STAMP); }

    public long stockOf(String idProduk, long branch) { return stock.getOrDefault(idProduk + "@" + branch, 0L); }

    /** Changes stock and logs the change; the level never goes below zero. */
    void moveStock(String idProduk, long branch, long delta, String type, String ket, String idUser, String ref) {
        long cur = stockOf(idProduk, branch), next = Math.max(0, cur + delta);
        stock.put(idProduk + "@" + branch, next);
        Mutasi m = new Mutasi();
        m.id_produk = idProduk; m.branch = branch; m.delta = next - cur; m.type = type; m.keterangan = ket;
        m.id_user = idUser; m.ref = ref; m.created_at = now();
        movements.add(m);
    }
}
