/*
 * Fetches and inserts billing records through a Retrofit API interface and reports each outcome to
 * a ViewBilling through Hasilnya, as a status string plus an optional data list. Each call builds
 * a fresh API instance from the context and runs the request in an IO coroutine. It then switches
 * to the main thread to show toasts and call the view. The server's msg field picks the status,
 * and an HTTP error only shows a toast.
 */
package com.app.okasir.presenter

import android.content.Context
import android.widget.Toast
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.Billing
import com.app.okasir.view.ViewBilling
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * presenterView is a nullable var and every callback uses ?., so setting it to null makes results
 * be dropped silently.
 */
class PresenterBilling(
        var presenterView: ViewBilling?,
        val mContext: Context?
) {

    fun tampilAllBilling(idClient: String){
        val initRetrofit = InitRetrofit()
        // mContext!! throws here, before any coroutine starts, if the presenter was built with a
        // null context.
        val apiInterface = initRetrofit.getInitInstance(mContext!!)

        CoroutineScope(Dispatchers.IO).launch{
            try {
                val response = apiInterface.get_billing(idClient)
                // Toasts and view updates must run on the main thread, so the result handling
                // moves to Dispatchers.Main.
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val sent = response.body()?.msg
                        val dataAllBilling = response.body()?.dataAllBilling
                        if (sent != null) {
                            // Mapping: "sukses" passes the data, "Invalid token" reports "failed",
                            // any other msg reports "kosong", and a missing msg reports "gagal".
                            when (sent) {
                                "sukses" -> presenterView?.Hasilnya("sukses", dataAllBilling)
                                "Invalid token" -> {
                                    Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                    presenterView?.Hasilnya("failed", null)
                                }
                                else -> {
                                    presenterView?.Hasilnya("kosong", null)
                                }
                            }
                        } else {
                            presenterView?.Hasilnya("gagal", null)
                        }
                    } else {
                        // A 500 response, for example, shows "Error: 500" and the view gets no
                        // callback.
                        Toast.makeText(mContext, "Error: " + response.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e:Exception){
                // Request failures are only printed, so the view is never called back.
                println("Exception caught")
            }
        }
    }

    fun insertBilling(billing: Billing) {
        val initRetrofit = InitRetrofit()
        val apiInterface = initRetrofit.getInitInstance(mContext!!)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = apiInterface.insert_billing(billing)
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val sent = response.body()?.msg

                        val dataAllBilling = response.body()?.dataAllBilling
                        // Unlike the fetch path, any other msg and a missing msg both end as
                        // "gagal" here.
                        if (sent != null && sent == "sukses") {
                            presenterView?.Hasilnya("sukses", dataAllBilling)
                        } else if (sent == "Invalid token") {
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("failed", null)
                        } else {
                            presenterView?.Hasilnya("gagal", null)
                        }
                    } else {
                        Toast.makeText(mContext, "Error: " + response.errorBody(), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Only the exception message is printed here, and the view gets no callback.
                println("Exception caught " + e.message)
            }
        }
    }
}
