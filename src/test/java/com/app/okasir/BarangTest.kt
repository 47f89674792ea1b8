package com.app.okasir

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.okasir.activity.*
import com.app.okasir.adapter.BarangAdapterGrid
import com.app.okasir.fragment.BarangFragment
import com.google.android.material.navigation.NavigationView
import okasir.server.StubServer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Items and stock (J14-J17, J32): product list, product form, stock in/out, purchase, units. */
class BarangTest : AppTest() {
    /**
     * id_client of the first profile row the app saved at login; AppTest clears that list before
     * each test, so reading it before ownerAtMain would fail on an empty list.
     */
    private val client get() = BaseActivity.db_profil[0].id_client
    /**
     * Read from preferences on each access, so it follows any later save of the token.
     */
    private val token get() = pref.getValueString("token")

    /** A new process has no unit picked yet. */
    @Before
    fun noUnitPicked() {
        // These live on the EditBarang class and outlast one test in the JVM, so a unit picked
        // earlier would otherwise already be set.
        EditBarang.satuanIdBaru = null
        EditBarang.satuanNamaBaru = null
    }

    /**
     * Adds a product straight on the server, bypassing the form, with harga_jual 5000 and
     * harga_beli 4000; only the name is URL-encoded, so "Sabun Mandi" is sent as
     * nama_produk=Sabun+Mandi.
     */
    private fun seed(nama: String, code: String, stok: Int) = post("produk_api/simpan_produk",
        "id_client=$client&nama_produk=${java.net.URLEncoder.encode(nama, "UTF-8")}&kode_barcode=$code&harga_jual=5000&harga_beli=4000&total_stok=$stok", token)

    /**
     * The client's product with exactly that name, skipping ones marked deleted; null when none,
     * which the tests use to show a rename or a deletion reached the server.
     */
    private fun product(nama: String) = synchronized(StubServer.state()) {
        StubServer.state().products.values.firstOrNull { it.id_client == client && it.nama_produk == nama && !it.deleted }
    }
    private fun stock(nama: String) = synchronized(StubServer.state()) { StubServer.state().stockOf(product(nama)!!.id_produk, 0) }

    /**
     * Like next, but returns the controller, so a test can later pause and resume the screen to
     * run its resume logic again.
     */
    private fun <T : Activity> nextCtl(from: Activity, cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Opens the drawer's "gudang" and waits for both loads the fragment makes on opening. */
    private fun gudang(main: BaseActivity): BarangFragment {
        assertTrue(main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.gudang, 0))
        lateinit var f: BarangFragment
        // The fragment sits in the nav host's child manager; also stores it in f while the
        // condition is tested, and the wait lasts until both opening loads have arrived.
        waitUntil {
            val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            (host?.childFragmentManager?.fragments?.firstOrNull() as? BarangFragment)?.also { f = it } != null && f.loads() == 2
        }
        return f
    }

    /** Each list the fragment receives adds one more watcher to the filter, so they count its loads. */
    private fun BarangFragment.loads(): Int {
        // mListeners is TextView's private list of text watchers; it can be null before the first
        // one is added, which counts as zero loads.
        val field = TextView::class.java.getDeclaredField("mListeners").apply { isAccessible = true }
        return (field.get(requireView().findViewById(R.id.edit_barang_filter)) as List<*>?)?.size ?: 0
    }

    /** Pull to refresh, as the user's gesture ends; waits for the new list when [loaded]. */
    private fun BarangFragment.pull(loaded: Boolean = true) {
        val n = loads()
        val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.barang_swipe)
        // The spinner is switched on first, as the gesture would, so a test can check that the
        // fragment turns it off again.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // A refused refresh brings no list, so waiting for one would only time out.
        if (loaded) waitUntil { loads() == n + 1 }
    }

    /**
     * Only the rows the RecyclerView has laid out, in screen order; count reads the adapter for
     * the full number of items.
     */
    private fun BarangFragment.rows(): List<View> {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_item_barang)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }
    private fun BarangFragment.count() = requireView().findViewById<RecyclerView>(R.id.rv_item_barang).adapter!!.itemCount
    private fun BarangFragment.names() = rows().map { it.findViewById<TextView>(R.id.barang_item_nama_barang).text.toString() }

    /** Taps the product row named [nama], then the dialog action [action]. */
    private fun BarangFragment.act(nama: String, action: Int) {
        // Waits first because the list may still be loading; first below would throw if the name
        // were absent.
        waitUntil { nama in names() }
        assertTrue(rows().first { it.findViewById<TextView>(R.id.barang_item_nama_barang).text == nama }
            .findViewById<View>(R.id.barang_item_layout).performClick())
        // The dialog the row opened; its nama_barangnya view must carry the tapped name, which
        // shows the right product was picked.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(nama, dialog.findViewById<TextView>(R.id.nama_barangnya).text.toString())
        assertTrue(dialog.findViewById<View>(action).performClick())
    }

    /**
     * Waits until the form's spinner is gone, meaning its opening load has ended, and returns the
     * same form so calls can chain.
     */
    private fun EditBarang.ready() = also { waitUntil { findViewById<View>(R.id.edit_barang_pgBar).visibility == View.GONE } }

    @Test
    fun productListFiltersSwitchesToGridRefreshesAndOffersFourActions() {
        val main = ownerAtMain()
        seed("Sabun Mandi", "8991", 7)
        seed("Kopi Bubuk", "8992", 3)
        val f = gudang(main)
        waitUntil { f.names() == listOf("Sabun Mandi", "Kopi Bubuk") }
        assertEquals("7", f.rows()[0].findViewById<TextView>(R.id.barang_item_stok_barang).text.toString())
        // The seeded harga_jual 5000 is shown with a dot as thousands separator, as "5.000".
        assertTrue(f.rows()[0].findViewById<TextView>(R.id.barang_item_harga_barang).text.contains("5.000"))

        // Filtering ignores case: "SABUN" keeps only Sabun Mandi.
        main.type(R.id.edit_barang_filter, "SABUN")
        waitUntil { f.names() == listOf("Sabun Mandi") }
        // "899" is in no name but in both barcodes 8991 and 8992, so both rows stay: the filter
        // also matches barcodes.
        main.type(R.id.edit_barang_filter, "899")
        waitUntil { f.count() == 2 }
        main.click(R.id.barang_grid_mode)
        assertTrue(f.requireView().findViewById<RecyclerView>(R.id.rv_item_barang).adapter is BarangAdapterGrid)
        waitUntil { f.names() == listOf("Sabun Mandi", "Kopi Bubuk") }

        // A product added on the server appears only after a refresh; pull has already waited for
        // that load, so the count is 3 at once.
        seed("Teh Celup", "8993", 1)
        f.pull()
        assertEquals(3, f.count())

        f.act("Sabun Mandi", R.id.aksi_edit_kurangi_stok)
        // This action starts EditStok with status "kurang" and the row's current stock, 7, as
        // extras.
        val out = shadowOf(main).nextStartedActivity
        assertEquals(EditStok::class.java.name, out.component!!.className)
        assertEquals("kurang", out.getStringExtra("status"))
        assertEquals("7", out.getStringExtra("stok"))
        for (a in listOf(R.id.aksi_edit_barang, R.id.aksi_stok_manual, R.id.aksi_edit_pembelian))
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(a))

        pref.save("token", "expired") // a refresh the server refuses ends the spinner
        // loaded = false, since no new list arrives; the toast and the spinner going off show the
        // failure was handled.
        f.pull(loaded = false)
        waitUntil { toast() == "Gagal Mengambil Data" }
        assertFalse(f.requireView().findViewById<SwipeRefreshLayout>(R.id.barang_swipe).isRefreshing)
    }

    /**
     * Native graphics let bitmaps hold real pixels, which the red-centre check on the loaded photo
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun addProductWithPhotoThenEditAndDeleteIt() {
        val main = ownerAtMain()
        val f = gudang(main)
        main.click(R.id.barang_add_btn)
        val add = next(main, EditBarang::class.java).ready()
        assertEquals("Tambah Barang", add.findViewById<TextView>(R.id.titlex).text.toString())
        add.type(R.id.edit_barang_nama, "Beras 5kg")
        add.type(R.id.edit_barang_barcode, "7001")
        add.type(R.id.edit_barang_category, "Sembako")
        add.type(R.id.edit_barang_beli, "1250000")
        // The edit_barang_beli field groups digits as they are typed: 1250000 shows as 1.250.000.
        assertEquals("1.250.000", add.findViewById<TextView>(R.id.edit_barang_beli).text.toString())
        add.type(R.id.edit_barang_jual, "1300000")
        add.type(R.id.edit_barang_stok, "12")

        // the gallery hands back a red picture through a content Uri
        add.click(R.id.edit_barang_img_btn)
        val pick = shadowOf(add).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val uri = Uri.parse("content://com.android.gallery/red.png")
        // A 40 by 30 all-red PNG drawn with the JVM's own imaging classes, since no real gallery
        // exists in the test.
        val png = java.io.ByteArrayOutputStream().also {
            val img = java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB)
            img.graphics.apply { color = java.awt.Color.RED; fillRect(0, 0, 40, 30) }
            javax.imageio.ImageIO.write(img, "png", it)
        }
        // The content resolver now returns these PNG bytes for that Uri, as a gallery provider
        // would.
        shadowOf(add.contentResolver).registerInputStream(uri, java.io.ByteArrayInputStream(png.toByteArray()))
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.edit_barang_img_add).visibility)

        add.click(R.id.barang_simpan)
        waitUntil { add.isFinishing }
        assertEquals("Berhasil Menyimpan", toast())
        val saved = product("Beras 5kg")!!
        // The server gets the digits without the separators the fields show: "1250000", not
        // "1.250.000".
        assertEquals(listOf("1250000", "1300000", "7001", "Sembako"), listOf(saved.harga_beli, saved.harga_jual, saved.kode_barcode, saved.kategori))
        assertEquals(12L, stock("Beras 5kg"))
        // The upload is stored under "produk/" plus the product's foto name; its bytes start with
        // FF D8, the JPEG start marker, so what arrived is a JPEG, not the PNG that was picked.
        val jpeg = synchronized(StubServer.state()) { StubServer.state().files["produk/" + saved.foto] }!!
        assertEquals(0xFF.toByte(), jpeg[0]); assertEquals(0xD8.toByte(), jpeg[1])

        // the list shows it with the photo loaded from the server
        f.pull()
        waitUntil { f.names() == listOf("Beras 5kg") }
        val img = f.rows()[0].findViewById<android.widget.ImageView>(R.id.barang_item_img)
        // The photo loads asynchronously; the wait ends when the centre pixel is strongly red,
        // with room for JPEG colour loss.
        waitUntil {
            val bmp = (img.drawable as? BitmapDrawable)?.bitmap
            bmp != null && bmp.getPixel(bmp.width / 2, bmp.height / 2).let { android.graphics.Color.red(it) > 200 && android.graphics.Color.green(it) < 60 }
        }

        f.act("Beras 5kg", R.id.aksi_edit_barang)
        val edit = next(main, EditBarang::class.java).ready()
        assertEquals("Edit Barang", edit.findViewById<TextView>(R.id.titlex).text.toString())
        assertEquals("7001", edit.findViewById<TextView>(R.id.edit_barang_barcode).text.toString())
        edit.type(R.id.edit_barang_nama, "Beras 10kg")
        edit.click(R.id.barang_simpan)
        waitUntil { edit.isFinishing }
        // Renaming keeps the record: the old name finds nothing and the new name carries the first
        // save's id.
        assertNull(product("Beras 5kg"))
        assertEquals(saved.id, product("Beras 10kg")!!.id)
        f.pull()
        waitUntil { f.names() == listOf("Beras 10kg") }

        f.act("Beras 10kg", R.id.aksi_edit_barang)
        val del = next(main, EditBarang::class.java).ready()
        del.click(R.id.barang_hapus)
        // Deleting asks for confirmation in a dialog; the tap on its button sends the delete.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_barang_hapus).performClick())
        waitUntil { del.isFinishing }
        assertNull(product("Beras 10kg"))
        f.pull()
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.produk_kosong).visibility)
    }

    @Test
    fun noStockSwitchSavesUntrackedAndAUsedBarcodeShowsTheCodesMessage() {
        val main = ownerAtMain()
        gudang(main)
        main.click(R.id.barang_add_btn)
        val a = next(main, EditBarang::class.java).ready()
        a.type(R.id.edit_barang_nama, "Jasa Servis")
        a.type(R.id.edit_barang_barcode, "5005")
        a.view<CompoundButton>(R.id.tanpa_stok_btn).performClick()
        assertNotEquals(View.VISIBLE, a.findViewById<View>(R.id.edit_barang_stok_layout).visibility)
        a.click(R.id.barang_simpan)
        waitUntil { a.isFinishing }
        // The server records the product with stok_status "1", and no stock amount was typed.
        assertEquals("1", product("Jasa Servis")!!.stok_status)

        main.click(R.id.barang_add_btn)
        val b = next(main, EditBarang::class.java).ready()
        b.type(R.id.edit_barang_nama, "Jasa Cuci")
        b.type(R.id.edit_barang_barcode, "5005")
        // Barcode 5005 is already used by Jasa Servis, so the save is refused: a toast, the form
        // stays open and nothing is stored.
        b.click(R.id.barang_simpan)
        waitUntil { toast() == "Kode Barcode Sudah Digunakan!" }
        assertFalse(b.isFinishing)
        assertNull(product("Jasa Cuci"))
    }

    @Test
    fun stockInAndOutCheckTheAmountAndChangeServerStock() {
        val main = ownerAtMain()
        seed("Gula", "1100", 5)
        val f = gudang(main)

        f.act("Gula", R.id.aksi_stok_manual)
        val masuk = next(main, EditStok::class.java)
        assertEquals("Tambah Stok Manual", masuk.findViewById<TextView>(R.id.titlex).text.toString())
        assertEquals("5", masuk.findViewById<TextView>(R.id.edit_edit_stok_stok).text.toString())
        val save = masuk.findViewById<View>(R.id.edit_stok_simpan)
        // Save stays disabled while the amount is empty or zero; with 3 and a note it is enabled.
        assertFalse(save.isEnabled)
        masuk.type(R.id.edit_edit_stok_tambah, "0")
        assertFalse(save.isEnabled)
        masuk.type(R.id.edit_edit_stok_tambah, "3")
        masuk.type(R.id.edit_edit_stok_ket, "kiriman")
        assertTrue(save.isEnabled)
        masuk.click(R.id.edit_stok_simpan)
        waitUntil { masuk.isFinishing }
        assertEquals("Berhasil Menyimpan", toast())
        // 5 in stock plus 3 added gives 8.
        assertEquals(8L, stock("Gula"))

        // Refreshes first so the row, and with it the form it opens, carries the new stock of 8.
        f.pull()
        f.act("Gula", R.id.aksi_edit_kurangi_stok)
        val keluar = next(main, EditStok::class.java)
        assertEquals("Kurangi Stok", keluar.findViewById<TextView>(R.id.titlex).text.toString())
        // Taking 9 from 8 is refused: save is disabled and a toast explains why.
        keluar.type(R.id.edit_edit_stok_tambah, "9")
        assertFalse(keluar.findViewById<View>(R.id.edit_stok_simpan).isEnabled)
        assertEquals("Jumlah tidak boleh lebih dari stok saat ini!", toast())
        // Taking all 8 is allowed and leaves 0 on the server.
        keluar.type(R.id.edit_edit_stok_tambah, "8")
        assertTrue(keluar.findViewById<View>(R.id.edit_stok_simpan).isEnabled)
        keluar.click(R.id.edit_stok_simpan)
        waitUntil { keluar.isFinishing }
        assertEquals(0L, stock("Gula"))
    }

    @Test
    fun purchaseFromAPickedSupplierRaisesStockAndShowsInTheReport() {
        val main = ownerAtMain()
        seed("Minyak", "2200", 4)
        post("Supplier_api/insert_data", "id_client=$client&nama=CV%20Sumber&alamat=Pasar", token)
        val f = gudang(main)
        f.act("Minyak", R.id.aksi_edit_pembelian)
        val beli = next(main, EditPembelian::class.java)
        assertEquals("Minyak", beli.findViewById<TextView>(R.id.edit_pembelian_produkx).text.toString())

        // Picking a row closes the supplier screen and fills the name on the purchase form, with
        // no activity result delivered by the test.
        beli.click(R.id.edit_pembelian_btn_suplier)
        val sup = next(beli, SuplierActivity::class.java)
        val rv = sup.findViewById<RecyclerView>(R.id.rv_item_suplier)
        waitUntil { rv.childCount == 1 }
        assertTrue(rv.getChildAt(0).findViewById<View>(R.id.suplier_item_layout).performClick())
        assertTrue(sup.isFinishing)
        assertEquals("CV Sumber", beli.findViewById<TextView>(R.id.edit_pembelian_suplierx).text.toString())

        beli.type(R.id.edit_pembelian_invoice, "INV-77")
        beli.type(R.id.edit_pembelian_stok, "10")
        beli.type(R.id.edit_pembelian_tanggal, "2024-05-01")
        beli.type(R.id.edit_pembelian_harga, "150000")
        beli.type(R.id.edit_pembelian_harga_satuan, "15000")
        // The switch turns on the price-update field, whose 18000 becomes the product's new
        // harga_jual.
        beli.view<CompoundButton>(R.id.pembelian_switch).performClick()
        beli.type(R.id.edit_pembelian_harga_update, "18000")
        beli.click(R.id.pembelian_simpan)
        waitUntil { beli.isFinishing }
        assertEquals("Berhasil Menyimpan", toast())
        val p = synchronized(StubServer.state()) { StubServer.state().purchases.values.last { it.id_client == client } }
        assertEquals(listOf("INV-77", "10", "150000", product("Minyak")!!.id_produk), listOf(p.No_invoice, p.jumlah_barang, p.total_harga, p.id_produk))
        // id_supplier is kept as a string, so it is converted to Long to index the suppliers map.
        assertEquals("CV Sumber", synchronized(StubServer.state()) { StubServer.state().suppliers[p.id_supplier.toLong()]!!.nama })
        // 4 seeded plus 10 bought gives 14.
        assertEquals(14L, stock("Minyak"))
        assertEquals("18000", product("Minyak")!!.harga_jual)

        // The report screen is started fresh; its laporan_all button opens the full list, which
        // shows the one purchase by its invoice.
        val base = launch(BaseLaporanPembelian::class.java)
        base.click(R.id.laporan_all)
        val lap = next(base, LaporanPembelian::class.java)
        val list = lap.findViewById<RecyclerView>(R.id.rv_item_pembelian_history)
        waitUntil { list.childCount == 1 }
        assertEquals("INV-77", list.getChildAt(0).findViewById<TextView>(R.id.history_nomor_nota).text.toString())

        f.act("Minyak", R.id.aksi_edit_pembelian) // the next purchase, no supplier picked
        val again = next(main, EditPembelian::class.java)
        again.type(R.id.edit_pembelian_stok, "1")
        again.click(R.id.pembelian_simpan)
        waitUntil { again.isFinishing }
        // With no supplier picked on this form the purchase stores id_supplier "0"; the earlier
        // pick is not reused.
        assertEquals("0", synchronized(StubServer.state()) { StubServer.state().purchases.values.last { it.id_client == client }.id_supplier })
    }

    @Test
    fun unitsShowEmptyStateAddOneAndThePickedUnitFillsTheProductForm() {
        val main = ownerAtMain()
        gudang(main)
        main.click(R.id.barang_add_btn)
        // Kept as a controller so the form can be paused and resumed after the unit screen closes.
        val form = nextCtl(main, EditBarang::class.java)
        form.get().ready()
        form.get().click(R.id.edit_barang_btn_satuan)
        val units = nextCtl(form.get(), SatuanActivity::class.java)
        val s = units.get()
        waitUntil { s.findViewById<View>(R.id.produk_kosong).visibility == View.VISIBLE }

        s.click(R.id.satuan_add_btn)
        val add = next(s, EditSatuan::class.java)
        assertEquals("Tambah Satuan", add.findViewById<TextView>(R.id.titlex).text.toString())
        add.type(R.id.edit_satuan_nama, "Lusin")
        add.click(R.id.simpan_satuan)
        waitUntil { add.isFinishing }
        assertEquals("Berhasil Menyimpan", toast())

        // Pausing and resuming makes the unit screen load its list again, now holding Lusin.
        units.pause().resume()
        val rv = s.findViewById<RecyclerView>(R.id.rv_item_satuan)
        waitUntil { rv.childCount == 1 && s.findViewById<View>(R.id.produk_kosong).visibility != View.VISIBLE }
        assertEquals("Lusin", rv.getChildAt(0).findViewById<TextView>(R.id.satuan_item_nama).text.toString())
        assertTrue(rv.getChildAt(0).findViewById<View>(R.id.satuan_item_layout).performClick())
        assertTrue(s.isFinishing)

        // Resuming the form shows the unit chosen in the picker, which reaches it through the
        // EditBarang fields cleared before each test.
        form.pause().resume()
        val e = form.get()
        assertEquals("Lusin", e.findViewById<TextView>(R.id.edit_barang_satuanx).text.toString())
        e.type(R.id.edit_barang_nama, "Telur")
        e.type(R.id.edit_barang_stok, "2")
        e.click(R.id.barang_simpan)
        waitUntil { e.isFinishing }
        // The client's only unit, Lusin; the saved product points to it by id.
        val unit = synchronized(StubServer.state()) { StubServer.state().units.values.first { it.id_client == client } }
        assertEquals(unit.id, product("Telur")!!.id_satuan)
    }

    @Test
    fun withTheServerDownTheItemAndUnitScreensStopWaitingAndSayItFailed() {
        val main = ownerAtMain()
        // Every request fails while this block runs, and each screen checked here must end its
        // wait and report the failure.
        serverDown {
            assertTrue(main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.gudang, 0))
            waitUntil { toasted("Gagal Mengambil Data") } // the product list
            val units = launch(SatuanActivity::class.java)
            waitUntil { units.findViewById<View>(R.id.satuan_pgBar).visibility == View.GONE }
            for (status in listOf("baru", "edit")) // each form first loads the units
                refused(launch(EditBarang::class.java, Intent(app, EditBarang::class.java).putExtra("status", status)).ready(), R.id.barang_simpan, R.id.edit_barang_pgBar)
            refused(launch(EditSatuan::class.java, Intent(app, EditSatuan::class.java).putExtra("status", "edit")), R.id.simpan_satuan, R.id.edit_satuan_pgbar)
        }
    }
}
