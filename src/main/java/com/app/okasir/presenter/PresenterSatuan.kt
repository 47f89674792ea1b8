/*
 * Loads, updates and inserts Satuan records through the API built by InitRetrofit, and reports
 * each outcome to a ViewSatuan. Each method builds its own API instance and sends the request on
 * the IO dispatcher. It then switches to Main to read the body's msg and calls Hasilnya with
 * "sukses", "gagal" or, only when loading the list, "kosong". A non-successful HTTP status shows a
 * Toast with the code and does not call Hasilnya. The class keeps no state beyond the view and
 * context it is given, so the methods can be called in any order.
 */
package com.app.okasir.presenter

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.Satuan
import com.app.okasir.response.ResponseData
import com.app.okasir.view.ViewSatuan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * mContext serves two jobs: building the API instance and showing Toasts, which only happens
 * inside the Main blocks.
 */
class PresenterSatuan (var presenterView: ViewSatuan, var mContext: Context) {


    /**
     * Loads every Satuan for id_client; only an exact "sukses" msg hands the parsed list, which
     * may still be null, to the view.
     */
    fun tampilAllSatuan(id_client: String) {
        val initRetrofit: InitRetrofit = InitRetrofit()
        val mApi = initRetrofit.getInitInstance(mContext)

        // The scope is created per call and not stored, so the launched job runs until the request
        // and its Main block finish.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response: Response<ResponseData> = mApi.get_allSatuan(id_client, "YOUR_API_KEY")

                // The request above blocks on IO; Toast and view callbacks must run on the main
                // thread, hence the switch.
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val msg: String? = response.body()?.msg
                        val dataParsing: List<Satuan>? = response.body()?.dataAllSatuan

                        Log.d("aqil satuan", "hoho")

                        // Example: msg "sukses" gives Hasilnya("sukses", list); "Invalid token"
                        // gives a Toast plus "gagal"; any other text gives "kosong"; a null body
                        // or msg gives "gagal".
                        if (msg != null) {
                            if (msg.equals("sukses")) {
                                presenterView.Hasilnya("sukses", dataParsing)
                            } else if (msg.equals("Invalid token")) {
                                Toast.makeText(mContext, "Error: #911, " + "Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                presenterView?.apply {
                                    Hasilnya("gagal", null)
                                }
                            } else {
                                presenterView.Hasilnya("kosong", null)
                            }
                        } else {
                            presenterView.Hasilnya("gagal", null)
                        }
                    } else {
                        //  Status code not successful
                        Toast.makeText(mContext, "Error: " + response.code(), Toast.LENGTH_SHORT).show()

                    }
                }
            } catch (e: java.lang.Exception) {
                // Exceptions from the request or from the main-thread block end here, and the view
                // gets "gagal".
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView.Hasilnya("gagal", null) }
            }
        }
    }



    /**
     * Sends the whole Satuan and passes no data back, only a status string.
     */
    fun updateSatuan(satuan: Satuan) {
        val initRetrofit: InitRetrofit = InitRetrofit()
        val mApi = initRetrofit.getInitInstance(mContext)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response: Response<ResponseData> = mApi.update_Satuan(satuan)

                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val msg: String? = response.body()?.msg

                        // Success here is any non-null msg other than "Invalid token"; the text is
                        // not compared with "sukses" as in tampilAllSatuan.
                        if (msg != null && !msg.equals("Invalid token")) {
                            presenterView.Hasilnya("sukses", null)
                        } else if (msg.equals("Invalid token")) {
                            Toast.makeText(mContext, "Error: #911, " + "Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.apply {
                                Hasilnya("gagal", null)
                            }
                        } else {
                            presenterView.Hasilnya("gagal", null)
                        }
                    } else {
                        //  Status code not successful
                        Toast.makeText(mContext, "Error: " + response.code(), Toast.LENGTH_SHORT).show()

                    }
                }
            } catch (e: java.lang.Exception) {
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView.Hasilnya("gagal", null) }
            }
        }
    }



    /**
     * Inserts satuan and applies the same msg rules as updateSatuan.
     */
    fun tambahSatuan(satuan: Satuan, cabang: String) {
    val initRetrofit: InitRetrofit = InitRetrofit()
    val mApi = initRetrofit.getInitInstance(mContext)

    CoroutineScope(Dispatchers.IO).launch {
        try {
            val response: Response<ResponseData> = mApi.insert_Satuan(satuan)
            // This log runs on the IO thread after the response arrives.
            Log.d("aqil satuan", satuan.namaSatuan.toString())
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val msg: String? = response.body()?.msg
                    Log.d("aqil satuan", msg.toString())
                    // A server message such as an error text still counts as success, because only
                    // "Invalid token" and null are rejected.
                    if (msg != null && !msg.equals("Invalid token")) {
                        presenterView.Hasilnya("sukses", null)
                    } else if (msg.equals("Invalid token")) {
                        Toast.makeText(
                            mContext,
                            "Error: #911, " + "Silahkan Login Kembali! ",
                            Toast.LENGTH_SHORT
                        ).show()
                        presenterView?.apply {
                            Hasilnya("gagal", null)
                        }
                    } else {
                        // Reached only when the body is missing or its msg is null.
                        presenterView.Hasilnya("gagal", null)
                    }
                } else {
                    //  Status code not successful
                    Toast.makeText(mContext, "Error: " + response.code(), Toast.LENGTH_SHORT).show()

                }
            }
        } catch (e: java.lang.Exception) {
            println("Exception caught")
            withContext(Dispatchers.Main) { presenterView.Hasilnya("gagal", null) }
        }
    }
}

}
