/*
 * Shows a goods report: it reads the stored profile from the local database, asks
 * PresenterBarangHistory for history by client, status, branch and user, and fills the summary
 * totals and a searchable list. Only when the profile's branch id is "0" does it show a branch
 * spinner, filled through PresenterCabang; picking an entry asks for history again for that
 * branch. Both presenters report back through the Hasilnya overloads, which also end the shimmer
 * loading placeholder. The two branch lists are kept index-aligned, so a spinner position maps
 * straight to a branch id.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.adapter.BarangHistoryAdapter
import com.app.okasir.db.db
import com.app.okasir.model.Cabang
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.HistoryBarang
import com.app.okasir.model.HistoryBarangDetail
import com.app.okasir.presenter.PresenterBarangHistory
import com.app.okasir.presenter.PresenterCabang
import com.app.okasir.utils.RupiahHelper
import com.app.okasir.utils.inVisible
import com.app.okasir.utils.visible
import com.app.okasir.view.ViewBarangHistory
import com.app.okasir.view.ViewCabang
import com.facebook.shimmer.ShimmerFrameLayout
import java.math.BigInteger
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class LaporanBarang : AppCompatActivity(), ViewBarangHistory, ViewCabang, AdapterView.OnItemSelectedListener {

    /**
     * Read from the "status" intent extra and passed on with toString(), so a missing extra is
     * sent as the text "null".
     */
    private var status : String ?= null
    private var recyclerView : RecyclerView ?= null
    private var adapter : BarangHistoryAdapter ?= null
    private var presenter : PresenterBarangHistory ?= null
    private var presenterCabang : PresenterCabang ?= null
    /**
     * Filled once in loadFromDB. Every later access reads index 0, so an empty profile table
     * throws IndexOutOfBoundsException in initView.
     */
    private val db_profil : MutableList<DB_Profile> = mutableListOf()
    private val historyBarang : MutableList<HistoryBarang> = mutableListOf()
    /**
     * Parallel to jenis_cabang_id: the name at position i belongs to the id at position i.
     */
    private val jenis_cabang = ArrayList<String>()
    private val jenis_cabang_id = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_laporan_barang)

        val toolbar : Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val title : TextView = findViewById(R.id.titlex)
        title.text = "Laporan Barang"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        status = intent.getStringExtra("status")

        val shimmer : ShimmerFrameLayout? = findViewById(R.id.shimmerFrameLayout)
        shimmer?.startShimmerAnimation()

        loadFromDB()

        // The two fixed entries take positions 0 ("Semua", id "0") and 1 ("Pusat", id
        // "999999999"), so fetched branches start at position 2.
        jenis_cabang.add("Semua")
        jenis_cabang_id.add("0")
        jenis_cabang.add("Pusat")
        jenis_cabang_id.add("999999999")

    }

    private fun loadFromDB(){

        db.use {
            val profil = select("TABLE_PROFIL").parseList(classParser<DB_Profile>())
            db_profil.addAll(profil)
        }

        initView()

    }

    private fun initView() {

        // The spinner and branch lookup appear only for a profile whose branch id is the string
        // "0".
        if (db_profil[0].idCabang == "0"){

            val layout : LinearLayout = findViewById(R.id.layout_spinner_laporan_transaksi)
            layout.visible()

            presenterCabang = PresenterCabang(this, this)
            presenterCabang?.getAllCabang(db_profil[0].id_client)

        }

        recyclerView = findViewById(R.id.rv_item_history)

        presenter = PresenterBarangHistory(this, this)
        val idCabang = db_profil[0].idCabang
        // With a null branch id no request is made, so the shimmer keeps running. A non-numeric id
        // makes toInt() throw NumberFormatException.
        if (idCabang != null) {
            presenter?.tampilHistoryBy(db_profil[0].id_client, status.toString(), idCabang.toInt(), db_profil[0].idUser)
        }

    }

    /**
     * History callback. Success needs msg to be exactly "sukses" and data to be non-null. Any
     * other result shows the empty view.
     */
    override fun Hasilnya(msg: String, data: List<HistoryBarang>?, jumlahTransaksi: String, pendapatan: String, penjualanKotor : String) {
        if (msg == "sukses" && data != null){

            val layout : LinearLayout = findViewById(R.id.layout_laporan_transaksi)
            layout.visible()

            val jumlahTransaksiValue : TextView = findViewById(R.id.jumlah_transaksi_value)
            jumlahTransaksiValue.text = jumlahTransaksi

            val penjualanKotorValue : TextView = findViewById(R.id.penjualankotor_value)
            // The BigInteger constructor accepts only integer text. A value such as "1500.50"
            // throws NumberFormatException.
            penjualanKotorValue.text = RupiahHelper.rupiahBig(BigInteger(penjualanKotor))

            val pendapatanValue : TextView = findViewById(R.id.pendapatan_value)
            pendapatanValue.text = RupiahHelper.rupiahBig(BigInteger(pendapatan))

            // Clearing first means each repeated callback, one per spinner pick, replaces the list
            // instead of appending to it.
            historyBarang.clear()
            historyBarang.addAll(data)

            adapter = BarangHistoryAdapter(
                this,
                historyBarang.asReversed()
            )

            val layoutManagerHistory = LinearLayoutManager(this)

            val search : EditText = findViewById(R.id.history_search)
            search.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // A case-sensitive substring match on nama_produk, and an empty query matches
                    // everything. Results keep the stored order rather than the reversed one: for
                    // stored [A, B] the list first shows B, A, but after typing and clearing it
                    // shows A, B.
                    val res = historyBarang.filter {
                        it.nama_produk.toString().contains(s.toString())
                    }
                    adapter = BarangHistoryAdapter(
                        applicationContext,
                        res.toMutableList()
                    )
                    val layoutManagerHistory = LinearLayoutManager(applicationContext)

                    recyclerView?.adapter = adapter
                    recyclerView?.layoutManager = layoutManagerHistory
                }

                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

            })

            recyclerView?.adapter = adapter
            recyclerView?.layoutManager = layoutManagerHistory

            val shimmer : ShimmerFrameLayout? = findViewById(R.id.shimmerFrameLayout)
            shimmer?.stopShimmerAnimation()
            val shimmer2 : ShimmerFrameLayout? = findViewById(R.id.shimmerFrameLayout)
            shimmer2?.inVisible()

        } else {

            // Failure path: it swaps the report layout for the empty view and stops the
            // placeholder.
            val layout = findViewById<View>(R.id.laporan_transaksi_empty)
            layout.visible()

            val layout2 : LinearLayout = findViewById(R.id.layout_laporan_transaksi)
            layout2.inVisible()

            val shimmer : ShimmerFrameLayout? = findViewById(R.id.shimmerFrameLayout)
            shimmer?.stopShimmerAnimation()
            val shimmer2 : ShimmerFrameLayout? = findViewById(R.id.shimmerFrameLayout)
            shimmer2?.inVisible()

        }

    }

    /**
     * Branch callback. Each fetched name and id is appended in the same order, which keeps the two
     * lists aligned. A null cabang or id throws because of !!.
     */
    override fun Hasilnya(msg: String, data: List<Cabang>?) {
        val spinner: Spinner = findViewById(R.id.spinner)
        // The listener is set before the adapter. A Spinner normally reports its first selection,
        // so position 0 ("Semua", id 0) leads to a new history request.
        spinner.onItemSelectedListener = this

        if (data != null) {
            for (i in data) {
                jenis_cabang.add(i.cabang!!)
                jenis_cabang_id.add(i.id!!)
            }
        }
        val adp = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, jenis_cabang
        )
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adp
    }

    /**
     * Resets the screen to the loading state, then requests history for the id at the same
     * position. For example, position 1 sends 999999999.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {

        val shimmer : ShimmerFrameLayout? = findViewById(R.id.shimmerFrameLayout)
        shimmer?.visible()
        shimmer?.startShimmerAnimation()

        val data : LinearLayout = findViewById(R.id.layout_laporan_transaksi)
        data.inVisible()

        val layout = findViewById<View>(R.id.laporan_transaksi_empty)
        layout.inVisible()

        presenter?.tampilHistoryBy(db_profil[0].id_client, status.toString(), jenis_cabang_id[position].toInt(), db_profil[0].idUser)

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun HasilnyaDetail(msg: String, data: List<HistoryBarangDetail>?, jumlahTransaksi: String, pendapatan: String, penjualanKotor : String, jumlahBarang : String) {

    }


}
