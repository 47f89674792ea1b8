/*
 * Receives a package name and price from the caller and, when the single bank row is tapped,
 * forwards them to KonfirmasiMembership together with that bank's display values and a fixed
 * "manual" method flag.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R

class PilihBankManual : AppCompatActivity() {
    private var paket: String? = ""
    private var harga: Int? = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pilih_bank_manual)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = "Metode Pembayaran"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener{  finish() }

        // A missing harga extra becomes 0, while a missing paket extra leaves paket null, and both
        // are forwarded unchanged.
        harga = intent.getIntExtra("harga", 0)
        paket = intent.getStringExtra("paket")

        findViewById<LinearLayout>(R.id.bca).setOnClickListener{
            hajar("bca", "BCA (Manual)","Bayar melalui ATM BCA atau Internet Banking")
        }
    }
    private fun hajar(img: String, nama: String, desk: String) {
        val intent = Intent(this, KonfirmasiMembership::class.java)

        intent.putExtra("harga", harga)
        intent.putExtra("paket", paket)

        intent.putExtra("img", img)
        intent.putExtra("nama", nama)
        intent.putExtra("desk", desk)
        intent.putExtra("metode", "manual")
        startActivity(intent)
        // Slides the new screen in from the right while this one leaves to the left.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
}
