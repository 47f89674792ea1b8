/*
 * Callback contract delivering a nullable Suplier list with a message.
 */
package com.app.okasir.view

import com.app.okasir.model.Suplier

interface ViewSuplier {
    fun Hasilnya(msg:String,data:List<Suplier>?)
}
