package com.app.okasir

import android.app.Activity
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.app.okasir.utils.SharedPref
import okasir.server.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Base of the app's tests: the server stand-in on 127.0.0.1, the app pointed at it, and helpers that drive screens. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val port: Int by lazy { StubServer.start(0) }
    }

    init {
        System.setProperty("okasir.server", "http://127.0.0.1:$port/")
    }

    /** A new process starts with empty companion lists and no DBHelper yet; the JVM keeps them between tests. */
    @org.junit.Before
    fun freshProcess() {
        com.app.okasir.activity.BaseActivity.run { db_profil.clear(); dbtrans.clear(); dbcart.clear() }
        com.app.okasir.db.DBHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java) // the system starts it with the app
    }

    /** Lets the app's work still in flight (a sync, an upload) finish in the test that started it. */
    @org.junit.After
    fun drain() = repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    val app: android.app.Application get() = ApplicationProvider.getApplicationContext()
    val pref: SharedPref get() = SharedPref(app)

    /** Runs the main looper until [cond] holds, letting the app's network calls finish on their own threads. */
    fun waitUntil(seconds: Int = 30, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: android.content.Intent(app, cls)).setup().get()

    /** The activity [from] started last, checked to be [cls], then created and shown as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun toast(): String? = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
    fun toasted(text: String) = org.robolectric.shadows.ShadowToast.showedToast(text)

    /** Runs [block] with the server stand-in stopped; it starts again, empty, on the same port. */
    fun serverDown(block: () -> Unit) { StubServer.stop(); try { block() } finally { StubServer.start(port) } }

    /** Taps [button] on [form] and waits for its spinner [bar] to go: the form stays open and says the save failed. */
    fun refused(form: Activity, button: Int, bar: Int) {
        org.robolectric.shadows.ShadowToast.reset()
        form.click(button)
        waitUntil { form.findViewById<android.view.View>(bar).visibility != android.view.View.VISIBLE }
        assertTrue(toasted("Gagal Menyimpan Data"))
        assertTrue(!form.isFinishing)
    }

    fun <T : android.view.View> Activity.view(id: Int): T = findViewById<T>(id)!!
    fun Activity.type(id: Int, text: String) = findViewById<android.widget.TextView>(id).setText(text)
    fun Activity.click(id: Int) = assertTrue(findViewById<android.view.View>(id).performClick())

    /** POSTs to the server stand-in as the app does; returns the JSON reply. */
    fun post(path: String, query: String, token: String? = null): String {
        val c = java.net.URL("http://127.0.0.1:$port/v1/$path?$query").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        token?.let { c.setRequestProperty("Token", it) }
        return c.inputStream.bufferedReader().readText()
    }

    /** Registers a new owner on the server, as the sign-up screen does; returns the username (password "rahasia"). */
    fun newOwner(): String {
        val user = "u" + System.nanoTime()
        post("apiregist/insert_data", "username=$user&kode=null&password=rahasia&nama=Budi&telepon=0812&email=$user@mail.id&key=k")
        return user
    }

    /** Logs [user] in through LoginActivity's owner form; returns the login screen after it has routed on. */
    fun loginOwner(user: String, pass: String = "rahasia"): com.app.okasir.activity.LoginActivity {
        val login = launch(com.app.okasir.activity.LoginActivity::class.java)
        login.type(R.id.userLogin, user)
        login.type(R.id.passLogin, pass)
        login.click(R.id.btn_login_pemilik)
        waitUntil { login.isFinishing || toast() != null }
        return login
    }

    /** A new owner logged in whose store is set up (through DetailTokoActivity), on the main screen. */
    fun ownerAtMain(store: String = "Toko Maju"): com.app.okasir.activity.BaseActivity {
        val toko = next(loginOwner(newOwner()), com.app.okasir.activity.DetailTokoActivity::class.java)
        waitUntil { toko.findViewById<android.widget.TextView>(R.id.detail_toko_pemilik).text.isNotEmpty() }
        toko.type(R.id.detail_toko_nama, store)
        toko.type(R.id.detail_toko_alamat, "Jl. Mawar 1")
        toko.click(R.id.detail_toko_btn)
        waitUntil { toko.isFinishing }
        return next(toko, com.app.okasir.activity.BaseActivity::class.java)
    }
}
