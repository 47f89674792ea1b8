/*
 * Holds one product record that Gson maps from the JSON keys named in @SerializedName. Every field
 * is a nullable String, including totalStok, hargaBeli, hargaJual and diskon, so callers must
 * parse these themselves and handle null or non-numeric text.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class Barang {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("id_client")
    var idClient: String? = null

    @SerializedName("id_cabang")
    var idCabang: String? = null

    @SerializedName("id_produk")
    var idProduk: String? = null

    @SerializedName("id_satuan")
    var idSatuan: String? = null

    @SerializedName("nama_produk")
    var namaProduk: String? = null

    @SerializedName("nama_satuan")
    var namaSatuan: String? = null

    @SerializedName("kategori")
    var kategori: String? = null

    @SerializedName("merk")
    var merk: String? = null

    @SerializedName("total_stok")
    var totalStok: String? = null

    @SerializedName("harga_beli")
    var hargaBeli: String? = null

    @SerializedName("harga_jual")
    var hargaJual: String? = null

    @SerializedName("diskon")
    var diskon: String? = null

    /**
     * The Kotlin name keeps its snake_case form, unlike the other properties, but Gson binds it
     * through the annotation.
     */
    @SerializedName("stok_status")
    var stok_status: String? = null

    @SerializedName("peringatan")
    var peringatan: String? = null

    @SerializedName("tanggal_pro")
    var tanggalPro: String? = null

    @SerializedName("foto")
    var foto: String? = null

    /**
     * The JSON key spelling differs from the property name, and only the key controls mapping.
     */
    @SerializedName("diskripsi")
    var deskripsi: String? = null

    /**
     * When the key is absent, "0" remains because Gson builds the object through its no-arg
     * constructor.
     */
    @SerializedName("kode_barcode")
    var kodeBarcode: String? = "0"

    @SerializedName("tanggal_exp")
    var tanggalExp: String? = null
}
