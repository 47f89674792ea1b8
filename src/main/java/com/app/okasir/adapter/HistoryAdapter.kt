/*
 * Lists completed transactions, with each row showing the note number, the date, a fixed "Sukses"
 * status and the total after discount. Tapping a row starts DetailTransaksi and passes the
 * transaction's fields as intent extras. The intent carries FLAG_ACTIVITY_NEW_TASK so the start
 * also works from a context that is not an activity. The adapter only reads its list and never
 * changes it.
 */
package com.app.okasir.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.activity.DetailTransaksi
import com.app.okasir.model.HistoryTransaksi
import com.app.okasir.utils.RupiahHelper

class HistoryAdapter(context: Context?, data: List<HistoryTransaksi>) : RecyclerView.Adapter<HistoryAdapter.MyHolder>() {
    var mContext: Context?
    var history: List<HistoryTransaksi>? = data

    init {
        mContext=context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_history, parent, false)

        return MyHolder(view)
    }

    override fun getItemCount(): Int {

        // This throws if history is later set to null.
        return history!!.size
    }

    /**
     * The displayed total is grandTotal minus diskon when diskon is present. For example,
     * grandTotal 150000 and diskon 10000 display RupiahHelper's format of 140000. grandTotal must
     * be non-null and both values must convert with toInt, otherwise binding throws.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        var diskon = 0
        var grandTotalFull : Int
        grandTotalFull = history!![position].grandTotal!!.toInt()
        if (history!![position].diskon != null) {
            diskon = history!![position].diskon!!.toInt()
            grandTotalFull -= diskon
        }
        holder.hNota?.text = history?.get(position)?.nomorNota
        holder.hTotal?.text = RupiahHelper.rupiah(grandTotalFull)
        holder.hTanggal?.text = history?.get(position)?.tanggal
        holder.hStatus?.text = "Sukses"

        holder.tlayout?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                var i = Intent(mContext, DetailTransaksi::class.java)
                i.putExtra("id",history?.get(position)?.id)
                i.putExtra("nota",history?.get(position)?.nomorNota)
                // Fall back to the account name when the full name is missing
                if (history?.get(position)?.namaLengkap.toString()!="" && (history?.get(position)?.namaLengkap.toString()!="null")){
                    // Calling toString on a missing name yields "null", so this check treats both
                    // a null and an empty full name as missing.
                    i.putExtra("kasir",history?.get(position)?.namaLengkap)
                }else{
                    i.putExtra("kasir",history?.get(position)?.nama)
                }
                i.putExtra("pelanggan", history?.get(position)?.namaPelanggan)
                i.putExtra("tanggal",history?.get(position)?.tanggal)
                // The total extra carries the undiscounted grandTotal, and the discount travels
                // separately, so the detail screen receives both values.
                i.putExtra("total",history?.get(position)?.grandTotal)
                i.putExtra("bayar",history?.get(position)?.bayar)
                i.putExtra("metodePembayaran",history?.get(position)?.jenisPembayaran)
                Log.d("devhistoryadapter",history?.get(position)?.jenisPembayaran.toString())
                if (history?.get(position)?.diskon!=null){
                    i.putExtra("diskon",history?.get(position)?.diskon)
                }else{
                    // A missing discount is sent as the string "0", so the diskon extra is always
                    // present.
                    i.putExtra("diskon","0")
                }

                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mContext?.startActivity(i)
            }
        })
    }

    /**
     * Caches the row views, and any id absent from item_history leaves its field null, which the
     * safe calls in binding then skip.
     */
    class MyHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var hNota:TextView?=null
        var hTanggal:TextView?= null
        var hStatus:TextView?= null
        var hTotal:TextView?= null
        var tlayout: LinearLayout? = null


        init {
            hNota = itemView.findViewById(R.id.history_nomor_nota)
            hTanggal = itemView.findViewById(R.id.history_tanggal)
            hStatus = itemView.findViewById(R.id.history_status)
            hTotal = itemView.findViewById(R.id.history_total)
            tlayout = itemView.findViewById(R.id.history_item_layout)
        }
    }

}
