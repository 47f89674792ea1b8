/*
 * Shows a list of Barang products in a RecyclerView, one item_barang row per product, with its
 * name, selling price in rupiah, total stock and a photo fetched from the server.
 * onCreateViewHolder inflates a row, MyHolder looks up that row's views once, and onBindViewHolder
 * passes the product at each position to bindBarang. Tapping a row opens a dialog with four
 * actions, and each one starts EditBarang, EditStok or EditPembelian with the product's fields as
 * intent extras and then closes the dialog. The single context given to the adapter is used for
 * inflating, image loading, the dialog and starting activities.
 */
package com.app.okasir.adapter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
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
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions

class BarangAdapter(var mContext: Context?, var barang: List<Barang>?) :
    RecyclerView.Adapter<BarangAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {

        var layoutInflater = LayoutInflater.from(mContext)

        var view = layoutInflater.inflate(R.layout.item_barang, parent, false)

        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return barang?.size!!
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Passes the adapter's context along so the holder can load the image, build the dialog
        // and start activities without keeping its own reference.
        holder.bindBarang(barang?.get(position), mContext)
    }

    /**
     * Each view is looked up once here, so later binds of a recycled row reuse the cached
     * references instead of searching the view tree again.
     */
    class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var bNamaBarang: TextView? = null
        var bHarga: TextView? = null
        var bStok: TextView? = null
        var bFoto: ImageView? = null
        var tlayout: LinearLayout? = null
        var bDisc: TextView? = null

        init {

            bNamaBarang = itemView?.findViewById(R.id.barang_item_nama_barang)
            bHarga = itemView?.findViewById(R.id.barang_item_harga_barang)
            bStok = itemView?.findViewById(R.id.barang_item_stok_barang)
            bFoto = itemView?.findViewById(R.id.barang_item_img)
            tlayout = itemView?.findViewById(R.id.barang_item_layout)
            bDisc = itemView?.findViewById(R.id.barang_item_disc)

        }


        fun bindBarang(barang: Barang?, mContext: Context?) {

            bNamaBarang?.text = barang?.namaProduk
            // If barang or hargaJual is null, the let block is skipped and the text is set to
            // null, which leaves the price view empty.
            bHarga?.text = barang?.hargaJual?.toInt()?.let { RupiahHelper.rupiah(it) }
            bStok?.text = barang?.totalStok

            // The same logo is used while the image loads and when loading fails, so a recycled
            // row never keeps showing the previous product's photo.
            val options: RequestOptions = RequestOptions()
                .placeholder(R.drawable.okasirlogox)
                .error(R.drawable.okasirlogox)

            // The image address is Server.URL followed by a fixed upload folder and the file name
            // stored in foto.
            val builder: RequestBuilder<Drawable> =
                Glide.with(mContext!!).load(Server.URL + "resources/back/upload_/produk/${barang?.foto}")
                    .apply(options)

            // Glide ties the request to this ImageView, so binding the row again replaces any
            // earlier request still pending for it.
            builder.into(bFoto!!)

            // Tapping an item opens a dialog with the available actions for it
            tlayout?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A new dialog is built on every tap, and its listeners capture the barang
                    // from this bind.
                    val dialog: Dialog = Dialog(mContext)
                    // The no-title feature has to be requested before setContentView, or Android
                    // throws an exception.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(true)
                    dialog.setContentView(R.layout.dialog_aksi_barang)
                    // The transparent window background lets the layout's own background show
                    // through, and WRAP_CONTENT sizes the dialog to its content.
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    dialog.window?.setLayout(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                    val aksiEditBarang: LinearLayout = dialog.findViewById(R.id.aksi_edit_barang)
                    val aksiStokManual: LinearLayout = dialog.findViewById(R.id.aksi_stok_manual)
                    val aksiEditPembelian: LinearLayout = dialog.findViewById(R.id.aksi_edit_pembelian)
                    val aksiKurangiStok: LinearLayout =
                        dialog.findViewById(R.id.aksi_edit_kurangi_stok)

                    // The dialog header shows the tapped product's name so the user can tell which
                    // item the actions apply to.
                    var namabarang: TextView = dialog.findViewById(R.id.nama_barangnya)

                    namabarang.text = barang?.namaProduk
                    // Sends every product field so EditBarang can fill in its form; idProduk goes
                    // out twice, under both "idBarang" and "idProduk".
                    aksiEditBarang.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val intent: Intent = Intent(mContext, EditBarang::class.java)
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

                            // The activity is started before the dialog is dismissed, so no
                            // further tap can reach the dialog once the new screen is requested.
                            mContext.startActivity(intent)
                            dialog.dismiss()
                        }

                    })

                    // This action and the reduce-stock action below both open EditStok with the
                    // same id, name and stock extras; only the status value, "manual" or "kurang",
                    // tells them apart.
                    aksiStokManual.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val intent: Intent = Intent(mContext, EditStok::class.java)
                            intent.putExtra("status", "manual")
                            intent.putExtra("idBarang", barang?.idProduk)
                            intent.putExtra("namaBarang", barang?.namaProduk)
                            intent.putExtra("stok", barang?.totalStok)
                            mContext.startActivity(intent)
                            dialog.dismiss()

                        }

                    })

                    // EditPembelian gets only the product id and name, not its prices or stock.
                    aksiEditPembelian.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val intent: Intent = Intent(mContext, EditPembelian::class.java)
                            intent.putExtra("idBarang", barang?.idProduk)
                            intent.putExtra("namaBarang", barang?.namaProduk)
                            mContext.startActivity(intent)
                            dialog.dismiss()
                        }

                    })

                    // It uses the same extras as the manual action, with status set to "kurang".
                    aksiKurangiStok.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val intent: Intent = Intent(mContext, EditStok::class.java)
                            intent.putExtra("status", "kurang")
                            intent.putExtra("idBarang", barang?.idProduk)
                            intent.putExtra("namaBarang", barang?.namaProduk)
                            intent.putExtra("stok", barang?.totalStok)
                            mContext.startActivity(intent)
                            dialog.dismiss()
                        }

                    })
                    // The dialog is shown only after all four listeners are attached, so every
                    // action works from the first tap.
                    dialog.show()
                }

            })
        }

    }
}
