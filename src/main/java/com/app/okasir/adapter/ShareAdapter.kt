/*
 * Renders history detail entries read-only, one row per entry showing the product name, the
 * quantity and the rupiah total, with no click handling. Each view is filled only when the holder
 * found it in item_share, so a missing id leaves that field untouched instead of crashing.
 */
package com.app.okasir.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.model.DetailHistory
import com.app.okasir.utils.RupiahHelper

class ShareAdapter(var mContext: Context?, private val data: List<DetailHistory>) :
    RecyclerView.Adapter<ShareAdapter.MyHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View =
            LayoutInflater.from(mContext).inflate(R.layout.item_share, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyHolder, @SuppressLint("RecyclerView") position: Int) {
        if (holder.tNamaBarang != null) {
            holder.tNamaBarang!!.text = data[position].namaProduk
        }

        if (holder.tStok != null) {
            // A quantity of 3 is shown as "x3".
            holder.tStok!!.text = "x" + data[position].jumlah
        }

        if (holder.tHarga != null) {
            // The safe call keeps a null grandTotal null, so rupiahx receives null rather than
            // this line throwing.
            holder.tHarga!!.text = RupiahHelper.rupiahx(data[position].grandTotal?.toInt())
        }
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tNamaBarang: TextView? = null
        var tHarga: TextView? = null
        var tStok: TextView? = null

        /**
         * findViewById returns null when an id is absent, which the null checks during binding
         * guard against.
         */
        init {
            tNamaBarang = itemView.findViewById(R.id.nama)
            tHarga = itemView.findViewById(R.id.harga)
            tStok = itemView.findViewById(R.id.jml)
        }
    }
}
