/*
 * Lists purchase history records in a RecyclerView, one row per record, showing the invoice
 * number, rupiah total, arrival date and a status label. Rows are inflated from item_history, and
 * MyHolder keeps their views. onBindViewHolder fills the views and sets a click listener that
 * opens DetailHistoryPembelian with the record's fields as extras.
 */
package com.app.okasir.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.activity.DetailHistoryPembelian
import com.app.okasir.model.HistoryPembelian
import com.app.okasir.utils.RupiahHelper

class HistoryPembelianAdapter(var mContext: Context?, data: List<HistoryPembelian>) :
    RecyclerView.Adapter<HistoryPembelianAdapter.MyHolder>() {

    /**
     * Holds the constructor list. getItemCount and every bind dereference it, so it must stay
     * non-null.
     */
    var history: List<HistoryPembelian>? = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        var view: View = LayoutInflater.from(mContext).inflate(R.layout.item_history, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return history!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        // A null total_harga makes this throw before any view of the row is filled.
        var total = history?.get(position)?.total_harga?.toInt()!!

        holder?.hNota?.let { it.text = history?.get(position)?.no_invoice }
        holder?.hTotal?.let { it.text  = RupiahHelper.rupiah(total) }
        holder?.hTanggal?.let { it.text  = "Tanggal ${history?.get(position)?.tanggal_datang}" }
        // Every row gets the same Sukses label, whatever the record contains.
        holder?.hStatus?.let { it.text  = "Sukses" }

        holder?.tlayout?.setOnClickListener {
            val intent = Intent(mContext, DetailHistoryPembelian::class.java)
            intent.putExtra("id", history?.get(position)?.id)
            intent.putExtra("nota", history?.get(position)?.no_invoice)
            intent.putExtra("tanggal", history?.get(position)?.tanggal_datang)
            intent.putExtra("total", history?.get(position)?.total_harga)
            intent.putExtra("namaBarang", history?.get(position)?.nama_produk)
            intent.putExtra("stok", history?.get(position)?.jumlah_barang)
            intent.putExtra("hargaSatuan", history?.get(position)?.harga_beli)
            // NEW_TASK lets startActivity work when mContext is not an Activity, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext?.startActivity(intent)
        }

    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var hNota : TextView? = itemView.findViewById(R.id.history_nomor_nota)
        var hTanggal: TextView? = itemView.findViewById(R.id.history_tanggal)
        var hStatus: TextView? = itemView.findViewById(R.id.history_status)
        var hTotal: TextView? = itemView.findViewById(R.id.history_total)
        var tlayout: LinearLayout? = itemView.findViewById(R.id.history_item_layout)

    }
}
