/*
 * Holds one line of a sales transaction: item data, quantity and price fields, and idPenjualan, a
 * non-null Long of the same type as the header's id. The companion names a table and one column
 * for each of the thirteen properties.
 */
package com.app.okasir.model

data class DB_Trans_Penjualan_Detail(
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
    var idPenjualan: Long
) {
    companion object {
        const val TABLE_TRANSAKSI_PENJUALAN_DETAIL = "TABLE_TRANSAKSI_PENJUALAN_DETAIL"
        /**
         * ID is the same string, ID_, as the header class's ID constant, so both classes share one
         * key column name.
         */
        const val ID = "ID_"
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
        const val ID_PENJUALAN = "ID_PENJUALAN"
    }
}
