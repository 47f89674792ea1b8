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

    val app: android.app.Application get() = ApplicationProvider.getApplicationContext()
    val pref: SharedPref get() = SharedPref(app)

    /** Runs the main looper until [cond] holds, letting the app's network calls finish on their own threads. */
    fun waitUntil(seconds: Int = 10, cond: () -> Boolean) {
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
}
