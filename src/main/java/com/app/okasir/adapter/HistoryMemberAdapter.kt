/*
 * Shows a list of Billing records as RecyclerView rows, each with a rupiah price, a package label
 * and a colored status badge. MyHolder looks up the row views once when item_riwayat_member is
 * inflated. onBindViewHolder then fills those views from billing at the given position. Tapping a
 * row opens DetailTagihan and passes that record's fields as intent extras. Every bind reads
 * mContext and billing, so both must be non-null while the adapter is attached.
 */
package com.app.okasir.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.activity.DetailTagihan
import com.app.okasir.model.Billing
import com.app.okasir.utils.RupiahHelper

class HistoryMemberAdapter(var mContext: Context?, var billing: List<Billing>?) :
    RecyclerView.Adapter<HistoryMemberAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        var view: View = LayoutInflater.from(mContext).inflate(R.layout.item_riwayat_member, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        // Throws if billing is null; an empty list shows no rows.
        return billing!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // The total is converted to a Double and then truncated to an Int before formatting, so
        // 150000.75 is shown as the rupiah form of 150000. A null total throws.
        holder?.bHarga?.let { it.text  = RupiahHelper.rupiah(billing?.get(position)?.total!!.toDouble().toInt()) }
        // idPaket is shown as the month count, so 12 gives "Premium 12 Bulan"; a null idPaket
        // prints as "null".
        holder?.bNamaPaket?.let { it.text  = "Premium ${billing?.get(position)?.idPaket} Bulan" }

        // "lunas" and "sukses" both get the green Sukses badge. Any other value, including null,
        // falls through to the red Gagal badge.
        when(billing?.get(position)?.status) {
            "lunas" -> {
                holder?.bStatus?.text = "Sukses"
                holder?.bStatus?.background = ContextCompat.getDrawable(mContext!!, R.drawable.layout_bg_round_success)

            }
            "pending" -> {
                holder?.bStatus?.text = "Pending"
                holder?.bStatus?.background = ContextCompat.getDrawable(mContext!!, R.drawable.layout_bg_round_warning)

            }
            "sukses" -> {
                holder?.bStatus?.text = "Sukses"
                holder?.bStatus?.background = ContextCompat.getDrawable(mContext!!, R.drawable.layout_bg_round_success)

            }
            else -> {
                holder?.bStatus?.text = "Gagal"
                holder?.bStatus?.background = ContextCompat.getDrawable(mContext!!, R.drawable.layout_bg_round_red)

            }
        }

        // The listener captures the position from bind time and sends the record's fields under
        // these extra keys.
        holder?.tlayout?.setOnClickListener {
            val intent = Intent(mContext, DetailTagihan::class.java)
            intent.putExtra("noInvoice", billing?.get(position)?.id)
            intent.putExtra("harga", billing?.get(position)?.total)
            intent.putExtra("batasWaktu", billing?.get(position)?.limit_date)
            intent.putExtra("bank", billing?.get(position)?.bank)
            intent.putExtra("status", billing?.get(position)?.status)
            intent.putExtra("nova", billing?.get(position)?.nomorva)
            intent.putExtra("durasi", billing?.get(position)?.idPaket)
            intent.putExtra("kode", billing?.get(position)?.kode)
            intent.putExtra("transId", billing?.get(position)?.transactionId)
            mContext?.startActivity(intent)
        }

    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var bNamaPaket : TextView? = itemView.findViewById(R.id.riwayat_member_paket)
        var bHarga: TextView? = itemView.findViewById(R.id.riwayat_member_harga)
        var bTanggal: TextView? = itemView.findViewById(R.id.riwayat_member_tanggal)
        var bStatus: TextView? = itemView.findViewById(R.id.riwayat_member_status)
        var tlayout: LinearLayout? = itemView.findViewById(R.id.riwayat_member_layout)

    }

}
