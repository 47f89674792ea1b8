/*
 * Creates or edits one customer (Pelanggan) record from a form. onCreate reads the "status" extra:
 * "baru" wires the save button to addData, and any other value wires it to saveData. It also fills
 * the form from intent extras and loads the profile rows from the local database. Both builders
 * copy the form into a new Pelanggan and call prosesData, which sends it to PresenterPelanggan as
 * a create or an update. The presenter's answer arrives in Hasilnya, which shows a toast, hides
 * the progress bar and closes the screen on success.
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
import com.app.okasir.model.Pelanggan
import com.app.okasir.presenter.PresenterPelanggan
import com.app.okasir.view.ViewPelanggan
import com.google.android.material.textfield.TextInputEditText
import com.rilixtech.materialfancybutton.MaterialFancyButton
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class EditPelanggan : AppCompatActivity(), ViewPelanggan{
    private lateinit var presenter: PresenterPelanggan
    /**
     * Rebuilt on every save press; prosesData forwards it only when it is non-null.
     */
    private var pelanggan: Pelanggan?=null
    /**
     * Read in onCreate and again in prosesData, so the button wiring and the presenter call always
     * take the same branch.
     */
    private var status:String?=null
    /**
     * Filled by loadFromDB; addData takes client and branch ids from index 0 only.
     */
    private var db_profil: MutableList<DB_Profile> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_pelanggan)

        val custom_toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(custom_toolbar)

        status = intent.getStringExtra("status")

        // Any value other than exactly "baru" is treated as an edit, and that includes a missing
        // extra (null).
        if (status =="baru"){
            findViewById<TextView>(R.id.titlex).text = "Tambah Pelanggan"
            findViewById<MaterialFancyButton>(R.id.edit_pelanggan_simpan_btn)
                .setOnClickListener {
                    // The bar stays visible until Hasilnya hides it.
                    findViewById<ProgressBar>(R.id.edit_pelanggan_pgBar).visibility = View.VISIBLE
                    addData()
                }
        }
        else{
            findViewById<TextView>(R.id.titlex).text = "Edit Pelanggan"
            findViewById<MaterialFancyButton>(R.id.edit_pelanggan_simpan_btn)
                .setOnClickListener {
                    findViewById<ProgressBar>(R.id.edit_pelanggan_pgBar).visibility = View.VISIBLE
                    saveData()
                }
        }

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        custom_toolbar.setNavigationOnClickListener { finish() }

        // Runs inside onCreate, before any click can reach addData, so db_profil is filled by the
        // time it is read.
        loadFromDB()

        // An extra that is absent yields null, which leaves the field empty, as in a new record.
        findViewById<TextInputEditText>(R.id.edit_pelanggan_nama_lengkap).setText(intent.getStringExtra("namaLengkap"))
        findViewById<TextInputEditText>(R.id.edit_pelanggan_alamat).setText(intent.getStringExtra("alamat"))
        findViewById<TextInputEditText>(R.id.edit_pelanggan_telepon).setText(intent.getStringExtra("telepon"))
        findViewById<TextInputEditText>(R.id.edit_pelanggan_info).setText(intent.getStringExtra("infoTambahan"))

    }

    private fun addData() {
        pelanggan = Pelanggan()
        pelanggan?.alamat = findViewById<TextInputEditText>(R.id.edit_pelanggan_alamat).text.toString()
        // A new record sends "0" as both id and kodeUnik.
        pelanggan?.id = "0"
        pelanggan?.namaPelanggan = findViewById<TextInputEditText>(R.id.edit_pelanggan_nama_lengkap).text.toString()
        // With no rows in TABLE_PROFIL, index 0 throws IndexOutOfBoundsException.
        pelanggan?.idClient = db_profil[0].id_client
        pelanggan?.idToko = db_profil[0].idCabang
        pelanggan?.kodeUnik = "0"
        pelanggan?.telepon = findViewById<TextInputEditText>(R.id.edit_pelanggan_telepon).text.toString()
        pelanggan?.infoTambahan = findViewById<TextInputEditText>(R.id.edit_pelanggan_info).text.toString()
        prosesData()
    }

    private fun saveData() {
        pelanggan = Pelanggan()
        pelanggan?.alamat = findViewById<TextInputEditText>(R.id.edit_pelanggan_alamat).text.toString()
        // The identifying fields come from the intent extras unchanged; only the four text fields
        // come from the form.
        pelanggan?.id = intent.getStringExtra("id")
        pelanggan?.namaPelanggan = findViewById<TextInputEditText>(R.id.edit_pelanggan_nama_lengkap).text.toString()
        pelanggan?.idClient = intent.getStringExtra("idClient")
        pelanggan?.idToko = intent.getStringExtra("toko")
        pelanggan?.kodeUnik = intent.getStringExtra("kodeUnik")
        pelanggan?.telepon = findViewById<TextInputEditText>(R.id.edit_pelanggan_telepon).text.toString()
        pelanggan?.infoTambahan = findViewById<TextInputEditText>(R.id.edit_pelanggan_info).text.toString()

        prosesData()
    }

    private fun loadFromDB() {
        db.use {
            // classParser maps each row of the table to a DB_Profile through its constructor.
            val data: List<DB_Profile> = this.select("TABLE_PROFIL").parseList(classParser())
            db_profil.addAll(data)
        }
    }

    private fun prosesData() {
        presenter = PresenterPelanggan(this, this)
        if (status=="baru") {
            if (pelanggan != null) presenter.tambahPelanggan(pelanggan!!)
        }
        else{
            if (pelanggan != null) presenter.updatePelanggan(pelanggan!!)
        }
    }

    override fun Hasilnya(msg: String, data: List<Pelanggan>?) {
        // Only the exact string "sukses" counts as success. Any other message keeps the screen
        // open so the user can press save again.
        if (msg == "sukses"){
            Toast.makeText(this, "Berhasil Menyimpan", Toast.LENGTH_SHORT).show()
            finish()
            findViewById<ProgressBar>(R.id.edit_pelanggan_pgBar).visibility = View.GONE
        }
        else{
            findViewById<ProgressBar>(R.id.edit_pelanggan_pgBar).visibility = View.GONE
            Toast.makeText(this, "Gagal Menyimpan Data", Toast.LENGTH_SHORT).show()
        }
    }

}
