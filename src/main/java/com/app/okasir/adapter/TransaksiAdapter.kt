/*
 * Shows the products of a sales transaction as rows or as a grid, chosen once for the whole
 * adapter by layoutTipe. Each holder binds the name, the formatted price and the remote photo. A
 * tap passes the item to addData. The adapter calls adapterOnClick only when the result is not
 * "gagal"; otherwise it shows an out-of-stock toast. In row mode the count badge starts from the
 * shared BaseActivity.dbcart and is then overwritten with addData's result.
 */
package com.app.okasir.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.activity.BaseActivity
import com.app.okasir.init.Server
import com.app.okasir.model.DB_Trans
import com.app.okasir.utils.addData
import com.app.okasir.utils.inVisible
import com.app.okasir.utils.visible
import com.app.okasir.utils.RupiahHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Binding dereferences mContext with !!, so it must be non-null before any row is bound.
 */
class TransaksiAdapter(
    var mContext: Context?,
    val data: List<DB_Trans>,
    private val layoutTipe: Int,
    val adapterOnClick: (DB_Trans) -> Unit
) : RecyclerView.Adapter<TransaksiAdapter.TransaksiHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TransaksiHolder {
        val itemView: View
        // A layoutTipe of 0 selects the row layout, and any other value, such as 1 or -1, selects
        // the grid layout. viewType is ignored, so every item uses the same layout.
        if (layoutTipe == 0) { //Items
            itemView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.items_transaksi, viewGroup, false)
            return TransaksiHolder(itemView)
        } else { //Grid
            itemView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_trans_grid, viewGroup, false)
            return TransaksiHolder(itemView)
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: TransaksiHolder, position: Int) {
        Log.d("devtransaksiadapter","cek")
        if (layoutTipe == 0) {
            //Items
            holder.bindData(data[position])
        } else {
            //Grid
            holder.bindDataGrid(data[position])
        }
    }

    /**
     * The holder looks up the ids of both layouts, whichever one was inflated. The fields are
     * non-null, so the inflated layout must contain all ten ids or construction throws.
     */
    inner class TransaksiHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvNamaBarang: TextView = view.findViewById(R.id.trans_item_nama_barang)
        private val tvHarga: TextView = view.findViewById(R.id.trans_item_harga_barang)
        private val tvGambar: ImageView = view.findViewById(R.id.trans_item_img)
        val tvStok: TextView = view.findViewById(R.id.trans_item_stok_barang)
        private val tvLayout: LinearLayout = view.findViewById(R.id.trans_item_layout)

        private val tvNamaBarangGrid: TextView =
            view.findViewById(R.id.trans_item_nama_barang_grid)
        private val tvHargaGrid: TextView = view.findViewById(R.id.trans_item_harga_barang_grid)
        private val tvGambarGrid: ImageView = view.findViewById(R.id.trans_item_img_grid)
        private val tvStokGrid: TextView = view.findViewById(R.id.trans_item_stok_barang_grid)
        private val tvLayoutGrid: RelativeLayout = view.findViewById(R.id.trans_item_layout_grid)

        fun bindData(data: DB_Trans) {
            with(data) {
                tvNamaBarang.text = namaBarang
                // When hargaJual is null, the whole chain is null and the price text stays empty.
                // Otherwise the value is converted to BigInteger before rupiah formatting.
                tvHarga.text = hargaJual?.toBigInteger()?.let { RupiahHelper.rupiahBig(it) }
                val options = RequestOptions()
                    .placeholder(R.drawable.okasirlogox)
                    .error(R.drawable.okasirlogox)
                // The photo URL is Server.URL, then a fixed product upload path, then the item's
                // foto. The logo is shown while the image loads and if it fails.
                Glide.with(mContext!!).load(Server.URL + "resources/back/upload_/produk/" + foto)
                    .apply(options).into(tvGambar)

                // Items are matched by idBarang against the cart held in BaseActivity. A recycled
                // holder must hide the badge when there is no match, which is why the else branch
                // exists.
                val db_trans = BaseActivity.dbcart.firstOrNull { it.idBarang == data.idBarang}
                if(db_trans != null){
                    tvStok.visible()
                    tvStok.text = db_trans.jumlah.toString()
                }else{
                    tvStok.inVisible()
                }

                tvLayout.setOnClickListener {
                    Log.d("dev_transaksiadapter", data.stokStatus.toString())
                    // Inside with(data), this is the bound DB_Trans, so adapterOnClick receives
                    // the tapped item. Any result other than "gagal" is written straight into the
                    // badge.
                    val result = addData(data)
                    if(result != "gagal"){
                        adapterOnClick(this)
                        tvStok.visible()
                        tvStok.text = result
                    }else{
                        Toast.makeText(mContext,"Maaf stok habis!", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        fun bindDataGrid(data: DB_Trans) {
            with(data) {
                tvNamaBarangGrid.text = namaBarang
                tvHargaGrid.text = hargaJual?.toBigInteger()?.let { RupiahHelper.rupiahBig(it) }
                val options = RequestOptions()
                    .placeholder(R.drawable.okasirlogox)
                    .error(R.drawable.okasirlogox)
                Glide.with(mContext!!).load(Server.URL + "resources/back/upload_/produk/" + foto)
                    .apply(options).into(tvGambarGrid)

                // As in list mode, the callback runs only after a successful add; no count badge is
                // updated.
                itemView.setOnClickListener {
                    if (addData(data) != "gagal") adapterOnClick(this)
                    else Toast.makeText(mContext,"Maaf stok habis!", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
