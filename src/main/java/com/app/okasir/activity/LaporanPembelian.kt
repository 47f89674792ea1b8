/*
 * Shows the purchase history for a status passed in the launching intent. onCreate reads the
 * "status" extra and calls loadFromDB, which loads the profile rows. Inside the same db.use block,
 * initView asks PresenterPembelian for the history of the first profile's client, branch and user.
 * Hasilnya fills in the transaction count and the total spending formatted as rupiah. It lists the
 * records in reverse of the order received, and a search box filters them by invoice number.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.adapter.HistoryPembelianAdapter
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.HistoryPembelian
import com.app.okasir.presenter.PresenterPembelian
import com.app.okasir.utils.RupiahHelper
import com.app.okasir.view.ViewPembelian

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class LaporanPembelian : AppCompatActivity(), ViewPembelian {

    private var adapter: HistoryPembelianAdapter? = null
    private var dbpembelian: MutableList<HistoryPembelian> = ArrayList()
    private var db_profil: MutableList<DB_Profile> = ArrayList()
    private var presenter: PresenterPembelian? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Null when the intent has no "status" extra; status.toString() then passes the text "null" to
     * the presenter.
     */
    private var status: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_pembelian)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<TextView>(R.id.titlex).setText("Riwayat Pembelian")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener({ finish() })

        status = intent.getStringExtra("status")

        loadFromDB()
    }

    private fun loadFromDB() {
        db.use {
            db_profil.addAll(select("TABLE_PROFIL").parseList(classParser<DB_Profile>()))
            // initView is called inside db.use, so the history request is started while that
            // database block is still running.
            initView()
        }
    }

    private fun initView() {
        recyclerView = findViewById<RecyclerView>(R.id.rv_item_pembelian_history)
        presenter = PresenterPembelian(this, this)
        // cabang is null when idCabang is null, and in that case no request is made.
        var cabang: Int? = db_profil.get(0).idCabang?.toInt()
        if (cabang != null) {
            presenter?.tampilHistoryPembelian(
                db_profil.get(0).id_client,
                status.toString(),
                cabang,
                db_profil.get(0).idUser
            )
        }
    }

    override fun Hasilnya(
        msg: String,
        data: List<HistoryPembelian>?,
        pengeluaran: String?,
        jumlahTransaksi: String?
    ) {
        // Success needs both msg "sukses" and non-null data; an empty list still takes this path
        // and just shows no rows.
        if (msg == "sukses" && data != null) {

            val layout = findViewById<LinearLayout>(R.id.layout_pembelian_history)
            layout.visibility = View.VISIBLE

            findViewById<TextView>(R.id.jumlah_transaksi_value).text = jumlahTransaksi

            // pengeluaran must be a plain integer string for toBigInteger; for example, "150000"
            // converts but "150000.00" throws. A null value sets the text to null.
            findViewById<TextView>(R.id.pengeluaran_value).text =
                if (pengeluaran != null) RupiahHelper.rupiahBig(pengeluaran.toBigInteger()) else null

            dbpembelian.clear()
            dbpembelian.addAll(data)

            // asReversed is a live reversed view over dbpembelian, not a copy; for example,
            // records received as [A, B, C] display as C, B, A.
            val newList = dbpembelian.asReversed()

            adapter = HistoryPembelianAdapter(this, newList)
            val layoutManager = LinearLayoutManager(this)

            // Inialisai EditText dengan id search yang ada Variable search
            val search = findViewById<EditText>(R.id.history_search)

            // Setelah EditText diisi maka akan menajalankan methode
            search.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Filtering scans dbpembelian in received order, so filtered rows are not
                    // reversed like the initial list. An empty query keeps every record, and
                    // typing "07" keeps every invoice that contains "07" anywhere.
                    val filteredlist: MutableList<HistoryPembelian> = ArrayList()

                    dbpembelian.forEach {
                        // Mencari data berdasarkan nomor invoice
                        val noInvoice = it.no_invoice.toString()
                        if (noInvoice.contains(s.toString())) {
                            // Tambahkan data ke List Baru
                            filteredlist.add(it)
                        }
                    }
                    // Lalu kita refres kembali recyclerview nya
                    adapter =
                        HistoryPembelianAdapter(this@LaporanPembelian.applicationContext, filteredlist)
                    // The application context is used here, whereas the initial adapter gets the
                    // activity.
                    val layoutManager = LinearLayoutManager(this@LaporanPembelian.applicationContext)
                    recyclerView?.adapter = adapter
                    recyclerView?.layoutManager = layoutManager
                }
            })
            // The reversed-list adapter is attached after the watcher is registered, and it stays
            // in place until the first keystroke replaces it.
            recyclerView?.adapter = adapter
            recyclerView?.layoutManager = layoutManager

            val proses = findViewById<ProgressBar>(R.id.history_pembelian_pgBar)
            proses.visibility = View.GONE

        } else {
            // The empty message is shown for any msg other than "sukses" or for null data.
            val pesan = findViewById<View>(R.id.laporan_pembelian_empty)
            pesan.visibility = View.VISIBLE

            val proses = findViewById<ProgressBar>(R.id.history_pembelian_pgBar)
            proses.visibility = View.GONE
        }
    }
}
