/*
 * Form screen for creating or editing a branch (Cabang) record, with the mode picked by the status
 * intent extra. "baru" wires the save button to addData, and any other value, null included, wires
 * it to saveData. Both build a Cabang from the four text fields plus the id_client of the first
 * stored profile, and prosesData then passes it to a PresenterCabang for insert or update. The
 * result comes back in Hasilnya, which hides the progress bar, shows a toast and closes the screen
 * only on "sukses".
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
import com.app.okasir.model.Cabang
import com.app.okasir.model.DB_Profile
import com.app.okasir.presenter.PresenterCabang
import com.app.okasir.presenter.PresenterToko
import com.app.okasir.view.ViewCabang
import com.google.android.material.textfield.TextInputEditText
import com.rilixtech.materialfancybutton.MaterialFancyButton
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class EditCabang : AppCompatActivity(),ViewCabang {
    private var status: String? = null
    private var cabang: Cabang? = null
    private var db_profil = mutableListOf<DB_Profile>()

    private var presenter: PresenterCabang? = null
    private var presenterPusat: PresenterToko? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_cabang)


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // status sets both the title and the save path here, and prosesData checks it again, so
        // the two stay in step.
        status = intent.getStringExtra("status")

        if (status == "baru") {
            val title = findViewById<TextView>(R.id.titlex)
            title.setText("Tambah Cabang")
            findViewById<MaterialFancyButton>(R.id.edit_cabang_simpan).setOnClickListener {
                val pr = findViewById<ProgressBar>(R.id.edit_cabang_pgBar)
                pr.visibility = View.VISIBLE
                addData()
            }
        } else {
            val title2 = findViewById<TextView>(R.id.titlex)
            title2.setText("Edit Cabang")
            findViewById<MaterialFancyButton>(R.id.edit_cabang_simpan).setOnClickListener {
                val pr = findViewById<ProgressBar>(R.id.edit_cabang_pgBar)
                pr.visibility = View.VISIBLE
                saveData()
            }
        }

        supportActionBar!!.setDisplayHomeAsUpEnabled(true) //untuk menampilkan arrow back
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Profiles must be loaded before any save, since both save paths read db_profil[0]. This
        // runs during onCreate, before the button can be pressed.
        loadFromDB()

        // When an extra is missing, getStringExtra returns null and the field is left empty.
        findViewById<TextInputEditText>(R.id.edit_cabang_nama_cabang).setText(intent.getStringExtra("namaCabang"))
        findViewById<TextInputEditText>(R.id.edit_cabang_nama_alamat).setText(intent.getStringExtra("alamat"))
        findViewById<TextInputEditText>(R.id.edit_cabang_nama_telepon).setText(intent.getStringExtra("telepon"))
        findViewById<TextInputEditText>(R.id.edit_cabang_nama_catatan).setText(intent.getStringExtra("catatan"))
    }

    /**
     * Appends every TABLE_PROFIL row without clearing db_profil first. Only index 0 is used later,
     * so an empty table makes a later save throw IndexOutOfBoundsException.
     */
    private fun loadFromDB() {

        db.use {

            val result = select("TABLE_PROFIL")
            val parser = classParser<DB_Profile>()
            val listprofil = result.parseList(parser)
            db_profil.addAll(listprofil)

        }

    }

    private fun saveData() {
        cabang = Cabang()
        cabang?.cabang = findViewById<TextInputEditText>(R.id.edit_cabang_nama_cabang).text.toString()
        cabang?.alamat = findViewById<TextInputEditText>(R.id.edit_cabang_nama_alamat).text.toString()
        cabang?.telepon = findViewById<TextInputEditText>(R.id.edit_cabang_nama_telepon).text.toString()
        cabang?.catatan = findViewById<TextInputEditText>(R.id.edit_cabang_nama_catatan).text.toString()
        // The edit path keeps the id from the intent extra, while addData always sends "0".
        cabang?.id = intent.getStringExtra("id")
        cabang?.id_client = db_profil[0].id_client

        prosesData()

    }
    private  fun addData() {
        cabang = Cabang()
        cabang?.cabang = findViewById<TextInputEditText>(R.id.edit_cabang_nama_cabang).text.toString()
        cabang?.alamat = findViewById<TextInputEditText>(R.id.edit_cabang_nama_alamat).text.toString()
        cabang?.telepon = findViewById<TextInputEditText>(R.id.edit_cabang_nama_telepon).text.toString()
        cabang?.catatan = findViewById<TextInputEditText>(R.id.edit_cabang_nama_catatan).text.toString()
        cabang?.id = "0"
        cabang?.id_client = db_profil[0].id_client

        prosesData()


    }
    private fun prosesData() {
        presenter = PresenterCabang(this,this)
        // Because this is the same status check as in onCreate, addData always ends in
        // insertCabang and saveData in updateCabang.
        if(status == "baru")
        {
            cabang?.let { presenter?.insertCabang(it) }
        }else
        {
            cabang?.let { presenter?.updateCabang(it) }
            Log.d("aqil_editcabang",cabang?.id.toString()+" "+cabang?.id_client.toString()+" "+cabang?.cabang+" "+cabang?.alamat+" "+cabang?.telepon+" "+cabang?.catatan)
        }

    }
    override fun Hasilnya(msg: String, data: List<Cabang>?) {

        // Only the exact string "sukses" counts as success. Any other msg is handled as a failure,
        // and the data list is never read.
        if (msg == "sukses"){
            Toast.makeText(this,"Berhasil Menyimpan",Toast.LENGTH_SHORT).show()
            // finish() only schedules the close, so the progress bar below is still hidden
            // afterwards.
            finish()
            val pr = findViewById<ProgressBar>(R.id.edit_cabang_pgBar)
            pr.visibility = View.GONE

         }else{
            // On failure the screen stays open with the typed values, so save can be pressed
            // again.
            val pr = findViewById<ProgressBar>(R.id.edit_cabang_pgBar)
            pr.visibility = View.GONE
            Toast.makeText(this,"Gagal Menyimpan Data",Toast.LENGTH_SHORT).show()

        }
    }


}
