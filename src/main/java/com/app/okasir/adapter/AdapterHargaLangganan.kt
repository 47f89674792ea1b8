/*
 * Lists subscription packages, each with a name, a rupiah price and a radio button, and keeps one
 * of them selected. It then sends the chosen package to PilihBankManual. Tapping a row or its
 * radio stores the choice in lastCheckedPosition, redraws the old and new rows, and enables
 * PilihMembership's shared pilih_btn_up, whose handler reads the selection when pressed.
 */
package com.app.okasir.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.activity.PilihBankManual
import com.app.okasir.activity.PilihMembership
import com.app.okasir.model.HargaLangganan
import com.app.okasir.utils.RupiahHelper

class AdapterHargaLangganan(var mContext: Context?, var langganan : List<HargaLangganan>?) :
    RecyclerView.Adapter<AdapterHargaLangganan.MyHolder>() {
    /**
     * -1 marks no selection; since no row has that position, every radio binds unchecked until the
     * first tap.
     */
    var lastCheckedPosition = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.harga_langganan,parent,false)
        return MyHolder(v)
    }

    override fun getItemCount(): Int {
        return langganan?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.lNamaPket?.text = langganan?.get(position)?.paket
        holder.lHarga?.text = langganan?.get(position)?.harga?.let { RupiahHelper.rupiah(it.toInt()) }
        holder.lRadio?.isChecked = position == lastCheckedPosition

        holder.lLayout?.setOnClickListener {
            // refresh both the previously and the newly selected rows
            val previousPosition = lastCheckedPosition
            // adapterPosition is read at click time because the bound position may be outdated by
            // then. Example: with row 0 checked, tapping row 2 stores 2 and rebinds rows 0 and 2,
            // unchecking 0 and checking 2.
            lastCheckedPosition = holder.adapterPosition
            notifyItemChanged(previousPosition)
            notifyItemChanged(lastCheckedPosition)
            PilihMembership.pilih_btn_up.isEnabled = true
        }

        holder.lRadio?.setOnClickListener {
            val previousPosition = lastCheckedPosition
            lastCheckedPosition = holder.adapterPosition
            notifyItemChanged(previousPosition)
            notifyItemChanged(lastCheckedPosition)
            PilihMembership.pilih_btn_up.isEnabled = true
        }

        // Each bind replaces this single button listener, which still sends the right package
        // because it reads the current lastCheckedPosition rather than this row's position.
        PilihMembership.pilih_btn_up.setOnClickListener {
            val intent = Intent(mContext, PilihBankManual::class.java)
            intent.putExtra("paket",langganan?.get(lastCheckedPosition)?.id)
            intent.putExtra("harga",langganan?.get(lastCheckedPosition)?.harga?.toInt())
            mContext?.startActivity(intent)
            (mContext as Activity).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }


    class MyHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        var lNamaPket: TextView? = itemView.findViewById(R.id.l_paket)
        var lHarga: TextView? = itemView.findViewById(R.id.l_harga)
        var lRadio: RadioButton? = itemView.findViewById(R.id.l_radio_paket)
        var lLayout: LinearLayout? = itemView.findViewById(R.id.l_layout)
    }
}
