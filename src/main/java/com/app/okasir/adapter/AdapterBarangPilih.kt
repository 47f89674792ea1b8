/*
 * Shows Barang items as rows with name, rupiah-formatted selling price and product photo, and
 * opens LaporanBarangDetail for a tapped product. Each row is inflated from item_barang.
 * MyHolder.bindBarang then fills the views, starts the Glide load and attaches the click handler,
 * all using the stored context.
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
import com.app.okasir.activity.LaporanBarangDetail
import com.app.okasir.init.Server
import com.app.okasir.model.Barang
import com.app.okasir.utils.RupiahHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class AdapterBarangPilih(var mContext: Context?, var barang : List<Barang>?) :
    RecyclerView.Adapter<AdapterBarangPilih.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_barang,parent,false)
        return MyHolder(v)
    }

    override fun getItemCount(): Int {
        // The list must be non-null whenever the RecyclerView asks for the count, because the !!
        // turns a null list into a NullPointerException.
        return barang?.size!!
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindBarang(barang?.get(position), mContext)
    }

    class MyHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        var bNamaBarang: TextView? = itemView.findViewById(R.id.barang_item_nama_barang)
        var bHarga: TextView? = itemView.findViewById(R.id.barang_item_harga_barang)
        var bStok: TextView? = itemView.findViewById(R.id.barang_item_stok_barang)
        var bFoto: ImageView? = itemView.findViewById(R.id.barang_item_img)
        var tlayout: LinearLayout? = itemView.findViewById(R.id.barang_item_layout)
        var bDisc: TextView? = itemView.findViewById(R.id.barang_item_disc)

        fun bindBarang(barang: Barang?, mContext: Context?) {
            bNamaBarang?.text = barang?.namaProduk
            // The price is converted to Int before formatting; a null item or hargaJual sets the
            // text to null, which a TextView shows as empty.
            bHarga?.text = barang?.hargaJual?.let { RupiahHelper.rupiah(it.toInt()) }

            val options = RequestOptions()
                .placeholder(R.drawable.item_trans_def) //load screen
                .error(R.drawable.item_trans_def) //error loading image or image not exist
            // The photo URL joins Server.URL, a fixed upload path and the item's foto name;
            // mContext and bFoto must be non-null here.
            Glide.with(mContext!!)
                .load(Server.URL + "resources/back/upload_/produk/"+barang?.foto)
                .apply(options)
                .into(bFoto!!)

            tlayout?.setOnClickListener {
                val intent = Intent(mContext, LaporanBarangDetail::class.java)
                intent.putExtra("idProduk", barang?.idProduk)
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when mContext is not an
                // Activity, such as an application context.
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK)
                mContext.startActivity(intent)
            }
        }

    }
}
