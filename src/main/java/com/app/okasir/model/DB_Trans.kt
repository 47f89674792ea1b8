/*
 * Holds one item row with stock, prices, discount and quantity, and keeps the table name and
 * column names as string constants in the companion object.
 */
package com.app.okasir.model

/**
 * Only namaBarang, totalStok, jumlah, jumlahHarga and stokStatus are var; equals and hashCode
 * include them, so mutating an instance used as a set or map key breaks lookups.
 */
data class DB_Trans(
    val id: Long?,
    var namaBarang: String,
    val kategori: String,
    val foto: String,
    val kodeBarcode: String,
    var totalStok: Long?,
    val hargaJual: Long?,
    val hargaBeli: Long?,
    val diskon: Long?,
    val idBarang: String?,
    var jumlah: Long?,
    var jumlahHarga: Long?,
    var stokStatus: String?
) {
    companion object {
        const val TABLE_TRANSAKSI: String = "TABLE_TRANSAKSI"

        //field table default
        const val ID = "ID_"

        //field table transaksi
        const val NAMA_BARANG = "NAMA_BARANG"
        const val KATEGORI = "KATEGORI"
        const val FOTO = "FOTO"
        const val KODE_BARCODE = "KODE_BARCODE"
        const val TOTAL_STOK = "TOTAL_STOK"
        const val HARGA_JUAL = "HARGA_JUAL"
        const val HARGA_BELI = "HARGA_BELI"
        const val DISKON = "DISKON"
        const val ID_BARANG = "ID_BARANG"
        const val JUMLAH = "JUMLAH"
        const val JUMLAH_HARGA = "JUMLAH_HARGA"
        const val STOK_STATUS = "STOK_STATUS"

    }
}
