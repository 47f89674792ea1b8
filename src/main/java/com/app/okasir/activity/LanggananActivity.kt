/*
 * Shows the subscription screen. onCreate reads the "tgl" and "status" extras, shows a progress
 * bar and asks PresenterBilling for all billings of the first profile's client. The presenter
 * answers through the ViewBilling callback Hasilnya, which picks what to show from two checks:
 * whether any billing has status "pending", and whether status equals "entek". Leaving the screen
 * with Back takes two presses within two seconds.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R
import com.app.okasir.model.Billing
import com.app.okasir.presenter.PresenterBilling
import com.app.okasir.utils.Tanggalan
import com.app.okasir.utils.inVisible
import com.app.okasir.utils.visible
import com.app.okasir.view.ViewBilling
import com.rilixtech.materialfancybutton.MaterialFancyButton
import java.text.ParseException

class LanggananActivity : AppCompatActivity(), ViewBilling {
    private var presenter: PresenterBilling? = null
    private var dbBilling: List<Billing> = ArrayList()
    private var tgl : String? = null
    private var status: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_langganan)
        val pgBar = findViewById<ProgressBar>(R.id.pgbar_langganan)
        pgBar.visible()
        // Both extras are read before initView starts the request, so Hasilnya can use them. A
        // missing status is null, and null never equals "entek", so it takes the non-"entek"
        // branches.
        tgl = intent.getStringExtra("tgl")
        status = intent.getStringExtra("status")
        initView()
        findViewById<MaterialFancyButton>(R.id.history).setOnClickListener {
            val intent = Intent(this,HistoryMembership::class.java)
            startActivity(intent)
        }
        findViewById<MaterialFancyButton>(R.id.up_btn).setOnClickListener {
            val intent = Intent(this,PilihMembership::class.java)
            startActivity(intent)
        }

    }

    private fun initView() {
        presenter = PresenterBilling(this,this)
        // Reads element 0 of BaseActivity.db_profil, so that collection must not be empty when
        // this screen opens.
        presenter?.tampilAllBilling(BaseActivity.db_profil[0].id_client)
    }
        /**
         * Set by the first Back press and cleared by a delayed task. While it is true, the next
         * press exits.
         */
        private var doubleBackToExitPressedOnce = false
        override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            // With status "entek", finishAffinity also finishes the activities below this one in
            // the task. Otherwise only this one finishes.
            if (status.equals("entek")){
                this.finishAffinity()
            }else{
                this.finish()
            }
            return
        }
        this.doubleBackToExitPressedOnce = true
        Toast.makeText(this,"Please click BACK again to exit",Toast.LENGTH_SHORT).show()
        // The Handler posts to the current thread's looper. After 2000 ms the flag resets, so a
        // late second press only shows the toast again.
        Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false },2000)
    }
    @Throws(ParseException::class)
    override fun Hasilnya(msg: String, data: List<Billing>?) {
        // First billing that is still pending, if any
        val status_billing: Billing? = data?.firstOrNull { it.status.equals("pending") }
        // A pending billing with "entek" opens DetailTagihan but still fills in this screen
        // underneath it. Without "entek", DetailTagihan replaces this screen.
        if (status_billing != null){
            if (status.equals("entek")){
                val intent = Intent(this, DetailTagihan::class.java)
                startActivity(intent)
                setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
                // "%30s" left-pads the title with spaces to 30 characters. A title that is already
                // longer is left unchanged.
                findViewById<TextView>(R.id.titlex).text = String.format("%30s", getString(R.string.upgrade_sekarang_title))
                findViewById<TextView>(R.id.member_text).text = getString(R.string.app_name)+getString(R.string.premium)
                // The expiry date comes from the "tgl" extra after Tanggalan.formatTanggal, not
                // from the billing data.
                findViewById<TextView>(R.id.time_text).text = getString(R.string.masa_berlaku_hingga)+
                        tgl?.let { Tanggalan.formatTanggal(it) }
                val layLangganan = findViewById<LinearLayout>(R.id.layout_langganan)
                layLangganan.visible()
                val pgBar = findViewById<ProgressBar>(R.id.pgbar_langganan)
                pgBar.inVisible()
            }else {
                val intent = Intent(this, DetailTagihan::class.java)
                startActivity(intent)
                finish()
            }
        }else{
            // No pending billing was found, including when data is null or empty.
            if (status.equals("entek")){
                setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
                findViewById<TextView>(R.id.titlex).text = String.format("%30s", getString(R.string.upgrade_sekarang_title))
                findViewById<TextView>(R.id.member_text).text = "-"
                findViewById<TextView>(R.id.time_text).text = getString(R.string.masa_berlaku_hingga)+
                        tgl?.let { Tanggalan.formatTanggal(it) }
            }else {
                val toolbar = findViewById<Toolbar>(R.id.toolbar)
                setSupportActionBar(toolbar)
                findViewById<TextView>(R.id.titlex).text = getString(R.string.langganan)
                // The !! relies on setSupportActionBar having just installed this toolbar.
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                toolbar.setNavigationOnClickListener{
                    finish()
                }
            }
            // Both branches without a pending billing end by revealing the content and hiding the
            // progress bar.
            val layLangganan = findViewById<LinearLayout>(R.id.layout_langganan)
            layLangganan.visible()
            val pgBar = findViewById<ProgressBar>(R.id.pgbar_langganan)
            pgBar.inVisible()
        }
    }
}
