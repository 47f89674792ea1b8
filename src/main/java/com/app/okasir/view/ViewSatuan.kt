/*
 * Callback contract delivering a nullable Satuan list with a message.
 */
package com.app.okasir.view

import com.app.okasir.model.Satuan

interface ViewSatuan {
    fun Hasilnya(msg:String,data:List<Satuan>?)
}
