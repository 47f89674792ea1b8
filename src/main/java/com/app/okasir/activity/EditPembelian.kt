/*
 * Records a stock purchase for one product whose id and name arrive in the intent extras
 * "idBarang" and "namaBarang". onCreate wires the price-update switch, the supplier picker and the
 * save button, then loadFromDB fills the client, branch and user ids from the local profile table.
 * On save, tambahData builds a Pembelian from the form text and passes it to
 * PresenterPembelian.tambahPembelian together with the switch state and the new selling price. The
 * presenter reports back through Hasilnya, which shows a toast and closes the screen only on
 * "sukses". The supplier id comes in through the companion field, not through an activity result.
 */
package com.app.okasir.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.HistoryPembelian
import com.app.okasir.model.Pembelian
import com.app.okasir.presenter.PresenterPembelian
import com.app.okasir.view.ViewPembelian
import com.google.android.material.textfield.TextInputEditText
import com.rilixtech.materialfancybutton.MaterialFancyButton
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class EditPembelian : AppCompatActivity(), ViewPembelian {
    private var db_profil: MutableList<DB_Profile> = mutableListOf()
    private var pembelian: Pembelian? = null
    /**
     * Stays null until the switch is first toggled, then holds 1 (section shown) or 0 (hidden),
     * and is passed to the presenter as is, so null can reach it.
     */
    private var status: Int? = null
    private var idClient: String? = null
    private var idUser: String? = null
    private var idBarang: String? = null
    private var namaBarang: String? = null
    private var idCabang: String? = null
    private var presenter: PresenterPembelian? = null

    companion object {
        /**
         * These are static, so they outlive this activity and are shared by every instance.
         * tambahData reads idSuplierBaru, which the supplier picker sets and onCreate clears.
         */
        @SuppressLint("StaticFieldLeak")
        var namaSuplierBaru: TextInputEditText? = null
        var idSuplierBaru: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_pembelian)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val textTitle = findViewById<TextView>(R.id.titlex)
        textTitle.text = "Tambah Stok Pembelian"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        val toggle = findViewById<Switch>(R.id.pembelian_switch)
        toggle.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Posting defers the scroll until after this listener returns and the section
                // below is made visible, so fullScroll can reach the newly shown fields.
                findViewById<ScrollView>(R.id.pembelian_scrollView).post {
                    findViewById<ScrollView>(R.id.pembelian_scrollView)
                            .fullScroll(ScrollView.FOCUS_DOWN)
                }
                status = 1
                findViewById<LinearLayout>(R.id.layout_update_harga_penjualan)
                        .visibility = View.VISIBLE
            } else {
                status = 0
                findViewById<LinearLayout>(R.id.layout_update_harga_penjualan)
                        .visibility = View.GONE
            }
        }
        namaSuplierBaru = findViewById<View>(R.id.edit_pembelian_suplierx) as TextInputEditText
        // Cleared on each creation so a supplier picked for an earlier purchase is not reused; if
        // the user never picks one, id_supplier is sent as null.
        idSuplierBaru = null
        val btnPilih = findViewById<View>(R.id.edit_pembelian_btn_suplier) as MaterialFancyButton
        btnPilih.setOnClickListener {
            val i = Intent(this, SuplierActivity::class.java)
            // SuplierActivity is opened in "pilih" mode, so it acts as a picker for this screen.
            i.putExtra("kondisi", "pilih")
            startActivity(i)
        }
        idBarang = intent.getStringExtra("idBarang")
        namaBarang = intent.getStringExtra("namaBarang")
        val btnPilihBarang = findViewById<View>(R.id.edit_pembelian_btn_produk) as MaterialFancyButton
        // The product is fixed by the intent, so the product chooser is hidden and only the name
        // is shown.
        btnPilihBarang.visibility = View.GONE
        val barang = findViewById<View>(R.id.edit_pembelian_produkx) as TextInputEditText
        barang.setText(namaBarang)

        findViewById<MaterialFancyButton>(R.id.pembelian_simpan).setOnClickListener { tambahData() }
        loadFromDB()
    }

    private fun tambahData() {
        // Fields are copied as raw text with no parsing or checks, so an empty box is sent as an
        // empty string; id_produk and id_stok both take idBarang.
        pembelian = Pembelian()
        pembelian?.idClient = idClient
        pembelian?.No_invoice = findViewById<TextInputEditText>(R.id.edit_pembelian_invoice).text.toString()
        pembelian?.catatan = ""
        pembelian?.id_produk = idBarang
        pembelian?.id_supplier = idSuplierBaru
        pembelian?.jumlah_barang = findViewById<TextInputEditText>(R.id.edit_pembelian_stok).text.toString()
        pembelian?.tanggal_datang = findViewById<TextInputEditText>(R.id.edit_pembelian_tanggal).text.toString()
        pembelian?.total_harga = findViewById<TextInputEditText>(R.id.edit_pembelian_harga).text.toString()
        pembelian?.harga_beli = findViewById<TextInputEditText>(R.id.edit_pembelian_harga_satuan).text.toString()
        pembelian?.id_stok = idBarang
        // Read even when status is 0 or null; the presenter receives it along with status.
        val hrgBaru = findViewById<TextInputEditText>(R.id.edit_pembelian_harga_update).text
                .toString()
        // Passing this as both context and view makes the presenter's result come back through
        // Hasilnya.
        presenter = PresenterPembelian(this, this)
        pembelian?.let { presenter?.tambahPembelian(it, status, hrgBaru) }
    }

    /**
     * Appends every TABLE_PROFIL row and then uses only the first, so at least one profile row is
     * required; with none, index 0 throws IndexOutOfBoundsException.
     */
    private fun loadFromDB() {
        with(db_profil) {
            db.use {
                val result = select("TABLE_PROFIL")
                val profil = result.parseList(classParser<DB_Profile>())
                addAll(profil)
            }
        }
        idClient = db_profil[0].id_client
        idCabang = db_profil[0].idCabang
        idUser = db_profil[0].idUser
    }

    /**
     * Only the exact message "sukses" counts as success; any other message keeps the screen open
     * so the user can retry. finish() does not end this method, so the lines after it still run.
     */
    override fun Hasilnya(msg: String,
                          data: List<HistoryPembelian>?,
                          pengeluaran: String?,
                          jumlahTransaksi: String?) {
        if (msg == "sukses") {
            Toast.makeText(this, "Berhasil Menyimpan", Toast.LENGTH_SHORT).show()
            finish()
            val pgBar = findViewById<ProgressBar>(R.id.edit_suplier_pgBar)
            pgBar!!.visibility = View.GONE
        } else {
            val pgBar = findViewById<ProgressBar>(R.id.edit_suplier_pgBar)
            pgBar!!.visibility = View.GONE
            Toast.makeText(this, "Gagal Menyimpan Data", Toast.LENGTH_SHORT).show()
        }
    }
}
