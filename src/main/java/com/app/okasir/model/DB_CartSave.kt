/*
 * Describes one saved cart line with name, code, quantity, prices and total, and names its table
 * and columns.
 */
package com.app.okasir.model

data class DB_CartSave (
    val id: Long?,
    val namaBarang: String,
    val kode: String,
    val jumlah: Long,
    val harga: Long,
    val hargaBeli: Long,
    val totalHarga: Long
){
    /**
     * The id column name "ID_" is the same one the live cart table uses.
     */
    companion object{
        const val TABLE_CART_SAVE = "TABLE_CART_SAVE"
        const val ID = "ID_"
        const val NAMA_BARANG = "NAMA_BARANG"
        const val KODE = "KODE"
        const val JUMLAH = "JUMLAH"
        const val HARGA = "HARGA"
        const val HARGA_BELI = "HARGA_BELI"
        const val TOTAL_HARGA = "TOTAL_HARGA"
    }
}
