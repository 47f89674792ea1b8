/*
 * A Gson model of three nullable strings, each left null when the JSON omits its key.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class HargaLangganan {

    @SerializedName("id")
    var id: String? = null
    @SerializedName("paket")
    var paket: String? = null
    @SerializedName("harga")
    var harga: String? = null

}
