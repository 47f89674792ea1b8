/*
 * Runs the checkout screen. It takes the total from the launching intent, lets the cashier pay in
 * cash or pick a digital method, and shows the change as cash is entered. Typed text and the
 * quick-amount buttons both update `duit`. Change is `duit` minus the total read back from the
 * `pay_jumlah_bayar` label, and the pay button is enabled only when that change has no minus sign.
 * Paying saves the sale offline through SyncManager under a new receipt number, awaits a follow-up
 * sync, opens PaymentSuccess and finishes this screen.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.app.okasir.R
import com.app.okasir.model.Transaksi
import com.app.okasir.presenter.PresenterTrans
import com.app.okasir.sync.SyncManager
import com.app.okasir.utils.RupiahHelper
import com.app.okasir.utils.generateNota
import com.app.okasir.utils.inVisible
import com.app.okasir.utils.visible
import com.app.okasir.utils.getTotalHarga
import com.app.okasir.view.ViewTrans
import com.rilixtech.materialfancybutton.MaterialFancyButton

import java.math.BigInteger

import kotlinx.android.synthetic.main.activity_payment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import worker8.com.github.radiogroupplus.RadioGroupPlus

class PaymentActivity  : AppCompatActivity(), ViewTrans {
    internal lateinit var toolbar: Toolbar
    /**
     * Entered cash in whole rupiah; the text watcher and onClick each overwrite or add to it.
     */
    private var duit = 0
    private var totalHarga = 0
    private var diskonJumlah: Long = 0
    private var namaPelanggan: String? = null
    private lateinit var lanjut_bayar: MaterialFancyButton
    private var presenter: PresenterTrans? = null
    var notanya: String? = null
    /**
     * Compared literally with "Tunai" when choosing which totalBayar to pass on.
     */
    var metodePembayaran: String = "Tunai"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val mTitle = findViewById<TextView>(R.id.titlex)
        mTitle.text = getString(R.string.pembayaran)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        // This runs before the label is set from the intent below, so it tests the layout's
        // starting text; when that text is "Rp 0" the button starts enabled with zero change.
        if (pay_jumlah_bayar.text == "Rp 0") {
            pay_bayar_btn.isEnabled = true
            pay_jumlah_kembali_text.visibility = View.VISIBLE
            pay_jumlah_kembali.visibility = View.VISIBLE
            pay_jumlah_kembali.text = RupiahHelper.rupiah(0)
        } else {
            pay_bayar_btn.isEnabled = false
        }
        // A missing "total" extra gives 0.
        totalHarga = intent.getIntExtra("total", 0)
        pay_jumlah_bayar.text = RupiahHelper.rupiahBig(BigInteger.valueOf(totalHarga.toLong()))

        val idPelanggan = intent.getLongExtra("pelanggan",0)
        namaPelanggan = intent.getStringExtra("namaPelanggan")

        val diskonId = intent.getLongExtra("diskonId",0)
        diskonJumlah = intent.getLongExtra("diskonJumlah",0)

        lanjut_bayar = findViewById(R.id.pay_bayar_btn)
        lanjut_bayar.setOnClickListener {
            findViewById<ProgressBar>(R.id.pay_pgBar).visibility = View.VISIBLE
            // Uses the profile at index 0 of BaseActivity.db_profil, which must be non-empty or
            // indexing throws.
            val nota = generateNota(BaseActivity.db_profil[0].id_client)
            notanya = nota

            // Stays disabled while the coroutine runs, so a second tap cannot start a second save
            // under another receipt number.
            lanjut_bayar.isEnabled = false

            // Sent as the last argument to savePenjualanOffline, separately from the intent total
            // passed as totalHarga.
            val cartTotHarga = getTotalHarga().toInt()


            CoroutineScope(Dispatchers.Main).launch{

                // The sale is saved before the sync below; `idCabang!!` throws if the profile has
                // no branch.
                SyncManager.savePenjualanOffline(
                    applicationContext,
                    BaseActivity.dbcart,
                    idPelanggan,
                    totalHarga.toLong(),
                    "-",
                    metodePembayaran,
                    BaseActivity.db_profil[0].id_client.toLong(),
                    BaseActivity.db_profil[0].idUser.toLong(),
                    BaseActivity.db_profil[0].status,
                    "${diskonId}",
                    nota,
                    BaseActivity.db_profil[0].idCabang!!,
                    cartTotHarga.toLong()
                )

                // Started and then awaited at once, so navigation waits until
                // updateTransaksiPenjualanOffline and getTransaksiOffline have run.
                val syncTask = CoroutineScope(Dispatchers.Main).async {

                    SyncManager.apply {
                        updateTransaksiPenjualanOffline(applicationContext, BaseActivity.dbcart)
                        getTransaksiOffline(applicationContext)
                    }

                }

                syncTask.await()

                val i = Intent(this@PaymentActivity, PaymentSuccess::class.java)
                i.putExtra("total", pay_jumlah_bayar.text.toString())
                // Cash passes the typed text as it is shown; any other method passes the intent
                // total formatted with rupiahx.
                if(metodePembayaran == "Tunai")
                    i.putExtra("totalBayar", pay_edittext_uang.text.toString())
                else
                    i.putExtra("totalBayar", "${RupiahHelper.rupiahx(this@PaymentActivity.totalHarga)}")


                // The string template turns a null customer name into "null".
                i.putExtra("namaPelanggan", "${namaPelanggan}")
                i.putExtra("diskonJumlah", diskonJumlah)
                i.putExtra("nota", notanya)
                i.putExtra("metodePembayaran", metodePembayaran)
                i.putExtra("keterangan", "-")

                startActivity(i)
                finish()

            }
        }

        val rg = findViewById<RadioGroup>(R.id.radiogrouppayment)

        rg.check(R.id.pilihcash)
        // Every change resets the method to the cash string, even when switching to digital, so
        // the method is only set to a digital option once the digital group's listener fires.
        rg.setOnCheckedChangeListener { _, id ->
            var radio = findViewById<RadioButton>(id)
            metodePembayaran = this@PaymentActivity.getString(R.string.tunai)

            // Compares the label with the localized cash string to swap the cash and digital
            // layouts.
            if (radio.text.toString() == getString(R.string.tunai)) {
                findViewById<LinearLayout>(R.id.layoutcash).visible()
                findViewById<LinearLayout>(R.id.layoutdigital).inVisible()
            } else {
                findViewById<LinearLayout>(R.id.layoutcash).inVisible()
                findViewById<LinearLayout>(R.id.layoutdigital).visible()
            }

        }

        // Picking a digital option enables paying without any cash check and stores the button
        // label as the method.
        findViewById<RadioGroupPlus>(R.id.digital_radiogroup).setOnCheckedChangeListener{ group, checkedId->
            lanjut_bayar.isEnabled = true
            var radio = findViewById<RadioButton>(checkedId)
            metodePembayaran = radio.text.toString()

        }

        // Clearing the field makes the next quick-amount button start from its own value, because
        // onClick checks for empty text.
        pay_clear.setOnClickListener {
            pay_edittext_uang.setText("")
            pay_jumlah_kembali_text.visibility = View.GONE
            pay_jumlah_kembali.visibility = View.GONE
            pay_bayar_btn.isEnabled = false
        }
        // 1 is the signal in onClick for paying exactly the total.
        pay_all.setOnClickListener {
            onClick(1)
        }
        pay_10.setOnClickListener {
            onClick(10000)
        }
        pay_20.setOnClickListener {
            onClick(20000)
        }
        pay_50.setOnClickListener {
            onClick(50000)
        }
        pay_100.setOnClickListener {
            onClick(100000)
        }
        pay_edittext_uang.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field itself, not `s`.
                val value: String = pay_edittext_uang.getText().toString()
                if (pay_edittext_uang == null) return
                if (value.isEmpty()) return
                // Strips thousands dots before parsing, so "20.000" becomes 20000; a non-digit or
                // a value above Int range makes toInt throw.
                val text = value.replace(".", "")
                duit = text.toInt()
                // Detach while reformatting so setText does not retrigger this watcher
                pay_edittext_uang.removeTextChangedListener(this)
                try {
                    // Reformats the number in place; the watcher is attached again after the caret
                    // is moved.
                    pay_edittext_uang.setText(RupiahHelper.rupiahx(duit))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                pay_edittext_uang.requestFocus()
                // Puts the caret at the end, since the formatted text is longer than what was
                // typed.
                pay_edittext_uang.setSelection(pay_edittext_uang.text.length)
                pay_edittext_uang.addTextChangedListener(this)
                pay_jumlah_kembali.visibility = View.VISIBLE
                // Example: label "Rp 45.000" and typed 50.000 give 50000 - 45000 = 5000 as change.
                pay_jumlah_kembali.text = RupiahHelper.rupiah(duit - pay_jumlah_bayar.text.toString().replace("Rp ", "").replace(".", "").toInt())
                // A short payment gives negative change, which formats with a minus sign and keeps
                // the button disabled.
                pay_bayar_btn.isEnabled = !pay_jumlah_kembali.text.toString().contains("-")
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * On "sukses" it opens PaymentSuccess without the method and note extras; any other message
     * shows two short toasts.
     */
    override fun Hasilnyax(msg: String) {

        if (msg == "sukses") {
            val i = Intent(this, PaymentSuccess::class.java)
            i.putExtra("total", pay_jumlah_bayar.text.toString())
            i.putExtra("totalBayar", pay_edittext_uang.text.toString())
            i.putExtra("namaPelanggan", "${namaPelanggan}")
            i.putExtra("diskonJumlah", diskonJumlah)
            i.putExtra("nota", notanya)
            startActivity(i)
            finish()
        } else {
            Toast.makeText(this, "Terjadi Kesalahan!", Toast.LENGTH_SHORT).show()
            Toast.makeText(this, "Cek Koneksi Anda!!", Toast.LENGTH_SHORT).show()
        }
    }

    // money == 1 pays exactly the total; other values are added to the entered cash
    fun onClick(money: Int) {
        if (money == 1) {
            pay_jumlah_kembali_text.visibility = View.VISIBLE
            pay_jumlah_kembali.visibility = View.VISIBLE
            // Reads the total back from the label; setting plain digits lets the watcher reformat
            // them, and the change comes out as 0.
            duit = pay_jumlah_bayar.text.toString().replace("Rp ", "").replace(".", "").toInt()
            pay_edittext_uang.setText(duit.toString())
            pay_jumlah_kembali.text = RupiahHelper.rupiah(duit - pay_jumlah_bayar.text.toString().replace("Rp ", "").replace(".", "").toInt())
            pay_bayar_btn.isEnabled = true
        } else {
            // An empty field starts from the button amount; otherwise the amount is added to
            // `duit`, e.g. 20000 plus the 50000 button gives 70000.
            if (pay_edittext_uang.text.toString() == "") {
                duit = money
                pay_edittext_uang.setText(money.toString())
                pay_jumlah_kembali_text.visibility = View.VISIBLE
                pay_jumlah_kembali.visibility = View.VISIBLE
                pay_jumlah_kembali.text = RupiahHelper.rupiah(duit - pay_jumlah_bayar.text.toString().replace("Rp ", "").replace(".", "").toInt())
                pay_bayar_btn.isEnabled = !pay_jumlah_kembali.text.toString().contains("-")
            } else {
                duit += money
                pay_edittext_uang.setText(duit.toString())
                // The field is parsed again after setText, by which point the watcher has added
                // dots, so they are stripped.
                pay_jumlah_kembali.text = RupiahHelper.rupiah(pay_edittext_uang.text.toString().replace(".", "").toInt() - pay_jumlah_bayar.text.toString().replace("Rp ", "").replace(".", "").toInt())
                pay_bayar_btn.isEnabled = !pay_jumlah_kembali.text.toString().contains("-")
            }
        }
    }

    /**
     * Implemented as a no-op to satisfy ViewTrans.
     */
    override fun Hasilnya(msg: String, data: List<Transaksi>?) {}

}
