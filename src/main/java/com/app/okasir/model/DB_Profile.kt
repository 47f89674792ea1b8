/*
 * Holds one profile record as a data class, and keeps the table name and its column names as
 * string constants in the companion object, so callers can use them without an instance.
 */
package com.app.okasir.model

/**
 * Every property is val, and six are nullable (id, pinStatus, logo, idCabang, cabang, namaUsaha),
 * so changing a profile means building a copy.
 */
data class DB_Profile(
    val id: Long?,
    val namaLengkap: String,
    val username: String,
    val email: String,
    val id_client: String,
    val idUser: String,
    val alamat: String,
    val status: String,
    val pinStatus: String?,
    val logo: String?,
    val idCabang: String?,
    val cabang: String?,
    val namaUsaha: String?
){
    companion object{
        const val TABLE_PROFIL : String = "TABLE_PROFIL"

        //field table default
        const val ID = "ID_"

        //field table profil
        const val NAMA_LENGKAP = "NAMA_LENGKAP"
        const val USERNAME = "USERNAME"
        const val EMAIL = "EMAIL"
        const val ID_CLIENT = "ID_CLIENT"
        const val ID_USER = "ID_USER"
        const val ALAMAT = "ALAMAT"
        const val STATUS = "STATUS"
        const val PIN_STATUS = "PIN_STATUS"
        const val LOGO = "LOGO"
        const val ID_CABANG = "ID_CABANG"
        const val CABANG = "CABANG"
        const val NAMA_USAHA = "NAMA_USAHA"
    }
}
