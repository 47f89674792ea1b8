/*
 * A Gson model whose properties are val with a null initializer. Gson writes them by reflection
 * when parsing, and Kotlin code can read but not reassign them.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class HistoryPembelian {
    @SerializedName("created_at")
    val created_at: String? = null

    @SerializedName("id_client")
    val id_client: String? = null

    @SerializedName("jumlah_barang")
    val jumlah_barang: String? = null

    @SerializedName("nama_produk")
    val nama_produk: String? = null

    @SerializedName("catatan")
    val catatan: String? = null

    @SerializedName("id_stok")
    val id_stok: String? = null

    @SerializedName("tanggal_datang")
    val tanggal_datang: String? = null

    @SerializedName("updated_at")
    val updated_at: String? = null

    /**
     * The key starts with a capital N and Gson matches case-sensitively, so a lowercase no_invoice
     * key would leave this null.
     */
    @SerializedName("No_invoice")
    val no_invoice: String? = null

    @SerializedName("id_supplier")
    val id_supplier: String? = null

    @SerializedName("id_produk")
    val id_produk: String? = null

    @SerializedName("harga_beli")
    val harga_beli: String? = null

    @SerializedName("nama_lengkap")
    val nama_lengkap: String? = null

    /**
     * Like harga_beli, this is a String, so parse it before summing.
     */
    @SerializedName("total_harga")
    val total_harga: String? = null

    @SerializedName("id")
    val id: String? = null

}
