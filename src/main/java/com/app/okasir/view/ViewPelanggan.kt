/*
 * Callback contract delivering a nullable Pelanggan list with a message.
 */
package com.app.okasir.view

import com.app.okasir.model.Pelanggan

interface ViewPelanggan {
    fun Hasilnya(msg:String,data:List<Pelanggan>?)
}
