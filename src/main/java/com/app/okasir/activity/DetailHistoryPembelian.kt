/*
 * Shows one purchase record passed entirely through Intent string extras: nota, tanggal,
 * namaBarang, hargaSatuan, stok and total. hargaSatuan and total must hold integer text, since
 * they pass through !! and toInt before RupiahHelper.rupiah, otherwise onCreate throws; a missing
 * nota or tanggal shows as the text "null".
 */
package com.app.okasir.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R
import com.app.okasir.utils.RupiahHelper

class DetailHistoryPembelian : AppCompatActivity() {

    // ketika activity ini pertama kali di jalankan
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_history_pembelian)

        // toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val title: TextView = findViewById(R.id.titlex)
        title.text = "Detail Pembelian"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Navigation clicks only finish, returning to whichever screen launched this one.
        toolbar.setNavigationOnClickListener { finish() }

        // init
        (findViewById<TextView>(R.id.detail_pembelian_nota)).setText("No. Nota :" + intent.getStringExtra("nota").toString())
        (findViewById<TextView>(R.id.detail_pembelian_tgl)).setText("Tanggal :" + intent.getStringExtra("tanggal").toString())
        (findViewById<TextView>(R.id.pembelian_detail_item_nama_barang)).setText(intent.getStringExtra("namaBarang"))
        (findViewById<TextView>(R.id.pembelian_detail_item_harga_barang)).setText(RupiahHelper.rupiah(intent.getStringExtra("hargaSatuan")!!.toInt()))
        (findViewById<TextView>(R.id.pembelian_detail_item_stok_barang)).setText(intent.getStringExtra("stok"))
        (findViewById<TextView>(R.id.detail_pembelian_total_pembelianaksi)).setText(RupiahHelper.rupiah(intent.getStringExtra("total")!!.toInt()))
    }
}
