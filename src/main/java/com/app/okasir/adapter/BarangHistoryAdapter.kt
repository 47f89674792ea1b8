/*
 * Shows each HistoryBarang entry as a row with product name, quantity, profit and income, and
 * opens LaporanBarangDetail for that product on tap. onBindViewHolder reads the entry at the
 * position, formats both money values through RupiahHelper.rupiahBig, and sets a click listener
 * that passes the product id. MyHolder only caches the row's views.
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
import com.app.okasir.activity.LaporanBarangDetail
import com.app.okasir.model.HistoryBarang
import com.app.okasir.utils.RupiahHelper

class BarangHistoryAdapter (context: Context?, list:List<HistoryBarang>):RecyclerView.Adapter<BarangHistoryAdapter.MyHolder>(){
    var mContext: Context? = context
    var history: List<HistoryBarang>? = list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val mView = LayoutInflater.from(mContext)
            .inflate(R.layout.item_history_barang, parent, false)
        return MyHolder(mView)
    }
    /**
     * A null list throws NullPointerException rather than yielding zero rows.
     */
    override fun getItemCount(): Int {
        if(history!=null){
            return history!!.size
        }else{
            throw NullPointerException()
        }
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val keuntungan = history?.get(position)?.keuntungan
        val pendapatan = history?.get(position)?.pendapatan
        // Values go through BigInteger before formatting, so amounts beyond Int or Long range
        // still format. A null value stays null.
        val keuntunganRupiah = keuntungan?.toBigInteger()?.let { RupiahHelper.rupiahBig(it) }
        val pendapatanRupiah = pendapatan?.toBigInteger()?.let { RupiahHelper.rupiahBig(it) }
        holder.hNama?.text = history?.get(position)?.nama_produk
        holder.hTotal?.text = history?.get(position)?.jumlah
        // A null amount renders through the string template as "Keuntungan : null".
        holder.hKeuntungan?.text = "Keuntungan : $keuntunganRupiah"
        holder.hPendapatan?.text = "Pendapatan : $pendapatanRupiah"

        holder.tlayout?.setOnClickListener {
            val intent=Intent(mContext, LaporanBarangDetail::class.java)
            intent.putExtra("idProduk", history?.get(position)?.idProduk)
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an Activity
            // context. A null context skips the launch silently.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext?.startActivity(intent)
        }

    }

    /**
     * Views are bound in init, once per inflated row, then reused across rebinds.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var hNama:TextView?=null
        var hPendapatan:TextView?=null
        var hKeuntungan:TextView?=null
        var hTotal:TextView?=null
        var tlayout: LinearLayout?=null
        init {
            hNama = itemView.findViewById(R.id.history_nama_barang)
            hPendapatan = itemView.findViewById(R.id.history_pendapatan)
            hKeuntungan = itemView.findViewById(R.id.history_keuntungan)
            hTotal = itemView.findViewById(R.id.history_jumlah)
            tlayout = itemView.findViewById(R.id.history_item_layout)
        }
    }
}
