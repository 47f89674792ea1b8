/*
 * Holds one transaction-history record as a data class, whose companion names the table and its
 * columns, so queries share one set of string keys; every field except id is mutable.
 */
package com.app.okasir.model

/**
 * id is the only nullable field, so a record can be built without an ID value.
 */
data class DB_TransHistory(
    val id: Long?,
    var nomor_nota: Long,
    var tanggal: String,
    var grand_total: Long,
    var bayar : Long,
    var jenis_pembayaran: String,
    var keterangan_lain: String,
    var id_pelanggan: Long,
    var id_user: Long,
    var unik_id: Long,
    var created_at: String,
    var updated_at: String,
    var id_client: Long,
    var nama_pelanggan: String,
    var nama_lengkap: String,
) {
    /**
     * Each value is the upper-cased field name; NAMA_LENGAKP still holds "NAMA_LENGKAP", so
     * callers must use that constant name.
     */
    companion object{
        const val TABLE_HISTORY_TRANS = "TABLE_HISTORY_TRANS"
        const val ID = "ID"
        const val NOMOR_NOTA = "NOMOR_NOTA"
        const val TANGGAL = "TANGGAL"
        const val GRAND_TOTAL = "GRAND_TOTAL"
        const val BAYAR = "BAYAR"
        const val JENIS_PEMBAYARAN = "JENIS_PEMBAYARAN"
        const val KETERANGAN_LAIN = "KETERANGAN_LAIN"
        const val ID_PELANGGAN = "ID_PELANGGAN"
        const val NAMA_PELANGGAN = "NAMA_PELANGGAN"
        const val UNIK_ID = "UNIK_ID"
        const val CREATED_AT = "CREATED_AT"
        const val UPDATED_AT = "UPDATED_AT"
        const val ID_USER = "ID_USER"
        const val NAMA_LENGAKP = "NAMA_LENGKAP"
        const val ID_CLIENT = "ID_CLIENT"
    }
}
