/*
 * Covers getting into the app: owner signup, owner and employee login, the password-reset entry,
 * first store setup, the main drawer, logout, and failure with the server down. Tests drive the
 * real activities and then read back three stores: StubServer's in-memory state, the app's
 * preferences through pref, and the local TABLE_PROFIL rows parsed into DB_Profile. The employee
 * test has no screens in reach for the owner's setup, so it calls the stub over HTTP instead, with
 * form posts and postJson. Those calls use the token from the login response.
 */
package com.app.okasir

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.app.okasir.activity.ActivityAwal
import com.app.okasir.activity.ActivityLalipw
import com.app.okasir.activity.ActivitySignup
import com.app.okasir.activity.BaseActivity
import com.app.okasir.activity.DetailTokoActivity
import com.app.okasir.activity.LanggananActivity
import com.app.okasir.activity.LoginActivity
import com.app.okasir.db.db
import com.app.okasir.fragment.BarangFragment
import com.app.okasir.fragment.HistoryFragment
import com.app.okasir.fragment.HomeFragment
import com.app.okasir.fragment.LaporanFragment
import com.app.okasir.fragment.PengaturanFragment
import com.app.okasir.model.Cabang
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Pegawai
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import okasir.server.StubServer
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/**
 * Usernames made here append System.nanoTime(), so owners and employees created by other tests on
 * the same StubServer state do not collide.
 */
class LoginTest : AppTest() {
    /**
     * Reads every TABLE_PROFIL row into DB_Profile through anko's classParser, which fills the
     * constructor from the columns in order.
     */
    private fun profile(): List<DB_Profile> = app.db.use { select("TABLE_PROFIL").parseList(classParser<DB_Profile>()) }
    /**
     * The table name is pasted into the SQL text, so only the literal table names used by these
     * tests are passed.
     */
    private fun count(table: String): Int = app.db.use { rawQuery("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) } }
    private fun json(s: String): JsonObject = Gson().fromJson(s, JsonObject::class.java)

    /** POSTs [body] as JSON, as Retrofit's Gson converter sends the app's models. */
    private fun postJson(path: String, body: Any, token: String): JsonObject {
        val c = java.net.URL("http://127.0.0.1:$port/v1/$path").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // The Token header carries the session token taken from the login response.
        c.setRequestProperty("Token", token)
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        c.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        // HttpURLConnection throws when reading inputStream after an HTTP error status, so a
        // refused request fails the test here.
        return json(c.inputStream.bufferedReader().readText())
    }

    /**
     * Fills the five signup fields in form order and presses the button; it does not wait for the
     * outcome.
     */
    private fun fillSignup(s: ActivitySignup, nama: String, email: String, telp: String, user: String, pass: String) {
        s.type(R.id.namaSignup, nama); s.type(R.id.emailSignup, email); s.type(R.id.telpSignup, telp)
        s.type(R.id.userSignup, user); s.type(R.id.passSignup, pass)
        s.click(R.id.btn_signup)
    }

    private fun BaseActivity.drawer(item: Int) = view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    private fun BaseActivity.shown(): Any? {
        // Idling the main looper first applies pending navigation, so the primary navigation
        // fragment is the destination now on show.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment
    }
    /**
     * Reads a text from the first header view of the drawer.
     */
    private fun header(main: BaseActivity, id: Int) = main.view<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(id).text.toString()

    @Test
    fun ownerSignsUpThroughSignupScreen() {
        val user = "s" + System.nanoTime()
        val signup = launch(ActivitySignup::class.java)
        fillSignup(signup, "Budi", "$user@mail.id", "0812", user, "rahasia")
        waitUntil { signup.isFinishing }
        assertEquals("Pendaftaran Berhasil!", toast())
        next(signup, LoginActivity::class.java)
        // single() also proves exactly one owner holds this username.
        val o = StubServer.state().owners.values.single { it.username == user }
        assertEquals(listOf("Budi", "$user@mail.id", "0812"), listOf(o.nama, o.email, o.telepon))
    }

    @Test
    fun signupEmptyFieldOrTakenNameShowsMessageAndCreatesNothing() {
        val taken = newOwner()
        val before = StubServer.state().owners.size
        val signup = launch(ActivitySignup::class.java)
        val fields = listOf(R.id.namaSignup to "Nama", R.id.emailSignup to "Email", R.id.telpSignup to "Telepon",
            R.id.userSignup to "Username", R.id.passSignup to "Password")
        for ((id, name) in fields) {
            signup.click(R.id.btn_signup)
            assertEquals("$name Tidak Boleh Kosong!", toast())
            signup.type(id, "x")
        }
        // None of those refused presses created an owner.
        assertEquals(before, StubServer.state().owners.size)
        // A free email with a taken username: the message the app shows is "Email Sudah
        // Terdaftar", and the form stays usable.
        fillSignup(signup, "Ani", "new${System.nanoTime()}@mail.id", "0813", taken, "rahasia")
        waitUntil { toast() == "Email Sudah Terdaftar" }
        assertFalse(signup.isFinishing)
        assertTrue(signup.view<View>(R.id.btn_signup).isEnabled)
        assertEquals(before, StubServer.state().owners.size)
    }

    @Test
    fun ownerLoginStoresTokenAndProfileAndWrongPasswordIsRefused() {
        val user = newOwner()
        // A wrong password keeps the login screen open with the button enabled again, and stores
        // no profile.
        val wrong = loginOwner(user, "salah")
        assertEquals("Gagal Login! username/password salah", toast())
        assertFalse(wrong.isFinishing)
        assertTrue(wrong.view<View>(R.id.btn_login_pemilik).isEnabled)
        assertTrue(profile().isEmpty())

        ShadowToast.reset() // loginOwner waits for the login screen to finish or toast
        val login = loginOwner(user)
        next(login, DetailTokoActivity::class.java)
        // A first owner login goes to store setup, with "anyaran" as the saved status.
        assertEquals("anyaran", pref.getValueString("status"))
        val o = StubServer.state().owners.values.single { it.username == user }
        // The stub session held under the saved token belongs to this owner; its client id, as a
        // string, equals the owner id.
        assertEquals(o.id, StubServer.state().sessions[pref.getValueString("token")]!!.client.toString())
        val p = profile().single()
        // For an owner, both id_client and idUser are the owner id, status is "Pemilik" and
        // idCabang is "0".
        assertEquals(listOf("Budi", user, o.id, o.id, "Pemilik", "0"), listOf(p.namaLengkap, p.username, p.id_client, p.idUser, p.status, p.idCabang))
    }

    @Test
    fun employeeLogsInWithHeadOfficeKasirAndBranchStaffMapping() {
        // The form-encoded login response gives both the session token and the owner id used by
        // every call below.
        val owner = json(post("login_api/login", "username=${newOwner()}&password=rahasia&key=k"))
        val token = owner["token"].asString
        val idClient = owner["datapemilik"].asJsonArray[0].asJsonObject["id"].asString
        // Gives the owner a business name, which the head-office employee's profile later shows as
        // its cabang.
        postJson("profil_Api/edit", com.app.okasir.model.Pemilik().apply { nama_usaha = "Toko Sari"; alamat = "Jl. 1"; idAccount = idClient }, token)
        postJson("outlet_api/tambah_outlet", Cabang().apply { id_client = idClient; cabang = "Cabang Timur"; alamat = "Jl. 2" }, token)
        // Takes the id of the first branch the stub lists for this owner, which is the one just
        // added.
        val branch = json(post("outlet_api/cek_outlet", "id_client=$idClient", token))["data_semua_cabang"].asJsonArray[0].asJsonObject["id"].asString
        // as EditKaryawan.saveData fills the Pegawai it sends
        fun employee(user: String, cabang: String, level: String) = assertEquals("sukses", postJson("karyawan_api/post_karyawan", Pegawai().apply {
            id = "0"; idCabang = cabang; this.idClient = idClient; namaLengkap = "Sari $level"; username = user; alamat = "Jl. 3"
            this.cabang = "0"; email = "$user@mail.id"; foto = "0"; this.level = level; password = "kasir1"; pin = "0"; telepon = "0815"
        }, token)["status"].asString)
        val kasir = "k" + System.nanoTime(); val staff = "t" + System.nanoTime()
        // The Kasir gets cabang 999999999 and level "1". After login its profile holds idCabang
        // "0" and the business name. The Staff, on a real branch, keeps that branch's id and name.
        employee(kasir, "999999999", "1")
        employee(staff, branch, "2")

        fun loginEmployee(user: String): BaseActivity {
            val login = launch(LoginActivity::class.java)
            // Switches the login screen to its employee form, where the reset-password link is
            // hidden.
            login.click(R.id.btn_item_login_pegawai)
            assertEquals("Login Pegawai", login.view<TextView>(R.id.text_signin_login).text.toString())
            assertEquals(View.GONE, login.view<View>(R.id.btn_lupa_password).visibility)
            login.type(R.id.usrLoginPegawai, user)
            login.type(R.id.passLoginPegawai, "kasir1")
            login.click(R.id.btn_login_pegawai)
            waitUntil { login.isFinishing }
            assertEquals("Berhasil Login!", toast())
            assertEquals("login", pref.getValueString("status"))
            return next(login, BaseActivity::class.java)
        }
        val main = loginEmployee(kasir)
        val p = profile().single()
        assertEquals(listOf("Kasir", "0", "Toko Sari", idClient), listOf(p.status, p.idCabang, p.cabang, p.id_client))
        assertEquals(listOf("Sari 1", "Toko Sari"), listOf(header(main, R.id.header_namaUser), header(main, R.id.header_status)))
        // Logging out empties TABLE_PROFIL, as the logout test shows, so profile().single() holds
        // again after the second login.
        main.drawer(R.id.keluar)

        loginEmployee(staff)
        val q = profile().single()
        assertEquals(listOf("Staff", branch, "Cabang Timur"), listOf(q.status, q.idCabang, q.cabang))
    }

    @Test
    fun passwordResetOpensFromLogin() {
        val login = launch(LoginActivity::class.java)
        // The reset screen opens on top; the login screen stays open beneath it.
        login.click(R.id.btn_lupa_password)
        assertFalse(login.isFinishing)
        next(login, ActivityLalipw::class.java)
    }

    @Test
    fun storeSetupSavesNameAndAddressThenOpensMain() {
        val user = newOwner()
        synchronized(StubServer.state()) { StubServer.state().owners.values.single { it.username == user }.apply { nama_usaha = null; alamat = "Jl. Mawar 1" } } // no business name sent
        val toko = next(loginOwner(user), DetailTokoActivity::class.java)
        // The warning shows because the owner was stored without a business name.
        assertEquals(View.VISIBLE, toko.view<View>(R.id.detail_toko_warn).visibility)
        waitUntil { toko.view<TextView>(R.id.detail_toko_pemilik).text.isNotEmpty() }
        assertEquals("Budi", toko.view<TextView>(R.id.detail_toko_pemilik).text.toString())
        assertEquals("$user@mail.id", toko.view<TextView>(R.id.detail_toko_email).text.toString())
        // The save button starts disabled and is pressed only after the name is typed.
        assertFalse(toko.view<View>(R.id.detail_toko_btn).isEnabled)
        toko.type(R.id.detail_toko_nama, "Toko Maju")
        toko.type(R.id.detail_toko_alamat, "Jl. Mawar 1")
        toko.click(R.id.detail_toko_btn)
        waitUntil { toko.isFinishing }
        assertEquals("Berhasil Menyimpan", toast())
        assertEquals("login", pref.getValueString("status"))
        val o = StubServer.state().owners.values.single { it.username == user }
        assertEquals(listOf("Toko Maju", "Jl. Mawar 1"), listOf(o.nama_usaha, o.alamat))
        // Locally, the business name is kept as the profile's cabang.
        assertEquals(listOf("Toko Maju", "Jl. Mawar 1"), profile().single().let { listOf(it.cabang, it.alamat) })
        next(toko, BaseActivity::class.java)
    }

    @Test
    fun withTheServerDownSignupAndStoreSetupStopWaitingAndSayItFailed() {
        val toko = next(loginOwner(newOwner()), DetailTokoActivity::class.java)
        waitUntil { toko.view<TextView>(R.id.detail_toko_pemilik).text.isNotEmpty() }
        toko.type(R.id.detail_toko_nama, "Toko Maju")
        serverDown {
            refused(toko, R.id.detail_toko_btn, R.id.detail_toko_pgbar)
            val signup = launch(ActivitySignup::class.java)
            fillSignup(signup, "Ani", "ani@mail.id", "0813", "ani" + System.nanoTime(), "rahasia")
            // The spinner turning GONE marks the failed request's end. Then the failure toast must
            // have appeared, the button be usable again, and the screen still open.
            waitUntil { signup.view<View>(R.id.pgBarSignup).visibility == View.GONE }
            assertTrue(toasted("Pendaftaran Gagal!") && signup.view<View>(R.id.btn_signup).isEnabled && !signup.isFinishing)
        }
    }

    @Test
    fun mainScreenDrawerOpensEachScreenAndDoubleBackExits() {
        val main = ownerAtMain()
        // The drawer header shows the owner's name and role.
        assertEquals(listOf("Budi", "Pemilik"), listOf(header(main, R.id.header_namaUser), header(main, R.id.header_status)))
        assertTrue(main.shown() is HomeFragment)
        val items = listOf(R.id.gudang to BarangFragment::class.java, R.id.management to LaporanFragment::class.java,
            R.id.riwayat to HistoryFragment::class.java, R.id.pengaturan to PengaturanFragment::class.java, R.id.home to HomeFragment::class.java)
        for ((item, cls) in items) {
            // performIdentifierAction returns true only when the item was handled; each item must
            // then show its fragment class.
            assertTrue(main.drawer(item))
            assertEquals(cls, main.shown()!!.javaClass)
        }
        // The upgrade item starts LanggananActivity instead of swapping fragments.
        main.drawer(R.id.upgrade)
        next(main, LanggananActivity::class.java)

        main.onBackPressed()
        // As on the lock screen, the first back press only warns; the second finishes.
        assertEquals(main.getString(R.string.back_btn_exit), toast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun logoutClearsLocalDataThenLoginGoesStraightToMain() {
        val main = ownerAtMain()
        val user = profile().single().username
        // Adds rows to two tables so the logout has local data to clear.
        app.db.use { insert("TABLE_TRANSAKSI_PENJUALAN", "STATUS_SYNC" to "0", "NOTA" to "N1"); insert("TABLE_CART_DRAFT", "NAMA" to "d") }
        assertEquals(1, BaseActivity.db_profil.size)
        main.drawer(R.id.keluar)
        assertEquals("Berhasil Keluar!", toast())
        assertEquals("logout", pref.getValueString("status"))
        assertTrue(main.isFinishing)
        next(main, ActivityAwal::class.java)
        // Each table must be empty, and its name is the assertion message, so a failure says which
        // table kept rows.
        for (t in listOf("TABLE_PROFIL", "TABLE_TRANSAKSI", "TABLE_TRANSAKSI_PENJUALAN", "TABLE_TRANSAKSI_PENJUALAN_DETAIL",
                "TABLE_TRANSAKSI_SIMPAN", "TABLE_CART_DRAFT")) assertEquals(t, 0, count(t))
        // The static in-memory lists on BaseActivity are emptied too, not only the database
        // tables.
        assertTrue(BaseActivity.db_profil.isEmpty() && BaseActivity.dbcart.isEmpty() && BaseActivity.dbtrans.isEmpty())

        ShadowToast.reset()
        // Unlike a first login, this login of the same owner leads straight to BaseActivity.
        next(loginOwner(user), BaseActivity::class.java)
        assertEquals("login", pref.getValueString("status"))
    }
}
