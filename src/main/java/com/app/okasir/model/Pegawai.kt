/*
 * Holds one Pegawai record as Gson reads and writes it: each property maps to the JSON key in its
 * annotation, every value is a nullable string, and keys absent from the input leave properties
 * null.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class Pegawai {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("id_client")
    var idClient: String? = null

    /**
     * id_cabang and cabang are separate keys held in separate properties; Gson fills each only
     * from its own key.
     */
    @SerializedName("id_cabang")
    var idCabang: String? = null

    @SerializedName("nama_lengkap")
    var namaLengkap: String? = null

    @SerializedName("username")
    var username: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("telepon")
    var telepon: String? = null

    @SerializedName("alamat")
    var alamat: String? = null

    @SerializedName("foto")
    var foto: String? = null

    @SerializedName("pin")
    var pin: String? = null

    @SerializedName("pin_status")
    var pinStatus: String? = null

    @SerializedName("level")
    var level: String? = null

    @SerializedName("cabang")
    var cabang: String? = null

    @SerializedName("nama_usaha")
    var namaUsaha: String? = null

    @SerializedName("password")
    var password: String? = null

}
