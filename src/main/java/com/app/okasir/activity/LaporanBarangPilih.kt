/*
 * Shows a searchable list of items to pick from. onCreate shows the progress bar and runs
 * loadFromDB, which reads the profile rows into db_profil. It then calls initView, which asks
 * PresenterBarang for every item of the first profile's client and branch. The result arrives in
 * Hasilnya: on "sukses" the items are copied into dbBarang, shown through AdapterBarangPilih, and
 * filtered by a text watcher on each keystroke; on anything else a toast is shown. Both paths hide
 * the progress bar.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.adapter.AdapterBarangPilih
import com.app.okasir.db.db
import com.app.okasir.model.Barang
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Satuan
import com.app.okasir.presenter.PresenterBarang
import com.app.okasir.view.ViewBarang

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class LaporanBarangPilih : AppCompatActivity(), ViewBarang {

    private var adapter: AdapterBarangPilih? = null
    /**
     * Full item list from the last successful result; the search filter always reads from it and
     * builds a separate list, so filtering never shrinks it.
     */
    private var dbBarang: MutableList<Barang> = ArrayList()
    /**
     * Rows from TABLE_PROFIL; each loadFromDB call appends, but only index 0 is ever read.
     */
    private var db_profil: MutableList<DB_Profile> = ArrayList()
    private var presenter: PresenterBarang? = null
    private var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_laporan_barang_pilih)


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<TextView>(R.id.titlex).setText("Pilih Barang")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener({ finish() })

        val proses = findViewById<ProgressBar>(R.id.barang_pgBar)
        proses.visibility = View.VISIBLE

        loadFromDB()
        loadFromDB()

    }

    /**
     * initView runs after db.use returns, so the profile rows are already in db_profil when the
     * request is built.
     */
    private fun loadFromDB() {
        db.use {
            db_profil.addAll(select("TABLE_PROFIL").parseList(classParser<DB_Profile>()))
        }
        initView()
    }

    private fun initView() {
        recyclerView = findViewById<RecyclerView>(R.id.rv_item_barang)
        presenter = PresenterBarang(this, this)
        // Client and branch come from the first profile row, so an empty profile table makes
        // get(0) throw before any request is sent.
        presenter?.tampilAllBarang(db_profil.get(0).id_client, db_profil.get(0).idCabang.toString())

    }

    /**
     * msg "sukses" selects the success path; any other value hides the progress bar and shows the
     * failure toast.
     */
    override fun Hasilnya(msg: String, data: List<Barang>?) {
        if (msg == "sukses") {
            val relative = findViewById<RelativeLayout>(R.id.barang_layout)
            relative.visibility = View.VISIBLE

            // At this point dbBarang still holds the previous result's items, or nothing on the
            // first result, so the list is first bound to that content.
            adapter = AdapterBarangPilih(this, dbBarang)
            val layoutManager = LinearLayoutManager(this)
            recyclerView?.adapter = adapter
            recyclerView?.layoutManager = layoutManager
            adapter?.notifyDataSetChanged()

            if (data!!.isNotEmpty()) {

                // Clears before adding, so a repeated result replaces the items instead of
                // duplicating them; the adapter is then rebuilt over the refreshed list.
                dbBarang.clear()
                dbBarang.addAll(data)
                adapter = AdapterBarangPilih(this, dbBarang)
                val layoutManager = LinearLayoutManager(this)
                recyclerView?.adapter = adapter
                recyclerView?.layoutManager = layoutManager
                adapter?.notifyDataSetChanged()

            } else {
                // laporan_trans_bar appears only when a successful response carries an empty list.
                findViewById<View>(R.id.laporan_trans_bar).visibility = View.VISIBLE
            }
            // Inialisai EditText dengan id search yang ada Variable search
            val search = findViewById<EditText>(R.id.edit_barang_filter)

            // Setelah EditText diisi maka akan menajalankan methode
            search.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // An empty query matches every item, since contains("") is true. The name is
                // compared in lower case, but the barcode is matched exactly as typed. A null name
                // throws; a null barcode does not match.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // A fresh list is built on every keystroke. For example, typing "sa" keeps an
                    // item named "Sabun", because the lowercased "sabun" contains "sa", and it
                    // also keeps any item whose barcode contains "sa".
                    val baranglist = mutableListOf<Barang>()

                    // Cocokkan nama produk atau kode barcode dengan teks pencarian
                    dbBarang.forEach { barang ->
                        val nama = barang.namaProduk!!.toLowerCase()
                        if (nama.contains(s.toString().toLowerCase()) || barang.kodeBarcode?.contains(s.toString()) == true) {
                            // Tambahkan data ke List Baru
                            baranglist.add(barang)
                        }
                    }
                    // Lalu kita refres kembali recyclerview nya
                    adapter = AdapterBarangPilih(this@LaporanBarangPilih.applicationContext, baranglist)
                    // Each keystroke attaches a new layout manager along with the new adapter over
                    // the filtered subset.
                    val layoutManager = LinearLayoutManager(this@LaporanBarangPilih.applicationContext)
                    recyclerView?.adapter = adapter
                    recyclerView?.layoutManager = layoutManager
                }
            })

            // Hidden only after the list and the search watcher are set up.
            val proses = findViewById<ProgressBar>(R.id.barang_pgBar)
            proses.visibility = View.GONE

        } else {
            val proses = findViewById<ProgressBar>(R.id.barang_pgBar)
            proses.visibility = View.GONE
            Toast.makeText(this, "Gagal Mengambil Data", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Unit results are not used on this screen, so the body is empty.
     */
    override fun Satuan(msg: String, data: List<Satuan>?) {

    }


}
