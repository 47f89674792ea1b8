/*
 * Shows the products of a sales transaction, always in the grid layout. Each holder binds the
 * name, the formatted price and the remote photo. A tap runs addData and passes the item to
 * adapterOnClick unless the result is "gagal", in which case an out-of-stock toast appears.
 */
package com.app.okasir.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.init.Server
import com.app.okasir.model.DB_Trans
import com.app.okasir.utils.addData
import com.app.okasir.utils.RupiahHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class TransaksiAdapterGrid(
    var mContext: Context?,
    private val data: List<DB_Trans>,
    private val layoutTipe: Int,
    val adapterOnClick: (DB_Trans) -> Unit
) : RecyclerView.Adapter<TransaksiAdapterGrid.TransaksiHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TransaksiHolder {
        val itemView: View
        itemView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_trans_grid, viewGroup, false)
        return TransaksiHolder(itemView)
    }

    override fun getItemCount(): Int = data.size

    /**
     * Every position is bound with bindDataGrid. mContext must be non-null by then, because the
     * image load dereferences it with !!.
     */
    override fun onBindViewHolder(holder: TransaksiHolder, position: Int) {
        Log.d("devtransaksiadapter","cek")
        holder.bindDataGrid(data[position])
    }

    inner class TransaksiHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvNamaBarangGrid: TextView =
            view.findViewById(R.id.trans_item_nama_barang_grid)
        private val tvHargaGrid: TextView = view.findViewById(R.id.trans_item_harga_barang_grid)
        private val tvGambarGrid: ImageView = view.findViewById(R.id.trans_item_img_grid)
        private val tvStokGrid: TextView = view.findViewById(R.id.trans_item_stok_barang_grid)
        private val tvLayoutGrid: RelativeLayout = view.findViewById(R.id.trans_item_layout_grid)

        fun bindDataGrid(data: DB_Trans) {
            with(data) {
                tvNamaBarangGrid.text = namaBarang
                // A null hargaJual leaves the price text empty. The photo URL is Server.URL plus
                // the fixed product path plus foto, and the logo serves as both placeholder and
                // error image.
                tvHargaGrid.text = hargaJual?.toBigInteger()?.let { RupiahHelper.rupiahBig(it) }
                val options = RequestOptions()
                    .placeholder(R.drawable.okasirlogox)
                    .error(R.drawable.okasirlogox)
                Glide.with(mContext!!).load(Server.URL + "resources/back/upload_/produk/" + foto)
                    .apply(options).into(tvGambarGrid)

                // The callback runs only after addData could add the item.
                itemView.setOnClickListener {
                    // Inside with(data), this is the bound DB_Trans, so adapterOnClick receives
                    // the tapped product.
                    if (addData(data) != "gagal") adapterOnClick(this)
                    else Toast.makeText(mContext,"Maaf stok habis!", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
