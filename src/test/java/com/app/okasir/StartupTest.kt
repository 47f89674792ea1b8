/*
 * Checks the app's start-up routing in Robolectric. The splash screen opens the intro on a fresh
 * install, or once the intro is marked done it routes by the stored login status. Skip or Done on
 * the intro stores that mark and opens the welcome screen, whose buttons open login and signup.
 * Outcomes are read from each shadow's next started intent and from saved preferences.
 */
package com.app.okasir

import android.widget.Button
import com.app.okasir.activity.ActivityAwal
import com.app.okasir.activity.ActivitySignup
import com.app.okasir.activity.ActivityVerifemail
import com.app.okasir.activity.BaseActivity
import com.app.okasir.activity.CustomAppIntro
import com.app.okasir.activity.DetailTokoActivity
import com.app.okasir.activity.LoginActivity
import com.app.okasir.activity.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartupTest : AppTest() {

    /**
     * Launches the splash and advances the main looper by 2 s so its delayed routing runs, then
     * returns the intent it started; the route depends on preferences saved before the call.
     */
    private fun splashThenNext(): android.content.Intent? {
        val splash = launch(SplashScreen::class.java)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    /** The intro's bottom-bar button showing [text]. */
    private fun android.app.Activity.button(text: String): Button {
        // Depth-first search of the view tree for a Button whose text matches exactly; the !!
        // below fails the test when none does.
        fun find(v: android.view.View): Button? = if (v is Button && v.text == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(window.decorView)!!
    }

    @Test
    fun freshInstallOpensIntroAfterTwoSeconds() {
        val splash = launch(SplashScreen::class.java)
        // 1.9 s is just short of the delay, so nothing has started yet; the next 100 ms reaches 2
        // s and the intro appears.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(CustomAppIntro::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun introDoneRoutesByLoginStatus() {
        // Only the stored flags change between runs, so one test walks every route. No status
        // leads to ActivityAwal, login to BaseActivity, anyaran to DetailTokoActivity (passed on
        // as kondisi), and logout back to ActivityAwal.
        pref.save("intro", "done")
        assertEquals(ActivityAwal::class.java.name, splashThenNext()!!.component!!.className)
        pref.save("status", "login")
        assertEquals(BaseActivity::class.java.name, splashThenNext()!!.component!!.className)
        pref.save("status", "anyaran")
        val toko = splashThenNext()!!
        assertEquals(DetailTokoActivity::class.java.name, toko.component!!.className)
        assertEquals("anyaran", toko.getStringExtra("kondisi"))
        pref.save("status", "logout")
        assertEquals(ActivityAwal::class.java.name, splashThenNext()!!.component!!.className)
    }

    @Test
    fun introSkipOrDoneStoresIntroDoneAndOpensWelcome() {
        val skipped = launch(CustomAppIntro::class.java)
        skipped.button("Skip").performClick()
        assertEquals("done", pref.getValueString("intro"))
        assertTrue(skipped.isFinishing)
        next(skipped, ActivityAwal::class.java)

        // Clears the mark so the second pass can show it stays empty through each Next and is set
        // only by Done.
        pref.save("intro", "")
        val intro = launch(CustomAppIntro::class.java)
        val titles = listOf("Selamat Datang", "Keep Simple", "We Have PPOB", "Just For You!")
        for (title in titles) {
            // Idling lets the previous click's fragment transaction commit before the single shown
            // fragment is read.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val shown = intro.supportFragmentManager.fragments.single().requireView()
            assertEquals(title, ((shown as android.view.ViewGroup).getChildAt(0) as android.widget.TextView).text.toString())
            assertEquals("", pref.getValueString("intro"))
            intro.button(if (title == titles.last()) "Done" else "Next").performClick()
        }
        assertEquals("done", pref.getValueString("intro"))
        next(intro, ActivityAwal::class.java)
    }

    @Test
    fun welcomeButtonsOpenLoginAndSignup() {
        val awal = launch(ActivityAwal::class.java)
        awal.click(R.id.btn_gologin)
        next(awal, LoginActivity::class.java)
        awal.click(R.id.btn_godaftar)
        next(awal, ActivitySignup::class.java)
        assertTrue(!awal.isFinishing)
    }

    @Test
    fun verifemailIsRegisteredAndOpens() {
        // getActivityInfo throws when the activity is not declared in the manifest, so this line
        // is the registration check.
        app.packageManager.getActivityInfo(android.content.ComponentName(app, ActivityVerifemail::class.java), 0)
        val verif = launch(ActivityVerifemail::class.java)
        verif.click(R.id.btn_opengmail)
        assertNull(shadowOf(verif).nextStartedActivity)
    }
}
