/*
 * Loads home-screen report data from a Retrofit-backed service and passes the results to a
 * ViewHome. Each public method builds a report_json_req from the client, status and branch values
 * and calls the service on an IO coroutine. It then switches to the main thread to read the reply.
 * The reply's msg picks the status word sent to the view: "sukses" comes with data, and "gagal"
 * means a rejected token or a missing msg. Any other msg gives "kosong". An unsuccessful HTTP
 * reply only shows a toast, and the view is not called.
 */
package com.app.okasir.presenter

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.report_json_req
import com.app.okasir.view.ViewHome

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * presenterView is nullable and reassignable, and every callback uses ?. so results are dropped
 * while it is null.
 */
class PresenterHome(
    var presenterView: ViewHome?,
    val mContext: Context?
){
    fun get_top_selling(
        id_client: String,
        status: String,
        cabang: String
    ){

        var initRetrofit = InitRetrofit()
        // The !! throws on the caller's thread, before any coroutine starts, if mContext is null.
        val initInstance  = initRetrofit.getInitInstance(mContext!!)

        // A fresh scope is created on every call and nothing here cancels it, so repeated calls
        // run side by side.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val req = report_json_req()
                req.id_cabang = cabang
                req.id_client = id_client
                req.status = status

                // This call runs on an IO thread. A network or parsing failure throws and ends in
                // the catch below.
                val topselling = initInstance.get_Top_Selling(req)

                    // Toasts and view updates must run on the main thread, hence the switch.
                    withContext(Dispatchers.Main){
                        if(topselling.isSuccessful){
                            // If body() is null, stat is null too and the else branch reports
                            // "gagal".
                            val stat = topselling.body()?.msg
                            val data = topselling.body()?.dataTopSelling
                            if(stat != null){
                                if(stat=="sukses"){
                                    // data comes from the body and may itself be null even with
                                    // "sukses".
                                    presenterView?.top_Selling("sukses",data)
                                }else if(stat=="Invalid token"){
                                    Toast.makeText(
                                        mContext,
                                        "Error: #911, Silahkan Login Kembali! ",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    presenterView?.top_Selling("gagal",null)
                                }else{
                                    // For example, a msg of "no data" falls through to here as
                                    // "kosong".
                                    presenterView?.top_Selling("kosong",null)
                                }
                            }else{
                                presenterView?.top_Selling("gagal",null)
                            }
                        }else{
                            // A 401 reply shows "Error: 401". The view gets no callback here.
                            Toast.makeText(
                                mContext,"Error: " + topselling.code().toString(),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
            }catch (e:java.lang.Exception){
                // The exception is only printed and the view is never notified.
                println("Exception caught")
            }
        }

    }

    /**
     * Follows the same flow as get_top_selling but passes four summary values to data_summary.
     */
    fun get_data_summary(
        id_client: String,
        status: String,
        cabang: String
    ){

        var initRetrofit = InitRetrofit()
        val initInstance  = initRetrofit.getInitInstance(mContext!!)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val req = report_json_req()
                req.id_cabang = cabang
                req.id_client = id_client
                req.status = status

                val response = initInstance.get_data_anu(req)

                withContext(Dispatchers.Main){
                    if(response.isSuccessful){
                        val stat = response.body()?.msg
                        val data_today_produk = response.body()?.dataTodayProduk
                        val data_month_produk = response.body()?.dataMonthProduk
                        val data_today_uang = response.body()?.dataTodayUang
                        val data_month_uang = response.body()?.dataMonthUang

                        // Concatenation renders any missing value as "null", e.g.
                        // "null|null|null|null" for an empty body.
                        Log.d("dani dataanuhehe",data_today_produk+"|"+data_month_produk+"|"+data_today_uang+"|"+data_month_uang)
                        if(stat != null){
                            if(stat=="sukses"){
                                presenterView?.data_summary(
                                    "sukses",
                                    data_today_produk,
                                    data_month_produk,
                                    data_today_uang,
                                    data_month_uang
                                )
                            }else if(stat=="Invalid token"){
                                Toast.makeText(
                                    mContext,
                                    "Error: #911, Silahkan Login Kembali! ",
                                    Toast.LENGTH_SHORT
                                ).show()
                                // This is the same "gagal" reply as for a missing msg, after
                                // prompting a new login.
                                presenterView?.data_summary("gagal",null,null,null,null)
                            }else{
                                presenterView?.data_summary(
                                    "kosong",
                                    null,
                                    null,
                                    null,
                                    null
                                )
                            }
                        }else{
                            presenterView?.data_summary("gagal",null,null,null,null)
                        }
                    }else{
                        // For an unsuccessful HTTP reply, only the code is shown and data_summary
                        // is not called.
                        Toast.makeText(
                            mContext,"Error: " + response.code().toString(),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }catch (e:java.lang.Exception){
                // Failures are printed only, so the view keeps its previous state.
                println("Exception caught")
            }
        }

    }
}
