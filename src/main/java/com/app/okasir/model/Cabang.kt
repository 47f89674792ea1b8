/*
 * A record that Gson fills from JSON by the SerializedName keys; each property stays null when its
 * key is missing.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class Cabang {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("id_client")
    var id_client: String? = null

    @SerializedName("cabang")
    var cabang: String? = null

    @SerializedName("alamat")
    var alamat: String? = null

    @SerializedName("telepon")
    var telepon: String? = null

    @SerializedName("catatan")
    var catatan: String? = null

}
