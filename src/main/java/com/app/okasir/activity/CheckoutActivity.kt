/*
 * Shows the cart from BaseActivity.dbcart with its subtotal and its total after discount, and
 * passes the checkout on to PaymentActivity. Customer and discount choices are kept in the
 * companion fields: the picker screens are started with a "kondisi" extra, and onResume reads the
 * fields when this screen comes back. Tapping a cart row opens aksiDialog, where the quantity can
 * be edited or the item removed. Saving or deleting there calls initView again so the list and
 * totals are rebuilt. onDestroy clears the companion fields so the next checkout starts with no
 * customer or discount.
 */
package com.app.okasir.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.adapter.CheckoutAdapter
import com.app.okasir.init.Server
import com.app.okasir.model.DB_Trans
import com.app.okasir.utils.RupiahHelper
import com.app.okasir.utils.disable
import com.app.okasir.utils.enable
import com.app.okasir.utils.getTotalHarga
import com.app.okasir.utils.hapusItems
import com.app.okasir.utils.inVisible
import com.app.okasir.utils.tambahItems
import com.app.okasir.utils.visible
import com.google.android.material.textfield.TextInputEditText
import com.rilixtech.materialfancybutton.MaterialFancyButton
import com.squareup.picasso.Picasso
import java.math.BigInteger

class CheckoutActivity : AppCompatActivity() {

    /**
     * These fields live for the whole process, not for one activity instance. A value of 0L or ""
     * means nothing is chosen, and onResume tests the ids against 0L to decide which buttons to
     * show.
     */
    companion object {
        var cPelanggan = 0L
        var cNamaPelanggan = ""
        var cDiskonId = 0L
        var cJumlahDiskon = 0L
        var cNamaDiskon = ""
    }

    /**
     * Total after discount, recomputed on each initView call and sent to PaymentActivity as the
     * "total" extra.
     */
    private var totalHarga = 0

    private lateinit var checkout: MaterialFancyButton
    private lateinit var pilih_pelanggan: MaterialFancyButton

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val titlex = findViewById<TextView>(R.id.titlex)
        titlex.text = getString(R.string.total_transaksi)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Finishing here leads to onDestroy, which drops any chosen customer and discount.
        toolbar.setNavigationOnClickListener { v: View? -> finish() }

        pilih_pelanggan = findViewById(R.id.check_tambah_pelanggan)
        checkout = findViewById(R.id.check_bayar_btn)

        pilih_pelanggan.setOnClickListener {
            val intent = Intent(this, PelangganActivity::class.java)
            intent.putExtra("kondisi", "pilihPelanggan")
            startActivity(intent)
        }

        // This button replaces check_tambah_pelanggan once a customer is chosen (see onResume), so
        // it reopens the same picker to change the choice.
        findViewById<MaterialFancyButton>(R.id.check_pelanggan_btn).setOnClickListener {
            val intent = Intent(this, PelangganActivity::class.java)
            intent.putExtra("kondisi", "pilihPelanggan")
            startActivity(intent)
        }

        findViewById<MaterialFancyButton>(R.id.check_tambah_diskon).setOnClickListener {
            val intent = Intent(this, DiskonActivity::class.java)
            intent.putExtra("kondisi", "pilihDiskon")
            startActivity(intent)
        }

        // Shown in place of check_tambah_diskon once a discount is chosen, so the discount can be
        // changed.
        findViewById<MaterialFancyButton>(R.id.check_diskon).setOnClickListener {
            val intent = Intent(this, DiskonActivity::class.java)
            intent.putExtra("kondisi", "pilihDiskon")
            startActivity(intent)
        }

        // Disabling the button first stops a second tap from starting another payment screen. The
        // companion values are copied into the extras before finish(), so clearing them in
        // onDestroy does not affect what PaymentActivity receives.
        checkout.setOnClickListener {
            checkout.disable()
            val intent = Intent(this, PaymentActivity::class.java)
            intent.putExtra("total", totalHarga)
            intent.putExtra("pelanggan", cPelanggan)
            intent.putExtra("namaPelanggan", cNamaPelanggan)
            intent.putExtra("diskonId", cDiskonId)
            intent.putExtra("diskonJumlah", cJumlahDiskon)
            startActivity(intent)
            finish()
        }

        initView()
    }

    /**
     * Rebuilds the adapter and both totals from the current cart and cDiskonId/cJumlahDiskon. It
     * is called from onCreate, from onResume when a discount is set, and after each save or delete
     * in the dialog.
     */
    private fun initView() {

        // Example: a cart summing to 50000 with cJumlahDiskon 5000 gives totalHarga 45000.
        totalHarga = (getTotalHarga().toInt() - cJumlahDiskon.toInt())

        // ADAPTOR CHECKOUT
        val adapter = CheckoutAdapter(this, BaseActivity.dbcart, 0) { data: DB_Trans ->
           aksiDialog(data)
        };
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.check_rv)?.apply {
            this.adapter = adapter
            this.layoutManager = manager
        }

        // The subtotal shows the cart sum before the discount is taken off.
        findViewById<TextView>(R.id.check_subtotal_transaksi).text = RupiahHelper.rupiahBig(
            BigInteger.valueOf(
                getTotalHarga()
            )
        )
        findViewById<TextView>(R.id.check_total_transaksi).text = RupiahHelper.rupiahBig(
            BigInteger.valueOf(
                totalHarga.toLong()
            )
        )
    }

    /**
     * Runs after onCreate and again each time a picker screen returns. The buttons are swapped
     * only when a selection exists; nothing here swaps them back.
     */
    override fun onResume() {
        super.onResume()
        if (cPelanggan != 0L) {
            pilih_pelanggan.inVisible()
            findViewById<MaterialFancyButton>(R.id.check_pelanggan_btn).visible()
            findViewById<MaterialFancyButton>(R.id.check_tambah_pelanggan).inVisible()
            findViewById<MaterialFancyButton>(R.id.check_pelanggan_btn).visible()
            findViewById<MaterialFancyButton>(R.id.check_pelanggan_btn).text = (cNamaPelanggan)
        }

        if (cDiskonId != 0L) {
            findViewById<MaterialFancyButton>(R.id.check_tambah_diskon).inVisible()
            findViewById<MaterialFancyButton>(R.id.check_diskon).visible()
            findViewById<TextView>(R.id.check_diskon_transaksi).text = RupiahHelper.rupiahBig(
                BigInteger.valueOf(
                    cJumlahDiskon.toInt().toLong()
                )
            )
            findViewById<MaterialFancyButton>(R.id.check_diskon).text = (cNamaDiskon)
            // Recomputes totalHarga so that a discount chosen on the picker screen is subtracted
            // from the total shown.
            initView()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Edits one cart row in a dialog. Quantity changes stay in the text field until btn_simpan
     * writes them to data and commits them with tambahItems.
     */
    private fun aksiDialog(data: DB_Trans) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.layoutInflater

        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_aksi_cart)

        val window = dialog.window

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        val btn_simpan =
            dialog.findViewById<MaterialFancyButton>(R.id.btn_simpan)

        val btn_hapus =
            dialog.findViewById<MaterialFancyButton>(R.id.btn_hapus)

        val jumblex = dialog.findViewById<TextInputEditText>(R.id.edit_text_jumlah)

        val btn_increase = dialog.findViewById<MaterialFancyButton>(R.id.btn_increase)

        val btn_decrease = dialog.findViewById<MaterialFancyButton>(R.id.btn_decrease)

        val tv_sisa_stok = dialog.findViewById<TextView>(R.id.tv_sisa_stok)

        val tv_nama_barang = dialog.findViewById<TextView>(R.id.tv_nama_barang)

        val tv_harga = dialog.findViewById<TextView>(R.id.tv_harga)

        val img_barang = dialog.findViewById<ImageView>(R.id.img_barang)

        // Starting with the row's current quantity and placing the cursor at the end lets the user
        // type straight after the number.
        jumblex.setText(data.jumlah.toString())
        val text: CharSequence? = jumblex.text
        if (text != null) {
            jumblex.setSelection(text.length)
        }

        tv_nama_barang.text = data.namaBarang
        tv_harga.text = data.hargaJual?.let { BigInteger.valueOf(it) }
            ?.let { RupiahHelper.rupiahBig(it) }
        // When stokStatus is "1", the remaining stock shows "-" and the stock cap in the watcher
        // below is not applied.
        if (data.stokStatus != "1") {
            tv_sisa_stok.text = data.totalStok.toString()
        } else {
            tv_sisa_stok.text = "-"
        }

        Picasso.get().load(Server.URL + "resources/back/upload_/produk/" + data.foto)
            .error(R.mipmap.ic_launcher).fit().into(img_barang)

        jumblex.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Calling setText inside this listener fires it again with the new text. Example: with
            // totalStok 5 and stock tracked, typing 8 sets the field to "5" and shows the toast,
            // and the second pass with "5" passes the check. Any text containing "-" is replaced
            // by "0".
            override fun onTextChanged(s_: CharSequence?, start: Int, before: Int, count: Int) {
                val s = s_.toString()
                if (s == "") {
                    btn_decrease.disable()
                } else if (s.contains("-")) {
                    jumblex.setText("0")
                    btn_decrease.disable()
                } else {
                    btn_decrease.enable()
                    // Requires totalStok to be non-null; the !! throws otherwise.
                    if (s.toLong() > data.totalStok!!.toLong()) {
                        Log.d("aqil_checkoutactivity", data.stokStatus.toString())

                        if (data.stokStatus != "1") {
                            jumblex.setText(data.totalStok.toString())
                            Toast.makeText(applicationContext, "Stok habis!", Toast.LENGTH_SHORT)
                                .show()
                        }


                    }
                }

                // setText moves the cursor to the start, so it is put back at the end after every
                // change.
                val text: CharSequence? = jumblex.text
                if (text != null) {
                    jumblex.setSelection(text.length)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // No upper limit is checked here; the text watcher caps the value at totalStok when stock
        // is tracked.
        btn_increase.setOnClickListener {
            // an empty field counts as zero
            var jum: Int = jumblex.text.toString().toIntOrNull() ?: 0
            jum = jum + 1
            jumblex.setText(jum.toString())
            btn_decrease.enable()
        }

        // Going below zero, for example from 0 to -1, produces text with "-", and the watcher
        // turns it into "0" and disables this button.
        btn_decrease.setOnClickListener {
            var jum: Long = jumblex.text.toString().toLong()
            jum = jum - 1
            jumblex.setText(jum.toString())
        }

        // An empty or negative quantity is saved as 0.
        btn_simpan.setOnClickListener {
            if (jumblex.text.toString() != "" && jumblex.text.toString().toLong() >= 0) {
                data.jumlah = jumblex.text.toString().toLong()
            } else {
                data.jumlah = 0
            }

            // The line price is the unit price times the quantity, for example 12000 × 3 = 36000.
            // It requires hargaJual to be non-null.
            data.jumlahHarga = data.hargaJual!! * (jumblex.text.toString().toLongOrNull() ?: 0L)
            // tambahItems stores the edited row, and initView then rebuilds the list and totals
            // from the updated cart.
            tambahItems(data)
            initView()
            dialog.dismiss()
        }

        btn_hapus.setOnClickListener {
            // Removes the row from the cart; initView then recomputes the subtotal and the
            // discounted total without it.
            hapusItems(data)
            initView()
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Clearing the shared selections here keeps a customer or discount from carrying over into the
     * next CheckoutActivity.
     */
    override fun onDestroy() {
        super.onDestroy()
        Companion.cPelanggan = 0L
        Companion.cNamaPelanggan = ""
        Companion.cDiskonId = 0L
        Companion.cJumlahDiskon = 0L
        Companion.cNamaDiskon = ""
    }

}
