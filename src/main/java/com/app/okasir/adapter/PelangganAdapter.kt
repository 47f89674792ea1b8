/*
 * Lists customers, each row showing name and extra info, and handles a tap in one of two ways
 * chosen by the static PelangganActivity.kondisi. In "pilihPelanggan" mode the tapped customer's
 * id and name are written into static fields of CheckoutActivity and TransaksiFragmentBaru, and
 * the hosting PelangganActivity is finished, so the choice is handed back through shared static
 * state rather than an activity result. In any other mode the record's fields go into Intent
 * extras and EditPelanggan is opened.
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
import com.app.okasir.activity.EditPelanggan
import com.app.okasir.activity.PelangganActivity
import com.app.okasir.fragment.TransaksiFragmentBaru
import com.app.okasir.model.Pelanggan

class PelangganAdapter(context: Context?, data: List<Pelanggan>?) : RecyclerView.Adapter<PelangganAdapter.MyHolder>() {

    var mContext: Context? = context
    var pelanggan: List<Pelanggan>? = data

    class MyHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        var pNamaLengkap = view?.findViewById(R.id.pelanggan_item_nama) as TextView?
        var pKet = view?.findViewById(R.id.pelanggan_item) as TextView?
        var tlayout = view?.findViewById(R.id.pelanggan_item_layout) as LinearLayout?
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pelanggan, parent, false))
    }

    /**
     * The count forces the list non-null, so a list must be supplied before the first layout.
     */
    override fun getItemCount(): Int = pelanggan?.size!!

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.pNamaLengkap?.text = pelanggan?.get(position)?.namaPelanggan
        holder.pKet?.text = pelanggan?.get(position)?.infoTambahan

        holder.tlayout?.setOnClickListener{
            // The mode is read when the row is tapped, not when it is bound, so a change to
            // kondisi applies to rows already shown.
            if(PelangganActivity.kondisi=="pilihPelanggan"){
                // The id must convert to Long and both id and name must be non-null, since each !!
                // throws otherwise.
                CheckoutActivity.cPelanggan = pelanggan?.get(position)?.id?.toLong()!!
                CheckoutActivity.cNamaPelanggan = pelanggan?.get(holder.adapterPosition)?.namaPelanggan!!

                // The same choice is stored for both screens, so whichever one opened the list
                // finds it set.
                TransaksiFragmentBaru.tPelanggan = pelanggan?.get(position)?.id?.toLong()!!
                TransaksiFragmentBaru.tNamaPelanggan = pelanggan?.get(holder.adapterPosition)?.namaPelanggan!!

                (mContext as PelangganActivity).finish()

            } else {
                var intent = Intent(mContext, EditPelanggan::class.java)
                intent.putExtra("namaLengkap", pelanggan?.get(position)?.namaPelanggan)
                intent.putExtra("alamat", pelanggan?.get(position)?.alamat)
                intent.putExtra("telepon", pelanggan?.get(position)?.telepon)
                intent.putExtra("infoTambahan", pelanggan?.get(position)?.infoTambahan)
                intent.putExtra("kodeUnik", pelanggan?.get(position)?.kodeUnik)
                intent.putExtra("id", pelanggan?.get(position)?.id)
                intent.putExtra("idClient", pelanggan?.get(position)?.idClient)
                // The store id goes under the key "toko", not its field name.
                intent.putExtra("toko", pelanggan?.get(position)?.idToko)
                mContext?.startActivity(intent)
            }
        }
    }

}
