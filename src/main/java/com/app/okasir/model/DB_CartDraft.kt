/*
 * Holds an immutable cart draft row and keeps its table and column names as compile-time constants
 * for database code to share.
 */
package com.app.okasir.model

data class DB_CartDraft (
    val id : Long?,
    val id_client : String,
    val id_cabang : String,
    val nama : String,
    val keterangan : String,
    val tanggal : String,
    val status : String
    ) {
    companion object {
        const val TABLE_CART_DRAFT: String = "TABLE_CART_DRAFT"
        /**
         * This is the same text as DB_CartDraftDetail.ID, so a query over both tables needs
         * table-qualified names.
         */
        const val ID: String = "ID_"
        const val ID_CLIENT: String = "ID_CLIENT"
        const val ID_CABANG: String = "ID_CABANG"
        const val NAMA: String = "NAMA"
        const val KETERANGAN: String = "KETERANGAN"
        const val TANGGAL: String = "TANGGAL"
        const val STATUS: String = "STATUS"
    }
}
