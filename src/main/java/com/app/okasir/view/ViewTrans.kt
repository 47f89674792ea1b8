/*
 * Callback contract delivering a Transaksi list, or only a message through Hasilnyax.
 */
package com.app.okasir.view

import com.app.okasir.model.Transaksi

interface ViewTrans {
    fun Hasilnya(msg:String,data:List<Transaksi>?)
    fun Hasilnyax(msg:String)
}
