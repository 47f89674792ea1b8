/*
 * Sends discount requests for a client to the remote API and reports each outcome to a ViewDiskon
 * through Hasilnya, as a status string plus an optional list. Each of the three methods builds its
 * own ApiService, runs the call on the IO dispatcher, then switches to the main thread to read the
 * response's msg and either show a toast or notify the view. Only the listing call hands data
 * back; the update and insert calls pass null. The view and context are shared fields, so the view
 * may be swapped or set to null between calls.
 */
package com.app.okasir.presenter

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.app.okasir.init.ApiService
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.Diskon
import com.app.okasir.view.ViewDiskon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * presenterView is a var and every callback goes through ?., so setting it to null drops any
 * result that arrives later, without error.
 */
class PresenterDiskon(var presenterView : ViewDiskon?, val mContext : Context?) {

    fun tampilAllDiskon(id_client: String){
        val retro = InitRetrofit()
        // mContext!! throws NullPointerException on the caller's thread before any coroutine
        // starts, so a null context makes every method fail synchronously.
        val  api : ApiService = retro.getInitInstance(mContext!!)

        // The scope is created per call and not kept, so nothing in this class can cancel the
        // request once it is launched.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = api.get_allDiskon(id_client,"YOUR_API_KEY")

                // Toasts and view callbacks run here on the main thread; the network call itself
                // stays on IO.
                withContext(Dispatchers.Main){
                    if (response.isSuccessful){ //respon dari api berhasil dipanggil yah
                        // A null body also yields a null msg and lands in the null branch, giving
                        // gagal.
                        when(response.body()?.msg){
                            "sukses" -> {
                                presenterView?.Hasilnya("sukses",response.body()?.dataAllDiskon)
                            }

                            "Invalid token" -> {
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                presenterView?.Hasilnya("failed",null)
                            }

                            null -> {
                                presenterView?.Hasilnya("gagal", null)
                            }
                            else -> {
                                // Any other text in msg, for example "data kosong", is reported as
                                // kosong rather than as an error.
                                presenterView?.Hasilnya("kosong",null)
                            }
                        }

                    }else {
                        // For a non-2xx status such as 500, only the toast "Error: 500" shows;
                        // Hasilnya is not called, so the view gets no status.
                        Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }

            }catch (e : Exception){
                // Network or parsing failures end here, with no toast; the view gets gagal.
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
            }
        }
    }


    fun updateDiskon(diskon: Diskon){
        val retro = InitRetrofit()
        val  api : ApiService = retro.getInitInstance(mContext!!)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The whole Diskon object is sent as the request; nothing here checks its fields
                // first.
                val response = api.update_Diskon(diskon)

                withContext(Dispatchers.Main){
                    if (response.isSuccessful){ //respon dari api berhasil dipanggil yah
                        val msg = response.body()?.msg
                        // As in tampilAllDiskon, only sukses is reported as success; Invalid token
                        // gives failed, and any other or missing msg gives gagal.
                        when {
                            msg == "sukses" -> {
                                // Success carries no data, so a view that wants the updated list
                                // must call tampilAllDiskon again.
                                presenterView?.Hasilnya("sukses", null)
                            }
                            msg == "Invalid token" -> {
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                presenterView?.Hasilnya("failed", null)
                            }
                            else -> {
                                presenterView?.Hasilnya("gagal", null)
                            }
                        }

                    }else {
                        Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }

            }catch (e : Exception){
                // Only a fixed line goes to standard output; the exception itself is neither
                // logged nor rethrown.
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

    fun tambahDiskon(diskon: Diskon,cabang:String){
        val retro = InitRetrofit()
        val  api : ApiService = retro.getInitInstance(mContext!!)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Logs the outgoing fields under the dev_log tag before sending, so the sent
                // values appear in Logcat even when the request later throws.
                Log.d("dev_log", "${diskon.idClient} ${diskon.jumlah} ${diskon.namaDiskon} ${diskon.keterangan} ${diskon.id}")

                val response = api.insert_Diskon(diskon)

                withContext(Dispatchers.Main){
                    if (response.isSuccessful){ //respon dari api berhasil dipanggil yah
                        val msg = response.body()?.msg
                        Log.d("dev_log", "$msg")
                        // Same mapping as updateDiskon: only sukses counts as success.
                        when {
                            msg == "sukses" -> {
                                presenterView?.Hasilnya("sukses", null)
                            }
                            msg == "Invalid token" -> {
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                presenterView?.Hasilnya("failed", null)
                            }
                            else -> {
                                presenterView?.Hasilnya("gagal", null)
                            }
                        }

                    }else {
                        // As in the other methods, an HTTP error shows only the code and leaves
                        // the view without a Hasilnya call.
                        Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }

            }catch (e : Exception){
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
            }
        }
    }
}
