/*
 * Fetches item transaction history from a remote API through the service built by InitRetrofit,
 * and passes the results to a ViewBarangHistory. Both methods follow the same path: build the
 * service on the calling thread, run the request on the IO dispatcher, then switch to Main to read
 * the body, show toasts and call the view. The body's msg field decides the outcome. "sukses"
 * passes the data and counters through, and any other value sends "failed" with null data and
 * empty strings.
 */
package com.app.okasir.presenter

import android.content.Context
import android.widget.Toast
import com.app.okasir.init.InitRetrofit
import com.app.okasir.view.ViewBarangHistory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every view callback goes through ?., so if presenterView is null the results are dropped without
 * error.
 */
class PresenterBarangHistory(
        var presenterView: ViewBarangHistory?,
        val mContext: Context?
) {

        /**
         * Loads the history list filtered by client, status, branch and user, and reports it
         * through Hasilnya.
         */
        fun tampilHistoryBy(id_client: String, status: String, cabang: Int, id_user: String) {

                // mContext must be non-null here, because the !! throws on the caller's thread
                // before the coroutine starts, outside the try below.
                val init = InitRetrofit().getInitInstance(mContext!!)

                // Each call launches in a new scope that this class does not keep, so calls run
                // independently and cannot be cancelled from here.
                CoroutineScope(IO).launch {
                        try {
                                val response =  init.get_HistoryBarangBy(id_client,status,cabang,id_user,"YOUR_API_TOKEN")
                                // Toasts and view updates must run on the main thread, so the
                                // response is handled on Main once the network call returns.
                                withContext(Main){
                                        if(response.isSuccessful){
                                                // When the body is null, msg becomes the text
                                                // "null", which matches neither check and ends in
                                                // the last else branch.
                                                val msg         = response.body()?.msg.toString()
                                                val data        = response.body()?.dataBarangHistory
                                                // The counters are turned into strings for the view,
                                                // so a missing value arrives as "null".
                                                val Dsukses     = response.body()?.dataJumlahTransaksi
                                                val Dpendapatan = response.body()?.dataPendapatan
                                                val Dpenjualan  = response.body()?.dataPenjualanKotor
                                                if(msg == "sukses"){
                                                        presenterView?.Hasilnya(msg,data,Dsukses.toString(),Dpendapatan.toString(),Dpenjualan.toString())
                                                }else if (msg == "Invalid token"){
                                                        Toast.makeText(mContext,"Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                                        presenterView?.Hasilnya("failed", null,"","","")
                                                }else{
                                                        presenterView?.Hasilnya("failed", null,"","","")
                                                }
                                        }else{
                                                // For a non-2xx status only a toast with the code is
                                                // shown, and the view gets no callback.
                                                Toast.makeText(mContext,"Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                                        }
                                }
                        }catch (e:Exception){
                                // Any exception here, including a network failure, is only
                                // printed, and the view is not called.
                                println("Exception caught")
                        }
                }
        }

        /**
         * Follows the same flow as tampilHistoryBy for one product id_produk, but passes no token
         * argument and adds dataJumlahPenjualan as a sixth value for HasilnyaDetail.
         */
        fun tampilHistoryDetail(id_client: String, status: String, id_produk : String, cabang: Int,id_user: String) {

                val init = InitRetrofit().getInitInstance(mContext!!)

                CoroutineScope(IO).launch {
                        try {
                                val response =  init.get_HistoryBarangDetail(id_client,status, id_produk, cabang,id_user)
                                withContext(Main){
                                        if(response.isSuccessful){
                                                val msg         = response.body()?.msg.toString()
                                                val data        = response.body()?.dataBarangHistoryDetail
                                                val Dsukses     = response.body()?.dataJumlahTransaksi
                                                val Dpendapatan = response.body()?.dataPendapatan
                                                val Dpenjualan  = response.body()?.dataPenjualanKotor
                                                val Djumlah     = response.body()?.dataJumlahPenjualan
                                                // "Invalid token" differs from the other failures
                                                // only by the extra re-login toast.
                                                if(msg == "sukses"){
                                                        presenterView?.HasilnyaDetail(msg,data,Dsukses.toString(),Dpendapatan.toString(),Dpenjualan.toString(), Djumlah.toString())
                                                }else if (msg == "Invalid token"){
                                                        Toast.makeText(mContext,"Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                                        presenterView?.HasilnyaDetail("failed", null,"","","", "")
                                                }else{
                                                        presenterView?.HasilnyaDetail("failed", null,"","","", "")
                                                }
                                        }else{
                                                Toast.makeText(mContext,"Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                                        }
                                }
                        }catch (e:Exception){
                                println("Exception caught")
                        }
                }
        }

}
