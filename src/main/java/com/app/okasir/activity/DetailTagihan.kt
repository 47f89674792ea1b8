/*
 * Shows the details of one bill: invoice number, deadline, status, amount and duration. On
 * creation it reads a stored payment number and payment status from SharedPref. When the stored
 * status is "pending", it asks PresenterBilling for every billing of the client and fills the
 * screen in Hasilnya from the entry whose transactionId matches. Otherwise it fills the screen
 * from intent extras through initView. The progress bar shown in onCreate stays visible until one
 * of these paths hides it.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.app.okasir.R
import com.app.okasir.model.Billing
import com.app.okasir.presenter.PresenterBilling
import com.app.okasir.utils.RupiahHelper
import com.app.okasir.utils.SharedPref
import com.app.okasir.view.ViewBilling
import com.rilixtech.materialfancybutton.MaterialFancyButton

class DetailTagihan: AppCompatActivity(), ViewBilling {

    private var harga: Int? = null
    private var batasWaktu: String? = null
    private var durasi: String? = null
    private var noInvoice: String? = null
    private var status: String? = null
    private var bank: String? = null
    private var nova: String? = null
    private var kode:String? =null

    private var presenter: PresenterBilling? = null
    private var dbBilling: List<Billing> = listOf()

    /**
     * Key used by Hasilnya to pick the matching billing; it is first read from SharedPref and, on
     * the intent path, overwritten by the "transId" extra.
     */
    private var transid : String? = null
    private var kondisi: String? = null
    private lateinit var sharedPreferences: SharedPref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_tagihan)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<TextView>(R.id.titlex).text = getString(R.string.detail_tagihan)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        sharedPreferences = SharedPref(this)

        val view = findViewById<ProgressBar>(R.id.detail_tagihan_pgbar)
        view.visibility = View.VISIBLE

        // Only the exact value "pending" takes the presenter path; any other stored value,
        // including null, uses the intent extras.
        transid = sharedPreferences.getValueString("noPembayaran")
        kondisi = sharedPreferences.getValueString("statusPembayaran")
        if(kondisi == "pending"){
            getData()
        }else{
            noInvoice = intent.getStringExtra("noInvoice")
            // The extra is parsed as a Double and then truncated, so "15000.75" becomes 15000; a
            // non-numeric string throws NumberFormatException.
            harga = intent.getStringExtra("harga")?.toDouble()?.toInt()
            batasWaktu = intent.getStringExtra("batasWaktu")
            status = intent.getStringExtra("status")

            bank = intent.getStringExtra("bank")
            nova = intent.getStringExtra("nova")
            durasi = intent.getStringExtra("durasi")
            kode = intent.getStringExtra("kode")
            transid = intent.getStringExtra("transId")
            initView()
        }

        // On the intent path initView has already set this same listener, and setting it again
        // replaces it.
        findViewById<MaterialFancyButton>(R.id.detail_tagihan_btn_selesai).setOnClickListener {
            finish()
        }
    }

    private fun getData(){
        presenter = PresenterBilling(this,this)
        // The request is keyed by the id_client of the first entry in BaseActivity.db_profil, so
        // that entry must exist; the reply arrives in Hasilnya.
        presenter!!.tampilAllBilling(BaseActivity.db_profil[0].id_client)
    }

    private fun initView(){
        //region CONDITION
        val view = findViewById<ScrollView>(R.id.detail_tagihan_view)
        view.visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.detail_tagihan_pgbar).visibility = View.GONE
        // The finish button is disabled only for "sukses" and "gagal"; "lunas" and "pending" leave
        // it enabled.
        if(status == "sukses" ||status=="gagal") findViewById<MaterialFancyButton>(R.id.detail_tagihan_btn_selesai).isEnabled = false

        findViewById<MaterialFancyButton>(R.id.detail_tagihan_btn_selesai).setOnClickListener {
            finish()
        }
        //endregion

        //region STATUS
        val textStatus = when(status){
            "lunas", "sukses"->"Lunas"
            "pending"-> "Menunggu Pembayaran"
            else-> "Gagal"

        }
        //endregion

        //region INFO
        findViewById<TextView>(R.id.detail_tagihan_invoice).text = getString(R.string.invoice_text, transid)
        findViewById<TextView>(R.id.detail_tagihan_batas).text= batasWaktu
        findViewById<MaterialFancyButton>(R.id.status_tagihan).text = textStatus
        // A null harga sets null text, so the TextView shows nothing instead of a formatted
        // amount.
        findViewById<TextView>(R.id.detail_tagihan_harga).text = if(harga != null){
            RupiahHelper.rupiah(harga)
        }else null
        findViewById<TextView>(R.id.detail_tagihan_total_harga).text = if(harga!=null){
            RupiahHelper.rupiah(harga)
        }else null
        // The displayed value is the constant "0", and the nova extra read in onCreate is not used
        // here.
        findViewById<TextView>(R.id.detail_tagihan_nova).text = "0"
        // The duration shown on this path comes from the "durasi" extra, while Hasilnya uses the
        // billing's idPaket for the same text.
        findViewById<TextView>(R.id.detail_tagihan_durasi).text = getString(R.string.durasi_text_info, durasi)
        //endregion

    }

    /**
     * Callback from PresenterBilling with the full billing list, or null data when nothing came
     * back.
     */
    override fun Hasilnya(msg: String, data: List<Billing>?) {
        if(data != null){
            // find returns the first billing with a matching transactionId, or null. With null,
            // billing?.status is null, so the status falls to the else branch and shows "Gagal".
            val billing = data.find {
                it.transactionId == transid
            }
            //region CONDITION
            val view = findViewById<ScrollView>(R.id.detail_tagihan_view)
            view.visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.detail_tagihan_pgbar).visibility = View.GONE
            //endregion

            //region STATUS
            val textStatus = when(billing?.status){
                "sukses", "lunas"->"Lunas"
                "pending"-> "Menunggu Pembayaran"
                else-> "Gagal"

            }
            //endregion

            //region INFO
            findViewById<TextView>(R.id.detail_tagihan_invoice).text = getString(R.string.invoice_text, transid)
            findViewById<TextView>(R.id.detail_tagihan_batas).text= billing?.limit_date
            findViewById<MaterialFancyButton>(R.id.status_tagihan).text = textStatus
            // The amount comes from the matched billing's total converted with toInt, and the same
            // value fills both the price and the total fields.
            findViewById<TextView>(R.id.detail_tagihan_harga).text = RupiahHelper.rupiah(billing?.total?.toInt())
            findViewById<TextView>(R.id.detail_tagihan_total_harga).text =  RupiahHelper.rupiah(billing?.total?.toInt())

            findViewById<TextView>(R.id.detail_tagihan_nova).text = "0"
            findViewById<TextView>(R.id.detail_tagihan_durasi).text = getString(R.string.durasi_text_info, billing?.idPaket)
            //endregion
        }else{
            // With no data, the progress bar is hidden and a short toast is shown; the detail
            // fields are left unset.
            findViewById<ProgressBar>(R.id.detail_tagihan_pgbar).visibility = View.GONE
            Toast.makeText(this,"gak kenek lur!",Toast.LENGTH_SHORT).show()
        }
    }
}
