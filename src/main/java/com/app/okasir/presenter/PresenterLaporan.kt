/*
 * Requests top-selling report data for a client, branch and status. The arguments are copied into
 * a report_json_req body and sent through Retrofit on an IO coroutine. The reply is handled on the
 * main thread, where its msg picks the status string given to the view's top_Selling callback.
 */
package com.app.okasir.presenter

import android.content.Context
import android.widget.Toast
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.report_json_req
import com.app.okasir.view.ViewLaporan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PresenterLaporan (var presenterView: ViewLaporan?, val mContext: Context?) {

    fun get_top_selling(id_client: String, status: String, cabang: String)
    {
        // The same precondition applies: a null mContext throws here, outside the try.
        val apiInstance = InitRetrofit().getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val report_req = report_json_req()

                report_req.id_cabang = cabang
                report_req.id_client = id_client
                report_req.status = status

                // Exceptions thrown by this call, such as network failures, fall through to the
                // catch below.
                val hasil_top = apiInstance.get_Top_Selling(report_req)
                withContext(Dispatchers.Main) {
                    if (hasil_top.isSuccessful()) {
                        when (hasil_top.body()?.msg) {
                            "sukses" -> {
                                val dataresult = hasil_top.body()?.dataTopSelling
                                presenterView?.top_Selling("sukses",dataresult)
                            }
                            "Invalid token"  -> {
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                presenterView?.top_Selling("gagal",null)
                            }
                            null -> presenterView?.top_Selling("gagal",null)
                            else -> {
                                presenterView?.top_Selling("kosong",null)
                            }
                        }
                    } else {
                            // Non-2xx responses only show the HTTP code, and top_Selling is not
                            // called.
                            Toast.makeText(mContext, "Error: " + hasil_top.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Any exception is printed and reported to the view as "gagal".
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.top_Selling("gagal", null) }
            }
        }
    }
}
