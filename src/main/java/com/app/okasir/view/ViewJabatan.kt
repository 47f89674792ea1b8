/*
 * Callback contract receiving HargaLangganan lists, the same type ViewHargaLangganan uses.
 */
package com.app.okasir.view

import com.app.okasir.model.HargaLangganan

interface ViewJabatan {
    fun Hasilnya(msg:String,data:List<HargaLangganan>?)
}
