/*
 * Lets the user add, edit or delete one supplier record. onCreate reads the "status" extra: "baru"
 * selects add mode, and any other value, null included, selects edit mode. It then fills the form
 * from the intent extras and reads the client id from the local profile table. Saving builds a
 * Suplier from the form and sends it to PresenterSuplier through proses(). Hasilnya, the
 * ViewSuplier callback, then closes the screen on "sukses" or shows a toast for any other message.
 * Deleting goes through a confirmation dialog that calls hapusData.
 */
package com.app.okasir.activity

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Suplier
import com.app.okasir.presenter.PresenterSuplier
import com.app.okasir.view.ViewSuplier
import com.google.android.material.textfield.TextInputEditText
import com.rilixtech.materialfancybutton.MaterialFancyButton
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class EditSuplier : AppCompatActivity(), ViewSuplier {

    /**
     * Rebuilt from the form on every save press, so a failed save followed by another press sends
     * the current field values.
     */
    private var suplier: Suplier? = null
    private var presenter: PresenterSuplier? = null

    private var db_profil: MutableList<DB_Profile> = mutableListOf()
    /**
     * Read from the first profile row in loadFromDB. addData and saveData copy it into every
     * Suplier, and hapusData sends it with the delete request.
     */
    private var idCLient: String?=null
    private var status: String?=null
    private var idSupplier: String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_suplier)
        val toolbar= findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        status=intent.getStringExtra("status")
        // Only the exact text "baru" means add mode. A missing extra gives null, which falls into
        // the edit branch.
        if (status=="baru"){
            findViewById<TextView>(R.id.titlex).text="Tambah Suplier"
            // The delete button is hidden only in add mode. Its click listener below is still set
            // in both modes.
            findViewById<MaterialFancyButton>(R.id.suplier_hapus).visibility=View.GONE
            findViewById<MaterialFancyButton>(R.id.suplier_simpan).setOnClickListener{
                findViewById<ProgressBar>(R.id.edit_suplier_pgBar).visibility=View.VISIBLE
                addData()
            }
        }else {
            findViewById<TextView>(R.id.titlex).text="Edit Suplier"
            findViewById<MaterialFancyButton>(R.id.suplier_simpan).setOnClickListener{
                findViewById<ProgressBar>(R.id.edit_suplier_pgBar).visibility=View.VISIBLE
                saveData()
            }
        }
        findViewById<MaterialFancyButton>(R.id.suplier_hapus).setOnClickListener{
            showDialogHapus()
        }

        // In edit mode this is the same "id" extra that saveData reads again for the record id.
        idSupplier=intent.getStringExtra("id")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // This must run before any save or delete, because those read idCLient.
        loadFromDB()
        //fill fields from intent
        findViewById<TextInputEditText>(R.id.edit_suplier_nama).setText(intent.getStringExtra("nama"))
        findViewById<TextInputEditText>(R.id.edit_suplier_alamat).setText(intent.getStringExtra("alamat"))
        findViewById<TextInputEditText>(R.id.edit_suplier_telepon).setText(intent.getStringExtra("telepon"))
        findViewById<TextInputEditText>(R.id.edit_suplier_email).setText(intent.getStringExtra("email"))

    }

    private fun hapusData(){
        presenter=PresenterSuplier(this@EditSuplier,this)
        // toString() turns a null id into the text "null" rather than throwing.
        presenter!!.hapusSuplier(idSupplier.toString(),idCLient.toString())
    }

    /**
     * Appends every profile row and takes the client id from the first one. At least one row must
     * exist, or indexing [0] throws. The query runs synchronously on the calling thread.
     */
    private fun loadFromDB(){
        db.use {
            val result = select("TABLE_PROFIL")
            val user = result.parseList(classParser<DB_Profile>())
            db_profil.addAll(user)
        }
        idCLient=db_profil[0].id_client
    }

    private fun addData(){
        suplier= Suplier()
        suplier?.setAlamat(findViewById<TextInputEditText>(R.id.edit_suplier_alamat).text.toString())
        // A new record is sent with id "0".
        suplier?.setId("0")
        suplier?.setNama(findViewById<TextInputEditText>(R.id.edit_suplier_nama).text.toString())
        suplier?.setIdClient(idCLient)
        suplier?.setTelepon(findViewById<TextInputEditText>(R.id.edit_suplier_telepon).text.toString())
        suplier?.setEmail(findViewById<TextInputEditText>(R.id.edit_suplier_email).text.toString())
        proses()
    }

    private fun saveData(){
        suplier= Suplier()
        suplier?.setAlamat(findViewById<TextInputEditText>(R.id.edit_suplier_alamat).text.toString())
        suplier?.setId(intent.getStringExtra("id"))
        suplier?.setNama(findViewById<TextInputEditText>(R.id.edit_suplier_nama).text.toString())
        suplier?.setIdClient(idCLient)
        suplier?.setTelepon(findViewById<TextInputEditText>(R.id.edit_suplier_telepon).text.toString())
        suplier?.setEmail(findViewById<TextInputEditText>(R.id.edit_suplier_email).text.toString())
        proses()
    }

    private fun proses(){
        presenter= PresenterSuplier(this,this)
        // Repeats the same status test as onCreate, so addData always pairs with tambahSuplier and
        // saveData with updateSuplier. suplier has just been assigned, so the null checks always
        // pass here.
        if(status=="baru") {
            if (suplier!=null){
                presenter?.tambahSuplier(suplier!!)
            }
        }else {
            if (suplier!=null){
                presenter?.updateSuplier(suplier!!)
            }
        }
    }
    override fun Hasilnya(msg: String, data: List<Suplier>?) {
        // Only the exact message "sukses" counts as success. The list passed as data is not used.
        if (msg=="sukses"){
            Toast.makeText(this,"Berhasil Menyimpan",Toast.LENGTH_SHORT).show()
            // finish() does not destroy the activity at once, so the progress bar can still be
            // hidden afterwards.
            finish()
            findViewById<ProgressBar>(R.id.edit_suplier_pgBar).visibility=View.GONE
        }else{
            findViewById<ProgressBar>(R.id.edit_suplier_pgBar).visibility=View.GONE
            Toast.makeText(this,"Gagal Menyimpan Data",Toast.LENGTH_SHORT).show()
        }
    }

    private fun showDialogHapus(){
        val dialog= Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater: LayoutInflater = dialog.layoutInflater
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_hapus)
        //set lebar
        val width = (resources.displayMetrics.widthPixels * 0.90).toInt()
        val height = resources.displayMetrics.heightPixels
        dialog.window?.setLayout(width,ViewGroup.LayoutParams.WRAP_CONTENT)
        val btn_hapus=dialog.findViewById<MaterialFancyButton>(R.id.dialog_barang_hapus)
        val btn_batal=dialog.findViewById<MaterialFancyButton>(R.id.dialog_barang_batal)
        dialog.findViewById<TextView>(R.id.title_hapus_data).text="Hapus Data Suplier"
        btn_hapus.setOnClickListener{
            // The activity closes as soon as the delete request is issued, without waiting for a
            // Hasilnya result.
            hapusData()
            dialog.dismiss()
            finish()
        }
        btn_batal.setOnClickListener{
            dialog.dismiss()
        }
        dialog.show()
    }

}
