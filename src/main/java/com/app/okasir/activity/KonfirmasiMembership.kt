/*
 * Confirms a manual membership payment. Package, price and bank details arrive as intent extras,
 * the screen shows the total, and a pending Billing record is built up front. Tapping the pay
 * button shows a loader, disables the button and hands that Billing to
 * PresenterBilling.insertBilling. The ViewBilling callback Hasilnya then stores the pending status
 * and transaction id in SharedPref and replaces this screen with DetailTagihan. The client comes
 * from BaseActivity.db_profil, which must hold at least one row.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R
import com.app.okasir.model.Billing
import com.app.okasir.presenter.PresenterBilling
import com.app.okasir.utils.RupiahHelper
import com.app.okasir.utils.SharedPref
import com.app.okasir.utils.Tanggalan
import com.app.okasir.utils.disable
import com.app.okasir.utils.visible
import com.app.okasir.view.ViewBilling
import com.rilixtech.materialfancybutton.MaterialFancyButton

class KonfirmasiMembership : AppCompatActivity(),ViewBilling {

    private lateinit var sharedPreferences: SharedPref
    private var billing: Billing? = null
    private var presenter: PresenterBilling? = null
    private var paket: String? = ""
    private var harga: Int? = 0
    private var img: String? = ""
    private var nama: String? = ""
    private var desk: String? = ""
    /**
     * Kept as a field because Hasilnya saves it after the insert returns.
     */
    private var transId: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_konfirmasi_membership)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val title = findViewById<TextView>(R.id.titlex)
        title.text = "Konfirmasi Pembayaran"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        sharedPreferences = SharedPref(this)
        paket = intent.getStringExtra("paket")
        // getIntExtra never returns null, so harga!! below cannot fail; a missing extra gives 0.
        harga = intent.getIntExtra("harga",0)
        img = intent.getStringExtra("img")
        nama = intent.getStringExtra("nama")
        desk = intent.getStringExtra("desk")
        // pembayaran manual: harga ditambah id_client
        val totalHarga = if (nama.toString().lowercase().contains("manual")){
            // Only applies when the bank name contains "manual" in any letter case; e.g. harga
            // 150000 and id_client "27" give 150027. id_client must parse as Int or toInt throws,
            // and a null nama becomes "null" and takes the else branch.
            harga!! + BaseActivity.db_profil[0].id_client.toInt()
        }else{
            harga!!
        }
        val text_paket = findViewById<TextView>(R.id.paket_text)
        text_paket.text = "Okasir Premium " +paket.toString() + " Bulan"

        //bagian total
        val text_subtotal = findViewById<TextView>(R.id.subtotal_text)
        text_subtotal.text = RupiahHelper.rupiahBig(totalHarga.toBigInteger())
        val text_diskon = findViewById<TextView>(R.id.diskon_text)
        // No discount is applied, so subtotal and total both show totalHarga.
        text_diskon.text = RupiahHelper.rupiahBig(0.toBigInteger())
        val text_total = findViewById<TextView>(R.id.total_text)
        text_total.text = RupiahHelper.rupiahBig(totalHarga.toBigInteger())

        //bagian rekening yang dipakai  bayar
        val text_namaBank = findViewById<TextView>(R.id.nama_bank)
        text_namaBank.text = nama
        val text_deskBank = findViewById<TextView>(R.id.desk_bank)
        text_deskBank.text = desk
        val img_bank = findViewById<ImageView>(R.id.img_bank)
        // img is a drawable resource name, looked up by name in this package at runtime.
        img_bank.setImageResource(img_bank.context.resources.getIdentifier(this.img, "drawable",img_bank.context.packageName))


        // Built once per screen opening, so every tap sends the same transaction id.
        transId = "M" + BaseActivity.db_profil[0].id_client + Tanggalan.billing_unik()

        billing = Billing()
        billing?.bank = nama
        billing?.idPaket = paket
        billing?.idClient = BaseActivity.db_profil[0].id_client
        billing?.total =  totalHarga.toString()
        billing?.status = "pending"
        billing?.transactionId = transId
        billing?.paymentType = "Manual"
        billing?.transactionTime = Tanggalan.tanggalSaiki()
        billing?.kode = ""
        billing?.limit_date = ""
        billing?.nomorva = ""

        presenter = PresenterBilling(this,this)
        //tombol lanjutan
        val button = findViewById<MaterialFancyButton>(R.id.btn_bayar)
        button.setOnClickListener {
            val pg_loading = findViewById<ProgressBar>(R.id.pgBar_loading_bayar)
            pg_loading.visible()
            val button = findViewById<MaterialFancyButton>(R.id.btn_bayar)
            // Disabling the button during the request keeps repeated taps from inserting the
            // Billing again.
            button.disable()

            billing?.let { presenter?.insertBilling(it) }
        }

    }

    override fun Hasilnya(msg: String, data: List<Billing>?) {
        // msg and data are not checked, so these steps run for any result the presenter reports.
        sharedPreferences.save("statusPembayaran","pending")
        sharedPreferences.save("noPembayaran",transId.toString())
        startActivity(Intent(this,DetailTagihan::class.java))
        finish()
    }
}
