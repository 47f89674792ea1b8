/*
 * Shows the employee list for the current client. Stored profile rows are read from the local Anko
 * database, and the first row's id_client goes to PresenterPegawai. The list comes back through
 * the ViewPegawai callback Hasilnya, which binds it into the RecyclerView or shows a failure
 * toast. The add button opens EditKaryawan with status "baru", and because onResume reloads,
 * returning from that screen refreshes the list.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.adapter.PegawaiAdapter
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Pegawai
import com.app.okasir.presenter.PresenterPegawai
import com.app.okasir.view.ViewPegawai
import com.rilixtech.materialfancybutton.MaterialFancyButton
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class KaryawanActivity : AppCompatActivity(),ViewPegawai {

    private var pegawai: MutableList<Pegawai> = mutableListOf()
    /**
     * Filled by loadFromDB by appending and never cleared, so index 0 keeps the first profile row
     * ever loaded.
     */
    private var db_profil: MutableList<DB_Profile> = mutableListOf()
    private var presenter: PresenterPegawai? = null
    private var recyclerView: RecyclerView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_karyawan)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val title = findViewById<TextView>(R.id.titlex)
        title.text = "Karyawan"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        val progressBar = findViewById<ProgressBar>(R.id.karyawan_pgBar)
        progressBar.visibility = View.VISIBLE
        val addBtn = findViewById<MaterialFancyButton>(R.id.karyawan_add_btn)
        addBtn.setOnClickListener {
            val i = Intent(this,EditKaryawan::class.java)
            i.putExtra("status","baru")
            startActivity(i)
        }
        // onResume also calls loadFromDB right after onCreate on first start, so the first opening
        // runs the query and the presenter request twice.
        loadFromDB()
    }

    /**
     * Reads every TABLE_PROFIL row before initView, which needs at least one row; an empty table
     * makes db_profil[0] throw.
     */
    private fun loadFromDB() {
        db.use {
            val result = select("TABLE_PROFIL")
            val dbProfil = result.parseList(classParser<DB_Profile>())
            db_profil.addAll(dbProfil)
        }
        initView()
    }

    private fun initView() {
        recyclerView = findViewById<RecyclerView>(R.id.rv_item_karyawan)
        presenter = PresenterPegawai(this, this)
        presenter?.tampilAllPegawai(db_profil[0].id_client)
    }

    override fun Hasilnya(msg: String, data: List<Pegawai>?) {
        when (msg) {
            "sukses" -> {
                // Clearing first keeps repeated results from stacking; if data is null the list
                // stays empty but the previous adapter is left in place.
                pegawai.clear()
                data?.let {
                    pegawai.addAll(it)
                    val adapter = PegawaiAdapter(this,pegawai)
                    val layoutManager = LinearLayoutManager(this)
                    recyclerView?.adapter = adapter
                    recyclerView?.layoutManager = layoutManager
                    adapter.notifyDataSetChanged()
                }

                // The bar is only made visible in onCreate, so reloads from onResume run without
                // it showing.
                val progressBar = findViewById<ProgressBar>(R.id.karyawan_pgBar)
                progressBar.visibility = View.GONE

            }
            else -> {
                val progressBar = findViewById<ProgressBar>(R.id.karyawan_pgBar)
                progressBar.visibility = View.GONE
                Toast.makeText(this,"Gagal Mengambil Data", Toast.LENGTH_SHORT).show()
            }
        }

    }
    override fun onResume() {
        super.onResume()
        loadFromDB()
    }


}
