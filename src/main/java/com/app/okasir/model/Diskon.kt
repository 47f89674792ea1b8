/*
 * A Gson model of five nullable strings; jumlah is also a String, so callers parse it before
 * arithmetic.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class Diskon {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("id_client")
    var idClient: String? = null

    @SerializedName("nama_diskon")
    var namaDiskon: String? = null

    @SerializedName("jumlah")
    var jumlah: String? = null

    @SerializedName("keterangan")
    var keterangan: String? = null

}
