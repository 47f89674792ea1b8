/*
 * Loads, updates and inserts branch records through a Retrofit service for a given view. Each
 * public method starts its own coroutine on the IO dispatcher, calls the service, then switches to
 * the main thread to report back. Results reach the view only through Hasilnya, as a status string
 * plus an optional list. The Context is required at call time and is also used for toasts. Server
 * messages are compared as exact strings to choose the status.
 */
package com.app.okasir.presenter

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.Cabang
import com.app.okasir.response.ResponseData
import com.app.okasir.view.ViewCabang

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

/**
 * presenterView is nullable and var, so callbacks are skipped with ?. when it is null; mContext
 * must be non-null before any method is called.
 */
class PresenterCabang(
    var presenterView: ViewCabang?,
    val mContext: Context?
) {


    /**
     * Fetches all branches for one client id and hands them to the view with "sukses" when the
     * server agrees.
     */
    fun getAllCabang(
        id_client : String
    ){
        val initRetrofit = InitRetrofit()
        // The !! throws NullPointerException here on the caller's thread, before any coroutine
        // starts, when mContext is null.
        val service = initRetrofit.getInitInstance(mContext!!)
        // A fresh scope per call means the method returns at once and the request runs off the
        // caller thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val resp: Response<ResponseData> = service.get_allCabang( id_client)
                // Toasts and view callbacks run on the main thread, so the result is handled
                // there.
                withContext(Dispatchers.Main) {
                    if (resp.isSuccessful) {
                        val msg = resp.body()?.msg
                        val dataResp = resp.body()?.dataAllCabang
                        // Only an exact "sukses" passes dataAllCabang, which may itself be null;
                        // "Invalid token" also shows a login toast.
                        if (msg != null && msg == "sukses") {
                            presenterView?.Hasilnya(msg, dataResp)
                        }else if (msg != null && msg == "Invalid token") {
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("failed", null)
                        }
                        else {
                            presenterView?.Hasilnya("failed", null)
                        }
                    } else {
                        // A non-2xx reply only shows its HTTP code, for example "Error: 500", and
                        // the view is not called.
                        Toast.makeText(mContext, "Error: "+resp.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Any failure in the request or result handling is printed, and the view receives
                // no callback.
                println("Exception caught")
            }
        }
    }


    /**
     * Sends the whole Cabang to the update endpoint and reports "sukses", "failed" for an invalid
     * token, or "gagal" for anything else.
     */
    fun updateCabang(
        cabangs: Cabang
    ) {
        val initRetrofit = InitRetrofit()
        val service = initRetrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val resp: Response<ResponseData> = service.update_cabang(
                    cabangs
                )
                Log.d("demo_presentercabang",cabangs.cabang.toString() )
                withContext(Dispatchers.Main) {
                    if (resp.isSuccessful) {
                        val msg = resp.body()?.msg
                        Log.d("demo_presentercabang",msg.toString() )
                        // As in getAllCabang, only an exact "sukses" is reported as success; a
                        // null body or msg gives "gagal".
                        if (msg != null && msg == "sukses") {
                            presenterView?.Hasilnya("sukses", null)
                        } else if (msg != null && msg == "Invalid token") {
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("failed", null)
                        }
                        else {
                            presenterView?.Hasilnya("gagal", null)
                        }
                    } else {
                        Log.d("demo_presentercabang","aa")
                        Toast.makeText(mContext, "Error: " + resp.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                println("Exception caught")
            }
        }
    }

    /**
     * Follows the same flow and status strings as updateCabang, but calls the insert endpoint and
     * writes no debug logs.
     */
    fun insertCabang(cabang: Cabang){
        val initRetrofit = InitRetrofit()
        val service = initRetrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val resp: Response<ResponseData> = service.insert_cabang(
                    cabang
                )
                withContext(Dispatchers.Main) {
                    if (resp.isSuccessful) {
                        val msg = resp.body()?.msg
                        // As in updateCabang, only an exact "sukses" is reported as success.
                        if (msg != null && msg == "sukses") {
                            presenterView?.Hasilnya("sukses", null)
                        } else if (msg != null && msg == "Invalid token") {
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("failed", null)
                        }
                        else {
                            presenterView?.Hasilnya("gagal", null)
                        }
                    } else {
                        // As in the other methods, an HTTP error leaves the view without a
                        // callback.
                        Toast.makeText(mContext, "Error: " + resp.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                println("Exception caught")
            }
        }
    }

}
