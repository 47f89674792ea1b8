/*
 * Pairs an Int jumlah with nama_produk; Gson leaves either null when absent.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class top_selling {
    @SerializedName("jumlah")
    var jumlah: Int? = null
    @SerializedName("nama_produk")
    var nama_produk: String? = null
}
