/*
 * Holds one record decoded by Gson, which fills each property from the JSON key in its
 * SerializedName annotation and leaves it null when that key is missing.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class HistoryTransaksi {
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
    @SerializedName("nama_pelanggan")
    var namaPelanggan: String? = null
    @SerializedName("id_user")
    var idUser: String? = null
    @SerializedName("nama_lengkap")
    var namaLengkap: String? = null
    @SerializedName("grand_total")
    var grandTotal: String? = null
    @SerializedName("keterangan_lain")
    var keteranganLain: String? = null
    /**
     * The key diskonnya differs from the property name diskon; only the annotation decides which
     * key is read.
     */
    @SerializedName("diskonnya")
    var diskon: String? = null
    @SerializedName("bayar")
    var bayar: String? = null
    @SerializedName("created_at")
    var createdAt: String? = null
    @SerializedName("updated_at")
    var updatedAt: String? = null
    /**
     * Key matching is case-sensitive, so only Jenis_pembayaran with a capital J fills this.
     */
    @SerializedName("Jenis_pembayaran")
    var jenisPembayaran: String? = null
    @SerializedName("nama")
    var nama: String? = null
}
