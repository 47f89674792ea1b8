/*
 * A Gson model of seven nullable string fields, each read from the JSON key named in its
 * SerializedName.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class HistoryBarang {
    /**
     * Gson matches on the annotation, so mixing snake_case and camelCase property names has no
     * effect on parsing.
     */
    @SerializedName("nama_produk")
    var nama_produk: String? = null

    @SerializedName("id_produk")
    var idProduk: String? = null

    @SerializedName("jumlah")
    var jumlah: String? = null

    @SerializedName("harga_jual")
    var harga_jual: String? = null

    @SerializedName("harga_beli")
    var harga_beli: String? = null

    @SerializedName("pendapatan")
    var pendapatan: String? = null

    @SerializedName("keuntungan")
    var keuntungan: String? = null
}
