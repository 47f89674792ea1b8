/*
 * Maps a JSON record to properties that Gson fills from the annotated keys, mostly as text but
 * with stokStatus and diskon as Long.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class Transaksi {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("total_stok")
    var totalStok: String? = null
    /**
     * A fractional or non-numeric value here makes Gson throw instead of leaving null.
     */
    @SerializedName("stok_status")
    var stokStatus: Long? = null
    @SerializedName("nama_produk")
    var namaProduk: String? = null
    @SerializedName("foto")
    var foto: String? = null
    @SerializedName("diskon")
    var diskon: Long? = null
    @SerializedName("harga_jual")
    var hargaJual: String? = null
    @SerializedName("harga_beli")
    var hargaBeli: String? = null
    @SerializedName("kategori")
    var kategori: String? = null
    @SerializedName("kode_barcode")
    var kodeBarcode: String? = null
}
