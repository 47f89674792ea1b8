/*
 * Shows employee records in a RecyclerView, each row with full name, a branch label and a photo
 * loaded by Glide from the server. Rows are inflated from item_karyawan and filled in
 * onBindViewHolder from the pegawai list at the bound position. Tapping a row copies every field
 * of that record, including username, password and PIN, into Intent extras and opens EditKaryawan,
 * so the edit screen gets the record through these keys.
 */
package com.app.okasir.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.activity.EditKaryawan
import com.app.okasir.init.Server
import com.app.okasir.model.Pegawai
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class PegawaiAdapter(context: Context?, data: List<Pegawai>?) : RecyclerView.Adapter<PegawaiAdapter.MyHolder>() {

    var mContext: Context? = context
    var pegawai: List<Pegawai>? = data

    /**
     * Each view is looked up once per holder and typed nullable, so a missing id leaves that field
     * null and binding skips it through safe calls, except kImg, which the Glide call forces with
     * !!.
     */
    class MyHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        var kNama  = view?.findViewById(R.id.karyawan_item_nama) as TextView?
        var kJabatan  = view?.findViewById(R.id.karyawan_item_jabatan) as TextView?
        var kImg  = view?.findViewById(R.id.karyawan_item_img) as ImageView?
        var kLayout  = view?.findViewById(R.id.pegawai_item_layout) as LinearLayout?
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_karyawan, parent, false))
    }

    /**
     * The count forces the list non-null, so a list must be supplied before RecyclerView first
     * asks for the size.
     */
    override fun getItemCount(): Int = pegawai?.size!!

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.kNama?.text = pegawai?.get(position)?.namaLengkap
        val idCabang : String? = pegawai?.get(position)?.idCabang
        // Branch id 999999999 marks the head office
        var cabang = if (idCabang == "999999999") {
            "Pusat"
        } else {
            pegawai?.get(position)?.cabang
        }
        holder.kJabatan?.text = cabang
        val reqOption  = RequestOptions()
            .placeholder(R.drawable.ic_users)
            .error(R.drawable.ic_users)
        // The URL is Server.URL, then the fixed upload folder, then the stored file name, e.g.
        // photo "a.jpg" ends in "server_app/a.jpg"; ic_users shows while loading and when the load
        // fails.
        Glide.with(mContext!!).load(Server.URL + "resources/back/upload_/server_app/"+pegawai?.get(holder.adapterPosition)?.foto).apply(reqOption).into(holder.kImg!!)
        // The listener captures position as it was at bind time and reads the record from the list
        // when tapped.
        holder.kLayout?.setOnClickListener {
            // Extras are matched by key, so these names and the ones EditKaryawan reads have to
            // stay identical.
            val intent = Intent(mContext, EditKaryawan::class.java)
            intent.putExtra("namaLengkap", pegawai?.get(position)?.namaLengkap)
            intent.putExtra("alamat", pegawai?.get(position)?.alamat)
            intent.putExtra("email", pegawai?.get(position)?.email)
            intent.putExtra("telepon", pegawai?.get(position)?.telepon)
            intent.putExtra("username", pegawai?.get(position)?.username)
            intent.putExtra("password", pegawai?.get(position)?.password)
            intent.putExtra("pin", pegawai?.get(position)?.pin)
            intent.putExtra("cabang", pegawai?.get(position)?.cabang)
            intent.putExtra("level", pegawai?.get(position)?.level)
            intent.putExtra("foto",pegawai?.get(position)?.foto)
            intent.putExtra("id",pegawai?.get(position)?.id)
            intent.putExtra("idCabang",pegawai?.get(position)?.idCabang)
            intent.putExtra("idClient", pegawai?.get(position)?.idClient)
            var pegawaiCabang = pegawai?.get(position)?.cabang
            Log.d("dev_pegawaiadapter",pegawaiCabang.toString())
            mContext?.startActivity(intent)
        }
    }

}
