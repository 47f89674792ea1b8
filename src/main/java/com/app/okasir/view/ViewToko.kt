/*
 * Callback contract with a message-only update result and a Pemilik list result.
 */
package com.app.okasir.view

import com.app.okasir.model.Pemilik

interface ViewToko {
    fun HasilUpdate(msg:String)
    fun HasilnyaPusat(msg:String,data:List<Pemilik>?)
}
