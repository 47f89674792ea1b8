/*
 * Sends requests to list, update and save employees through a Retrofit ApiService and reports each
 * outcome to a ViewPegawai. Each public method builds a fresh service from the context and runs
 * the call in a new IO coroutine. It then switches to the main thread, reads msg from the body and
 * calls Hasilnya with "sukses" or "gagal". A msg of "Invalid token" also shows a re-login toast
 * before "gagal" is reported.
 */
package com.app.okasir.presenter

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.app.okasir.init.ApiService
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.Pegawai
import com.app.okasir.view.ViewPegawai
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * presenterView is a var and every callback goes through a safe call, so if it is set to null,
 * later results reach no view.
 */
class PresenterPegawai(
    var presenterView: ViewPegawai?,
    val mContext: Context?
) {

    /**
     * Fetches all employees for id_client and, on success, hands dataAllPegawai to the view, where
     * it may still be null.
     */
    fun tampilAllPegawai(id_client: String){
        val retrofit = InitRetrofit()
        // The !! throws on the caller's thread, before any coroutine starts, if mContext is null.
        val callbackRetrofitService: ApiService = retrofit.getInitInstance(this.mContext!!)

        // The scope is created for this one call and not kept, so nothing here can cancel the job,
        // and it runs on after the view goes away.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = callbackRetrofitService.get_allPegawai(id_client,"API_KEY_PLACEHOLDER")

                // Toasts and view callbacks are run on the main dispatcher, while the request
                // itself stays on IO.
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val msg = response.body()?.msg
                        val data_pegawai =  response.body()?.dataAllPegawai
                        // For example, msg "OK" gives "sukses", while a missing body or msg makes
                        // msg null and gives "gagal" with no toast.
                        if(msg != null && msg != "Invalid token"){
                            presenterView?.Hasilnya("sukses",data_pegawai)
                        }
                        else if(msg == "Invalid token"){
                            Toast.makeText(mContext,"Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("gagal", null)
                        } else {
                            presenterView?.Hasilnya("gagal",null)
                        }
                    } else {
                        // For a non-2xx status such as 500, a toast shows the code and Hasilnya is
                        // not called.
                        Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }

            } catch (e: Exception) {
                // A network or parsing failure ends here, and the view gets "gagal".
                System.out.println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

    /**
     * Sends the whole Pegawai to update_Pegawai; on success the view gets "sukses" with null data,
     * because only msg is read from the body.
     */
    fun updatePegawai(pegawai: Pegawai){
        val retrofit = InitRetrofit()
        val callbackRetrofitService: ApiService = retrofit.getInitInstance(this.mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = callbackRetrofitService.update_Pegawai(pegawai)


                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val msg = response.body()?.msg
                        // Logs msg under the tag "devlog" even when it is null, which prints as
                        // "devlognull".
                        Log.d("devlog","devlog"+msg)
                        if(msg != null && msg != "Invalid token"){
                            presenterView?.Hasilnya("sukses",null)
                        }
                        else if(msg == "Invalid token" ){
                            Toast.makeText(mContext,"Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("gagal", null)
                        }else{
                            presenterView?.Hasilnya("gagal",null)
                        }
                    } else {
                        Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }

            } catch (e: Exception) {
                System.out.println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

    /**
     * Follows the same flow as updatePegawai, but calls simpan_pegawai, so the view sees the same
     * results.
     */
    fun simpanPegawai(pegawai: Pegawai){
        val retrofit = InitRetrofit()
        val callbackRetrofitService: ApiService = retrofit.getInitInstance(this.mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = callbackRetrofitService.simpan_pegawai(pegawai)


                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val msg = response.body()?.msg
                        Log.d("devlog","devlog"+msg)
                        if(msg != null && msg != "Invalid token"){
                            presenterView?.Hasilnya("sukses",null)
                        }
                        else if(msg == "Invalid token" ){
                            Toast.makeText(mContext,"Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("gagal", null)
                        }else{
                            presenterView?.Hasilnya("gagal",null)
                        }
                    } else {
                        // As in the other methods, a non-2xx status only shows its code in a toast
                        // and does not call Hasilnya.
                        Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }

            } catch (e: Exception) {
                System.out.println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

}
