/*
 * Callback contract pairing, for both Pemilik and Pegawai, a message-only update result with a
 * list result.
 */
package com.app.okasir.view

import com.app.okasir.model.Pegawai
import com.app.okasir.model.Pemilik

interface ViewProfil {
    fun HasilUpdatePemilik(msg:String)
    fun HasilnyaPemilik(msg:String,data:List<Pemilik>?)
    fun HasilUpdatePegawai(msg:String)
    fun HasilnyaPegawai(msg:String,data:List<Pegawai>?)
}
