/*
 * Maps a JSON record onto nullable String properties whose names mostly repeat their JSON keys;
 * Gson sets each from the annotated key and leaves missing ones null.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class Pembelian {
    @SerializedName("id")
    var id: String? = null
    /**
     * The key starts with a capital N and Gson matches it case-sensitively.
     */
    @SerializedName("No_invoice")
    var No_invoice: String? = null
    /**
     * Only this property's name differs from its key.
     */
    @SerializedName("id_client")
    var idClient: String? = null
    @SerializedName("id_produk")
    var id_produk: String? = null
    @SerializedName("id_stok")
    var id_stok: String? = null

    @SerializedName("harga_beli")
    var harga_beli: String? = null
    @SerializedName("id_supplier")
    var id_supplier: String? = null
    @SerializedName("jumlah_barang")
    var jumlah_barang: String? = null
    @SerializedName("total_harga")
    var total_harga: String? = null

    @SerializedName("catatan")
    var catatan: String? = null
    @SerializedName("tanggal_datang")
    var tanggal_datang: String? = null
    @SerializedName("created_at")
    var created_at: String? = null
    @SerializedName("updated_at")
    var updated_at: String? = null

}
