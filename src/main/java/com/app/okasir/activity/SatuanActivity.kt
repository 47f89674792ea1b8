/*
 * Shows the list of units (Satuan) for the client stored in the local profile table, and opens
 * EditSatuan to add a new one. Each load reads the profile rows and passes the first row's
 * id_client to PresenterSatuan. The presenter reports back through Hasilnya, which switches
 * between the list, an empty view and an error toast. Loading runs from both onCreate and
 * onResume, so the list is refreshed after returning from the edit screen.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.adapter.SatuanAdapter
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Satuan
import com.app.okasir.presenter.PresenterSatuan
import com.app.okasir.view.ViewSatuan
import com.rilixtech.materialfancybutton.MaterialFancyButton

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class SatuanActivity : AppCompatActivity(), ViewSatuan {

    private var satuan: MutableList<Satuan> = mutableListOf()
    private var db_profil: MutableList<DB_Profile> = mutableListOf()
    private var presenter: PresenterSatuan? = null
    private var recyclerView: RecyclerView? = null

    companion object {
        /**
         * Held in the companion object, so it is shared by every instance and keeps the last
         * "kondisi" extra received.
         */
        var kondisiSatuan: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_satuan)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setTitle("Satuan")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        kondisiSatuan = intent.getStringExtra("kondisi")
        val pgBar = findViewById<ProgressBar>(R.id.satuan_pgBar)
        // The progress bar stays visible until Hasilnya hides it in each of its three branches.
        pgBar.visibility = View.VISIBLE
        loadFromDB()
    }

    private fun loadFromDB() {
        this.db.use {
            // Rows are appended without clearing the list. Because only index 0 is read, rows
            // added by later calls do not change which client is queried.
            db_profil.addAll(select("TABLE_PROFIL").parseList(classParser<DB_Profile>()))
        }

        initView()

    }

    private fun initView() {
        recyclerView = findViewById(R.id.rv_item_satuan)
        presenter = PresenterSatuan(this, this)
        // Needs at least one profile row; an empty table makes index 0 throw.
        presenter!!.tampilAllSatuan(db_profil[0].id_client)

        val btnTambah = findViewById<MaterialFancyButton>(R.id.satuan_add_btn)
        btnTambah.setOnClickListener {
            val intetSatuan = Intent(this, EditSatuan::class.java)
            // The "baru" status marks the edit screen as creating a new unit. When it closes,
            // onResume reloads the list.
            intetSatuan.putExtra("status", "baru")
            startActivity(intetSatuan)
        }
    }

    /**
     * msg selects the state. "sukses" shows the list, "kosong" shows the empty layout, and any
     * other value keeps the list layout and shows a failure toast.
     */
    override fun Hasilnya(msg: String, data: List<Satuan>?) {
        if (msg == "sukses") {
            val layout = findViewById<LinearLayout>(R.id.layout_satuan)
            layout.visibility = View.VISIBLE
            satuan.clear()
            if (data != null) {
                satuan.addAll(data)
                // A new adapter and layout manager are attached on every successful load,
                // replacing the previous ones.
                val adapter = SatuanAdapter(this, satuan)
                val layoutManager = LinearLayoutManager(this)
                recyclerView?.adapter = adapter
                recyclerView?.layoutManager = layoutManager
                adapter.notifyDataSetChanged()
            }

            val pgBar = findViewById<ProgressBar>(R.id.satuan_pgBar)
            pgBar.visibility = View.GONE

            val layout_kosong = findViewById<LinearLayout>(R.id.produk_kosong)
            layout_kosong.visibility = View.GONE
        } else if(msg == "kosong") {
            val pgBar = findViewById<ProgressBar>(R.id.satuan_pgBar)
            pgBar.visibility = View.GONE

            val layout = findViewById<LinearLayout>(R.id.layout_satuan)
            layout.visibility = View.GONE

            val layout_kosong = findViewById<LinearLayout>(R.id.produk_kosong)
            layout_kosong.visibility = View.VISIBLE
        }else{
            val layout = findViewById<LinearLayout>(R.id.layout_satuan)
            layout.visibility = View.VISIBLE

            val pgBar = findViewById<ProgressBar>(R.id.satuan_pgBar)
            pgBar.visibility = View.GONE
            Toast.makeText(this, "Gagal Mengambil Data", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate on first start, so the first launch loads twice.
        loadFromDB()
    }

}
