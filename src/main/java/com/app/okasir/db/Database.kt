/*
 * Saves the in-memory cart as a named draft order, restores it later and deletes it, all through
 * the shared DBHelper. simpanPesanan writes one TABLE_CART_DRAFT row plus one
 * TABLE_TRANSAKSI_SIMPAN row per cart item, each tagged with the draft's ID_. loadPesanan reads
 * those items into BaseActivity.dbcart and then calls removePesanan, so a draft can be loaded
 * once.
 */
package com.app.okasir.db

import android.content.Context
import com.app.okasir.activity.BaseActivity
import com.app.okasir.model.DB_Trans
import com.app.okasir.utils.Tanggalan
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList

/**
 * Every access returns the same singleton helper.
 */
val Context.db: DBHelper
    get() = DBHelper.getInstance(applicationContext)


fun simpanPesanan(nama: String, keterangan: String, context: Context?){
    context?.db?.use {
        // insert returns the new row's ID_, which becomes ID_SIMPAN on every item row below.
        val id = insert("TABLE_CART_DRAFT",
                "ID_CABANG" to BaseActivity.db_profil[0].idCabang,
                "ID_CLIENT" to BaseActivity.db_profil[0].id_client,
                "NAMA" to nama,
                "KETERANGAN" to keterangan,
                "TANGGAL" to Tanggalan.tanggalSaikiWib(),
                "STATUS" to "-"
                )
        // For example, three cart items and a draft ID_ of 7 produce three item rows, each with
        // ID_SIMPAN 7.
        BaseActivity.dbcart.forEachIndexed { index, dbTrans ->
            insert("TABLE_TRANSAKSI_SIMPAN",
                    "ID_BARANG" to dbTrans.idBarang,
                    "KODE_BARCODE" to dbTrans.kodeBarcode,
                    "NAMA_BARANG" to dbTrans.namaBarang,
                    "JUMLAH" to dbTrans.jumlah,
                    "HARGA_JUAL" to dbTrans.hargaJual,
                    "HARGA_BELI" to dbTrans.hargaBeli,
                    "JUMLAH_HARGA" to dbTrans.jumlahHarga,
                    "FOTO" to dbTrans.foto,
                    "KATEGORI" to dbTrans.kategori,
                    "DISKON" to dbTrans.diskon,
                    "TOTAL_STOK" to dbTrans.totalStok,
                    "STOK_STATUS" to dbTrans.stokStatus,
                    "ID_SIMPAN" to id
            )
        }
    }
}

fun loadPesanan(context: Context?, id: Long): Boolean{
    if (context != null) {
        // The column order must match DB_Trans's constructor, because classParser maps cursor
        // columns to its parameters by position.
        val query = context.db?.writableDatabase?.rawQuery("SELECT ID_,NAMA_BARANG, KATEGORI,FOTO,KODE_BARCODE,TOTAL_STOK,HARGA_JUAL,HARGA_BELI,DISKON, ID_BARANG, JUMLAH, JUMLAH_HARGA, STOK_STATUS FROM TABLE_TRANSAKSI_SIMPAN WHERE ID_SIMPAN = '$id'", null)
        // Returns true whenever a cursor was obtained, even if no items matched the id.
        query?.let{
            val data = query.parseList(classParser<DB_Trans>())
            BaseActivity.resetListnya(context)
            BaseActivity.dbcart.addAll(data)
            // The draft is deleted right after copying, so from here on its items exist only in
            // the cart.
            removePesanan(context, id)
            return true
        }
    }
    return false
}

fun removePesanan(context: Context?, id: Long) {
    context?.db?.use {
        // Item rows are matched by ID_SIMPAN and the header by ID_. Both hold the same draft id,
        // and Anko substitutes the named argument for {id}.
        delete("TABLE_TRANSAKSI_SIMPAN", "(ID_SIMPAN = {id})", "id" to id)
        delete("TABLE_CART_DRAFT", "ID_ = {id}", "id" to id)
    }
}
