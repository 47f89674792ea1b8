/*
 * Shows a settings menu screen whose toolbar back arrow closes it and whose seven buttons each
 * open a separate activity with a plain Intent. Nothing is passed to the opened screens and no
 * result is read back, so each press only pushes a new activity onto the back stack.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R

class PengaturanToko : AppCompatActivity() {
    /**
     * Kept as fields only for wiring in onCreate; reading them before findViewById assigns them
     * there makes lateinit throw.
     */
    internal lateinit var detail_toko: Button
    internal lateinit var karyawan: Button
    internal lateinit var pelanggan: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pengaturan_toko)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = "Pengaturan Toko"
        // setSupportActionBar on the line above is what makes supportActionBar non-null here, so
        // the !! depends on that order.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener{
            finish()
        }
        detail_toko = findViewById(R.id.detail_toko)
        karyawan = findViewById(R.id.karyawan)
        pelanggan = findViewById(R.id.pelanggan)

        detail_toko.setOnClickListener{
            val intent = Intent(this, DetailTokoActivity::class.java)
            startActivity(intent)
        }

        karyawan.setOnClickListener{
            val intent = Intent(this, KaryawanActivity::class.java)
            startActivity(intent)
        }

        pelanggan.setOnClickListener{
            val intent = Intent(this, PelangganActivity::class.java)
            startActivity(intent)
        }

        // These four buttons are looked up inline and not kept, unlike the three fields above.
        findViewById<Button>(R.id.diskon).setOnClickListener{
            val intent = Intent(this, DiskonActivity::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.cabang).setOnClickListener{
            val intent = Intent(this, CabangActivity::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.jabatan).setOnClickListener{
            val intent = Intent(this, ActivityJabatan::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.suplier).setOnClickListener{
            val intent = Intent(this, SuplierActivity::class.java)
            startActivity(intent)
        }
    }
}
