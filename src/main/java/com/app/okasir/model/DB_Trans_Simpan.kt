/*
 * Holds one saved transaction line: product data, quantity, line price and stock status, keyed by
 * id and idSimpan. The companion constants give one string key per field, plus a table name.
 */
package com.app.okasir.model

/**
 * equals and hashCode cover every var here, so changing one alters the hash of an instance already
 * kept in a HashSet or used as a map key.
 */
data class DB_Trans_Simpan(val id: Long?, var namaBarang: String,
                            val kategori: String, val foto: String,
                            val kodeBarcode: String, var totalStok: Long?,
                            val hargaJual: Long?, val hargaBeli: Long?,
                            val diskon: Long?, val idBarang: String?,
                            var jumlah: Long?, var jumlahHarga: Long?,var stokStatus: String?,var idSimpan: Long){

    companion object{

        /**
         * Ends in an underscore, unlike the other keys, which match their field names.
         */
        const val ID = "ID_"
        const val ID_SIMPAN = "ID_SIMPAN"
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

        const val TABLE_TRANSAKSI_SIMPAN = "TABLE_TRANSAKSI_SIMPAN"



    }

}
