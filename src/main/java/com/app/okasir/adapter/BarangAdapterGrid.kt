/*
 * Shows a list of Barang items as grid cells and turns a tap on a cell into a product-action
 * dialog. The adapter only inflates item_barang_grid and hands each item and the stored context to
 * MyHolder.bindBarang. bindBarang fills the texts, loads the photo with Glide and sets the click
 * listener. That listener builds the dialog and starts EditBarang, EditStok or EditPembelian with
 * the item's fields as Intent extras. The context passed in is shared by inflation, Glide, the
 * dialog and every Intent, so it must be non-null.
 */
package com.app.okasir.adapter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.activity.EditBarang
import com.app.okasir.activity.EditPembelian
import com.app.okasir.activity.EditStok
import com.app.okasir.init.Server
import com.app.okasir.model.Barang
import com.app.okasir.utils.RupiahHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class BarangAdapterGrid(context: Context?, list: List<Barang>?) :
    RecyclerView.Adapter<BarangAdapterGrid.MyHolder>() {
    /**
     * Constructor values kept as mutable properties; binding always reads the current barang, and
     * a null list makes getItemCount throw.
     */
    var mContext = context
    var barang = list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val mView = LayoutInflater.from(mContext)
            .inflate(R.layout.item_barang_grid, parent, false)
        return MyHolder(mView)
    }

    /**
     * A null list throws NullPointerException instead of reporting zero rows, so callers must pass
     * a list, even an empty one.
     */
    override fun getItemCount(): Int {
        if (barang != null) {
            return barang!!.size
        } else {
            throw NullPointerException()
        }
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // The row's item and the adapter's context go to the holder, which does all filling and
        // click wiring.
        holder.bindBarang(barang?.get(position), mContext)
    }

    /**
     * View references are looked up once per inflated cell and reused whenever RecyclerView
     * rebinds it to another position.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bNamaBarang: TextView? = itemView.findViewById(R.id.barang_item_nama_barang)
        var bHarga: TextView? = itemView.findViewById(R.id.barang_item_harga_barang)
        var bStok: TextView? = itemView.findViewById(R.id.barang_item_stok_barang)
        var bFoto: ImageView? = itemView.findViewById(R.id.barang_item_img)
        var tlayout: LinearLayout? = itemView.findViewById(R.id.barang_item_layout)

        /**
         * Every field read is null-safe, so a null item leaves the texts null but the photo load
         * and listener setup still run.
         */
        fun bindBarang(barang: Barang?, mContext: Context?) {
            bNamaBarang?.text = barang?.namaProduk

            // The sale price is converted to Int before RupiahHelper formats it, and a null price
            // leaves the text null.
            bHarga?.text = barang?.hargaJual?.toInt()?.let { RupiahHelper.rupiah(it) }

            bStok?.text = barang?.totalStok

            // The image path is Server.URL plus a fixed upload folder plus the item's foto name.
            // okasirlogox shows while loading and when the load fails. The !! operators throw if
            // the context or the image view is null.
            Glide.with(mContext!!)
                .load(Server.URL + "resources/back/upload_/produk/${barang?.foto}")
                .apply(RequestOptions().placeholder(R.drawable.okasirlogox).error(R.drawable.okasirlogox))
                .into(bFoto!!)


            // A new Dialog is built on each tap, so its listeners capture the item bound at the
            // moment of the tap.
            tlayout?.setOnClickListener {
                val dialog = Dialog(mContext)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.dialog_aksi_barang)
                // A transparent window background and WRAP_CONTENT size let the layout's own shape
                // define the dialog.
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val aksiEditBarang: LinearLayout = dialog.findViewById(R.id.aksi_edit_barang)
                val aksiStokManual: LinearLayout = dialog.findViewById(R.id.aksi_stok_manual)
                val aksiEditPembelian: LinearLayout = dialog.findViewById(R.id.aksi_edit_pembelian)
                val aksiKurangiStok: LinearLayout = dialog.findViewById(R.id.aksi_edit_kurangi_stok)

//                nama barang
                val namanya: TextView = dialog.findViewById(R.id.nama_barangnya)
                namanya.text = barang?.namaProduk

                // EditBarang gets the full product record. The product id is sent twice, under
                // "idBarang" and "idProduk".
                aksiEditBarang.setOnClickListener {
                    val intent = Intent(mContext, EditBarang::class.java)
                    intent.putExtra("idBarang", barang?.idProduk)
                    intent.putExtra("namaBarang", barang?.namaProduk)
                    intent.putExtra("stok", barang?.totalStok)
                    intent.putExtra("idSatuan", barang?.idSatuan)
                    intent.putExtra("namaSatuan", barang?.namaSatuan)
                    intent.putExtra("ic_barcode", barang?.kodeBarcode)
                    intent.putExtra("beli", barang?.hargaBeli)
                    intent.putExtra("jual", barang?.hargaJual)
                    intent.putExtra("exp", barang?.tanggalExp)
                    intent.putExtra("pro", barang?.tanggalPro)
                    intent.putExtra("foto", barang?.foto)
                    intent.putExtra("kategori", barang?.kategori)
                    intent.putExtra("peringatan", barang?.peringatan)
                    intent.putExtra("merk", barang?.merk)
                    intent.putExtra("deskripsi", barang?.deskripsi)
                    intent.putExtra("diskon", barang?.diskon)
                    intent.putExtra("idClient", barang?.idClient)
                    intent.putExtra("idProduk", barang?.idProduk)
                   mContext.startActivity(intent)
                    // Each action dismisses the dialog after starting its activity, so it does not
                    // remain when the user returns.
                    dialog.dismiss()
                }

                // Both stock actions open EditStok with the same id, name and stock extras. Only
                // the "status" string ("manual" here, "kurang" below) tells them apart.
                aksiStokManual.setOnClickListener {
                    val intent = Intent(mContext, EditStok::class.java)
                    intent.putExtra("status", "manual")
                    intent.putExtra("idBarang", barang?.idProduk)
                    intent.putExtra("namaBarang", barang?.namaProduk)
                    intent.putExtra("stok", barang?.totalStok)
                    mContext.startActivity(intent)
                    dialog.dismiss()
                }

                // EditPembelian receives only the id and name, not the stock or prices.
                aksiEditPembelian.setOnClickListener {
                    val intent = Intent(mContext, EditPembelian::class.java)
                    intent.putExtra("idBarang", barang?.idProduk)
                    intent.putExtra("namaBarang", barang?.namaProduk)
                    mContext.startActivity(intent)
                    dialog.dismiss()
                }
                aksiKurangiStok.setOnClickListener {
                    val intent = Intent(mContext, EditStok::class.java)
                    intent.putExtra("status", "kurang")
                    intent.putExtra("idBarang", barang?.idProduk)
                    intent.putExtra("namaBarang", barang?.namaProduk)
                    intent.putExtra("stok", barang?.totalStok)
                    mContext.startActivity(intent)
                    dialog.dismiss()
                }
                // Shown only after all four listeners are attached.
                dialog.show()

            }

        }
    }
}
