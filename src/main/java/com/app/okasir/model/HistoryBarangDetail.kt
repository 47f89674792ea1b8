/*
 * A Gson model whose nullable String fields are filled from the keys named in each SerializedName
 * and stay null when a key is absent. Amounts such as grand_total, diskon and bayar are strings
 * and need parsing before use.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class HistoryBarangDetail {

    @SerializedName("nama_produk")
    var nama_produk: String? = null

    @SerializedName("id_produk")
    var idProduk: String? = null

    @SerializedName("jumlah")
    var jumlah: String? = null

    @SerializedName("harga_satuan")
    var harga_satuan: String? = null

    @SerializedName("harga_beli")
    var harga_beli: String? = null

    @SerializedName("pendapatan")
    var pendapatan: String? = null

    @SerializedName("keuntungan")
    var keuntungan: String? = null

    @SerializedName("tanggal")
    var tanggal: String? = null

    @SerializedName("nama")
    var nama: String? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("grand_total")
    var grandTotal: String? = null

    @SerializedName("nomor_nota")
    var nomor_nota: String? = null

    @SerializedName("diskon")
    var diskon: String? = null

    /**
     * Gson matches keys case-sensitively, so only a JSON key spelled with the capital J fills this
     * field; a lowercase key leaves it null.
     */
    @SerializedName("Jenis_pembayaran")
    var jenisPembayaran: String? = null

    @SerializedName("bayar")
    var bayar: String? = null

    @SerializedName("nama_lengkap")
    var namaLengkap: String? = null

    @SerializedName("nama_pelanggan")
    var namaPelanggan: String? = null
}
