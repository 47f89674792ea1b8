/*
 * Carries a record with the same JSON keys as HistoryTransaksi except nama_pelanggan,
 * nama_lengkap, diskonnya and nama; Gson fills each String property and leaves absent keys null.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class Laporan {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("id_client")
    var idClient: String? = null
    @SerializedName("unik_id")
    var unikId: String? = null
    @SerializedName("nomor_nota")
    var nomorNota: String? = null
    @SerializedName("tanggal")
    var tanggal: String? = null
    @SerializedName("id_pelanggan")
    var idPelanggan: String? = null

    @SerializedName("id_user")
    var idUser: String? = null

    /**
     * Numeric JSON values are read into this String as text, so any arithmetic must parse it
     * first.
     */
    @SerializedName("grand_total")
    var grandTotal: String? = null
    @SerializedName("keterangan_lain")
    var keteranganLain: String? = null

    @SerializedName("bayar")
    var bayar: String? = null
    @SerializedName("created_at")
    var createdAt: String? = null
    @SerializedName("updated_at")
    var updatedAt: String? = null
    @SerializedName("Jenis_pembayaran")
    var jenisPembayaran: String? = null

}
