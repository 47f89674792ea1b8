/*
 * Callback contract delivering a nullable Cabang list with a message.
 */
package com.app.okasir.view

import com.app.okasir.model.Cabang

interface ViewCabang {
    fun Hasilnya(msg:String,data:List<Cabang>?)
}
