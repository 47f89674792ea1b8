/*
 * Shows the list of job roles (Kasir and Staff) under a toolbar whose back arrow closes the
 * screen. When opened with the extra "kondisi" set to "pilihjabatan", tapping a role writes its id
 * and name into EditKaryawan's shared fields and then closes.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R

class ActivityJabatan : AppCompatActivity() {

    /**
     * A companion field, shared by every instance and kept after this screen closes. It holds the
     * last "kondisi" extra, or null when none was given.
     */
    companion object {
        var kondisiJabatan : String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jabatan)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val titlex = findViewById<TextView>(R.id.titlex)
        titlex.text = "Jabatan"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        kondisiJabatan = intent.getStringExtra("kondisi")
        // For any other value, including null, the rows get no click listeners, so the list is
        // display only.
        if (kondisiJabatan == "pilihjabatan"){
            findViewById<LinearLayout>(R.id.jabatan_item_kasir).setOnClickListener {
                // The choice goes back through EditKaryawan's shared fields rather than a result
                // intent. Kasir pairs with id "1" and Staff with "2".
                EditKaryawan.jabatanIdBaru = "1"
                EditKaryawan.jabatanNamaBaru = "Kasir"
                finish()
            }
            findViewById<LinearLayout>(R.id.jabatan_item_staff).setOnClickListener {
                EditKaryawan.jabatanIdBaru = "2"
                EditKaryawan.jabatanNamaBaru = "Staff"
                finish()
            }
        }
    }
}
