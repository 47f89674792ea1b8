/*
 * Exercises the master-data screens reached from the settings: customers, suppliers, employees
 * with positions, branches and discounts. Each goes through its list, add form, edit form and use
 * as a picker, and the test checks both the screens and the records the StubServer holds. Most
 * flows start at PengaturanToko via settings(). Robolectric only records started intents, so
 * open() builds each next screen from that intent, and back() pauses and resumes a list so it
 * reloads. Pickers return their choice through static fields, which clearPicks resets after each
 * test so one test's pick cannot reach the next.
 */
package com.app.okasir

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.activity.*
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.DB_Trans
import com.google.android.material.navigation.NavigationView
import com.rilixtech.materialfancybutton.MaterialFancyButton
import okasir.server.StubServer
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Customers, suppliers, employees and positions, branches and discounts (jobs J33-J38), reached from the settings. */
class MasterDataTest : AppTest() {
    /**
     * A getter, so each use reads StubServer.state() anew.
     */
    private val store get() = StubServer.state()

    @After
    fun clearPicks() {
        EditPembelian.idSuplierBaru = null
        EditKaryawan.cabangIdBaru = null; EditKaryawan.cabangNamaBaru = null; EditKaryawan.jabatanIdBaru = null; EditKaryawan.jabatanNamaBaru = null
    }

    /** A new owner: main screen → drawer "Pengaturan" → "Pengaturan Toko". */
    private fun settings(): PengaturanToko {
        val main = ownerAtMain()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.pengaturan, 0)
        // The settings fragment puts pengaturan_toko in the view tree only after navigation runs;
        // until then findViewById returns null.
        waitUntil { main.findViewById<View>(R.id.pengaturan_toko) != null }
        main.click(R.id.pengaturan_toko)
        return next(main, PengaturanToko::class.java)
    }

    /**
     * Without a toko argument each call creates a new owner and settings screen. Tests that open
     * several lists pass one toko, so every list belongs to the same owner.
     */
    private fun <T : Activity> fromSettings(button: Int, cls: Class<T>, toko: PengaturanToko = settings()) =
        open(toko.apply { click(button) }, cls)

    private fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
        // Takes the intent the screen started and removes it from the queue, so a second open()
        // needs a second start.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        // setup() takes the activity through create, start and resume, so it is ready for clicks
        // when returned.
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Back on a list screen after a form closes: the app reloads in onResume. */
    private fun <T : Activity> ActivityController<T>.back(): T = pause().resume().get()

    /** Waits until a list shows [expected] (the texts [id] of its rows), as the app reloads it. */
    private fun rows(a: Activity, rv: Int, id: Int, expected: List<String>) {
        val r = a.findViewById<RecyclerView>(rv)
        // Only rows attached as children are read, which is what the list currently shows.
        fun texts() = (0 until r.childCount).map { r.getChildAt(it).findViewById<TextView>(id).text.toString() }
        // Each try advances the main looper by 20 ms before comparing. A timeout is swallowed by
        // runCatching, so the assertEquals below reports the actual row texts.
        runCatching { waitUntil(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); texts() == expected } }
        assertEquals(expected, texts())
    }

    /**
     * performClick returns true only when a click listener ran, so a row without one fails here.
     */
    private fun tapRow(a: Activity, rv: Int, i: Int) = assertTrue(a.findViewById<RecyclerView>(rv).getChildAt(i).performClick())

    private fun <T : Activity> save(form: T, button: Int): T {
        // Clearing toasts first keeps an older toast from ending the wait early. A save then
        // counts only with the success toast and the form finishing.
        ShadowToast.reset()
        form.click(button)
        waitUntil { form.isFinishing || toast() != null }
        assertEquals("Berhasil Menyimpan", toast())
        assertTrue(form.isFinishing)
        return form
    }

    private fun profiles() = app.db.use { select("TABLE_PROFIL").parseList(classParser<DB_Profile>()) }
    /**
     * The owner's client id, from the first local profile row.
     */
    private fun client() = profiles()[0].id_client

    /**
     * MaterialFancyButton is read apart from TextView, so buttons and labels can be compared
     * through one helper.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<View>(id).let { if (it is MaterialFancyButton) it.text else (it as TextView).text }.toString()

    /** A checkout screen over a cart of one item at 20.000, as the selling screen opens it. */
    private fun checkout(): ActivityController<CheckoutActivity> {
        // The item goes into the static BaseActivity.dbcart before the activity is built, so the
        // checkout opens over it.
        BaseActivity.dbcart.add(DB_Trans(1, "Kopi", "Minuman", "", "", 10, 20000, 15000, 0, "1", 1, 20000, "0"))
        return Robolectric.buildActivity(CheckoutActivity::class.java).setup()
    }

    @Test
    fun customersAreListedAddedEditedAndPickedForCheckout() {
        val listC = fromSettings(R.id.pelanggan, PelangganActivity::class.java)
        listC.get().click(R.id.pelanggan_add_btn)
        save(open(listC.get(), EditPelanggan::class.java).get().apply {
            type(R.id.edit_pelanggan_nama_lengkap, "Sari"); type(R.id.edit_pelanggan_alamat, "Jl. Melati")
            type(R.id.edit_pelanggan_telepon, "0813"); type(R.id.edit_pelanggan_info, "langganan")
        }, R.id.edit_pelanggan_simpan_btn)
        // The record is found by this owner's client id. c is the stub's own object, so later
        // edits show up on it without a new lookup.
        val c = store.customers.values.single { it.id_client == client() }
        assertEquals(listOf("Sari", "Jl. Melati", "0813"), listOf(c.nama_pelanggan, c.alamat, c.telepon))
        val list = listC.back()
        // The list's pelanggan_item field shows the info text typed into the form.
        rows(list, R.id.rv_item_pelanggan, R.id.pelanggan_item, listOf("langganan"))

        tapRow(list, R.id.rv_item_pelanggan, 0)
        save(open(list, EditPelanggan::class.java).get().apply {
            assertEquals("Sari", text(this, R.id.edit_pelanggan_nama_lengkap))
            type(R.id.edit_pelanggan_nama_lengkap, "Sari Dewi")
        }, R.id.edit_pelanggan_simpan_btn)
        // The edit changed the stored customer in place.
        assertEquals("Sari Dewi", c.nama_pelanggan)
        rows(listC.back(), R.id.rv_item_pelanggan, R.id.pelanggan_item_nama, listOf("Sari Dewi"))

        val checkC = checkout()
        checkC.get().click(R.id.check_tambah_pelanggan)
        // The same customer list opens here as a picker for the checkout.
        val pick = open(checkC.get(), PelangganActivity::class.java).get()
        rows(pick, R.id.rv_item_pelanggan, R.id.pelanggan_item_nama, listOf("Sari Dewi"))
        tapRow(pick, R.id.rv_item_pelanggan, 0)
        // In picker mode, tapping a row closes the list instead of opening the edit form.
        assertTrue(pick.isFinishing)
        // The pick is handed back through the static CheckoutActivity.cPelanggan, as the
        // customer's id.
        assertEquals(c.id.toLong(), CheckoutActivity.cPelanggan)
        // Pausing and resuming the checkout makes it show the picked customer's name on its
        // button.
        assertEquals("Sari Dewi", text(checkC.pause().resume().get(), R.id.check_pelanggan_btn))
        // The checkout is torn down so it does not stay alive after the test.
        checkC.pause().stop().destroy()
    }

    @Test
    fun suppliersAreListedAddedEditedDeletedAndPickedForAPurchase() {
        val toko = settings()
        val listC = fromSettings(R.id.suplier, SuplierActivity::class.java, toko)
        listC.get().click(R.id.suplier_add_btn)
        save(open(listC.get(), EditSuplier::class.java).get().apply {
            // A new supplier form hides the delete button.
            assertEquals(View.GONE, view<View>(R.id.suplier_hapus).visibility)
            type(R.id.edit_suplier_nama, "CV Sumber"); type(R.id.edit_suplier_alamat, "Jl. Pasar 2")
            type(R.id.edit_suplier_telepon, "0274"); type(R.id.edit_suplier_email, "cv@mail.id")
        }, R.id.suplier_simpan)
        val x = store.suppliers.values.single { it.id_client == client() }
        assertEquals(listOf("CV Sumber", "cv@mail.id"), listOf(x.nama, x.email))
        val list = listC.back()
        rows(list, R.id.rv_item_suplier, R.id.suplier_item, listOf("Jl. Pasar 2"))

        tapRow(list, R.id.rv_item_suplier, 0)
        save(open(list, EditSuplier::class.java).get().apply { type(R.id.edit_suplier_alamat, "Jl. Pasar 3") }, R.id.suplier_simpan)
        // The address edit changed the stored supplier in place.
        assertEquals("Jl. Pasar 3", x.alamat)

        // a purchase form (opened from a product) picks the supplier
        val buy = launch(EditPembelian::class.java, android.content.Intent(app, EditPembelian::class.java)
            .putExtra("idBarang", "7").putExtra("namaBarang", "Kopi"))
        buy.click(R.id.edit_pembelian_btn_suplier)
        val pick = open(buy, SuplierActivity::class.java).get()
        rows(pick, R.id.rv_item_suplier, R.id.suplier_item_nama, listOf("CV Sumber"))
        tapRow(pick, R.id.rv_item_suplier, 0)
        assertTrue(pick.isFinishing)
        // The picked supplier's id arrives in the static EditPembelian.idSuplierBaru, and the form
        // shows the name.
        assertEquals(x.id, EditPembelian.idSuplierBaru)
        assertEquals("CV Sumber", text(buy, R.id.edit_pembelian_suplierx))

        // A fresh supplier list for the same owner, since the earlier one was used as a picker.
        val list2C = fromSettings(R.id.suplier, SuplierActivity::class.java, toko)
        val list2 = list2C.get()
        rows(list2, R.id.rv_item_suplier, R.id.suplier_item, listOf("Jl. Pasar 3"))
        tapRow(list2, R.id.rv_item_suplier, 0)
        val edit = open(list2, EditSuplier::class.java).get()
        edit.click(R.id.suplier_hapus)
        // Delete asks for confirmation in a dialog; its confirm view is clicked directly.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Hapus Data Suplier", dialog.findViewById<TextView>(R.id.title_hapus_data).text.toString())
        assertTrue(dialog.findViewById<View>(R.id.dialog_barang_hapus).performClick())
        assertTrue(edit.isFinishing)
        // The stub marks the record deleted, checked under the state's lock, while the form has
        // already finished.
        waitUntil { synchronized(store) { x.deleted } }
        // After the reload, the list has no rows.
        rows(list2C.back(), R.id.rv_item_suplier, R.id.suplier_item, listOf<String>())
    }

    @Test
    fun employeeIsAddedWithPositionAndBranchEditedAndLogsIn() {
        val toko = settings()
        // A position list opened straight from settings ignores a tap on the Kasir row:
        // performClick returns false.
        assertFalse(fromSettings(R.id.jabatan, ActivityJabatan::class.java, toko).get().view<View>(R.id.jabatan_item_kasir).performClick())
        val listC = fromSettings(R.id.karyawan, KaryawanActivity::class.java, toko)
        listC.get().click(R.id.karyawan_add_btn)
        val formC = open(listC.get(), EditKaryawan::class.java)
        val user = "rina" + System.nanoTime()
        formC.get().apply {
            type(R.id.edit_karyawan_nama, "Rina"); type(R.id.edit_karyawan_username, user); type(R.id.edit_karyawan_pass, "kasir1")
            type(R.id.edit_karyawan_alamat, "Jl. Kenanga"); type(R.id.edit_karyawan_email, "rina@mail.id"); type(R.id.edit_karyawan_telp, "0815")
            click(R.id.edit_jabatan_btn_jabatan)
            // Picking Kasir in the position list closes it at once.
            open(this, ActivityJabatan::class.java).get().apply { click(R.id.jabatan_item_kasir); assertTrue(isFinishing) }
            click(R.id.edit_cabang_btn_cabang)
            // cabang_pusathehe is the head-office entry of the branch list, which also closes on
            // tap.
            open(this, CabangActivity::class.java).get().apply { click(R.id.cabang_pusathehe); assertTrue(isFinishing) }
        }
        // Pausing and resuming the form makes it show the picks left in EditKaryawan's static
        // fields.
        val form = formC.pause().resume().get()
        assertEquals("Kasir", text(form, R.id.edit_jabatanx))
        assertEquals("Pusat", text(form, R.id.edit_cabangx))
        save(form, R.id.edit_karyawan_simpan)
        val e = store.employees.values.single { it.username == user }
        // The Kasir pick is stored as level "1", and the head-office pick as id_cabang
        // "999999999".
        assertEquals(listOf("1", "999999999", "Rina", "0815"), listOf(e.level, e.id_cabang, e.nama_lengkap, e.telepon))
        val list = listC.back()
        rows(list, R.id.rv_item_karyawan, R.id.karyawan_item_jabatan, listOf("Pusat"))

        tapRow(list, R.id.rv_item_karyawan, 0)
        val editC = open(list, EditKaryawan::class.java)
        editC.get().apply {
            assertEquals("Kasir", text(this, R.id.edit_jabatanx))
            type(R.id.edit_karyawan_nama, "Rina Sari")
            click(R.id.edit_jabatan_btn_jabatan)
            open(this, ActivityJabatan::class.java).get().click(R.id.jabatan_item_staff)
        }
        save(editC.pause().resume().get().apply { assertEquals("Staff", text(this, R.id.edit_jabatanx)) }, R.id.edit_karyawan_simpan)
        // Switching to Staff stores level "2" and keeps the branch.
        assertEquals(listOf("2", "Rina Sari", "999999999"), listOf(e.level, e.nama_lengkap, e.id_cabang))
        val staff = fromSettings(R.id.karyawan, KaryawanActivity::class.java, toko).get()
        rows(staff, R.id.rv_item_karyawan, R.id.karyawan_item_jabatan, listOf("Pusat"))
        tapRow(staff, R.id.rv_item_karyawan, 0) // a pick left with the back key stays out of the next form
        // Kasir is picked in the position list, then the form is left with back and never saved.
        open(staff, EditKaryawan::class.java).get().apply {
            click(R.id.edit_jabatan_btn_jabatan)
            open(this, ActivityJabatan::class.java).get().click(R.id.jabatan_item_kasir)
            onBackPressed()
        }
        tapRow(staff, R.id.rv_item_karyawan, 0)
        // The next edit form shows the saved Staff level, not the abandoned Kasir pick.
        assertEquals("Staff", text(open(staff, EditKaryawan::class.java).get(), R.id.edit_jabatanx))

        // the employee logs in through the employee form
        val login = launch(LoginActivity::class.java)
        login.click(R.id.btn_item_login_pegawai)
        login.type(R.id.usrLoginPegawai, user)
        login.type(R.id.passLoginPegawai, "kasir1")
        ShadowToast.reset()
        login.click(R.id.btn_login_pegawai)
        waitUntil { login.isFinishing || toast() != null }
        assertEquals("Berhasil Login!", toast())
        assertEquals(BaseActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // The employee's profile is the last local row. It holds status "Staff", idCabang "0" and
        // the owner's client id.
        val me = profiles().last()
        assertEquals(listOf(user, "Staff", "0", e.id_client), listOf(me.username, me.status, me.idCabang, me.id_client))
    }

    @Test
    fun branchesAreListedAddedEditedAndPickedForAnEmployee() {
        val toko = settings()
        val listC = fromSettings(R.id.cabang, CabangActivity::class.java, toko)
        // The head-office row opens the store details screen, not the branch form.
        listC.get().click(R.id.cabang_pusathehe)
        assertEquals(DetailTokoActivity::class.java.name, shadowOf(listC.get()).nextStartedActivity.component!!.className)
        listC.get().click(R.id.cabang_add_btn)
        save(open(listC.get(), EditCabang::class.java).get().apply {
            type(R.id.edit_cabang_nama_cabang, "Cabang Timur"); type(R.id.edit_cabang_nama_alamat, "Jl. Timur 5")
            type(R.id.edit_cabang_nama_telepon, "0271"); type(R.id.edit_cabang_nama_catatan, "buka 24 jam")
        }, R.id.edit_cabang_simpan)
        val b = store.branches.values.single { it.id_client == client() }
        assertEquals("Cabang Timur", b.cabang)
        val list = listC.back()
        // The branch list shows each branch's note in cabang_item.
        rows(list, R.id.rv_item_cabang, R.id.cabang_item, listOf("buka 24 jam"))

        tapRow(list, R.id.rv_item_cabang, 0)
        save(open(list, EditCabang::class.java).get().apply { type(R.id.edit_cabang_nama_catatan, "tutup Minggu") }, R.id.edit_cabang_simpan)
        // Only the note changed; the address typed when adding is kept.
        assertEquals(listOf("Jl. Timur 5", "tutup Minggu"), listOf(b.alamat, b.catatan))

        // the employee form picks the branch
        val karyawan = fromSettings(R.id.karyawan, KaryawanActivity::class.java, toko).get().apply { click(R.id.karyawan_add_btn) }
        val formC = open(karyawan, EditKaryawan::class.java)
        formC.get().click(R.id.edit_cabang_btn_cabang)
        val pick = open(formC.get(), CabangActivity::class.java).get()
        rows(pick, R.id.rv_item_cabang, R.id.cabang_item_nama, listOf("Cabang Timur"))
        tapRow(pick, R.id.rv_item_cabang, 0)
        assertTrue(pick.isFinishing)
        // The branch pick arrives in EditKaryawan.cabangIdBaru, and the form shows its name after
        // resuming.
        assertEquals(b.id, EditKaryawan.cabangIdBaru)
        assertEquals("Cabang Timur", text(formC.pause().resume().get(), R.id.edit_cabangx))
    }

    @Test
    fun discountsShowEmptyStateAreAddedEditedAndLowerTheCheckoutTotal() {
        val listC = fromSettings(R.id.diskon, DiskonActivity::class.java)
        // With no discounts, the empty-state view shows and the list layout is hidden.
        waitUntil { listC.get().view<View>(R.id.produk_kosong).visibility == View.VISIBLE }
        assertEquals(View.GONE, listC.get().view<View>(R.id.layout_diskon).visibility)
        listC.get().click(R.id.diskon_add_btn)
        save(open(listC.get(), EditDiskon::class.java).get().apply {
            type(R.id.edit_diskon_nama, "Promo"); type(R.id.edit_diskon_jumlah, "5000"); type(R.id.edit_diskon_ket, "akhir bulan")
        }, R.id.diskon_simpan)
        val d = store.discounts.values.single { it.id_client == client() }
        assertEquals(listOf("Promo", "5000"), listOf(d.nama_diskon, d.jumlah))
        val list = listC.back()
        rows(list, R.id.rv_item_diskon, R.id.diskon_item, listOf("akhir bulan"))
        // Once a discount exists, the empty-state view is hidden again.
        assertEquals(View.GONE, list.view<View>(R.id.produk_kosong).visibility)

        tapRow(list, R.id.rv_item_diskon, 0)
        save(open(list, EditDiskon::class.java).get().apply {
            // The edit form opens with the stored amount.
            assertEquals("5000", text(this, R.id.edit_diskon_jumlah))
            type(R.id.edit_diskon_jumlah, "7000")
        }, R.id.diskon_simpan)
        assertEquals("7000", d.jumlah)

        val checkC = checkout()
        checkC.get().click(R.id.check_tambah_diskon)
        val pick = open(checkC.get(), DiskonActivity::class.java).get()
        rows(pick, R.id.rv_item_diskon, R.id.diskon_item_nama, listOf("Promo"))
        tapRow(pick, R.id.rv_item_diskon, 0)
        assertTrue(pick.isFinishing)
        val check = checkC.pause().resume().get()
        // The subtotal of 20.000 minus the 7.000 discount gives a total of 13.000.
        assertEquals(listOf("Promo", "Rp 20.000", "Rp 13.000"), listOf(R.id.check_diskon, R.id.check_subtotal_transaksi,
            R.id.check_total_transaksi).map { text(check, it) })
        // The checkout is torn down so it does not stay alive after the test.
        checkC.pause().stop().destroy()
    }

    @Test
    fun anEmployeeTheServerRefusesKeepsTheFormOpenWithTheCodesMessage() {
        val list = fromSettings(R.id.karyawan, KaryawanActivity::class.java).get().apply { click(R.id.karyawan_add_btn) }
        val form = open(list, EditKaryawan::class.java).get()
        form.type(R.id.edit_karyawan_nama, "Rina")
        val owner = profiles()[0]
        // The owner's own username is sent, and the stub refuses it.
        form.type(R.id.edit_karyawan_username, owner.username) // the owner's own username
        form.type(R.id.edit_karyawan_pass, "kasir1")
        ShadowToast.reset()
        form.click(R.id.edit_karyawan_simpan)
        waitUntil { toast() != null }
        assertEquals("Gagal Menyimpan Data", toast())
        assertFalse(form.isFinishing)
        // After the refusal the spinner is hidden, the form stays open, and no employee is stored
        // for this owner.
        assertEquals(View.GONE, form.view<View>(R.id.edit_pegawai_pgBar).visibility)
        assertTrue(store.employees.values.none { it.id_client == owner.id_client })
    }

    /** Opens each list (button, screen, spinner) from the settings [toko] and each form (screen, save, spinner) new
     *  and for editing: every one stops waiting and says it failed; [check] then looks at the toasts shown. */
    private fun failing(toko: PengaturanToko, lists: List<Triple<Int, Class<out Activity>, Int>>,
                        forms: List<Triple<Class<out Activity>, Int, Int>>, check: () -> Unit = {}) {
        for ((button, cls, bar) in lists) {
            ShadowToast.reset()
            val list = fromSettings(button, cls, toko).get()
            // The spinner turning GONE marks the end of the failed load. The toast check then
            // names the list class if it fails.
            waitUntil { list.view<View>(bar).visibility == View.GONE }
            assertTrue(cls.simpleName, toasted("Gagal Mengambil Data"))
            check()
        }
        // Each form is tried twice, with status "baru" and "edit". The id and idDiskon extras give
        // the edit forms a record to ask for.
        for ((cls, button, bar) in forms) for (status in listOf("baru", "edit")) {
            refused(launch(cls, Intent(app, cls).putExtra("status", status).putExtra("id", "1").putExtra("idDiskon", "1")), button, bar)
            check()
        }
    }

    @Test
    fun anExpiredSessionAsksToLogInAgainAndIsNotShownAsLoadedOrSaved() {
        val toko = settings()
        // Replaces the saved session token before any list or form opens, so every request below
        // sends "expired".
        pref.save("token", "expired")
        failing(toko, listOf(Triple(R.id.pelanggan, PelangganActivity::class.java, R.id.pelanggan_pgBar),
                Triple(R.id.suplier, SuplierActivity::class.java, R.id.suplier_pgBar)),
            listOf(Triple(EditCabang::class.java, R.id.edit_cabang_simpan, R.id.edit_cabang_pgBar),
                Triple(EditDiskon::class.java, R.id.diskon_simpan, R.id.edit_diskon_pgBar),
                Triple(EditSuplier::class.java, R.id.suplier_simpan, R.id.edit_suplier_pgBar))
        ) { assertTrue(toasted("Error: #911, Silahkan Login Kembali! ")) }
    }

    @Test
    fun withTheServerDownListsAndFormsStopWaitingAndSayItFailed() {
        val toko = settings()
        // Only the stub's availability changes; the settings screen and owner were made before it
        // went down.
        serverDown {
            failing(toko, listOf(Triple(R.id.karyawan, KaryawanActivity::class.java, R.id.karyawan_pgBar),
                    Triple(R.id.suplier, SuplierActivity::class.java, R.id.suplier_pgBar)),
                listOf(Triple(EditKaryawan::class.java, R.id.edit_karyawan_simpan, R.id.edit_pegawai_pgBar),
                    Triple(EditDiskon::class.java, R.id.diskon_simpan, R.id.edit_diskon_pgBar)))
        }
    }
}
