/*
 * Callback contract delivering nullable Barang or Satuan lists with a message.
 */
package com.app.okasir.view

import com.app.okasir.model.Barang
import com.app.okasir.model.Satuan

interface ViewBarang {
    fun Hasilnya(msg:String,data:List<Barang>?)
    fun Satuan(msg:String,data:List<Satuan>?)
}
