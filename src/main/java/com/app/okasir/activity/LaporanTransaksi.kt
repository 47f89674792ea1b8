/*
 * Shows a transaction report built from the first locally stored profile row. That row supplies
 * the client, branch and user ids, which go to PresenterTransView together with the status extra.
 * The presenter answers through Hasilnya with totals and a history list. A profile whose branch id
 * is "0" also gets a branch spinner, filled through PresenterCabang's Hasilnya callback, and
 * choosing an entry re-queries history for that branch. A shimmer placeholder covers each wait,
 * and both branches of the history callback stop it.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.adapter.HistoryAdapter
import com.app.okasir.db.db
import com.app.okasir.model.Cabang
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.DetailHistory
import com.app.okasir.model.HistoryTransaksi
import com.app.okasir.presenter.PresenterCabang
import com.app.okasir.presenter.PresenterTransView
import com.app.okasir.utils.RupiahHelper
import com.app.okasir.utils.inVisible
import com.app.okasir.utils.visible
import com.app.okasir.view.ViewCabang
import com.app.okasir.view.ViewTransHistory
import java.math.BigInteger
import kotlinx.android.synthetic.main.activity_laporan_transaksi.*
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class LaporanTransaksi : AppCompatActivity(),  ViewTransHistory, AdapterView.OnItemSelectedListener, ViewCabang {

    /**
     * Taken from the "status" intent extra and passed on as status.toString(), so a missing extra
     * is sent as the text "null".
     */
    private var status: String? = null
    private var presenter: PresenterTransView? = null
    private var presenterCabang: PresenterCabang? = null
    private val db_profil: MutableList<DB_Profile> = mutableListOf()
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: HistoryAdapter
    private val dbtrans: MutableList<HistoryTransaksi> = mutableListOf()
    /**
     * Parallel lists: the name at index i in jenis_cabang labels the spinner row whose id sits at
     * index i in jenis_cabang_id, so the two must always be appended together.
     */
    private val jenis_cabang = ArrayList<String>()
    private val jenis_cabang_id = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_laporan_transaksi)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val title: TextView = findViewById(R.id.titlex)
        title.text ="Laporan Transaksi"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        status = intent.getStringExtra("status")
        loadFromDB()
        shimmerFrameLayout?.startShimmerAnimation()
        // Seeds the two fixed choices, "Semua" with id 0 and "Pusat" with id 999999999, appending
        // them after whatever the lists already hold; branches from the cabang callback are
        // appended after the entries present at that point.
        jenis_cabang.add("Semua")
        jenis_cabang_id.add("0")
        jenis_cabang.add("Pusat")
        jenis_cabang_id.add("999999999")
    }

    /**
     * Copies every TABLE_PROFIL row into db_profil and only then builds the view, because initView
     * reads db_profil[0] and throws IndexOutOfBoundsException when the table is empty.
     */
    private fun loadFromDB() {
        db.use {
            val result = select("TABLE_PROFIL")
            val log = result.parseList(classParser<DB_Profile>())
            db_profil.addAll(log)
        }
        initView()
    }


   private fun initView() {

       // Only a profile with branch id "0" sees the branch spinner and triggers the branch list
       // request.
       if (db_profil[0].idCabang == "0") {
           layout_spinner_laporan_transaksi.visible()
           presenterCabang = PresenterCabang(this, this)
           presenterCabang?.getAllCabang(db_profil[0].id_client)
       }
        recyclerView = findViewById(R.id.rv_item_history)
        presenter = PresenterTransView(this, this)
        // A null idCabang skips the history request and leaves the shimmer running, while a
        // non-numeric one throws NumberFormatException.
        db_profil[0].idCabang?.toInt()?.let {
            presenter?.tampilHistoryBy(
                    db_profil[0].id_client,
                    status.toString(),
                    it,
                    db_profil[0].idUser
            )
        }
    }

    /**
     * Any msg other than "sukses", or a null list, shows the empty state instead of the report.
     */
    override fun Hasilnya(msg: String, data: List<HistoryTransaksi>?, jumlahTransaksi: String, pendapatan: String, penjualanKotor: String) {
        if (msg == "sukses" && data != null) {
            layout_laporan_transaksi.visible()
            jumlah_transaksi_value.text = jumlahTransaksi
            // Both amounts go through BigInteger, so "5000000000" still formats; a non-numeric
            // string throws.
            penjualankotor_value.text = RupiahHelper.rupiahBig(BigInteger(penjualanKotor))
            pendapatan_value.text = RupiahHelper.rupiahBig(BigInteger(pendapatan))

            dbtrans.clear()
            dbtrans.addAll(data)
            dbtrans.asReversed()

            // The adapter and the search filter below both read dbtrans, which holds the latest
            // result.
            adapter = HistoryAdapter(this, dbtrans)
            val layoutManager = LinearLayoutManager(this)
                   history_search.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }


                // Rebuilds the list on each keystroke from the transactions whose nomorNota text
                // contains the query. An empty query matches all, since every string contains "",
                // and a null nomorNota is matched as the text "null".
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    val filteredList = ArrayList<HistoryTransaksi>()
                    for (transaksi in dbtrans) {
                        if (transaksi.nomorNota.toString().contains(s.toString()))
                            filteredList.add(transaksi)
                    }
                    adapter = HistoryAdapter(applicationContext, filteredList.toMutableList())
                    val layoutManager = LinearLayoutManager(applicationContext)
                    recyclerView?.adapter = adapter
                    recyclerView?.layoutManager = layoutManager
                }

                override fun afterTextChanged(s: Editable?) {}
            })

            recyclerView?.adapter = adapter
            recyclerView?.layoutManager = layoutManager
            shimmerFrameLayout?.stopShimmerAnimation()
            shimmerFrameLayout?.inVisible()
        } else {
            laporan_transaksi_empty.visible()
            layout_laporan_transaksi.inVisible()
            shimmerFrameLayout?.stopShimmerAnimation()
            shimmerFrameLayout?.inVisible()
        }
    }


    /**
     * Hides both result layouts and restarts the shimmer before asking for the chosen branch's
     * history. Position indexes jenis_cabang_id, so with the seeds first, position 0 sends 0 and
     * position 1 sends 999999999.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        shimmerFrameLayout?.visible()
        shimmerFrameLayout?.startShimmerAnimation()
        layout_laporan_transaksi.inVisible()
        laporan_transaksi_empty.inVisible()

        presenter?.tampilHistoryBy(
                db_profil[0].id_client,
                status.toString(),
                jenis_cabang_id[position].toInt(),
                db_profil[0].idUser
        )
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Registers this activity as the spinner listener, appends each branch name and id, then
     * attaches a fresh adapter over jenis_cabang. A branch with a null name or id throws
     * NullPointerException through !!.
     */
    override fun Hasilnya(msg: String, data: List<Cabang>?) {
        spinner.onItemSelectedListener = this

        data?.let {
            for (cabang in data) {
                jenis_cabang.add(cabang.cabang!!)
                jenis_cabang_id.add(cabang.id!!)
            }
        }
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, jenis_cabang)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
    }

    override fun HasilnyaDetail(msg: String, data: List<DetailHistory>?) {

    }

}
