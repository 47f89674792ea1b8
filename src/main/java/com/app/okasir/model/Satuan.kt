/*
 * Satuan record for Gson; each property takes its annotated JSON key, and is null when that key is
 * absent.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class Satuan {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("id_client")
    var idClient: String? = null

    @SerializedName("nama_satuan")
    var namaSatuan: String? = null

}
