/*
 * Lists Diskon entries with each one's name and description, and decides what tapping a row means.
 * The choice rests on the static DiskonActivity.kondisi. In "pilihDiskon" mode, the row's id,
 * amount and name are copied into static fields of CheckoutActivity and TransaksiFragmentBaru, and
 * the hosting DiskonActivity is finished, so the context must then be that activity. In any other
 * mode, EditDiskon is started with the row's fields as extras.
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
import com.app.okasir.activity.CheckoutActivity
import com.app.okasir.activity.DiskonActivity
import com.app.okasir.activity.EditDiskon
import com.app.okasir.fragment.TransaksiFragmentBaru
import com.app.okasir.model.Diskon

class DiskonAdapter(
        context: Context?, data: List<Diskon?>) :
        RecyclerView.Adapter<DiskonAdapter.MyHolder>() {
    /**
     * Both fields start null and are filled by the init block at the end of the class, which
     * Kotlin runs after these property initializers.
     */
    var mContext: Context? = null
    var diskon: List<Diskon?>? = null

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var pNamaDiskon: TextView? = null
        var pKet: TextView? = null
        var tLayout: LinearLayout? = null

        init {
            pNamaDiskon = itemView.findViewById(R.id.diskon_item_nama)
            pKet = itemView.findViewById(R.id.diskon_item)
            tLayout = itemView.findViewById(R.id.diskon_item_layout)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_diskon, parent, false)
        return MyHolder(view)
    }

    /**
     * A null list throws here through !!.
     */
    override fun getItemCount(): Int {
        return diskon!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.pNamaDiskon?.text = diskon?.get(position)?.namaDiskon
        holder.pKet?.text = diskon?.get(position)?.keterangan

        // A new listener is set on every bind, so a recycled holder never keeps the previous row's
        // handler.
        holder.tLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (DiskonActivity.kondisi == "pilihDiskon") {
                    // Hand the chosen discount to checkout and the transaction screen, then close the picker
                    CheckoutActivity.cDiskonId = diskon!![holder.adapterPosition]!!.id!!.toLong()
                    // adapterPosition is read at click time, so it follows the row if items moved
                    // after binding; any null id, jumlah or namaDiskon throws through !!.
                    CheckoutActivity.cJumlahDiskon = diskon!![holder.adapterPosition]!!.jumlah!!.toLong()
                    CheckoutActivity.cNamaDiskon = diskon!![holder.adapterPosition]!!.namaDiskon!!
                    TransaksiFragmentBaru.tDiskonId = diskon!![holder.adapterPosition]!!.id!!.toLong()
                    TransaksiFragmentBaru.tJumlahDiskon = diskon!![holder.adapterPosition]!!.jumlah!!.toLong()
                    TransaksiFragmentBaru.tNamaDiskon = diskon!![holder.adapterPosition]!!.namaDiskon!!

                    (mContext as DiskonActivity).finish()
                } else {
                    // This branch uses the position captured at bind time, and safe calls let null
                    // fields pass as null extras.
                    val intent = Intent(mContext, EditDiskon::class.java)
                    intent.putExtra("namaDiskon", diskon?.get(position)?.namaDiskon)
                    intent.putExtra("ketDiskon", diskon?.get(position)?.keterangan)
                    intent.putExtra("jumlahDiskon", diskon?.get(position)?.jumlah)
                    intent.putExtra("idDiskon", diskon?.get(position)?.id)
                    mContext?.startActivity(intent)
                }
            }
        })
    }

    init {
        mContext = context
        diskon = data
    }
}
