/*
 * Shows one product's sales history as a list with totals, filtered by a period chosen with radio
 * buttons and by a search box. onCreate shows the progress bar and reads the stored profile rows.
 * initView then asks PresenterBarangHistory for detail history using the first profile row, the
 * chosen period code and the product id from the intent. The presenter answers through
 * HasilnyaDetail, which fills the totals, builds the list and attaches the search filter. Each
 * radio change repeats the request with a new period code.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.adapter.BarangHistoryDetailAdapter
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.HistoryBarang
import com.app.okasir.model.HistoryBarangDetail
import com.app.okasir.presenter.PresenterBarangHistory
import com.app.okasir.utils.RupiahHelper
import com.app.okasir.utils.inVisible
import com.app.okasir.utils.visible
import com.app.okasir.view.ViewBarangHistory
import java.math.BigInteger
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class LaporanBarangDetail:AppCompatActivity(), ViewBarangHistory {
    /**
     * Holds the latest detail rows in the order received; the adapters read it through reversed
     * views.
     */
    private var historyBarang:MutableList<HistoryBarangDetail> = mutableListOf()
    /**
     * Filled once from TABLE_PROFIL; every request reads index 0, so at least one stored profile
     * row is needed before a request is made.
     */
    private var db_profil:MutableList<DB_Profile> = mutableListOf()
    private var presenter: PresenterBarangHistory?=null
    private var adapter:BarangHistoryDetailAdapter?=null
    private var recyclerView: RecyclerView?=null
    /**
     * Period code sent to the presenter: "0" Semua, "1" Hari Ini, "2" Minggu Ini, "3" Bulan Ini,
     * "4" Tahun Ini.
     */
    private var status:String=""
    private var idProduk:String?=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_laporan_barang_detail)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = "Laporan Detail Barang"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // The first request covers every period.
        status = "0"
        idProduk = intent.getStringExtra("idProduk")
        val radioStatus = findViewById<RadioGroup>(R.id.fancy_radio_group)
        // Hides the report and shows the progress bar until HasilnyaDetail answers for the new
        // period.
        radioStatus.setOnCheckedChangeListener { group, checkedId ->
            this.findViewById<ProgressBar>(R.id.history_pgBar).visibility =View.VISIBLE
            this.findViewById<LinearLayout>(R.id.layout_laporan_transaksi).visibility =View.GONE
            val radio: RadioButton = findViewById(checkedId)
            // Matches the button's visible text; a label outside these five leaves status at its
            // previous code.
            when(radio.text){
                "Semua"->{
                    status = "0"
                }
                "Hari Ini"->{
                    status = "1"
                }
                "Minggu Ini"->{
                    status = "2"
                }
                "Bulan Ini"->{
                    status = "3"
                }
                "Tahun Ini"->{
                    status = "4"
                }
            }
            presenter = PresenterBarangHistory(this,this)
            // If the first profile row has no idCabang, no request is sent and the progress bar
            // stays visible.
            db_profil[0].idCabang?.toInt()?.let {
                presenter?.tampilHistoryDetail(db_profil[0].id_client, status.toString(), idProduk.toString(), it,db_profil[0].idUser)
            }
        }
        this.findViewById<ProgressBar>(R.id.history_pgBar).visibility =View.VISIBLE
        loadFromDB()
    }
    /**
     * Must finish filling db_profil before initView, because initView reads db_profil[0].
     */
    private fun loadFromDB(){
        db.use {
            val result = select("TABLE_PROFIL")
            val profil = result.parseList(classParser<DB_Profile>())
            db_profil.addAll(profil)
        }
        initView()
    }
    private fun initView(){
        recyclerView = findViewById(R.id.rv_item_history)
        presenter = PresenterBarangHistory(this,this)
        db_profil[0].idCabang?.toInt()?.let {
            presenter?.tampilHistoryDetail(db_profil[0].id_client, status.toString(), idProduk.toString(), it,db_profil[0].idUser)
        }
    }

    /**
     * Only "sukses" with non-null data shows the report; any other message, or null data, shows
     * the empty view instead.
     */
    override fun HasilnyaDetail(msg:String, data:List<HistoryBarangDetail>?, jumlahTransaksi:String, pendapatan:String, penjualanKotor:String, jumlahBarang:String){
        if (msg=="sukses" && data!=null){
            this.findViewById<LinearLayout>(R.id.layout_laporan_transaksi).visible()
            this.findViewById<View>(R.id.laporan_transaksi_empty).inVisible()
            this.findViewById<TextView>(R.id.jumlah_barang_value).text = jumlahBarang
            this.findViewById<TextView>(R.id.jumlah_transaksi_value).text = jumlahTransaksi
            // BigInteger parses the whole string as a decimal integer, so a value such as
            // "15000.50" throws NumberFormatException.
            this.findViewById<TextView>(R.id.pendapatan_value).text =  RupiahHelper.rupiahBig(BigInteger(penjualanKotor))
            this.findViewById<TextView>(R.id.keuntungan_value).text =  RupiahHelper.rupiahBig(BigInteger(pendapatan))
            // Clearing before refilling keeps rows from an earlier period out of the new list.
            historyBarang.clear()
            historyBarang.addAll(data)
            // asReversed is a live view, so received rows [A, B, C] appear as C, B, A, and later
            // changes to historyBarang show through it.
            adapter = BarangHistoryDetailAdapter(this,historyBarang.asReversed())
            val edittext = findViewById<EditText>(R.id.history_search)
            val linearLayoutManager = LinearLayoutManager(this)
            edittext.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }
                override fun beforeTextChanged(s: CharSequence?, start: Int,
                                               count: Int, after: Int) {

                }
                // Rebuilds the list on each keystroke from the full, unfiltered rows.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                           count: Int) {
                    // When user changed the Text
                    val itemModel = ArrayList<HistoryBarangDetail>()
                    // Filters historyBarang in the same reversed order as the first list.
                    val reversedList = historyBarang.asReversed()
                    for (i in 0 until reversedList.size) {
                        // The match is a case-sensitive substring test: "Gula" matches "Gula
                        // Pasir" but not "gula pasir", and an empty query keeps every row.
                        if (reversedList.get(i).nama_produk.toString().contains(s.toString())){
                            itemModel.add(reversedList.get(i))
                        }
                    }
                    // Builds a new adapter for each search instead of updating the existing one.
                    adapter = BarangHistoryDetailAdapter(applicationContext,itemModel)
                    var linearLayoutManager = LinearLayoutManager(applicationContext)
                    recyclerView?.adapter = adapter
                    recyclerView?.layoutManager = linearLayoutManager
                }
            })
            recyclerView?.adapter = adapter
            recyclerView?.layoutManager = linearLayoutManager
            this.findViewById<ProgressBar>(R.id.history_pgBar).visibility =View.GONE
        }else{
            this.findViewById<View>(R.id.laporan_transaksi_empty).visible()
            this.findViewById<LinearLayout>(R.id.layout_laporan_transaksi).inVisible()
            // Also hides the progress bar, so a failed request ends the loading state.
            this.findViewById<ProgressBar>(R.id.history_pgBar).inVisible()
        }
    }

    /**
     * The shown code only calls tampilHistoryDetail, so this summary callback leaves the screen
     * unchanged.
     */
    override fun Hasilnya(msg:String, data:List<HistoryBarang>?, jumlahTransaksi:String, pendapatan:String, penjualanKotor:String){
    }
}
