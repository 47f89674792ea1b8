/*
 * Holds one sales transaction as a Kotlin data class, with a companion of string constants that
 * name a table and one column for each of the fifteen constructor properties, so other code can
 * use these constants instead of repeating the literal names.
 */
package com.app.okasir.model

/**
 * As a data class, equals, hashCode and copy cover all fifteen properties, vars included, so
 * changing status or statusSync on an instance held in a hash set or map key changes its hash.
 */
data class DB_Trans_Penjualan(
    val id: Long?,
    var statusSync: Long,
    val tanggal: String,
    val idClient: String,
    val idCabang: String,
    var idUser: String,
    val idDiskon: String?,
    val pelanggan: String?,
    val jumlahBarang: Long?,
    val totalHarga: Long?,
    var bayar: Long?,
    var jenisBayar: String?,
    var status: String,
    var keterangan: String?,
    var nota: String?
) {
    companion object {
        const val TABLE_TRANSAKSI_PENJUALAN = "TABLE_TRANSAKSI_PENJUALAN"
        const val ID = "ID_"
        const val STATUS_SYNC = "STATUS_SYNC"
        const val TANGGAL = "TANGGAL"
        const val ID_CLIENT = "ID_CLIENT"
        const val ID_CABANG = "ID_CABANG"
        const val ID_USER = "ID_USER"
        const val ID_DISKON = "ID_DISKON"
        const val PELANGGAN = "PELANGGAN"
        const val JUMLAH_BARANG = "JUMLAH_BARANG"
        const val TOTAL_HARGA = "TOTAL_HARGA"
        const val BAYAR = "BAYAR"
        const val JENIS_BAYAR = "JENIS_BAYAR"
        const val STATUS = "STATUS"
        const val KETERANGAN = "KETERANGAN"
        const val NOTA = "NOTA"
    }
}
