/*
 * Holds one Pemilik record for Gson: each nullable string property maps to the JSON key in its
 * annotation and stays null when that key is absent.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class Pemilik {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("id_account")
    var idAccount: String? = null

    @SerializedName("nama")
    var nama: String? = null

    @SerializedName("username")
    var username: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("telepon")
    var telepon: String? = null

    @SerializedName("logo")
    var logo: String? = null

    @SerializedName("alamat")
    var alamat: String? = null

    @SerializedName("pin_status")
    var pinStatus: String? = null

    /**
     * Keeps the key's underscore in its Kotlin name, while the other two-word keys here become
     * camelCase properties.
     */
    @SerializedName("nama_usaha")
    var nama_usaha: String? = null

    @SerializedName("password")
    var password: String? = null

}
