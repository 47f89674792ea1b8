/*
 * Acts as a menu for item reports. Five period buttons each open LaporanBarang with a "status"
 * string extra, and a sixth button opens LaporanBarangPilih. The toolbar's navigation arrow closes
 * the menu.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R

class BaseLaporanBarang : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_laporan_barang)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val titlex = findViewById<TextView>(R.id.titlex)
        titlex.text = "Laporan Barang"
        // setSupportActionBar has just installed the toolbar, which is why supportActionBar is
        // expected to be non-null here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            finish()
        }


        // Each period button passes its own status code. For example, laporan_all sends "0" and
        // laporan_week sends "2".
        findViewById<Button>(R.id.laporan_all).setOnClickListener{
            val intent = Intent(this, LaporanBarang::class.java)
            intent.putExtra("status", "0")
            startActivity(intent)
        }
        // The codes rise with the period length: today "1", week "2", month "3", year "4". The
        // code is passed as a String, not an Int.
        findViewById<Button>(R.id.laporan_today).setOnClickListener{
            val intent = Intent(this, LaporanBarang::class.java)
            intent.putExtra("status", "1")
            startActivity(intent)
        }
        findViewById<Button>(R.id.laporan_week).setOnClickListener{
            val intent = Intent(this, LaporanBarang::class.java)
            intent.putExtra("status", "2")
            startActivity(intent)
        }

        findViewById<Button>(R.id.laporan_month).setOnClickListener{
            val intent = Intent(this, LaporanBarang::class.java)
            intent.putExtra("status", "3")
            startActivity(intent)
        }
        findViewById<Button>(R.id.laporan_year).setOnClickListener{
            val intent = Intent(this, LaporanBarang::class.java)
            intent.putExtra("status", "4")
            startActivity(intent)
        }

        // Opens the item picker with no extra, unlike the period buttons.
        findViewById<Button>(R.id.detail_barang).setOnClickListener{
            val intent = Intent(this, LaporanBarangPilih::class.java)
            startActivity(intent)
        }


    }
}
