/*
 * Callback contract with separate Pegawai and Pemilik list results, plus a message-only
 * Hasildaftar result.
 */
package com.app.okasir.view

import com.app.okasir.model.Pegawai
import com.app.okasir.model.Pemilik

interface ViewLogin {
    fun HasilPegawai(msg:String,data:List<Pegawai>?)
    fun HasilPemilik(msg:String,data:List<Pemilik>?)
    fun Hasildaftar(msg:String)
}
