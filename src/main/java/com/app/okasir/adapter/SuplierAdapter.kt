/*
 * Shows suppliers as rows of name and address, where a tap either picks the supplier for a
 * purchase or opens it for editing. The choice depends on the static
 * SuplierActivity.kondisiSuplier. In "pilih" mode the id and name go into static members of
 * EditPembelian, and the host, which must be a SuplierActivity, is finished. In any other mode the
 * row's fields are sent to EditSuplier as intent extras.
 */
package com.app.okasir.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.activity.EditPembelian
import com.app.okasir.activity.EditSuplier
import com.app.okasir.activity.SuplierActivity
import com.app.okasir.model.Suplier

class SuplierAdapter(
    var mContext: Context?,
    data: List<Suplier>?
) : RecyclerView.Adapter<SuplierAdapter.MyHolder>() {
    var suplier: List<Suplier>? = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View =
            LayoutInflater.from(mContext).inflate(R.layout.item_suplier, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        // A null suplier list throws here via !!, although the constructor accepts null.
        return suplier!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, @SuppressLint("RecyclerView") position: Int) {
        if (holder.sNama != null) {
            holder.sNama!!.text = suplier?.get(position)?.nama
        }

        if (holder.sKet != null) {
            holder.sKet!!.text = suplier?.get(position)?.alamat
        }

        if (holder.slayout != null) {
            holder.slayout!!.setOnClickListener {
                // In pick mode, hand the chosen supplier back to EditPembelian; otherwise open the editor
                if (SuplierActivity.kondisiSuplier == "pilih") {
                    EditPembelian.idSuplierBaru = (suplier?.get(holder.adapterPosition)?.id)
                    // namaSuplierBaru is a nullable view reference, so when it is null the name is
                    // not set while the id above still is.
                    EditPembelian.namaSuplierBaru?.setText(suplier?.get(holder.adapterPosition)?.nama)
                    (mContext as SuplierActivity).finish()
                }
                else {
                    // Each field goes in as its own extra under the keys nama, alamat, telepon,
                    // email and id, giving the editor the values rather than the Suplier object.
                    val intent = Intent(mContext, EditSuplier::class.java)
                    intent.putExtra("nama", suplier?.get(position)?.nama)
                    intent.putExtra("alamat", suplier?.get(position)?.alamat)
                    intent.putExtra("telepon", suplier?.get(position)?.telepon)
                    intent.putExtra("email", suplier?.get(position)?.email)
                    intent.putExtra("id", suplier?.get(position)?.id)
                    // With a null context the safe call starts nothing.
                    mContext?.startActivity(intent)
                }
            }
        }
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var sNama: TextView? = null
        var sKet: TextView? = null
        var slayout: LinearLayout? = null

        init {
            sNama = itemView.findViewById(R.id.suplier_item_nama)
            sKet = itemView.findViewById(R.id.suplier_item)
            slayout = itemView.findViewById(R.id.suplier_item_layout)
        }
    }
}
