/*
 * Fetches subscription prices through Retrofit on an IO coroutine. It then switches to the main
 * thread, where the response's msg field picks the status string passed to the view's Hasilnya
 * callback along with the price data.
 */
package com.app.okasir.presenter

import android.content.Context
import android.widget.Toast
import com.app.okasir.init.InitRetrofit
import com.app.okasir.view.ViewHargaLangganan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PresenterLangganan(var presenterView: ViewHargaLangganan?, val mContext: Context?) {

    fun tampilHargaLangganan() {
        // mContext must be non-null; the !! throws before any coroutine starts, so that failure is
        // not caught by the try below.
        val apiInstance = InitRetrofit().getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val hasil_langganan = apiInstance.HargaLangganan()
                // Toasts and view callbacks must run on the main thread, so all result handling is
                // moved there.
                withContext(Dispatchers.Main) {
                    if (hasil_langganan.isSuccessful())
                    {
                        // A null body and a null msg both give null and reach the "gagal" branch;
                        // any other unrecognised msg is reported as "kosong".
                        when (hasil_langganan.body()?.msg) {
                            "sukses" -> {
                                val dataresult = hasil_langganan.body()?.dataHargaLangganan
                                presenterView?.Hasilnya("sukses",dataresult)
                            }
                            "Invalid token" -> {
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                presenterView?.Hasilnya("failed",null)
                            }
                            null -> presenterView?.Hasilnya("gagal",null)
                            else -> presenterView?.Hasilnya("kosong",null)
                        }
                    } else {
                        // An unsuccessful HTTP response only toasts its status code, and Hasilnya
                        // is not called in this branch.
                        Toast.makeText(mContext, "Error: " + hasil_langganan.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

}
