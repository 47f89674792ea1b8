/*
 * Displays Satuan units as rows of unit names and turns a tap into a unit choice when the screen
 * is in pick mode. The tap handler reads the static SatuanActivity.kondisiSatuan, so that flag
 * must be set before rows are tapped. The host context must be a SatuanActivity, or the cast
 * before finish throws.
 */
package com.app.okasir.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.activity.EditBarang
import com.app.okasir.activity.SatuanActivity
import com.app.okasir.model.Satuan

class SatuanAdapter(var mContext: Context?, data: List<Satuan>) :
    RecyclerView.Adapter<SatuanAdapter.MyHolder>() {

    var satuan: List<Satuan>? = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SatuanAdapter.MyHolder {
        var view = LayoutInflater.from(mContext).inflate(R.layout.item_satuan, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        // The !! makes a null satuan throw here instead of showing zero rows.
        return satuan!!.size
    }

    override fun onBindViewHolder(holder: SatuanAdapter.MyHolder, position: Int) {
        holder.pNamasatuan?.text = satuan?.get(position)?.namaSatuan

        if (holder.tLayout != null) {
            // Reads holder.adapterPosition when the row is clicked, not the position it was bound
            // with, so the chosen index follows the row if items shift.
            holder.tLayout!!.setOnClickListener {
                // In pick mode, hand the chosen unit back to EditBarang and close the list
                if (SatuanActivity.kondisiSatuan == "pilihsatuan") {
                    EditBarang.satuanNamaBaru = (satuan?.get(holder.adapterPosition)?.namaSatuan)
                    EditBarang.satuanIdBaru = (satuan?.get(holder.adapterPosition)?.id)
                    (mContext as SatuanActivity).finish()
                } else {
                    Toast.makeText(mContext, "Edit", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tLayout: LinearLayout? = null
        var pNamasatuan: TextView? = null

        init {
            pNamasatuan = itemView.findViewById(R.id.satuan_item_nama)
            tLayout = itemView.findViewById(R.id.satuan_item_layout)
        }
    }
}
