/*
 * Describes one live cart line (quantity, unit and purchase price, total, discount, item id) and
 * names the table and columns that store it.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

data class DB_CartLive (
    @SerializedName("id")
    val id: Long?,
    val kodeBarang: String,
    val jumlah: Long,
    val hargaSatuan: Long,
    val hargaBeli: Long,
    val totalHarga: Long,
    val diskon: Long,
    val idBarang: String
) {
    companion object {
        const val TABLE_CART_LIVE = "TABLE_CART_LIVE"
        const val ID = "ID_"
        const val KODE_BARANG = "KODE_BARANG"
        const val JUMLAH = "JUMLAH"
        const val HARGA_SATUAN = "HARGA_SATUAN"
        const val HARGA_BELI = "HARGA_BELI"
        const val TOTAL_HARGA = "TOTAL_HARGA"
        const val DISKON = "DISKON"
        const val ID_BARANG = "ID_BARANG"
    }
}
