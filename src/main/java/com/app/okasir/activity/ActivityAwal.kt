/*
 * Serves as the entry screen: it offers one button that opens LoginActivity and one that opens
 * ActivitySignup. After wiring the buttons, it checks the OS version and, on devices older than
 * Lollipop, asks Google Play services to update the security provider.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.app.okasir.R
import com.app.okasir.utils.SharedPref
import com.google.android.gms.security.ProviderInstaller
import com.rilixtech.materialfancybutton.MaterialFancyButton

@Suppress("DEPRECATION")
class ActivityAwal : AppCompatActivity(){

    private var sharedPreference: SharedPref? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_awal)

        // Each tap starts a new LoginActivity. This screen stays on the back stack, so Back
        // returns here.
        findViewById<MaterialFancyButton>(R.id.btn_gologin).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                startActivity(Intent(this@ActivityAwal, LoginActivity::class.java))
            }
        })

        findViewById<MaterialFancyButton>(R.id.btn_godaftar).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                startActivity(Intent(this@ActivityAwal, ActivitySignup::class.java))
            }
        })


        // Runs after both listeners are set, so the buttons are wired even if the provider update
        // fails.
        checkTls()
    }

    /**
     * Uses the async installer, so onCreate does not block while Play services works. On Lollipop
     * and newer the method does nothing.
     */
    private fun checkTls() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                //For lower Android versions, update the security provider through ProviderInstaller
                ProviderInstaller.installIfNeededAsync(this, object :
                    ProviderInstaller.ProviderInstallListener {
                    override fun onProviderInstalled() {

                    }

                    override fun onProviderInstallFailed(i: Int, intent: Intent) {

                    }
                })
            } catch (e: Exception) {
                // If starting the install throws, this screen closes and the stack trace is
                // logged.
                finish()
                e.printStackTrace()
            }
        }
    }


}
