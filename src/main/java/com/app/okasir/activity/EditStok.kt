/*
 * Lets the user add to or subtract from one item's stock quantity. On create, the screen reads the
 * stored profile from the local database. The "status" extra picks the mode: "manual" adds stock
 * and any other value reduces it. A text watcher enables the save button only for a valid amount.
 * On save, proses passes the amount and the stored ids to PresenterBarang, and the result comes
 * back through Hasilnya. loadFromDB runs during onCreate, before any click, so the lateinit ids
 * are already set when proses reads them.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R
import com.app.okasir.db.db
import com.app.okasir.model.Barang
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Satuan
import com.app.okasir.presenter.PresenterBarang
import com.app.okasir.view.ViewBarang
import com.google.android.material.textfield.TextInputEditText
import com.rilixtech.materialfancybutton.MaterialFancyButton
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

/**
 * Implements ViewBarang so the presenter can report results back through Hasilnya and Satuan.
 */
class EditStok : AppCompatActivity(), ViewBarang {
    private lateinit var idUser: String
    private lateinit var idClient: String
    private lateinit var idCabang: String
    private lateinit var idBarang: String
    private lateinit var keterangan: String
    /**
     * Set from the amount field only when save is pressed, then passed to the presenter.
     */
    private var stok: Int = 0
    /**
     * Keeps the last toast so showAToast can cancel it, which stops warnings from stacking while
     * the user types.
     */
    private var mToast: Toast? = null
    private var db_profil: MutableList<DB_Profile> = mutableListOf()
    private var presenter: PresenterBarang? = null
    /**
     * Kotlin's nullable equals returns false for a null status, so a missing extra selects reduce
     * mode.
     */
    private var status: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_stok)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        // Shown while the profile loads; loadFromDB hides it again once the ids are read.
        findViewById<ProgressBar>(R.id.edit_edit_stok_pgBar).setVisibility(View.VISIBLE)
        mToast = Toast(this)
        // Save stays disabled until the watcher sees a usable amount, so proses never starts from
        // an empty field.
        findViewById<MaterialFancyButton>(R.id.edit_stok_simpan).setEnabled(false)
        loadFromDB()
        status = intent.getStringExtra("status")
        if (status.equals("manual")) {
            findViewById<TextView>(R.id.titlex).setText("Tambah Stok Manual")
            findViewById<TextView>(R.id.edit_stok_lainnya_btn).setText("Tambah Stok")
            findViewById<MaterialFancyButton>(R.id.edit_stok_simpan)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            findViewById<ProgressBar>(R.id.edit_edit_stok_pgBar).setVisibility(View.VISIBLE)
                            proses()
                        }

                    })

            findViewById<TextInputEditText>(R.id.edit_edit_stok_tambah)
                    .addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        // In add mode, any positive amount enables save: "5" enables it, while ""
                        // or "0" disables it.
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            if (s.toString().equals("")) {
                                findViewById<MaterialFancyButton>(R.id.edit_stok_simpan).setEnabled(false)
                            } else {
                                findViewById<MaterialFancyButton>(R.id.edit_stok_simpan).setEnabled(s.toString().toInt() > 0)
                            }
                        }

                    })
        } else {
            findViewById<TextView>(R.id.titlex).setText("Kurangi Stok")
            findViewById<TextView>(R.id.edit_stok_lainnya_btn).setText("Kurangi Stok")
            findViewById<MaterialFancyButton>(R.id.edit_stok_simpan)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            findViewById<ProgressBar>(R.id.edit_edit_stok_pgBar).setVisibility(View.VISIBLE)
                            proses()
                        }

                    })

            findViewById<TextInputEditText>(R.id.edit_edit_stok_tambah)
                    .addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        // In reduce mode, save is enabled only when 0 < amount <= the value in the
                        // stock field. With stock 10, typing 10 enables save, but typing 12
                        // disables it and shows the warning. The setEnabled call just below is
                        // always overridden by the check that follows it.
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            if (s.toString().equals("")) {
                                findViewById<MaterialFancyButton>(R.id.edit_stok_simpan).setEnabled(false)
                            } else {
                                findViewById<MaterialFancyButton>(R.id.edit_stok_simpan).setEnabled(s.toString().toInt() > 0)
                                var jumlah = s.toString().toInt()
                                var stokSaatIni = findViewById<TextInputEditText>(R.id.edit_edit_stok_stok).text.toString().toInt()

                                // the amount to remove may not exceed the current stock
                                if (jumlah <= stokSaatIni && s.toString().toInt() != 0) {
                                    findViewById<MaterialFancyButton>(R.id.edit_stok_simpan).setEnabled(true)
                                } else {
                                    findViewById<MaterialFancyButton>(R.id.edit_stok_simpan).setEnabled(false)
                                    showAToast("Jumlah tidak boleh lebih dari stok saat ini!")
                                }
                            }
                        }

                    })
        }

        // Name and stock are filled from extras. These are different fields from the watched
        // amount field, so setting them does not fire the watcher.
        findViewById<TextInputEditText>(R.id.edit_edit_stok_nama).setText(intent.getStringExtra("namaBarang"))
        // The reduce-mode watcher reads this field back as the current stock to compare against.
        findViewById<TextInputEditText>(R.id.edit_edit_stok_stok).setText(intent.getStringExtra("stok"))
        idBarang = intent.getStringExtra("idBarang")


    }

    /**
     * Reads every profile row, but only the first row's user, client and branch ids are used for
     * all stock requests.
     */
    private fun loadFromDB() {
        db.use {
            var result = select("TABLE_PROFIL")
            val rowParser = classParser<DB_Profile>()
            db_profil.addAll(result.exec { parseList(rowParser) })
        }
        idUser = db_profil[0].idUser
        idClient = db_profil[0].id_client
        idCabang = db_profil[0].idCabang.toString()
        findViewById<ProgressBar>(R.id.edit_edit_stok_pgBar).setVisibility(View.GONE)

    }

    /**
     * Reads the note and the amount when save is pressed and builds a new presenter each time. It
     * repeats the status test from onCreate, so the request sent (addStok or minStok) always
     * matches the mode the screen was set up in.
     */
    private fun proses() {
        keterangan = findViewById<TextInputEditText>(R.id.edit_edit_stok_ket).text.toString()
        stok = findViewById<TextInputEditText>(R.id.edit_edit_stok_tambah).text.toString().toInt()
        presenter = PresenterBarang(this, this)
        if (status.equals("manual")) {
            presenter?.addStok(stok, idBarang, idClient, idUser, idCabang, keterangan)
        } else {
            presenter?.minStok(stok, idBarang, idClient, idUser, idCabang, keterangan)
        }

    }
    /**
     * Cancels any toast still showing before a new one is made, so only the latest message is
     * visible.
     */
    private fun showAToast(message: String) {
        if (mToast != null) {
            mToast!!.cancel()
        }
        mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        mToast!!.show()
    }
    /**
     * On "sukses", shows a success toast and closes the screen. Any other message hides the
     * progress bar and shows a failure toast but keeps the screen open, so the user can try again.
     * The data list is not used here.
     */
    override fun Hasilnya(msg: String, data: List<Barang>?) {
        if (msg.equals("sukses")) {
            Toast.makeText(this, "Berhasil Menyimpan", Toast.LENGTH_SHORT).show()
            finish()
            findViewById<ProgressBar>(R.id.edit_edit_stok_pgBar).setVisibility(View.GONE)
        } else {
            findViewById<ProgressBar>(R.id.edit_edit_stok_pgBar).setVisibility(View.GONE)
            Toast.makeText(this, "Gagal Menyimpan Data", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This screen uses no unit data, so the callback does nothing.
     */
    override fun Satuan(msg: String, data: List<Satuan>?) {

    }
}
