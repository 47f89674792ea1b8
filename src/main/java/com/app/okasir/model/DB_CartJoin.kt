/*
 * Holds one cart row joined with its product's name, category, photo, barcode, stock and selling
 * price; name and stock can change.
 */
package com.app.okasir.model

data class DB_CartJoin(
    val id: Long?,
    val kodeBarang: String,
    val jumlah: Long,
    val totalHarga: Long,
    val diskon: Long,
    var namaBarang: String,
    val kategori: String,
    val foto: String,
    val kodeBarcode: String,
    var totalStok: Long?,
    val hargaJual: Long?,
    val idBarang: String?
)
