/*
 * Shows cart items (DB_Trans) with name, total price and quantity, and reports taps to the caller
 * through the adapterOnClick lambda. mode picks the row layout: 0 inflates item_checkout and loads
 * the product photo, any other value inflates item_checkout_tablet and loads no image. MyHolder is
 * an inner class so bindData can read mode.
 */
package com.app.okasir.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.init.Server
import com.app.okasir.model.DB_Trans
import com.app.okasir.utils.RupiahHelper
import com.squareup.picasso.Picasso

class CheckoutAdapter(
    var mContext: Context?,
    private val data: List<DB_Trans>,
    var mode: Int, private val adapterOnClick: (DB_Trans) -> Unit
) : RecyclerView.Adapter<CheckoutAdapter.MyHolder>() {

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tGambar: ImageView? = itemView.findViewById(R.id.check_item_img)
        var tNamaBarang = itemView.findViewById<TextView>(R.id.check_item_nama_barang)
        var tHarga = itemView.findViewById<TextView>(R.id.check_item_harga_barang)
        var tStok = itemView.findViewById<TextView>(R.id.check_item_stok_barang)
        var tText: RelativeLayout? = itemView.findViewById(R.id.texthehe)

        fun bindData(data: DB_Trans) {
            tNamaBarang.text = data.namaBarang
            // Converted to BigInteger and formatted by RupiahHelper.rupiahBig; a null jumlahHarga
            // leaves the text null.
            tHarga.text = data.jumlahHarga?.toBigInteger()?.let { RupiahHelper.rupiahBig(it) }
            tStok.text = data.jumlah.toString()
            if (mode == 0) {
                // Builds the URL from Server.URL, the produk upload path and foto, shows the
                // launcher icon if loading fails, and scales to the ImageView's size.
                Picasso.get()
                    .load((Server.URL + "resources/back/upload_/produk/" + data.foto))
                    .error(R.mipmap.ic_launcher)
                    .fit()
                    .into(this.tGambar)
            }

            // Set again on every bind, so a recycled row reports the item it currently shows.
            itemView.setOnClickListener {
                adapterOnClick(data)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Both layouts need the name, price and stock ids, since bindData uses those views without
        // null checks.
        return if (mode == 0) {
            val view: View =
                LayoutInflater.from(mContext).inflate(R.layout.item_checkout, parent, false)
            MyHolder(view)
        } else {
            val view: View =
                LayoutInflater.from(mContext).inflate(R.layout.item_checkout_tablet, parent, false)
            MyHolder(view)
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindData(data[position])
    }
}
