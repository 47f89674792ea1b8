/*
 * Maps a JSON object with the keys in its SerializedName annotations onto nullable String
 * properties that Gson sets and leaves null when a key is missing.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class Pelanggan {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("id_client")
    var idClient: String? = null
    @SerializedName("id_toko")
    var idToko: String? = null
    @SerializedName("nama_pelanggan")
    var namaPelanggan: String? = null
    @SerializedName("telepon")
    var telepon: String? = null
    @SerializedName("alamat")
    var alamat: String? = null
    /**
     * Read verbatim as text; no format or uniqueness is checked here.
     */
    @SerializedName("kode_unik")
    var kodeUnik: String? = null
    @SerializedName("info_tambahan")
    var infoTambahan: String? = null
    @SerializedName("created_at")
    var createdAt: String? = null
    @SerializedName("updated_at")
    var updatedAt: String? = null
}
