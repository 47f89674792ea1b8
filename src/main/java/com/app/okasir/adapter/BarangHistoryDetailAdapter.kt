/*
 * Shows a list of HistoryBarangDetail records as rows of product name, quantity, receipt number
 * and date, and opens DetailTransaksi when a row is tapped. MyHolder looks up the row views once,
 * onBindViewHolder fills them, and the click listener copies the record's transaction fields into
 * intent extras.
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
import com.app.okasir.activity.DetailTransaksi
import com.app.okasir.model.HistoryBarangDetail

class BarangHistoryDetailAdapter(context: Context?, data: List<HistoryBarangDetail>) :
    RecyclerView.Adapter<BarangHistoryDetailAdapter.MyHolder>() {

    /**
     * Caches the row's views so binding doesn't search the layout again; a field is null if the
     * layout lacks that id, and the bind code then skips it through safe calls.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var hNama: TextView? = itemView.findViewById(R.id.history_nama_barang)
        var hTotal: TextView? = itemView.findViewById(R.id.history_jumlah)
        var hNota: TextView? = itemView.findViewById(R.id.history_nomor_nota)
        var hTanggal: TextView? = itemView.findViewById(R.id.history_tanggal)
        var tlayout: LinearLayout? = itemView.findViewById(R.id.history_item_layout)
    }

    var mContext: Context? = context
    var history: List<HistoryBarangDetail>? = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View =
            LayoutInflater.from(mContext).inflate(R.layout.item_history_detail_barang, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list makes this throw instead of reporting zero rows.
        return history?.size!!
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val tanggal = history?.get(position)?.tanggal
        val nomor_nota = history?.get(position)?.nomor_nota
        holder.hNama?.text = history?.get(position)?.nama_produk
        holder.hTotal?.text = history?.get(position)?.jumlah

        // A null nomor_nota or tanggal is printed as the text null, e.g. "Nota : null".
        holder.hNota?.text = "Nota : $nomor_nota"
        holder.hTanggal?.text = "Tanggal : $tanggal"

        holder.tlayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(mContext, DetailTransaksi::class.java)
                intent.putExtra("id", history?.get(position)?.id)
                intent.putExtra("nota", nomor_nota)
                // The kasir extra prefers namaLengkap and falls back to nama when namaLengkap is
                // null or empty, e.g. namaLengkap "" with nama "A" sends "A".
                if (history?.get(position)?.namaLengkap != "" &&
                    history?.get(position)?.namaLengkap != null
                ) {
                    intent.putExtra("kasir", history?.get(position)?.namaLengkap)
                } else {
                    intent.putExtra("kasir", history?.get(position)?.nama)
                }
                intent.putExtra("pelanggan", history?.get(position)?.namaPelanggan)
                intent.putExtra("tanggal", history?.get(position)?.tanggal)
                intent.putExtra("total", history?.get(position)?.grandTotal)
                intent.putExtra("bayar", history?.get(position)?.bayar)
                // A null discount is sent as the string "0", so the extra is always present.
                if(history?.get(position)?.diskon != null){
                    intent.putExtra("diskon", history?.get(position)?.diskon)
                }else{
                    intent.putExtra("diskon", "0")
                }
                // NEW_TASK lets startActivity succeed when mContext is not an Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mContext?.startActivity(intent)
            }

        })
    }
}
