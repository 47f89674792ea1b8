/*
 * Callback contract delivering a nullable Pegawai list with a message.
 */
package com.app.okasir.view

import com.app.okasir.model.Pegawai

interface ViewPegawai {
    fun Hasilnya(msg:String,data:List<Pegawai>?)
}
