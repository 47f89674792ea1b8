/*
 * Loads, updates and inserts customer records through the API object from InitRetrofit and reports
 * each outcome to ViewPelanggan through Hasilnya as "sukses" or "gagal". Each method builds a
 * fresh API instance from the context and makes the call on an IO coroutine. It then switches to
 * the main thread to read the response body's msg and either notify the view or show a Toast. The
 * methods share only the two constructor fields. Each launches its own scope, so results from
 * calls made close together can arrive in any order.
 */
package com.app.okasir.presenter

import android.content.Context
import android.widget.Toast
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.Pelanggan
import com.app.okasir.view.ViewPelanggan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every callback goes through presenterView?, so a null view silently drops results. mContext must
 * be non-null when a method is called, because each one applies !! to it before any coroutine
 * starts.
 */
class PresenterPelanggan(var presenterView : ViewPelanggan?, val mContext: Context?) {

    fun tampilAllPelanggan(id_client: String) {
        val retrofit = InitRetrofit()
        val api = retrofit.getInitInstance(mContext!!)
        // A new scope is created per call and is not tied to any lifecycle, so the request keeps
        // running after the caller goes away.
        CoroutineScope(Dispatchers.IO).launch {
            val response = try {
                api.get_allPelanggan(id_client,  "API_KEY_PLACEHOLDER")
            } catch (e: Exception) {
                println("Exception caught")
                // A failed request ends the coroutine after telling the view "gagal".
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
                return@launch // exit is like return, bcz it's coroutine
            }

            try {
                // The Toast and the view callback touch the UI, so this part must run on the main
                // thread rather than on Dispatchers.IO.
                withContext(Dispatchers.Main) {
                    // A non-2xx response only shows the HTTP code, e.g. "Error: 404", and Hasilnya
                    // is not called, so the view gets no result in that case.
                    if (response.isSuccessful) {
                        val hasil=response.body()?.msg
                        val list=response.body()?.dataAllPelanggan
                        // As in updatePelanggan, "Invalid token" is checked before the null test;
                        // any other non-null msg counts as success, and the list is passed on even
                        // when it is null.
                        if(hasil == "Invalid token"){
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("gagal", null)
                        }else if(hasil != null){
                            presenterView?.Hasilnya("sukses", list)

                        }else{ presenterView?.Hasilnya("gagal", null) }

                    } else{ Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown inside the main-thread block, including any from Hasilnya
                // itself, end up here and are only printed.
                println("Exception caught")
            }
        }
    }

    /**
     * Sends the whole Pelanggan as the request. On success the view receives "sukses" with a null
     * list, because there is no data to return.
     */
    fun updatePelanggan(pelanggan: Pelanggan) {
        val retrofit = InitRetrofit()
        val api = retrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            val response = try {
                api.update_Pelanggan(pelanggan)
            } catch (e: Exception) {
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
                return@launch // exit is like return, bcz it's coroutine
            }

            try {
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val hasil=response.body()?.msg
                        if(hasil == "Invalid token"){
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("gagal", null)
                        }else if(hasil != null){
                            presenterView?.Hasilnya("sukses", null) }
                        else{ presenterView?.Hasilnya("gagal", null) }

                    } else{ Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show() }
                }
            } catch (e: Exception) {
                println("Exception caught")
            }
        }
    }

    /**
     * Follows the same response handling as updatePelanggan, but calls insert_Pelanggan, so a new
     * record is created instead of an existing one being changed.
     */
    fun tambahPelanggan(pelanggan: Pelanggan) {
        val retrofit = InitRetrofit()
        val api = retrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            val response = try {
                api.insert_Pelanggan(pelanggan)
            } catch (e: Exception) {
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
                return@launch // exit is like return, bcz it's coroutine
            }

            try {
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val hasil=response.body()?.msg
                        if(hasil == "Invalid token"){
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("gagal", null)
                        }else if(hasil != null){
                            presenterView?.Hasilnya("sukses", null) }
                        else{ presenterView?.Hasilnya("gagal", null) }

                    } else{ Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show() }
                }
            } catch (e: Exception) {
                println("Exception caught")
            }
        }
    }
}
