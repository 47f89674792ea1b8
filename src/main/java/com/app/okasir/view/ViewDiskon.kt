/*
 * Callback contract delivering a nullable Diskon list with a message.
 */
package com.app.okasir.view

import com.app.okasir.model.Diskon

interface ViewDiskon {
    fun Hasilnya(msg:String,data:List<Diskon>?)
}
