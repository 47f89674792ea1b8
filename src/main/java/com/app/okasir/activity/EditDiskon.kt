/*
 * Shows a form for adding or editing a discount, prefilled from intent extras and saved through
 * PresenterDiskon. onCreate shows the progress bar, loads the profile rows from the local
 * database, fills the fields, then wires the save button to tambahData or updateData depending on
 * the "status" extra. Each save builds a fresh Diskon from the text fields plus the first profile
 * row's client id and passes it to the presenter, which reports back through Hasilnya. At least
 * one profile row must exist before saving, since both save paths read index 0.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.app.okasir.R
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Diskon
import com.app.okasir.presenter.PresenterDiskon
import com.app.okasir.view.ViewDiskon
import com.google.android.material.textfield.TextInputEditText
import com.rilixtech.materialfancybutton.MaterialFancyButton

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class EditDiskon : AppCompatActivity(),
    ViewDiskon
{
    // Rebuilt on every save click; holds the record last passed to the presenter.
    private var diskon: Diskon? = null
    // Filled once in loadFromDB; only element 0 is read.
    private var db_profil = mutableListOf<DB_Profile>()
    private var presenter: PresenterDiskon? = null
    // Taken from the "idDiskon" extra in populateView and used as the record id only on the edit
    // path.
    private var idDiskon: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_diskon)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        val progress = findViewById<ProgressBar>(R.id.edit_diskon_pgBar)
        // Stays visible until populateView hides it at the end of loadFromDB.
        progress.visibility = View.VISIBLE

        loadFromDB()

        // Any "status" value other than "baru", including a missing extra, selects the edit path.
        if(intent.getStringExtra("status") == "baru"){
            findViewById<TextView>(R.id.titlex).text="Tambah Barang"
            findViewById<MaterialFancyButton>(R.id.diskon_simpan)
                .setOnClickListener {
                    val progress = findViewById<ProgressBar>(R.id.edit_diskon_pgBar)
                    progress.visibility = View.VISIBLE
                    tambahData()
                }
        }else{
            findViewById<TextView>(R.id.titlex).text="Edit Barang"
            findViewById<MaterialFancyButton>(R.id.diskon_simpan).setOnClickListener {
                val progress = findViewById<ProgressBar>(R.id.edit_diskon_pgBar)
                progress.visibility = View.VISIBLE
                updateData()
            }
        }


    }

    // Reads every row of TABLE_PROFIL into db_profil before the form is filled; the query runs on
    // the calling thread, which here is onCreate's.
    private fun loadFromDB() {
        this.db.use {
            val result = select("TABLE_PROFIL")
            val profil = result.parseList(classParser<DB_Profile>())
            db_profil.addAll(profil)
        }
        populateView()
    }

    private fun populateView() {
        Log.d("EditDiskon",intent.getLongExtra("jumlahDiskon",0).toString())
        findViewById<TextInputEditText>(R.id.edit_diskon_nama).setText(intent.getStringExtra("namaDiskon"))
        findViewById<TextInputEditText>(R.id.edit_diskon_jumlah).setText(intent.getStringExtra("jumlahDiskon"))
        findViewById<TextInputEditText>(R.id.edit_diskon_ket).setText(intent.getStringExtra("ketDiskon"))
        idDiskon = intent.getStringExtra("idDiskon")
        val progress = findViewById<ProgressBar>(R.id.edit_diskon_pgBar)
        progress.visibility = View.GONE
    }

    private fun tambahData() {
        diskon = Diskon()
        diskon?.namaDiskon = "${findViewById<TextInputEditText>(R.id.edit_diskon_nama).text}"
        diskon?.jumlah = "${findViewById<TextInputEditText>(R.id.edit_diskon_jumlah).text}"
        diskon?.keterangan = "${findViewById<TextInputEditText>(R.id.edit_diskon_ket).text}"
        // New records carry id "0", while the edit path uses idDiskon instead.
        diskon?.id = "0"
        // Throws IndexOutOfBoundsException if TABLE_PROFIL returned no rows.
        diskon?.idClient = db_profil[0].id_client
        prosesTambah()
    }

    private fun updateData() {
        diskon = Diskon()
        diskon?.namaDiskon = "${findViewById<TextInputEditText>(R.id.edit_diskon_nama).text}"
        diskon?.jumlah = "${findViewById<TextInputEditText>(R.id.edit_diskon_jumlah).text}"
        diskon?.keterangan = "${findViewById<TextInputEditText>(R.id.edit_diskon_ket).text}"
        diskon?.id = idDiskon
        diskon?.idClient = db_profil[0].id_client
        prosesUpdate()
    }

    private fun prosesTambah() {
        // A new presenter is built on each save, replacing any earlier one.
        presenter = PresenterDiskon(this,this)
        // diskon was assigned just before this call, so the branch is taken whenever tambahData
        // leads here.
        if (diskon != null){
            presenter?.tambahDiskon(diskon!!, "${db_profil[0].idCabang}")
        }
    }

    private fun prosesUpdate() {
        presenter = PresenterDiskon(this,this)
        if (diskon != null){
            presenter?.updateDiskon(diskon!!)
        }
    }

    // Presenter callback: only the exact message "sukses" counts as success and closes the screen;
    // any other text hides the progress bar, shows the failure toast and leaves the form open for
    // another try. data is not read here.
    override fun Hasilnya(msg: String, data: List<Diskon>?) {
        if (msg == "sukses"){
            Toast.makeText(this,"Berhasil Menyimpan", Toast.LENGTH_SHORT).show()
            finish()
            val progress = findViewById<ProgressBar>(R.id.edit_diskon_pgBar)
            progress.visibility = View.GONE
        }else{
            val progress = findViewById<ProgressBar>(R.id.edit_diskon_pgBar)
            progress.visibility = View.GONE
            Toast.makeText(this,"Gagal Menyimpan Data", Toast.LENGTH_SHORT).show()
        }
    }

}
