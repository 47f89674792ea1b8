/*
 * Adds a new unit or renames an existing one, depending on the intent extra "status". onCreate
 * loads the profile rows, fills the name from the "namaSatuan" extra and hooks the save button to
 * tambahData or updateData. Each of those builds a Satuan with the first profile's client id and
 * sends it to PresenterSatuan. The outcome returns through Hasilnya.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Satuan
import com.app.okasir.presenter.PresenterSatuan
import com.app.okasir.view.ViewSatuan
import com.google.android.material.textfield.TextInputEditText
import com.rilixtech.materialfancybutton.MaterialFancyButton
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class EditSatuan : AppCompatActivity(), ViewSatuan {

    private var satuan: Satuan? = null
    private var idSatuan: String? = null

    private var db_profil: MutableList<DB_Profile> = mutableListOf()
    private var presenter: PresenterSatuan? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_satuan)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        // Shown while the profile is read; populateView hides it again.
        findViewById<ProgressBar>(R.id.edit_satuan_pgbar).visibility = View.VISIBLE
        loadFromDB()
        // Only the exact value "baru" selects add mode; any other value, or a missing extra,
        // selects edit mode.
        if (intent.getStringExtra("status") == "baru") {
            findViewById<TextView>(R.id.titlex).text = "Tambah Satuan"
            findViewById<MaterialFancyButton>(R.id.simpan_satuan).setOnClickListener {
                findViewById<ProgressBar>(R.id.edit_satuan_pgbar).visibility = View.VISIBLE
                tambahData()
            }
        } else {
            findViewById<TextView>(R.id.titlex).text = "Edit Satuan"
            findViewById<MaterialFancyButton>(R.id.simpan_satuan).setOnClickListener {
                findViewById<ProgressBar>(R.id.edit_satuan_pgbar).visibility = View.VISIBLE
                updateData()
            }
        }
    }

    /**
     * Unlike the purchase screen, db_profil[0] is read only when saving, so an empty profile table
     * fails when the button is tapped, not here.
     */
    private fun loadFromDB() {
        with(db_profil) {
            db.use {
                val result = select("TABLE_PROFIL")
                val profil = result.parseList(classParser<DB_Profile>())
                addAll(profil)
            }
        }
        populateView()
    }

    /**
     * Both modes fill the name from the intent; in add mode a missing "namaSatuan" extra leaves
     * the field empty, and idSatuan is not used.
     */
    private fun populateView() {
        findViewById<TextInputEditText>(R.id.edit_satuan_nama).setText(intent
                .getStringExtra("namaSatuan"))
        idSatuan = intent.getStringExtra("idSatuan")
        findViewById<ProgressBar>(R.id.edit_satuan_pgbar).visibility = View.GONE
    }

    private fun tambahData() {
        satuan = Satuan()
        satuan?.namaSatuan = findViewById<TextInputEditText>(R.id.edit_satuan_nama).text.toString()
        // A new unit is sent with id "0", while updateData sends the idSatuan from the intent.
        satuan?.id = "0"
        satuan?.idClient = db_profil[0].id_client
        prosesTambah()
    }

    private fun updateData() {
        satuan = Satuan()
        satuan?.namaSatuan = findViewById<TextInputEditText>(R.id.edit_satuan_nama).text.toString()
        satuan?.id = idSatuan
        satuan?.idClient = db_profil[0].id_client
        prosesUpdate()
    }

    private fun prosesTambah() {
        presenter = PresenterSatuan(this, this)
        // idCabang.toString() on a null branch id gives the text "null", so the presenter receives
        // that string instead of null.
        satuan?.let { presenter?.tambahSatuan(it, db_profil[0].idCabang.toString()) }
    }

    private fun prosesUpdate() {
        presenter = PresenterSatuan(this, this)
        satuan?.let { presenter?.updateSatuan(it) }
    }

    /**
     * Only "sukses" closes the screen; any other message hides the progress bar and keeps the form
     * open for another try.
     */
    override fun Hasilnya(msg: String, data: List<Satuan>?) {
        if (msg == "sukses") {
            Toast.makeText(this, "Berhasil Menyimpan", Toast.LENGTH_SHORT).show()
            finish()
            findViewById<ProgressBar>(R.id.edit_satuan_pgbar).visibility = View.GONE
        } else {
            findViewById<ProgressBar>(R.id.edit_satuan_pgbar).visibility = View.GONE
            Toast.makeText(this, "Gagal Menyimpan Data", Toast.LENGTH_SHORT).show()
        }
    }
}
