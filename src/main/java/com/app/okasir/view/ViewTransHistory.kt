/*
 * Callback contract delivering HistoryTransaksi lists with three non-null summary strings, or a
 * DetailHistory list alone.
 */
package com.app.okasir.view

import com.app.okasir.model.DetailHistory
import com.app.okasir.model.HistoryTransaksi

interface ViewTransHistory {
    fun Hasilnya(msg:String,data:List<HistoryTransaksi>?,jumlahTransaksi:String,pendapatan:String,penjualanKotor:String)
    fun HasilnyaDetail(msg:String,data:List<DetailHistory>?)
}
