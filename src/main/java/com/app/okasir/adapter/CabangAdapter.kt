/*
 * Lists Cabang records by name and note, and a row tap does one of two things depending on the
 * static CabangActivity.kondisiCabang. In "pilihcabang" mode it acts as a picker: the chosen id
 * and name are written to static fields on EditKaryawan and the hosting CabangActivity is
 * finished, so the caller reads the choice back from those fields. In any other mode the tap opens
 * EditCabang with the branch's fields as extras.
 */
package com.app.okasir.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.activity.CabangActivity
import com.app.okasir.activity.EditCabang
import com.app.okasir.activity.EditKaryawan
import com.app.okasir.model.Cabang

class CabangAdapter(context: Context?, data: List<Cabang>?) :
    RecyclerView.Adapter<CabangAdapter.MyHolder>(){
    var mContext: Context? = context
    var cabang: List<Cabang>? = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View =
        LayoutInflater.from(mContext).inflate(R.layout.item_cabang,parent,false)
        return CabangAdapter.MyHolder(view)
    }

    override fun getItemCount(): Int {
        // Throws when the list is null rather than returning zero.
        return cabang?.size!!
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.cNama?.text = cabang?.get(position)?.cabang
        holder.cCatatan?.text = cabang?.get(position)?.catatan
        holder.cLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // In picker mode the finish() cast below requires mContext to be the
                // CabangActivity itself, otherwise the tap throws ClassCastException.
                if (CabangActivity.kondisiCabang == "pilihcabang"){
                    // adapterPosition is the row's position at click time, not the position
                    // captured when the row was bound.
                    EditKaryawan.cabangIdBaru = cabang?.get(holder.adapterPosition)?.id
                    EditKaryawan.cabangNamaBaru = cabang?.get(holder.adapterPosition)?.cabang
                    (mContext as CabangActivity).finish()
                }else{
                    // Each Cabang field, including id and id_client, goes out under these string
                    // keys, which the receiving screen must use to read them.
                    val intent = Intent(mContext, EditCabang::class.java)
                    intent.putExtra("namaCabang", cabang?.get(position)?.cabang)
                    intent.putExtra("alamat", cabang?.get(position)?.alamat)
                    intent.putExtra("telepon", cabang?.get(position)?.telepon)
                    intent.putExtra("catatan", cabang?.get(position)?.catatan)
                    intent.putExtra("id", cabang?.get(position)?.id)
                    intent.putExtra("id_client", cabang?.get(position)?.id_client)
                    mContext?.startActivity(intent)
                }
            }

        })
    }
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cNama: TextView? = itemView.findViewById(R.id.cabang_item_nama)
        var cCatatan: TextView? = itemView.findViewById(R.id.cabang_item)
        var cImg: ImageView? = itemView.findViewById(R.id.cabang_item_img)
        var cLayout: LinearLayout? = itemView.findViewById(R.id.cabang_item_layout)
    }
}
