/*
 * Lists the branches for the client found in the local profile table. loadFromDB reads every
 * TABLE_PROFIL row with Anko, then initView passes the first row's id_client to PresenterCabang,
 * which answers through Hasilnya to fill the RecyclerView. The "kondisi" extra, kept in the
 * companion, decides what tapping the head-office row does. In "pilihcabang" mode it writes a
 * fixed id and name into EditKaryawan's static fields and closes. Otherwise it opens
 * DetailTokoActivity.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.adapter.CabangAdapter
import com.app.okasir.db.db
import com.app.okasir.model.Cabang
import com.app.okasir.model.DB_Profile
import com.app.okasir.presenter.PresenterCabang
import com.app.okasir.view.ViewCabang
import com.rilixtech.materialfancybutton.MaterialFancyButton
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class CabangActivity : AppCompatActivity(), ViewCabang {

    companion object {
        /**
         * The companion field is static, so it is shared by all instances and overwritten by each
         * onCreate. The click listener in initView reads it later.
         */
        var kondisiCabang : String? = null
    }

    private val cabang: MutableList<Cabang> = mutableListOf()
    private var db_profil: MutableList<DB_Profile> = mutableListOf()

    private var recyclerView: RecyclerView? = null
    private var presenter: PresenterCabang? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cabang)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val title : TextView = findViewById(R.id.titlex)
        title.text = "Cabang"

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener {
            finish()
        }



        // If the extra is absent, this is null, and the head-office row then takes the
        // DetailTokoActivity branch.
        val status = intent.getStringExtra("kondisi")
        kondisiCabang=status

        val pgBar = findViewById<ProgressBar>(R.id.cabang_pgBar)
        pgBar.setVisibility(View.VISIBLE)

        loadFromDB()
    }

    private fun loadFromDB(){
        db.use {
            // A select with no where clause returns every profile row, and all of them are
            // appended.
            select("TABLE_PROFIL").parseList(classParser<DB_Profile>()).run {
                db_profil.addAll(this)
            }
        }

        // initView must run after the read, because it indexes db_profil.
        initView()
    }

    private fun initView(){
        recyclerView = findViewById(R.id.rv_item_cabang)
        presenter = PresenterCabang(this, this)
        // Only element 0 is used, so an empty profile table makes get(0) throw. The list arrives
        // asynchronously via Hasilnya.
        presenter?.getAllCabang(db_profil.get(0).id_client)

        val btnTambah = findViewById<MaterialFancyButton>(R.id.cabang_add_btn)
        btnTambah.setOnClickListener {
            val intent = Intent(this, EditCabang::class.java)
            // The "baru" status is the flag EditCabang receives for this button.
            intent.putExtra("status","baru")
            startActivity(intent)
        }

        val toko = findViewById<LinearLayout>(R.id.cabang_pusathehe)
        toko.setOnClickListener {
            // `==` on a nullable String is null-safe, so a missing kondisi simply takes the else
            // branch.
            if (kondisiCabang=="pilihcabang"){
                Log.d("aqil_cabangactivity", "ok")
                // The chosen values travel back through EditKaryawan's companion fields, not an
                // activity result, and finish() returns to the caller that reads them.
                EditKaryawan.cabangIdBaru = "999999999"
                EditKaryawan.cabangNamaBaru = "Pusat"
                finish()
            } else {
                val intent = Intent(this, DetailTokoActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * onResume also follows onCreate on first launch, so the list is requested then and again on
     * every return from EditCabang or DetailTokoActivity.
     */
    override fun onResume() {
        super.onResume()
        loadFromDB()
    }

    /**
     * Only "sukses" replaces the list. Any other message just hides the progress bar and leaves
     * the previous items shown.
     */
    override fun Hasilnya(msg: String, data: List<Cabang>?) {
        if (msg == "sukses"){
            cabang.clear()
            if (data != null) {
                cabang.addAll(data)
                // A new adapter and layout manager are attached on each successful callback.
                val cabangAdapter = CabangAdapter(this, cabang)
                val mLayoutManager = LinearLayoutManager(this)
                recyclerView?.adapter = cabangAdapter
                recyclerView?.layoutManager = mLayoutManager
                cabangAdapter.notifyDataSetChanged()
            }

            val pgBar = findViewById<ProgressBar>(R.id.cabang_pgBar)
            pgBar.setVisibility(View.GONE)
        } else {
            val pgBar = findViewById<ProgressBar>(R.id.cabang_pgBar)
            pgBar.setVisibility(View.GONE)
        }
    }
}
