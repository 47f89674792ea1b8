/*
 * Loads and saves the owner (Pemilik) and employee (Pegawai) profiles through a Retrofit service
 * and reports each outcome to a ViewProfil. All four methods build the service from the context on
 * the calling thread. They run the request in a coroutine on the IO dispatcher, then switch to the
 * main thread to read the reply. A body message of "sukses" gives a "sukses" callback, "Invalid
 * token" shows a re-login toast plus a "failed" callback, and any other message gives "failed". A
 * non-success HTTP status shows only a toast.
 */
package com.app.okasir.presenter

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.Pegawai
import com.app.okasir.model.Pemilik
import com.app.okasir.view.ViewProfil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * presenterView is reached only through ?. calls, so setting it to null drops results quietly.
 * mContext is forced with !! in every method, so a null context throws on the caller's thread
 * before any request starts.
 */
class PresenterProfil(
    var presenterView : ViewProfil?,
    val mContext : Context?
) {
    fun getProfilPemilik(id: String) {
        var init = InitRetrofit()
        var initInstance = init.getInitInstance(mContext!!)

        // A fresh scope is created per call and never kept, so nothing cancels the request when
        // the view goes away.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                var response = initInstance.get_profil_pemilik(id)
                // Toasts and view callbacks touch the UI, so they must run on the main thread.
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val getMsg = response.body()?.msg
                        val data = response.body()?.dataPemilik
                        // Both checks are needed: a "sukses" message with a null dataPemilik falls
                        // through to the last branch and reports "failed".
                        if (data != null && getMsg == "sukses") {
                            presenterView?.HasilnyaPemilik("sukses", data)
                        } else if (getMsg == "Invalid token") {
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.HasilnyaPemilik("failed", null)
                        } else {
                            presenterView?.HasilnyaPemilik("failed", null)
                        }
                    } else {
                        // This branch makes no view callback, so for a status such as 500 the view
                        // gets no result, only the toast "Error: 500".
                        Toast.makeText(mContext,"Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e : Exception){
                // The get methods only print on failure, so a network error leaves the view with
                // no callback at all.
                println("Exception caught")
            }
        }
    }

    fun updateProfilPemilik(pemilik: Pemilik) {
        var init = InitRetrofit()
        var initInstance = init.getInitInstance(mContext!!)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                var response = initInstance.update_profil_pemilik(pemilik)
                withContext(Dispatchers.Main) {
                    // SUCCESS CHECK
                    if (response.isSuccessful) {
                        val msg = response.body()?.msg
                        // Logs "null" when the body or its msg is missing.
                        Log.d("dev_presenewterprofil",msg.toString())
                        if (msg == "sukses") {
                            presenterView?.HasilUpdatePemilik("sukses")
                        } else if (msg == "Invalid token") {
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.HasilUpdatePemilik("failed")
                        } else {
                            presenterView?.HasilUpdatePemilik("failed")
                        }
                    } else {
                        Toast.makeText(mContext,"Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e : Exception){
                // The catch runs off the main thread, so it switches back before telling the view.
                // Unlike the get methods, a thrown request here still ends with a "failed"
                // callback.
                withContext(Dispatchers.Main) { presenterView?.HasilUpdatePemilik("failed") }
                println("Exception caught")
            }
        }
    }
    fun getProfilPegawai(id: String,id_client: String) {
        var init = InitRetrofit()
        var initInstance = init.getInitInstance(mContext!!)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The employee lookup needs both the employee id and id_client, passed in that
                // order.
                var response = initInstance.get_profil_pegawai(id, id_client)
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val getMsg = response.body()?.msg
                        val data = response.body()?.dataPegawai
                        if (data != null && getMsg == "sukses") {
                            presenterView?.HasilnyaPegawai("sukses", data)
                        } else if (getMsg == "Invalid token") {
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.HasilnyaPegawai("failed", null)
                        } else {
                            presenterView?.HasilnyaPegawai("failed", null)
                        }
                    } else {
                        Toast.makeText(mContext,"Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e : Exception){
                println("Exception caught")
            }
        }
    }

    fun updateProfilPegawai(pegawai: Pegawai) {
        // Logs the full employee record before sending it, and logs it again once the request
        // returns.
        Log.d("dev_presenterprofil", pegawai.namaLengkap + " " + pegawai.alamat + " " + pegawai.username + " " + pegawai.id + " " + pegawai.foto + " " + pegawai.idCabang + " " + pegawai.telepon + " " + pegawai.idClient)
        var init = InitRetrofit()
        var initInstance = init.getInitInstance(mContext!!)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                var response = initInstance.update_profil_pegawai(pegawai)
                Log.d("dev_presenterprofil", pegawai.namaLengkap + " " + pegawai.alamat + " " + pegawai.username + " " + pegawai.id + " " + pegawai.foto + " " + pegawai.idCabang + " " + pegawai.telepon + " " + pegawai.idClient)
                withContext(Dispatchers.Main) {
                    // SUCCESS CHECK
                    if (response.isSuccessful) {
                        val msg = response.body()?.msg
                        if (msg == "sukses") {
                            presenterView?.HasilUpdatePegawai("sukses")
                        } else if (msg == "Invalid token") {
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.HasilUpdatePegawai("failed")
                        } else {
                            presenterView?.HasilUpdatePegawai("failed")
                        }
                    } else {
                        Toast.makeText(mContext,"Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e : Exception){
                // As with the owner update, an exception is reported to the view as "failed" on
                // the main thread.
                withContext(Dispatchers.Main) { presenterView?.HasilUpdatePegawai("failed") }
                println("Exception caught")
            }
        }
    }
}
