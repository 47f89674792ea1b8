package com.app.okasir

import com.app.okasir.activity.ActivityAwal
import com.app.okasir.activity.CustomAppIntro
import com.app.okasir.activity.SplashScreen
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartupTest : AppTest() {

    private fun splashThenNext(): android.content.Intent? {
        val splash = launch(SplashScreen::class.java)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun freshInstallOpensIntroAfterTwoSeconds() {
        val splash = launch(SplashScreen::class.java)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        org.junit.Assert.assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        org.junit.Assert.assertEquals(CustomAppIntro::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        org.junit.Assert.assertTrue(splash.isFinishing)
    }

    @Test
    fun introDoneAndLoggedOutOpensWelcome() {
        pref.save("intro", "done")
        org.junit.Assert.assertEquals(ActivityAwal::class.java.name, splashThenNext()!!.component!!.className)
    }
}
