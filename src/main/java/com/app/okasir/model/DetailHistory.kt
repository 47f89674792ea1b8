/*
 * A Gson model whose fields map to snake_case JSON keys through SerializedName. Every field is a
 * nullable String that defaults to null, so absent keys stay null, and values such as grand_total
 * or total must be parsed before any arithmetic.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class DetailHistory {
    @SerializedName("harga_satuan")
    var hargaSatuan: String? = null

    @SerializedName("jumlah")
    var jumlah: String? = null

    @SerializedName("grand_total")
    var grandTotal: String? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("created_at")
    var createdAt: String? = null

    @SerializedName("updated_at")
    var updatedAt: String? = null

    @SerializedName("id_client")
    var idClient: String? = null

    @SerializedName("id_penjualan_m")
    var idPenjualanM: String? = null

    @SerializedName("id_produk")
    var idProduk: String? = null

    @SerializedName("nama_produk")
    var namaProduk: String? = null

    @SerializedName("total")
    var total: String? = null

}
