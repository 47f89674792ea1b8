/*
 * Holds one account record that Gson fills from JSON through the @SerializedName keys. Every field
 * is a nullable String defaulting to null, so any missing key stays null.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class Account {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("id_client")
    var idClient: String? = null

    @SerializedName("id_paket")
    var idPaket: String? = null

    @SerializedName("status")
    var status: String? = null

    @SerializedName("tanggal_exp")
    var tanggalExp: String? = null

    @SerializedName("tanggal_langganan")
    var tanggalLangganan: String? = null

    @SerializedName("tanggal_register")
    var tanggalRegister: String? = null

}
