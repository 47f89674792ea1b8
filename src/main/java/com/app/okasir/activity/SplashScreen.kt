/*
 * Shows a splash layout, asks Play services to update the security provider on devices older than
 * Lollipop, and after a two-second delay routes to the next screen based on stored preference
 * flags.
 */
package com.app.okasir.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.app.okasir.R
import com.app.okasir.utils.SharedPref
import com.google.android.gms.security.ProviderInstaller

class SplashScreen : Activity() {

    private val PERMISSION_CODE: Int = 1001
    private lateinit var sharedPreference: SharedPref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        checkTls()

        val handler = Handler()
        // The 2000 ms delay keeps the splash visible before routing; the Handler posts to the
        // looper of the thread that created it.
        handler.postDelayed(object:Runnable {
            override fun run() {
                tungguDuluSayang()
            }
        }, 2000)


    }

    private fun tungguDuluSayang() {
        // The lateinit field is only assigned here, so it cannot be read before the delayed
        // routing runs.
        sharedPreference = SharedPref(this@SplashScreen)
        // Intro not marked "done" leads to CustomAppIntro; otherwise status "login" opens
        // BaseActivity, "anyaran" opens DetailTokoActivity with that same kondisi value, and any
        // other status opens ActivityAwal. Each branch finishes the splash so Back does not return
        // to it.
        if (sharedPreference.getValueString("intro") == "done"){
            if (sharedPreference.getValueString("status") == "login"){
                val intent = Intent(this@SplashScreen, BaseActivity::class.java)
                startActivity(intent)
                finish()
            } else if(sharedPreference.getValueString("status") == "anyaran"){
                val intent = Intent(this@SplashScreen, DetailTokoActivity::class.java)
                intent.putExtra("kondisi", "anyaran")
                startActivity(intent)
                finish()
            }else {
                val intent = Intent(this@SplashScreen, ActivityAwal::class.java)
                startActivity(intent)
                finish()
            }
        }else {
            val intent = Intent(this@SplashScreen, CustomAppIntro::class.java)
            startActivity(intent)
            finish()
        }
    }

    private fun checkTls() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) try {
            Log.d("splash", "ok")
            // The install runs asynchronously and both listener callbacks are empty, so its
            // success or failure does not change the flow.
            ProviderInstaller.installIfNeededAsync(this,
                object : ProviderInstaller.ProviderInstallListener {
                    override fun onProviderInstalled() {}
                    override fun onProviderInstallFailed(errorCode: Int, intent: Intent) {}
                })
        } catch (e: Exception) {
            Log.d("splash", "fail")
            finish()
            e.printStackTrace()
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_CODE) {

            // An empty result array means the request was interrupted; it is treated as denied, as
            // is a first result that is not granted.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
