/*
 * Shows a list of DetailHistory rows using the item_barang row layout, one row per list entry.
 * MyHolder looks up its views once per inflated row, and onBindViewHolder fills in the name, the
 * unit price as rupiah text and the quantity for each position. history must be set before
 * RecyclerView asks for the item count.
 */
package com.app.okasir.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.model.DetailHistory
import com.app.okasir.utils.RupiahHelper

class DetailHistoryAdapter(context: Context?, data: List<DetailHistory>?) : RecyclerView.Adapter<DetailHistoryAdapter.MyHolder>() {
    var mContext: Context? = context
    var history: List<DetailHistory>? = data

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var hdNamaBarang: TextView? = itemView.findViewById(R.id.barang_item_nama_barang)
        var hdHarga: TextView? = itemView.findViewById(R.id.barang_item_harga_barang)
        var hdTotal: TextView? = itemView.findViewById(R.id.barang_item_stok_barang)
        var hdImg: ImageView? = itemView.findViewById(R.id.barang_item_img)
        var tlayout: LinearLayout? = itemView.findViewById(R.id.barang_item_layout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_barang, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        // The !! makes a null history throw here instead of reporting zero rows.
        return history!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.hdNamaBarang?.text = history?.get(position)?.namaProduk
        // The price is converted to Int before RupiahHelper formats it; a null price or list
        // leaves the text null.
        holder.hdHarga?.text = (history?.get(position)?.hargaSatuan)?.let { RupiahHelper.rupiah(it.toInt()) }
        holder.hdTotal?.text = history?.get(position)?.jumlah
    }
}
