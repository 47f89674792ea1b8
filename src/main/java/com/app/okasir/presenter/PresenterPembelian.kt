/*
 * Adds purchases and loads purchase history through a Retrofit API built anew on each call. Each
 * request runs on the IO dispatcher, then switches to Main to show toasts and report to the view.
 * Results reach the view's Hasilnya callback as a status string plus data and two text values. An
 * "Invalid token" message triggers a re-login toast, while HTTP failures and exceptions produce no
 * callback at all.
 */
package com.app.okasir.presenter

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.Pembelian
import com.app.okasir.view.ViewPembelian

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * presenterView may be null, in which case results are dropped; mContext must be non-null before
 * either method is called.
 */
class PresenterPembelian(var presenterView: ViewPembelian?, val mContext: Context?) {

    fun tambahPembelian(pembelian: Pembelian, status: Int?, hargaUpdate: String) {
        val mInitRetrofit = InitRetrofit()
        // Throws on the calling thread if mContext is null, before any request starts.
        val api = mInitRetrofit.getInitInstance(mContext!!)
        // The new scope is tied to no lifecycle, so a request keeps running after the view goes
        // away.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A null status is sent as the text "null".
                var response = api.add_pembelian(pembelian, status.toString(), hargaUpdate)
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val result = response.body()
                        val hasil: String? = result?.msg
                        Log.d("dev_presenterpembelian", hasil.toString())
                        // Only an exact "sukses" counts as success, and a null body or msg falls
                        // through to the last branch.
                        if (hasil == "sukses") {
                            presenterView?.Hasilnya("sukses", null, "", "")
                        } else if (hasil == "Invalid token") {
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            // Nulls rather than empty strings let the view tell a token failure
                            // apart.
                            presenterView?.Hasilnya("gagal", null, null, null)
                        } else {
                            presenterView?.Hasilnya("gagal", null, "", "")
                        }

                    } else {
                        // Only a toast is shown and the view is not told.
                        Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }

                }

            } catch (e: Exception) {
                // Network and parsing errors end here with no toast and no callback.
                println("Exception caught")
            }

        }


    }

    fun tampilHistoryPembelian(id_client: String,status:String,cabang:Int,id_user: String) {
        val mInitRetrofit = InitRetrofit()
        val api = mInitRetrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                var response = api.get_HistoryPembelian(id_client, status,cabang,id_user,"YOUR_API_KEY")
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val result = response.body()
                        val hasil: String? = result?.msg
                        val data = result?.dataHistoryPembelian
                        val total_belanjaan : String? = result?.dataJumlahTransaksi
                        val total_pengeluaran = result?.dataPengeluaran
                        // Unlike tambahPembelian, any non-null msg other than the token error
                        // counts as success; pengeluaran goes third and the transaction total goes
                        // fourth.
                        if (hasil != null && hasil != "Invalid token") {
                            presenterView?.Hasilnya("sukses", data, total_pengeluaran,
                                total_belanjaan
                            )
                        } else if (hasil == "Invalid token") {
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("gagal", null, null, null)
                        } else {
                            // Reached only when msg is null.
                            presenterView?.Hasilnya("gagal", null, "", "")
                        }
                    } else {
                        Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }

                }

            } catch (e: Exception) {
                println("Exception caught")
            }

        }


    }


}
