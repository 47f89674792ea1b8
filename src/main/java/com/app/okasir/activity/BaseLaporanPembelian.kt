/*
 * Acts as a menu for the report titled "Laporan Transaksi". Each of five period buttons starts
 * LaporanPembelian with a "status" string extra naming the period. The toolbar arrow closes the
 * menu.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R

class BaseLaporanPembelian : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_laporan_pembelian)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val titlex = findViewById<TextView>(R.id.titlex)
        titlex.text = "Laporan Transaksi"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            finish()
        }


        // The status codes match BaseLaporanBarang: all "0", today "1", week "2", month "3", year
        // "4". Tapping laporan_month, for example, sends "3".
        findViewById<Button>(R.id.laporan_all).setOnClickListener{
            val intent = Intent(this, LaporanPembelian::class.java)
            intent.putExtra("status", "0")
            startActivity(intent)
        }
        findViewById<Button>(R.id.laporan_today).setOnClickListener{
            val intent = Intent(this, LaporanPembelian::class.java)
            intent.putExtra("status", "1")
            startActivity(intent)
        }
        findViewById<Button>(R.id.laporan_week).setOnClickListener{
            val intent = Intent(this, LaporanPembelian::class.java)
            intent.putExtra("status", "2")
            startActivity(intent)
        }

        findViewById<Button>(R.id.laporan_month).setOnClickListener{
            val intent = Intent(this, LaporanPembelian::class.java)
            intent.putExtra("status", "3")
            startActivity(intent)
        }
        // This menu has no detail button, so every path out of it leads to LaporanPembelian.
        findViewById<Button>(R.id.laporan_year).setOnClickListener{
            val intent = Intent(this, LaporanPembelian::class.java)
            intent.putExtra("status", "4")
            startActivity(intent)
        }


    }
}
