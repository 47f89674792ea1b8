/*
 * Holds one cart draft detail row, with quantity and money values stored as non-null Long, and
 * keeps its table and column names as constants.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

data class DB_CartDraftDetail(
    @SerializedName("id")
    val id: Long?,
    val kodeBarang: String,
    val jumlah: Long,
    val hargaSatuan: Long,
    val hargaBeli: Long,
    val totalHarga: Long,
    val diskon: Long,
    val idBarang: String,
    val idCartDraft: String) {
    companion object {
        const val TABLE_CART_DRAFT_DETAIL: String = "TABLE_CART_DRAFT_DETAIL"
        const val ID: String = "ID_"
        const val KODE_BARANG: String = "KODE_BARANG"
        const val JUMLAH: String = "JUMLAH"
        const val HARGA_SATUAN = "HARGA_SATUAN"
        const val HARGA_BELI: String = "HARGA_BELI"
        const val TOTAL_HARGA: String = "TOTAL_HARGA"
        const val DISKON: String = "DISKON"
        const val ID_BARANG: String = "ID_BARANG"
        const val ID_CART_DRAFT: String = "ID_CART_DRAFT"
    }
}
