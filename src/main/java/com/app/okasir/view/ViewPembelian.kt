/*
 * Callback contract delivering HistoryPembelian lists with nullable pengeluaran and
 * jumlahTransaksi strings.
 */
package com.app.okasir.view

import com.app.okasir.model.HistoryPembelian

interface ViewPembelian {
    fun Hasilnya(msg:String,data:List<HistoryPembelian>?,pengeluaran:String?,jumlahTransaksi:String?)
}
