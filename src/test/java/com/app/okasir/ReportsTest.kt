/*
 * Drives the cashier app under Robolectric against an in-process stub server. It checks the home
 * screen, the sale history with its detail, printing and sharing, the sales, item and purchase
 * reports, an expired session and an empty shop. Each sales scenario first seeds products, a
 * discount and offline sales through the API and SyncManager. It then syncs, backdates one record
 * on the stub server so that only the "all" period counts it, and reads the figures back from the
 * screens. The helpers settle, period and sync are what keep the main looper and the background
 * work in step with the assertions.
 */
package com.app.okasir

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.activity.*
import com.app.okasir.fragment.*
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.*
import com.app.okasir.sync.SyncManager
import com.google.android.material.navigation.NavigationView
import com.zj.btsdk.BluetoothService
import kotlinx.coroutines.runBlocking
import lecho.lib.hellocharts.view.PieChartView
import okasir.server.StubServer
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Home, history with detail/reprint/share, and the three reports, on sales the app synced (phone-sized screen). */
@Config(qualifiers = "w360dp-h640dp")
class ReportsTest : AppTest() {
    /**
     * A getter, so each use builds a fresh Retrofit instance from the app context instead of
     * holding one across tests.
     */
    private val api get() = InitRetrofit().getInitInstance(app)
    /**
     * The logged-in profile; its client id, user id and status stamp every product, discount and
     * sale this test creates.
     */
    private val me get() = BaseActivity.db_profil[0]
    private lateinit var main: BaseActivity
    /**
     * Product ids and nota numbers filled in by shop; they are empty until it runs.
     */
    private var a = ""; private var b = ""; private var oldNota = ""; private var newNota = ""
    /**
     * Every period report except "all" excludes a year-2001 date, so a record set to OLD appears
     * only in totals and lists that span all time.
     */
    private val OLD = "2001-05-05 10:00:00" // a stored date outside every period but "all"

    /** Runs the main looper (with time passing, for layout passes) until [cond] holds. */
    private fun settle(cond: () -> Boolean) = waitUntil { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); cond() }
    /**
     * Reads a TextView's current text as a plain String so it can be compared with expected
     * strings.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Only attached children are read, so the list holds just the rows the RecyclerView has laid
     * out, in screen order.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }
    /**
     * performClick returns true only when a click listener handled the tap, so this fails if the
     * row is not wired.
     */
    private fun RecyclerView.tap(i: Int) = assertTrue(getChildAt(i).findViewById<View>(R.id.history_item_layout).performClick())
    /**
     * Fires the drawer item as if selected; the assertion fails if no handler took the item.
     */
    private fun drawer(id: Int) = assertTrue(main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0))

    /**
     * Creates the product through the API, then reads back the id the stub server assigned. It
     * takes the last product with that name, so a repeated name yields the newest one.
     */
    private fun product(name: String, jual: Int, beli: Int): String {
        runBlocking { api.simnpan_produk(Barang().apply { idClient = me.id_client; idCabang = "0"; namaProduk = name
            hargaJual = "$jual"; hargaBeli = "$beli"; totalStok = "50"; stok_status = "0"; diskon = "0"; kodeBarcode = "89$jual" }) }
        return StubServer.state().products.values.last { it.nama_produk == name }.id_produk
    }

    /** A sale saved offline as PaymentActivity does (cart lines: id, name, qty, price, cost). */
    private fun sell(nota: String, lines: List<List<Any>>, idDiskon: String = "0", diskon: Long = 0, metode: String = "Tunai", cabang: String = "0") {
        // Each cart line is a List<Any> destructured by position into id, name, qty, sell price
        // and cost. The line total is qty × price, for example 3 × 10 000 = 30 000.
        val cart = lines.map { (id, name, qty, jual, beli) -> DB_Trans(null, "$name", "", "", "", 0, (jual as Int).toLong(),
            (beli as Int).toLong(), 0, "$id", (qty as Int).toLong(), (qty * jual).toLong(), "0") }
        // The gross total of all lines, before any transaction discount.
        val total = cart.sumOf { it.jumlahHarga!! }
        // Passes the net amount (total − diskon) and the gross total separately. For the
        // discounted sale that is 35 000 − 2 000 = 33 000 and 35 000.
        SyncManager.savePenjualanOffline(app, cart, 0, total - diskon, "-", metode, me.id_client.toLong(), me.idUser.toLong(),
            me.status, idDiskon, nota, cabang, total)
    }

    /** After the start-up sync, taps the drawer header's sync button and waits until it is back, every offline sale uploaded. */
    private fun sync() {
        // Waits for the start-up sync to write a last-sync time, so the manual sync below does not
        // overlap it.
        settle { BaseActivity.textLastSync.text.isNotEmpty() }
        val button = main.view<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.sync_btn)
        button.performClick()
        // The button is visible again once the sync has finished.
        settle { button.visibility == View.VISIBLE }
        // No sale may stay queued offline; otherwise the server-side figures below would be
        // incomplete.
        assertEquals(0, SyncManager.getAllItemUnSync(app))
    }

    /** Owner with items A (10 000 / cost 6 000) and B (5 000 / 3 000): an old sale A×2 by QRIS, then today A×3 + B×1 less 2 000. */
    private fun shop() {
        // Logs in as the owner and lands on the main screen, which every later drawer action uses.
        main = ownerAtMain()
        a = product("Kopi", 10000, 6000); b = product("Teh", 5000, 3000)
        // A fixed 2 000 discount whose id is attached to today's sale.
        runBlocking { api.insert_Diskon(Diskon().apply { idClient = me.id_client; namaDiskon = "Promo"; jumlah = "2000"; keterangan = "-" }) }
        val d = StubServer.state().discounts.values.last().id
        // Notas are the client id plus a suffix. The "02" sale is newer and is expected first in
        // newest-first lists.
        oldNota = "${me.id_client}01"; newNota = "${me.id_client}02"
        sell(oldNota, listOf(listOf(a, "Kopi", 2, 10000, 6000)), metode = "QRIS")
        sell(newNota, listOf(listOf(a, "Kopi", 3, 10000, 6000), listOf(b, "Teh", 1, 5000, 3000)), d, 2000)
        sync()
        // Backdates the old sale on the server after upload, under the state's own lock because
        // the server shares that object. From here on, only "all" periods include its 20 000.
        synchronized(StubServer.state()) { StubServer.state().sales.values.first { it.nomor_nota == oldNota }.tanggal = OLD }
    }

    /**
     * Home shows today's and this month's counts and money, a top-seller pie chart, the trial
     * banner, and shortcuts that open the right fragments.
     */
    @Test
    fun homeShowsTodayMonthFiguresTopSellersTrialAndShortcuts() {
        shop()
        drawer(R.id.home)
        // Waits until the today figure has left its bare "0" and the chart has both products, so
        // the data load has finished.
        settle { main.shown(R.id.layout_home) && main.text(R.id.todayuang) != "0" && main.view<PieChartView>(R.id.chart).pieChartData.values.size == 2 }
        // Today: 3 + 1 = 4 items and 35 000 − 2 000 = 33 000. The month matches, because the old
        // sale lies in 2001.
        assertEquals(listOf("4", "Rp 33.000", "4", "Rp 33.000"), listOf(R.id.todayproduk, R.id.todayuang, R.id.monthproduk, R.id.monthuang).map { main.text(it) })
        // The pie counts all sales: Kopi 3 + 2 = 5 and Teh 1. The labels are read from the slice
        // label chars.
        assertEquals(listOf("Kopi (5)", "Teh (1)"), main.view<PieChartView>(R.id.chart).pieChartData.values.map { String(it.labelAsChars) })
        // The remaining-days count may be 13 or 14, so the test passes either side of a day
        // boundary.
        assertTrue(main.text(R.id.trialmode), main.shown(R.id.trialmode) && main.text(R.id.trialmode).matches(Regex("MODE TRIAL! Tersisa 1[34] hari")))
        for ((id, tag, cls) in listOf(Triple(R.id.transaksi, "Pesanan", TransaksiFragmentBaru::class.java), Triple(R.id.barang, "Kelola Produk", BarangFragment::class.java),
                Triple(R.id.laporan, "History", LaporanFragment::class.java), Triple(R.id.setting, "History", PengaturanFragment::class.java))) {
            main.click(id)
            // Each shortcut must leave a fragment of the expected class under the given tag in the
            // fragment manager.
            settle { cls.isInstance(main.supportFragmentManager.findFragmentByTag(tag)) }
        }
    }

    /**
     * History lists sales newest first. The detail shows lines and totals, prints over Bluetooth
     * once a printer is set, and shares a receipt image; search filters by nota.
     */
    @Test
    fun historyListsNewestFirstAndDetailShowsLinesTotalsPrintsAndShares() {
        shop()
        drawer(R.id.riwayat)
        // Both synced sales must be bound as rows before texts reads them.
        settle { main.findViewById<RecyclerView>(R.id.rv_item_history)?.childCount == 2 }
        val rv = main.view<RecyclerView>(R.id.rv_item_history)
        assertEquals(listOf(newNota, oldNota), rv.texts(R.id.history_nomor_nota))
        // Net totals: 33 000 for today's discounted sale, 20 000 for the old QRIS sale (2 × 10
        // 000).
        assertEquals(listOf("Rp 33.000", "Rp 20.000"), rv.texts(R.id.history_total))
        rv.tap(0)
        // Builds the detail screen from the intent the row tap started, so the extras are exactly
        // those the history passed.
        val detail = Robolectric.buildActivity(DetailTransaksi::class.java, shadowOf(main).nextStartedActivity).setup()
        val d = detail.get()
        settle { !d.shown(R.id.detail_trans_pgBar) }
        // Subtotal 35 000, discount 2 000 and total 33 000 show how the detail splits the net sale
        // into its parts.
        assertEquals(listOf("No. Nota : $newNota", "Kasir : Budi", "Pelanggan : -", "Pembayaran : Tunai", "Rp 35.000", "Rp 2.000", "Rp 33.000"),
            listOf(R.id.detail_trans_nota, R.id.detail_trans_kasir, R.id.detail_trans_pelanggan, R.id.detail_trans_metode,
                R.id.detail_trans_subtotal_transaksi, R.id.detail_trans_diskon_transaksi, R.id.detail_trans_total_transaksi).map { d.text(it) })
        settle { d.view<RecyclerView>(R.id.rv_history_detail).childCount == 2 }
        assertEquals(listOf("Kopi", "Teh"), d.view<RecyclerView>(R.id.rv_history_detail).texts(R.id.barang_item_nama_barang))
        // print with no printer set: the message and the printer settings
        d.click(R.id.detail_transaksi_print)
        // With no printer address saved, printing shows this message and starts the printer
        // settings screen.
        assertEquals("Printer belum di setting!", toast())
        assertEquals(SettingPrinter::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        // back from settings with a Bluetooth printer chosen: print connects, then the receipt goes out
        pref.save("printer", "00:11:22:33:44:55")
        // The shadow adapter is enabled and reports the saved address as a bonded device, so the
        // connection can succeed.
        BluetoothAdapter.getDefaultAdapter().let { shadowOf(it).setEnabled(true); shadowOf(it).setBondedDevices(setOf(it.getRemoteDevice("00:11:22:33:44:55"))) }
        // Pausing and resuming stands for returning from the settings screen, where the activity
        // picks up the new printer.
        detail.pause().resume()
        // Counts the bytes already printed, so only this receipt's bytes are decoded below.
        val before = BluetoothService.printed().size
        d.click(R.id.detail_transaksi_print)
        settle { BluetoothService.printed().size > before }
        val receipt = String(BluetoothService.printed().copyOfRange(before, BluetoothService.printed().size))
        // The receipt shows 3 × 10 000 = 30 000, subtotal 35 000, discount 2 000 and total 33 000.
        // Paid equals total, so the change is 0.
        listOf("Toko Maju", newNota, "Kopi", " x 3", "30.000", "SUBTOTAL :", "35.000", "- 2.000", "33.000",
            "     TUNAI :    33.000", "   KEMBALI :         0").forEach { assertTrue(it, receipt.contains(it)) }
        // share: the receipt screen gets the sale's figures and lines
        d.click(R.id.detail_transaksi_share)
        val share = shadowOf(d).nextStartedActivity
        assertEquals(ShareNota::class.java.name, share.component!!.className)
        // Marked mounted before setup, because ShareNota saves its image to external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED) // as on a phone
        val shared = Robolectric.buildActivity(ShareNota::class.java, share).setup().get()
        assertEquals(listOf("Toko Maju", newNota, "35.000", "2.000", "33.000"),
            listOf(R.id.share_toko, R.id.share_nota, R.id.share_subtotal, R.id.share_diskon, R.id.share_total).map { shared.text(it) })
        assertEquals(listOf("Kopi", "Teh"), shared.view<RecyclerView>(R.id.rv_screenshare).texts(R.id.nama))
        // After setup, ShareNota starts an intent carrying a PNG.
        assertEquals("image/png", shadowOf(shared).nextStartedActivity.type)
        // The last three characters end in "01", which no other nota in this test does, so only
        // the old sale matches.
        main.type(R.id.history_search, oldNota.takeLast(3)) // search by nota
        settle { main.view<RecyclerView>(R.id.rv_item_history).texts(R.id.history_nomor_nota) == listOf(oldNota) }
    }

    /**
     * An expired token makes the history show error #911. The detail shows that error and a load
     * failure.
     */
    @Test
    fun anExpiredSessionAsksToLogInAgainOnTheHistoryAndADetail() {
        main = ownerAtMain()
        pref.save("token", "expired")
        drawer(R.id.riwayat)
        settle { toasted("Error: #911, Silahkan Login Kembali! ") }
        // Clears the recorded toasts, so the detail's messages are not matched by the one the
        // history raised.
        org.robolectric.shadows.ShadowToast.reset()
        val d = launch(DetailTransaksi::class.java, android.content.Intent(app, DetailTransaksi::class.java).putExtra("id", "1"))
        settle { !d.shown(R.id.detail_trans_pgBar) }
        // Both toasts must appear, which shows the detail reports the session error as well as the
        // failed load.
        assertTrue(toasted("Error: #911, Silahkan Login Kembali! ") && toasted("Gagal Mengambil Data!"))
    }

    /**
     * The reports menu opens three report activities, while profit/loss only shows a toast and
     * starts nothing.
     */
    @Test
    fun reportsMenuOpensTheThreeReportsAndProfitLossIsComingSoon() {
        main = ownerAtMain()
        drawer(R.id.management)
        settle { main.findViewById<View>(R.id.laporan_transaksi_btn) != null }
        for ((id, cls) in listOf(R.id.laporan_transaksi_btn to BaseLaporanTransaksi::class.java,
                R.id.laporan_barang_btn to BaseLaporanBarang::class.java, R.id.laporan_pembelian_btn to BaseLaporanPembelian::class.java)) {
            main.click(id)
            assertEquals(cls.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        main.click(R.id.laporan_labarugi_btn)
        assertEquals("Cooming Soon!", toast())
        // Null means the toast button left no activity queued in the shadow.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /** Opens period [button] of a report menu and waits for the totals in [id] to read [want]. */
    private fun <T : Activity> period(menu: Activity, button: Int, cls: Class<T>, id: Int, want: String): T {
        // The activity the click started comes from next, and period waits on it until its totals
        // layout is shown with the wanted value.
        menu.click(button)
        return next(menu, cls).also { r -> settle { r.shown(R.id.layout_laporan_transaksi) && r.text(id) == want } }
    }

    /**
     * The sales report takes its totals from net sale totals and filters by period and by the
     * branch spinner. Income is kept past the Int range.
     */
    @Test
    fun salesReportPeriodsTotalsFromStoredSalesAndBranchSpinner() {
        shop()
        runBlocking { api.insert_cabang(Cabang().apply { id_client = me.id_client; cabang = "Cabang Timur"; alamat = "-"; telepon = "-"; catatan = "-" }) }
        val branch = StubServer.state().branches.values.last().id
        // A branch sale of Teh × 2: 10 000 net, with a profit of (5 000 − 3 000) × 2 = 4 000.
        sell("${me.id_client}03", listOf(listOf(b, "Teh", 2, 5000, 3000)), cabang = branch)
        sync()
        val menu = launch(BaseLaporanTransaksi::class.java)
        val all = period(menu, R.id.laporan_all, LaporanTransaksi::class.java, R.id.jumlah_transaksi_value, "3")
        // Gross 20 000 + 33 000 + 10 000 = 63 000. Profit 8 000 + (12 000 + 2 000 − 2 000) + 4 000
        // = 24 000, so the discount is taken out of profit.
        assertEquals(listOf("Rp 63.000", "Rp 24.000"), listOf(all.text(R.id.penjualankotor_value), all.text(R.id.pendapatan_value)))
        // Three entries: all branches, head office and the new branch.
        settle { all.view<Spinner>(R.id.spinner).adapter?.count == 3 }
        settle { all.shown(R.id.layout_laporan_transaksi) } // the spinner's first selection re-queries
        assertEquals(listOf("Semua", "Pusat", "Cabang Timur"), (0..2).map { all.view<Spinner>(R.id.spinner).adapter.getItem(it) })
        all.view<Spinner>(R.id.spinner).setSelection(2)
        // The branch alone has 1 sale, 10 000 gross and 4 000 profit.
        settle { all.shown(R.id.layout_laporan_transaksi) && all.text(R.id.penjualankotor_value) == "Rp 10.000" }
        assertEquals(listOf("1", "Rp 4.000"), listOf(all.text(R.id.jumlah_transaksi_value), all.text(R.id.pendapatan_value)))
        all.view<Spinner>(R.id.spinner).setSelection(1)
        // Head office is the two shop sales, 20 000 + 33 000 = 53 000, with the newest listed
        // first.
        settle { all.shown(R.id.layout_laporan_transaksi) && all.text(R.id.penjualankotor_value) == "Rp 53.000" }
        settle { all.view<RecyclerView>(R.id.rv_item_history).childCount == 2 }
        assertEquals(listOf(newNota, oldNota), all.view<RecyclerView>(R.id.rv_item_history).texts(R.id.history_nomor_nota))
        for (button in listOf(R.id.laporan_today, R.id.laporan_week, R.id.laporan_month, R.id.laporan_year)) {
            // Each open period drops the 2001 sale: 33 000 + 10 000 = 43 000 from 2 sales, and
            // profit 12 000 + 4 000 = 16 000.
            val r = period(menu, button, LaporanTransaksi::class.java, R.id.penjualankotor_value, "Rp 43.000")
            assertEquals(listOf("2", "Rp 16.000"), listOf(r.text(R.id.jumlah_transaksi_value), r.text(R.id.pendapatan_value)))
        }
        all.view<RecyclerView>(R.id.rv_item_history).tap(0)
        // Under the head-office filter the first row is today's sale, and its nota travels as the
        // "nota" extra.
        assertEquals(newNota, next(all, DetailTransaksi::class.java).intent.getStringExtra("nota"))
        // Each price fits in an Int, but two sales at cost 0 add 3 000 000 000 of profit, which
        // goes beyond Int's maximum of 2 147 483 647.
        for (n in listOf("04", "05")) sell("${me.id_client}$n", listOf(listOf(b, "Teh", 1, 1_500_000_000, 0))) // income past Int's range
        sync()
        val big = period(menu, R.id.laporan_all, LaporanTransaksi::class.java, R.id.jumlah_transaksi_value, "5")
        // 24 000 + 2 × 1 500 000 000 = 3 000 024 000, shown with dot grouping.
        assertEquals("Rp 3.000.024.000", big.text(R.id.pendapatan_value))
    }

    /**
     * The item report sums each product's quantities and line amounts before discount. It opens a
     * per-product detail and lets the user pick a product by filtered search.
     */
    @Test
    fun itemReportPerPeriodPickAProductAndItsPerSaleDetail() {
        shop()
        val menu = launch(BaseLaporanBarang::class.java)
        // Gross uses line amounts: Kopi 5 × 10 000 + Teh 5 000 = 55 000, with the discount
        // ignored.
        val all = period(menu, R.id.laporan_all, LaporanBarang::class.java, R.id.penjualankotor_value, "Rp 55.000")
        // Profit (10 000 − 6 000) × 5 + (5 000 − 3 000) = 22 000.
        assertEquals(listOf("2", "Rp 22.000"), listOf(all.text(R.id.jumlah_transaksi_value), all.text(R.id.pendapatan_value)))
        settle { all.view<RecyclerView>(R.id.rv_item_history).childCount == 2 }
        val rows = all.view<RecyclerView>(R.id.rv_item_history)
        assertEquals(listOf("Teh", "Kopi"), rows.texts(R.id.history_nama_barang))
        assertEquals(listOf("1", "5"), rows.texts(R.id.history_jumlah))
        // Today has only the newer sale: 30 000 + 5 000 = 35 000 gross and 12 000 + 2 000 = 14 000
        // profit.
        val today = period(menu, R.id.laporan_today, LaporanBarang::class.java, R.id.penjualankotor_value, "Rp 35.000")
        assertEquals("Rp 14.000", today.text(R.id.pendapatan_value))
        // rows still belongs to the "all" report; its second row is Kopi.
        rows.tap(1)
        val kopi = next(all, LaporanBarangDetail::class.java)
        settle { kopi.shown(R.id.layout_laporan_transaksi) && kopi.view<RecyclerView>(R.id.rv_item_history).childCount == 2 }
        // Kopi across all time: 5 units in 2 sales, 50 000 revenue and 5 × 4 000 = 20 000 profit.
        assertEquals(listOf("5", "2", "Rp 50.000", "Rp 20.000"), listOf(R.id.jumlah_barang_value, R.id.jumlah_transaksi_value,
            R.id.pendapatan_value, R.id.keuntungan_value).map { kopi.text(it) })
        kopi.view<RecyclerView>(R.id.rv_item_history).tap(0) // newest sale first
        val sale = next(kopi, DetailTransaksi::class.java)
        // The detail receives the sale's gross total and discount as strings, not the net 33 000.
        assertEquals(listOf(newNota, "35000", "2000"), listOf("nota", "total", "diskon").map { sale.intent.getStringExtra(it) })
        // Picks the "Hari Ini" option by its label inside the radio group; today Kopi has 3 units.
        kopi.view<android.widget.RadioGroup>(R.id.fancy_radio_group).let { g -> (0 until g.childCount).map { g.getChildAt(it) as TextView }.first { it.text == "Hari Ini" }.performClick() }
        settle { kopi.shown(R.id.layout_laporan_transaksi) && kopi.text(R.id.jumlah_barang_value) == "3" }
        menu.click(R.id.detail_barang)
        val pilih = next(menu, LaporanBarangPilih::class.java)
        settle { pilih.findViewById<RecyclerView>(R.id.rv_item_barang).childCount == 2 }
        // The filter matches "Teh" even though it is typed in lower case, leaving one row.
        pilih.type(R.id.edit_barang_filter, "teh")
        settle { pilih.view<RecyclerView>(R.id.rv_item_barang).childCount == 1 }
        pilih.view<RecyclerView>(R.id.rv_item_barang).getChildAt(0).findViewById<View>(R.id.barang_item_layout).performClick()
        assertEquals(b, shadowOf(pilih).nextStartedActivity.getStringExtra("idProduk"))
    }

    /**
     * The purchase report sums spending per period, lists purchases newest first, searches by
     * invoice and opens a purchase's detail.
     */
    @Test
    fun purchaseReportListsPurchasesWithSpendingAndDetail() {
        main = ownerAtMain()
        val kopi = product("Kopi", 10000, 6000)
        for ((inv, n, harga) in listOf(Triple("INV-1", 10, 5500), Triple("INV-2", 4, 6000)))
            runBlocking { api.add_pembelian(Pembelian().apply { idClient = me.id_client; No_invoice = inv; catatan = ""; id_produk = kopi; id_stok = kopi
                // Each purchase totals quantity × unit price: INV-1 is 10 × 5 500 = 55 000 and
                // INV-2 is 4 × 6 000 = 24 000.
                jumlah_barang = "$n"; tanggal_datang = "01-06-2024"; total_harga = "${n * harga}"; harga_beli = "$harga" }, "0", "") }
        // Backdating INV-1 lists it after INV-2 and keeps it out of "today".
        synchronized(StubServer.state()) { StubServer.state().purchases.values.first { it.No_invoice == "INV-1" }.created_at = OLD }
        val menu = launch(BaseLaporanPembelian::class.java)
        menu.click(R.id.laporan_all)
        val all = next(menu, LaporanPembelian::class.java)
        settle { all.shown(R.id.layout_pembelian_history) && all.view<RecyclerView>(R.id.rv_item_pembelian_history).childCount == 2 }
        // All time: 55 000 + 24 000 = 79 000 over 2 purchases.
        assertEquals(listOf("2", "Rp 79.000"), listOf(all.text(R.id.jumlah_transaksi_value), all.text(R.id.pengeluaran_value)))
        val rows = all.view<RecyclerView>(R.id.rv_item_pembelian_history)
        assertEquals(listOf("INV-2", "INV-1"), rows.texts(R.id.history_nomor_nota))
        rows.tap(1)
        val d = next(all, DetailHistoryPembelian::class.java)
        // The search runs after INV-1's detail has been built, and the assertions below show that
        // detail keeps its own figures.
        all.type(R.id.history_search, "INV-2") // search by invoice
        settle { all.view<RecyclerView>(R.id.rv_item_pembelian_history).texts(R.id.history_nomor_nota) == listOf("INV-2") }
        assertEquals(listOf("No. Nota :INV-1", "Tanggal :01-06-2024", "Kopi", "Rp 5.500", "10", "Rp 55.000"), listOf(R.id.detail_pembelian_nota,
            R.id.detail_pembelian_tgl, R.id.pembelian_detail_item_nama_barang, R.id.pembelian_detail_item_harga_barang,
            R.id.pembelian_detail_item_stok_barang, R.id.detail_pembelian_total_pembelianaksi).map { d.text(it) })
        menu.click(R.id.laporan_today)
        val today = next(menu, LaporanPembelian::class.java)
        settle { today.shown(R.id.layout_pembelian_history) }
        // Today excludes the backdated INV-1 and leaves only INV-2's 24 000.
        assertEquals(listOf("1", "Rp 24.000"), listOf(today.text(R.id.jumlah_transaksi_value), today.text(R.id.pengeluaran_value)))
    }

    /**
     * With no sales or purchases, every figure reads zero and the lists stay empty.
     */
    @Test
    fun aShopWithNoSalesShowsZeroFiguresAndEmptyReports() {
        main = ownerAtMain()
        // Waits until the money figure reads "Rp 0", so the load has finished and the figure is no
        // longer the placeholder.
        settle { main.shown(R.id.layout_home) && main.text(R.id.todayuang) == "Rp 0" }
        assertEquals(listOf("0", "Rp 0", "0", "Rp 0"), listOf(R.id.todayproduk, R.id.todayuang, R.id.monthproduk, R.id.monthuang).map { main.text(it) })
        val t = period(launch(BaseLaporanTransaksi::class.java), R.id.laporan_all, LaporanTransaksi::class.java, R.id.jumlah_transaksi_value, "0")
        // The last item compares an Int child count, not text, so an empty list must hold no rows.
        assertEquals(listOf("Rp 0", "Rp 0", 0), listOf(t.text(R.id.penjualankotor_value), t.text(R.id.pendapatan_value), t.view<RecyclerView>(R.id.rv_item_history).childCount))
        val br = period(launch(BaseLaporanBarang::class.java), R.id.laporan_all, LaporanBarang::class.java, R.id.jumlah_transaksi_value, "0")
        assertEquals(listOf("Rp 0", "Rp 0"), listOf(br.text(R.id.penjualankotor_value), br.text(R.id.pendapatan_value)))
        val menu = launch(BaseLaporanPembelian::class.java)
        menu.click(R.id.laporan_all)
        val p = next(menu, LaporanPembelian::class.java)
        settle { p.shown(R.id.layout_pembelian_history) }
        assertEquals(listOf("0", "Rp 0"), listOf(p.text(R.id.jumlah_transaksi_value), p.text(R.id.pengeluaran_value)))
    }
}
