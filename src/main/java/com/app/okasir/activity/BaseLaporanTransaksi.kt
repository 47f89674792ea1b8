/*
 * Shows a menu of five buttons, each opening LaporanTransaksi with a different string "status"
 * extra, "0" through "4". The toolbar's navigation arrow closes the screen.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R

class BaseLaporanTransaksi : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_laporan_transaksi)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val title : TextView = findViewById(R.id.titlex)
        title.text = "Laporan Transaksi"

        // The `!!` holds only because setSupportActionBar ran just above; moving this before that
        // call would throw.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The back arrow calls finish(), so the user returns to whichever activity started this
        // one rather than to a fixed parent.
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Each button builds a fresh Intent, and "status" is put as a String, so LaporanTransaksi
        // must read it with getStringExtra, not as an Int.
        findViewById<Button>(R.id.laporan_all).setOnClickListener {
            val intent = Intent(this, LaporanTransaksi::class.java)
            intent.putExtra("status","0")
            startActivity(intent)
        }
        findViewById<Button>(R.id.laporan_today).setOnClickListener {
            val intent = Intent(this, LaporanTransaksi::class.java)
            intent.putExtra("status","1")
            startActivity(intent)
        }
        findViewById<Button>(R.id.laporan_week).setOnClickListener {
            val intent = Intent(this, LaporanTransaksi::class.java)
            intent.putExtra("status","2")
            startActivity(intent)
        }
        findViewById<Button>(R.id.laporan_month).setOnClickListener {
            val intent = Intent(this, LaporanTransaksi::class.java)
            intent.putExtra("status","3")
            startActivity(intent)
        }
        findViewById<Button>(R.id.laporan_year).setOnClickListener {
            val intent = Intent(this, LaporanTransaksi::class.java)
            intent.putExtra("status","4")
            startActivity(intent)
        }

    }
}
