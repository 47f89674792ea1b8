/*
 * Drives the till end to end under Robolectric, from a brand-new owner to sync, cart, scan,
 * checkout, payment, receipt, sharing and drafts. till() builds a new owner and store through the
 * real login and store-detail screens, creates products on the test server, then starts
 * BaseActivity and opens the transaction tab. The helpers chain screens by reading the intent the
 * last activity started (next, nextCtl) and poll with settle, which also moves the main looper's
 * clock forward. Checks read view text, the local SQLite tables through sql(), and the server's
 * state, which serverStock reads while holding that state object's lock.
 */
package com.app.okasir

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.hardware.usb.*
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.activity.*
import com.app.okasir.db.db
import com.app.okasir.fragment.TransaksiFragmentBaru
import com.rilixtech.materialfancybutton.MaterialFancyButton
import com.zj.btsdk.BluetoothService
import okasir.server.StubServer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration

/** Selling at the till: sync, cart, scan, checkout, payment, receipt, share, drafts. */
class SellTest : AppTest() {
    /**
     * Set only by till(), so every test calls till() before using base, sync() or backToMain().
     */
    lateinit var main: ActivityController<BaseActivity>
    /**
     * Reads through the controller on each use, so pause()/resume() on main keeps the same
     * activity instance.
     */
    val base: BaseActivity get() = main.get()

    @Before
    fun newProcess() { // what a new app process starts with, besides AppTest's
        // These are companion fields, so they keep their values from one activity to the next;
        // clearing them here stops a status, discount or customer left by an earlier test from
        // changing this test's totals.
        TransaksiFragmentBaru.statusTransaksi = ""; TransaksiFragmentBaru.loadtransaksi = false
        TransaksiFragmentBaru.tDiskonId = 0; TransaksiFragmentBaru.tJumlahDiskon = 0; TransaksiFragmentBaru.tPelanggan = 0
        CheckoutActivity.cDiskonId = 0; CheckoutActivity.cJumlahDiskon = 0; CheckoutActivity.cPelanggan = 0
    }

    /** waitUntil, letting delayed work (postDelayed, delay) come due too. */
    fun settle(cond: () -> Boolean = { true }) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); cond() }

    /** A new owner (as ownerAtMain, keeping the controller) with [products] on the server; opens the till. */
    fun till(vararg products: () -> Unit) {
        // A fresh owner is logged in and taken to the store-detail form, so each test gets its own
        // client id and empty catalogue.
        val toko = next(loginOwner(newOwner()), DetailTokoActivity::class.java)
        // Typing waits until the owner field has loaded, so the form is ready for input.
        waitUntil { toko.findViewById<TextView>(R.id.detail_toko_pemilik).text.isNotEmpty() }
        toko.type(R.id.detail_toko_nama, "Toko Maju")
        toko.type(R.id.detail_toko_alamat, "Jl. Mawar 1")
        toko.click(R.id.detail_toko_btn)
        waitUntil { toko.isFinishing }
        // Products are created after the store exists but before BaseActivity starts, so the sync
        // that runs on its first resume loads them.
        products.forEach { it() }
        // BaseActivity is built from the exact intent the store screen started, extras included.
        main = Robolectric.buildActivity(BaseActivity::class.java, shadowOf(toko).nextStartedActivity).setup() // syncs on resume
        // This assumes each lambda adds exactly one product: with two lambdas it waits until
        // dbtrans holds 2 entries and the home layout is visible.
        settle { BaseActivity.dbtrans.size == products.size && base.view<View>(R.id.layout_home).visibility == View.VISIBLE }
        base.click(R.id.transaksi)
        // The transaction tab counts as ready once its loading shimmer is gone.
        settle { base.view<View>(R.id.shimmerFrameLayout).visibility == View.GONE }
    }

    /** A product made on the server as EditBarang does. */
    fun product(name: String, price: Int, stock: Int, code: String = "", untracked: Boolean = false) =
        assertTrue(post("produk_api/simpan_produk", "id_client=${id()}&id_cabang=0&nama_produk=$name&kategori=Minuman" +
                "&harga_jual=$price&harga_beli=${price / 2}&total_stok=$stock&kode_barcode=$code&stok_status=${if (untracked) 1 else 0}",
            token()).contains("sukses"))

    /**
     * Adds one customer and one discount worth 5000 for this client; the pickers later take the
     * first of each, and the tests expect that 5000 off.
     */
    fun customerAndDiscount() {
        post("pelanggan_api/insert_data", "id_client=${id()}&nama_pelanggan=Ani&telepon=0812", token())
        post("Diskon_api/post_diskon", "id_client=${id()}&nama_diskon=Promo&jumlah=5000&keterangan=-", token())
    }

    /**
     * Takes the first row, assuming the profile table holds the one logged-in client.
     */
    fun id() = sql("SELECT ID_CLIENT FROM TABLE_PROFIL")[0]
    fun token() = pref.getValueString("token")

    /** [start]s a sync and waits until the products are reloaded (so nothing runs on after the test). */
    fun synced(start: () -> Unit) {
        // A reload puts new objects into dbtrans, so comparing by identity (!==) detects it even
        // when the values are unchanged.
        val old = BaseActivity.dbtrans.firstOrNull()
        start()
        // Waits both for the sync button to be visible again and for a new first product, so no
        // sync work is still running when the test ends.
        settle { base.view<View>(R.id.sync_btn).visibility == View.VISIBLE && BaseActivity.dbtrans.firstOrNull().let { it != null && it !== old } }
    }
    fun sync() = synced { base.click(R.id.sync_btn) } // the drawer header's sync button
    /**
     * Pausing and resuming triggers the same resume-time sync that ran when the activity was
     * built.
     */
    fun backToMain() = synced { main.pause().resume() }

    /**
     * Reads the stock for branch 0 while holding the state's lock, so the read does not overlap
     * server threads that change it; it throws if this client has no product with that name.
     */
    fun serverStock(name: String): Long = synchronized(StubServer.state()) {
        StubServer.state().run { stockOf(products.values.first { it.nama_produk == name && it.id_client == id() }.id_produk, 0) }
    }

    /**
     * Returns one string per row with its columns joined by "|", for example "Kopi|1|15000"; a
     * null column shows up as "null".
     */
    fun sql(q: String): List<String> = app.db.use {
        rawQuery(q, null).use { c -> generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString("|") { c.getString(it) } else null }.toList() }
    }

    /**
     * Each view must be a TextView or a MaterialFancyButton, or the cast throws; the texts are
     * joined with single spaces.
     */
    fun text(a: Activity, vararg ids: Int) = ids.joinToString(" ") { id -> a.view<View>(id).let { (it as? TextView)?.text ?: (it as MaterialFancyButton).text } }
    /**
     * Reads the count and the total as one string, for example "4 Items Rp 40.000".
     */
    fun items() = text(base, R.id.trans_checkout_count, R.id.trans_checkout_total_price)
    fun rv(): RecyclerView = base.view(R.id.rv_itemTrans)
    /**
     * Only bound rows have a holder, so this waits until position i has been laid out.
     */
    fun row(list: RecyclerView, i: Int): View {
        settle { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun tap(name: String) {
        // Grid and list rows put the product name in different views, so the id follows the
        // current layout manager.
        val nameId = if (rv().layoutManager is GridLayoutManager) R.id.trans_item_nama_barang_grid else R.id.trans_item_nama_barang
        // Every row is bound and the first one whose name matches is clicked; this throws when no
        // row matches, and the assertion also requires the row to have a click listener.
        assertTrue((0 until rv().adapter!!.itemCount).map { row(rv(), it) }.first { it.findViewById<TextView>(nameId).text == name }.performClick())
    }

    /** The first cart line's dialog: + [times] times, save. */
    fun addToLine(cart: RecyclerView, times: Int) {
        // Opens the edit dialog for the first cart line; the dialog is read back as the latest one
        // shown.
        row(cart, 0).performClick()
        val d = ShadowDialog.getLatestDialog()
        repeat(times) { d.findViewById<View>(R.id.btn_increase).performClick() }
        d.findViewById<View>(R.id.btn_simpan).performClick()
    }

    /** Picks the first customer, then the first discount, from [from] through the pickers in pick mode. */
    fun pickCustomerAndDiscount(from: Activity) {
        // Clicks the button, expects the picker activity to start, taps its first row, and asserts
        // the picker finishes instead of opening details.
        fun pick(button: Int, cls: Class<out Activity>, list: Int, item: Int) {
            from.click(button)
            val picker = next(from, cls)
            assertTrue(row(picker.view(list), 0).findViewById<View>(item).performClick() && picker.isFinishing)
        }
        pick(R.id.check_tambah_pelanggan, PelangganActivity::class.java, R.id.rv_item_pelanggan, R.id.pelanggan_item_layout)
        pick(R.id.check_tambah_diskon, DiskonActivity::class.java, R.id.rv_item_diskon, R.id.diskon_item_layout)
    }

    /**
     * Unlike next(), this returns the controller so the test can drive the activity's lifecycle.
     */
    fun <T : Activity> nextCtl(from: Activity, cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        // Fails with both class names when a different activity, or none, was started.
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    fun checkoutToPayment(): PaymentActivity {
        base.click(R.id.trans_checkout_btn)
        // Goes from the till through checkout to payment and returns the payment screen.
        return next(next(base, CheckoutActivity::class.java).also { it.click(R.id.check_bayar_btn) }, PaymentActivity::class.java)
    }

    fun sell(): ActivityController<PaymentSuccess> {
        val pay = checkoutToPayment()
        // pay_all fills in the exact amount due, so the sale goes through with no change.
        pay.click(R.id.pay_all); pay.click(R.id.pay_bayar_btn)
        // The sale is saved before the screen finishes, so the test waits for that finish before
        // following it.
        waitUntil { pay.isFinishing }
        return nextCtl(pay, PaymentSuccess::class.java)
    }

    @Test
    fun syncFillsTheTillAndUploadsAnOfflineSaleOnce() {
        till({ product("Kopi", 15000, 10) })
        assertEquals(10L, BaseActivity.dbtrans[0].totalStok)
        assertTrue(text(base, R.id.last_sync_time).isNotEmpty())
        tap("Kopi"); tap("Kopi")
        // Closing the success screen starts a new sale while the finished sale waits to be
        // uploaded.
        sell().get().click(R.id.paysuc_close_btn)
        val token = token()!!
        pref.save("token", "expired") // the server refuses the upload: the sale stays unsynced and is counted
        // This resume-time sync runs with the refused token.
        main.pause().resume()
        settle { base.view<View>(R.id.item_unsync).visibility == View.VISIBLE }
        // Formats as "[STATUS_SYNC rows] server stock", for example "[0] 10" before the upload and
        // "[1] 8" after it.
        fun state() = "${sql("SELECT STATUS_SYNC FROM TABLE_TRANSAKSI_PENJUALAN")} ${serverStock("Kopi")}"
        assertEquals("1 item belum tersinkron [0] 10", text(base, R.id.item_unsync) + " " + state())
        // The valid token goes back, so the next sync can upload the sale.
        pref.save("token", token)
        sync()
        assertEquals(View.GONE, base.view<View>(R.id.item_unsync).visibility)
        assertEquals("[1] 8", state())
        sync()
        // A second sync leaves the stock at 8, because the row is already marked 1 and is not
        // uploaded again.
        assertEquals("[1] 8", state()) // sent once
    }

    @Test
    fun cartAddsWithinStockSearchesShowsGridAndClears() {
        till({ product("Kopi", 15000, 2) }, { product("Teh", 5000, 0, untracked = true) })
        assertFalse(base.view<View>(R.id.trans_checkout_btn).isEnabled)
        // The third tap goes over the stock of 2 and is refused with a toast.
        tap("Kopi"); tap("Kopi"); tap("Kopi")
        assertEquals("Maaf stok habis!", toast())
        // The first stock label still reads 2, so adding items to the cart does not change the
        // stock shown.
        assertEquals("2", text(base, R.id.trans_item_stok_barang))
        tap("Teh"); tap("Teh") // untracked: no stock limit
        // 2 × 15000 + 2 × 5000 = 40000 for 4 items.
        assertEquals("4 Items Rp 40.000", items())
        assertTrue(base.view<View>(R.id.trans_checkout_btn).isEnabled)
        base.type(R.id.trans_search, "Kopi")
        // Searching for a name narrows the list to its match, and clearing the search brings back
        // both products.
        settle { rv().adapter!!.itemCount == 1 }
        base.type(R.id.trans_search, "")
        settle { rv().adapter!!.itemCount == 2 }
        base.click(R.id.trans_grid_mode)
        // On a phone the grid has 2 columns; the tablet test expects 4.
        settle { (rv().layoutManager as? GridLayoutManager)?.spanCount == 2 }
        tap("Teh")
        // The earlier 40000 plus one Teh at 5000 gives 45000 for 5 items.
        assertEquals("5 Items Rp 45.000", items())
        base.click(R.id.trans_setting_btn); base.click(R.id.trans_clear_btn)
        settle()
        assertEquals("0 Items Rp 0", items())
        // An empty cart disables both checkout and saving a draft.
        assertFalse(base.view<View>(R.id.trans_checkout_btn).isEnabled || base.view<View>(R.id.trans_simpan_btn).isEnabled)
        // The default handler is saved so the finally block can restore it for later tests.
        val thread = Thread.currentThread(); val handler = thread.uncaughtExceptionHandler
        var crash: Throwable? = null
        thread.setUncaughtExceptionHandler { _, e -> crash = e } // where Android would end the app
        base.click(R.id.transaksi) // a new till loads its list a second later,
        main.pause().stop().destroy() // but the app is left before that
        // Two virtual seconds let the delayed list load fire after the activity has been
        // destroyed; a throw from it would land in crash.
        try { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) } finally { thread.uncaughtExceptionHandler = handler }
        assertNull(crash)
    }

    @Test
    fun scannedCodeAddsItsProduct() {
        // Each product has its own barcode, so a scan can be matched to exactly one product.
        till({ product("Kopi", 15000, 5, "8991234567890") }, { product("Teh", 5000, 5, "8990000000011") })
        fun scan(resultCode: Int, data: Intent) {
            base.click(R.id.barcodeScanBtn)
            // The scan button must start CustomScanner for a result; the test then answers in
            // place of the scanner.
            val started = shadowOf(base).nextStartedActivityForResult.intent
            assertEquals(CustomScanner::class.java.name, started.component!!.className)
            // Delivers the result through onActivityResult in the same form zxing uses.
            shadowOf(base).receiveResult(started, resultCode, data) // the scanner's answer, as zxing returns it
            settle()
        }
        base.type(R.id.trans_search, "89900") // the list filtered to Teh
        settle { rv().adapter!!.itemCount == 1 }
        // Teh's code adds one Teh at 5000, with the search filter still on.
        scan(Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "8990000000011").putExtra("SCAN_RESULT_FORMAT", "EAN_13"))
        assertEquals("1 Items Rp 5.000", items())
        // A cancelled scan that carries the missing-permission flag shows a toast and adds
        // nothing.
        scan(Activity.RESULT_CANCELED, Intent().putExtra("MISSING_CAMERA_PERMISSION", true))
        assertEquals("Cancelled due to missing camera permission", toast())
    }

    @Test
    fun checkoutChangesQuantityPicksCustomerAndDiscount() {
        till({ product("Kopi", 15000, 3) })
        customerAndDiscount()
        tap("Kopi")
        base.click(R.id.trans_checkout_btn)
        val ctl = nextCtl(base, CheckoutActivity::class.java)
        val co = ctl.get()
        addToLine(co.view(R.id.check_rv), 3)
        // The line stops at 3, so the subtotal is 3 × 15000 = 45000.
        assertEquals("Stok habis!", toast())
        assertEquals("Rp 45.000", text(co, R.id.check_subtotal_transaksi))
        pickCustomerAndDiscount(co)
        // The screen is resumed after the pickers close, as it would be on return, so it shows the
        // customer and discount they set.
        ctl.pause().resume()
        // 45000 minus the 5000 discount gives a total of 40000.
        assertEquals("Ani Rp 5.000 Rp 40.000", text(co, R.id.check_pelanggan_btn, R.id.check_diskon_transaksi, R.id.check_total_transaksi))
        co.click(R.id.check_bayar_btn)
        val pay = next(co, PaymentActivity::class.java)
        assertEquals("Rp 40.000", text(pay, R.id.pay_jumlah_bayar))
        // The customer name and the discount amount also travel to payment as intent extras.
        assertEquals("Ani 5000", pay.intent.getStringExtra("namaPelanggan") + " " + pay.intent.getLongExtra("diskonJumlah", 0))
    }

    @Test
    fun paymentNeedsEnoughCashThenSavesTheSaleOfflineAndLowersStock() {
        till({ product("Kopi", 15000, 5) })
        tap("Kopi")
        val pay = checkoutToPayment()
        // Formats as "cash change enabled", for example "10.000 Rp -5.000 false".
        fun cash() = text(pay, R.id.pay_edittext_uang, R.id.pay_jumlah_kembali) + " " + pay.view<View>(R.id.pay_bayar_btn).isEnabled
        assertEquals("Rp 15.000", text(pay, R.id.pay_jumlah_bayar))
        assertFalse(pay.view<View>(R.id.pay_bayar_btn).isEnabled)
        pay.click(R.id.pay_10)
        // 10000 − 15000 = −5000, so the button stays disabled.
        assertEquals("10.000 Rp -5.000 false", cash())
        pay.click(R.id.pay_10)
        // A second 10 gives 20000, change 5000, and the button is enabled.
        assertEquals("20.000 Rp 5.000 true", cash())
        pay.click(R.id.pay_clear)
        pay.type(R.id.pay_edittext_uang, "12000")
        // Typed cash counts like the quick buttons: 12000 − 15000 = −3000.
        assertEquals("12.000 Rp -3.000 false", cash())
        pay.view<View>(R.id.pilihdigital).performClick(); pay.view<View>(R.id.pilihcash).performClick() // a look, then back to cash
        pay.type(R.id.pay_edittext_uang, "50000")
        // 50000 − 15000 = 35000 change.
        assertEquals("50.000 Rp 35.000 true", cash())
        pay.click(R.id.pay_bayar_btn)
        waitUntil { pay.isFinishing }
        val suc = next(pay, PaymentSuccess::class.java).intent
        assertEquals("50.000 Tunai", suc.getStringExtra("totalBayar") + " " + suc.getStringExtra("metodePembayaran"))
        // The receipt number starts with the client id and the sale's date and hour in yyMMddHH
        // form.
        assertTrue(suc.getStringExtra("nota")!!.startsWith(id() + java.text.SimpleDateFormat("yyMMddHH").format(java.util.Date()))) // with the hour
        // The sale is stored with STATUS_SYNC 0, total and paid both 15000 (from pay_all), method
        // Tunai and one item.
        assertEquals(listOf("0|15000|15000|Tunai|1|${suc.getStringExtra("nota")}"),
            sql("SELECT STATUS_SYNC, TOTAL_HARGA, BAYAR, JENIS_BAYAR, JUMLAH_BARANG, NOTA FROM TABLE_TRANSAKSI_PENJUALAN"))
        assertEquals(listOf("Kopi|1|15000"), sql("SELECT NAMA_BARANG, JUMLAH, JUMLAH_HARGA FROM TABLE_TRANSAKSI_PENJUALAN_DETAIL"))
        // The local stock drops from 5 to 4 right after the sale.
        assertEquals(4L, BaseActivity.dbtrans[0].totalStok)
    }

    @Test
    fun receiptPrintsToTheSavedPrinterAndNewSaleClearsTheTill() {
        till({ product("Kopi", 15000, 5) })
        tap("Kopi")
        val ctl = sell()
        val suc = ctl.get()
        // The print button is disabled while printing, so waiting for it to be enabled again means
        // the attempt has ended.
        fun print() { suc.click(R.id.paysuc_print_btn); settle { suc.view<View>(R.id.paysuc_print_btn).isEnabled } }
        print()
        assertEquals("Printer belum di setting!", toast())
        // With no printer saved, the app also opens the printer settings.
        assertEquals(SettingPrinter::class.java.name, shadowOf(suc).nextStartedActivity.component!!.className)
        val bt = BluetoothAdapter.getDefaultAdapter()
        pref.save("printer", "00:11:22:33:44:55") // as PilihPrinter saves it
        // Pausing and resuming lets the success screen read the newly saved printer preference.
        ctl.pause().resume()
        shadowOf(bt).setEnabled(false)
        print()
        // With Bluetooth off, the app asks the system to enable it.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(suc).nextStartedActivityForResult.intent.action)
        shadowOf(bt).setEnabled(true)
        print()
        assertEquals("#Error012 : Printer Tidak tersedia!", toast()) // not paired
        shadowOf(bt).setBondedDevices(setOf(bt.getRemoteDevice("00:11:22:33:44:55")))
        val before = BluetoothService.printed().size
        print()
        // The printed log keeps growing across prints, so only the bytes added after before belong
        // to this receipt.
        val out = String(BluetoothService.printed().let { it.copyOfRange(before, it.size) })
        assertTrue(out, out.contains("Toko Maju") && out.contains("Kopi") && out.contains("TOTAL :    15.000"))
        pref.save("printer", "usb")
        ctl.pause().resume()
        print()
        val none = ShadowAlertDialog.getLatestAlertDialog()
        // The USB choice with no device attached shows an alert instead of printing.
        assertEquals("No USB printer found.", shadowOf(none).message)
        // The device offers one interface of the printer class with a single bulk endpoint, so the
        // app has something to find and write to.
        val iface = UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2)
        iface.setEndpoints(arrayOf(UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        val cfg = UsbConfiguration(1, "cfg", 0, 0).apply { setInterfaces(arrayOf(iface)) }
        val dev = UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "POS", "Printer", "1.0", arrayOf(cfg), "1",
            false, false, false, false, false).build(object : IUsbSerialReader.Stub() { override fun getSerial(p: String?) = "1" })
        // The device is attached with permission already granted in the shadow manager.
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(dev, true)
        suc.click(R.id.paysuc_print_btn)
        app.sendBroadcast(Intent("com.android.example.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, dev)
            .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true)) // the user's yes, as the system sends it
        settle { suc.view<View>(R.id.paysuc_print_btn).isEnabled }
        // No new alert means the USB print went through.
        assertSame(none, ShadowAlertDialog.getLatestAlertDialog()) // printed, no error shown
        // The permission receiver is unregistered once it has handled an answer.
        assertTrue(shadowOf(app).registeredReceivers.none { it.intentFilter.hasAction("com.android.example.USB_PERMISSION") })
        suc.click(R.id.paysuc_print_btn)
        app.sendBroadcast(Intent("com.android.example.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, dev)
            .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) // the user's no
        // A refused permission still ends the attempt and enables the button again.
        settle { suc.view<View>(R.id.paysuc_print_btn).isEnabled }
        suc.click(R.id.paysuc_close_btn) // new sale
        // Closing the success screen starts a new sale and empties the static cart.
        assertTrue(suc.isFinishing && BaseActivity.dbcart.isEmpty())
        backToMain()
        assertEquals("0 Items Rp 0", items())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sharedReceiptIsAnImageOfferedThroughTheFileProvider() {
        till({ product("Kopi", 15000, 5) })
        tap("Kopi")
        val suc = sell().get()
        // The share screen needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        suc.click(R.id.paysuc_bayar_btn)
        val share = next(suc, ShareNota::class.java)
        assertEquals("Toko Maju 15.000", text(share, R.id.share_toko, R.id.share_total))
        val f = File(app.cacheDir, "images/okasir_struk.png")
        // Bytes 1 to 3 of a PNG file read "PNG", so this shows the cached receipt really is a PNG.
        assertEquals("PNG", String(f.readBytes(), 1, 3))
        val send = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_SEND + " image/png", send.action + " " + send.type)
        // The stream is a content URI from the app's FileProvider authority, not a plain file
        // path.
        assertEquals(FileProvider.getUriForFile(app, "com.app.okasir.fileprovider", f), send.getParcelableExtra(Intent.EXTRA_STREAM))
        // The receiving app gets read access through the grant flag, and the share screen closes
        // itself.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0 && share.isFinishing)
    }

    @Test
    fun draftsAreSavedListedDeletedAndLoadedBack() {
        till({ product("Kopi", 15000, 5) }, { product("Teh", 5000, 5) })
        // Saves the current cart as a draft through the settings menu, then clears the cart so the
        // next draft starts empty.
        fun save(name: String, note: String) {
            base.click(R.id.trans_setting_btn); base.click(R.id.trans_simpan_btn)
            val d = ShadowDialog.getLatestDialog()
            d.findViewById<TextView>(R.id.edit_nama_draft).text = name
            d.findViewById<TextView>(R.id.edit_keterangan_draft).text = note
            d.findViewById<View>(R.id.dialog_draft_simpan).performClick()
            base.click(R.id.trans_clear_btn)
            settle()
        }
        tap("Kopi"); tap("Kopi")
        save("Meja 1", "tanpa gula")
        tap("Teh")
        save("Meja 2", "-")
        // Drafts are stored in the order they were saved.
        assertEquals(listOf("Meja 1|tanpa gula", "Meja 2|-"), sql("SELECT NAMA, KETERANGAN FROM TABLE_CART_DRAFT"))
        base.click(R.id.trans_draft_btn)
        val drafts = next(base, DraftTransaksi::class.java)
        val list = drafts.view<RecyclerView>(R.id.rv_item_draft_transaksi)
        // Row 1 is the second draft; its note "-" shows next to the name.
        assertEquals("Meja 2 -", listOf(R.id.draft_item_nama, R.id.draft_item).joinToString(" ") { row(list, 1).findViewById<TextView>(it).text })
        fun delete(answer: Int) = row(list, 1).findViewById<View>(R.id.trans_draft_hapus).performClick().also {
            ShadowDialog.getLatestDialog().findViewById<View>(answer).performClick() }
        delete(R.id.dialog_barang_batal)
        // Cancelling the confirmation deletes nothing.
        assertEquals(2, sql("SELECT ID_ FROM TABLE_CART_DRAFT").size)
        delete(R.id.dialog_barang_hapus)
        settle { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Meja 1|tanpa gula"), sql("SELECT NAMA, KETERANGAN FROM TABLE_CART_DRAFT"))
        // Deleting a draft also removes its saved lines, so only Kopi × 2 from the first draft is
        // left.
        assertEquals(listOf("Kopi|2"), sql("SELECT NAMA_BARANG, JUMLAH FROM TABLE_TRANSAKSI_SIMPAN"))
        row(list, 0).findViewById<View>(R.id.draft_item_layout).performClick()
        assertTrue(drafts.isFinishing)
        // Loading a draft removes it and its lines from both tables.
        assertEquals(listOf<String>(), sql("SELECT ID_ FROM TABLE_CART_DRAFT UNION ALL SELECT ID_ FROM TABLE_TRANSAKSI_SIMPAN"))
        backToMain()
        // The restored cart is 2 × 15000 = 30000.
        assertEquals("2 Items Rp 30.000", items())
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-large")
    fun tabletSellsFromTheSideCart() {
        till({ product("Kopi", 15000, 3) }, { product("Teh", 5000, 5) })
        customerAndDiscount()
        assertEquals(4, (rv().layoutManager as GridLayoutManager).spanCount)
        tap("Kopi"); tap("Teh")
        // One Kopi plus one Teh is 15000 + 5000 = 20000.
        assertEquals("Rp 20.000", text(base, R.id.check_total_transaksi))
        // The first line is Kopi (tapped first); raising it by 3 would pass the stock of 3, so it
        // stops at 3.
        addToLine(base.view(R.id.check_rv), 3)
        assertEquals("Stok habis!", toast())
        // 3 × 15000 + 5000 = 50000.
        assertEquals("Rp 50.000", text(base, R.id.check_subtotal_transaksi))
        pickCustomerAndDiscount(base)
        backToMain()
        // 50000 minus the 5000 discount gives 45000.
        assertEquals("Ani Rp 5.000 Rp 45.000", text(base, R.id.check_pelanggan_btn, R.id.check_diskon_transaksi, R.id.check_total_transaksi))
        base.click(R.id.trans_checkout_btn)
        val pay = next(base, PaymentActivity::class.java)
        // the cart total; the discount goes as its own extra
        assertEquals("50000 5000", "${pay.intent.getIntExtra("total", 0)} ${pay.intent.getLongExtra("diskonJumlah", 0)}")
    }
}
