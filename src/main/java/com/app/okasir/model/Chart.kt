/*
 * Immutable value holder in which every field except namaProduk may be null.
 */
package com.app.okasir.model

data class Chart(
    val id: Long?,
    val namaProduk: String,
    val jml: Long?,
    val harga: Long?,
    val totalProd: Long?,
    val totalHarga: Long?
)
