/*
 * Callback contract for history lists or detail lists, with jumlahTransaksi, pendapatan and
 * penjualanKotor as non-null strings, plus jumlahBarang for details.
 */
package com.app.okasir.view

import com.app.okasir.model.HistoryBarang
import com.app.okasir.model.HistoryBarangDetail

interface ViewBarangHistory {
    fun Hasilnya(msg:String,data:List<HistoryBarang>?,jumlahTransaksi:String,pendapatan:String,penjualanKotor:String)
    fun HasilnyaDetail(msg:String,data:List<HistoryBarangDetail>?,jumlahTransaksi:String,pendapatan:String,penjualanKotor:String,jumlahBarang:String)
}
