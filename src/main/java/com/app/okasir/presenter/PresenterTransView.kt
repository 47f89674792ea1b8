/*
 * Fetches transaction history from a remote API through the Retrofit service built by InitRetrofit
 * and passes the outcome to a ViewTransHistory. Each public method makes the request in a
 * coroutine on the IO dispatcher, then switches to Main to read the body's msg field and calls
 * Hasilnya or HasilnyaDetail with "sukses" or "failed". tampilAllHistory and tampilHistoryBy
 * deliver history lists, and the latter also delivers count and revenue totals. tampilHistory
 * delivers a single detail result. A private helper rewrites the local history table and reports
 * success through the same Hasilnya callback.
 */
package com.app.okasir.presenter

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.app.okasir.db.db
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.HistoryTransaksi
import com.app.okasir.view.ViewTransHistory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert

/**
 * Both the view and the context are nullable. View callbacks are skipped through safe calls when
 * the view is null, but every request method needs a non-null context.
 */
class PresenterTransView(var presenterView:ViewTransHistory?, val mContext: Context?){
    fun tampilAllHistory(id_client:String,status:String,cabang:Int,id_user:String) {
        val initRetro = InitRetrofit()
        // The !! throws NullPointerException here, before any coroutine is launched, when mContext
        // is null.
        val retro = initRetro.getInitInstance(mContext!!)
        // The network call runs on IO. withContext(Main) then moves the Toast and the view
        // callbacks onto the main thread, which the UI requires.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = retro.get_allHistory(id_client,status,cabang,id_user,"API_KEY_PLACEHOLDER")
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val nilai = response.body()?.msg

                        val data = response.body()?.datahistory

                        // Any msg other than the two matched strings, including a null body, falls
                        // through to the failed branch.
                        when {
                            // Only the exact msg "sukses" counts as success; datahistory may
                            // still be null.
                            nilai == "sukses" -> {
                                // The three empty strings fill the count, revenue and gross-sales
                                // slots, which only tampilHistoryBy fills.
                                presenterView?.Hasilnya("sukses",data,"","","")
                            }
                            nilai=="Invalid token" -> {
                                // An "Invalid token" reply shows a toast telling the user to log
                                // in again, then reports failure like any other non-success msg.
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ",Toast.LENGTH_SHORT).show()
                                presenterView?.Hasilnya("failed",null,"","","")
                            }

                            else -> {
                                presenterView?.Hasilnya("failed",null,"","","")
                            }
                        }

                    } else {
                        // On a non-2xx status only the HTTP code is shown, for example "Error:
                        // 401". The view gets no callback in this case.
                        Toast.makeText(mContext, "Error: "+response.code(),Toast.LENGTH_SHORT).show()


                    }
                }
            }catch (e:Exception){
                // Network or parsing exceptions are only printed to standard output, and the view
                // receives no callback for them.
                println("Exception caught $e")
            }

        }
    }
    // Replaces the local transaction history table with the given rows
    private fun insertToDBHistory(data:List<HistoryTransaksi>){
        mContext?.let {
            val db = it.db
            db?.use {
                // All existing rows are deleted before the loop, so the table holds exactly the
                // rows in data. An empty list leaves the table empty.
                delete("TABLE_HISTORY_TRANS")
                for (i in data.indices){
                    insert("TABLE_HISTORY_TRANS",
                        "NOMOR_NOTA" to data[i].nomorNota,
                        "TANGGAL" to data[i].tanggal,
                        "GRAND_TOTAL" to data[i].grandTotal,
                        "BAYAR" to data[i].bayar,
                        "JENIS_PEMBAYARAN" to data[i].jenisPembayaran,
                        "KETERANGAN_LAIN" to data[i].keteranganLain,
                        "ID_PELANGGAN" to data[i].idPelanggan,
                        "ID_USER" to data[i].idUser,
                        "UNIK_ID" to data[i].unikId,
                        "CREATED_AT" to data[i].createdAt,
                        "UPDATED_AT" to data[i].updatedAt,
                        "ID_CLIENT" to data[i].idClient,
                        "NAMA_PELANGGAN" to data[i].namaPelanggan,
                        "NAMA_LENGKAP" to data[i].namaLengkap
                        )
                }
            }
        }
        // This runs even when mContext is null and nothing was written. The passed list is
        // reported, not the stored rows.
        presenterView?.Hasilnya("sukses",data,"","","")
    }
    fun tampilHistory(id_client:String,id:String,status:String,cabang:Int ) {
        val initRetro = InitRetrofit()
        val retro = initRetro.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Unlike the list requests, this one identifies a single transaction by id. Its
                // body carries dataDetailHistory instead of datahistory.
                val response = retro.get_itemHistory(id_client, id, status, cabang,"API_KEY_PLACEHOLDER")
                Log.d("aqil_presentertrans",id.toString()+" "+id_client+" "+status+" "+cabang.toString())
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val nilai = response.body()?.msg

                        val data = response.body()?.dataDetailHistory

                        when {
                            nilai == "sukses" -> {


                                // HasilnyaDetail takes only a status and the detail payload, with
                                // no total fields.
                                presenterView?.HasilnyaDetail("sukses", data)
                            }
                            nilai=="Invalid token" -> {
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ",Toast.LENGTH_SHORT).show()
                                presenterView?.HasilnyaDetail("failed", null)
                            }
                            else -> {
                                presenterView?.HasilnyaDetail("failed", null)
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Error: "+response.code(),Toast.LENGTH_SHORT).show()


                    }
                }
            }catch (e:Exception){
                println("Exception caught $e")
            }

        }
    }
    /**
     * Same flow as tampilAllHistory, but it calls get_HistoryBy, whose response also carries
     * transaction count, revenue and gross sales.
     */
    fun tampilHistoryBy(id_client:String,status:String,cabang:Int,id_user:String) {
        val initRetro = InitRetrofit()
        val retro = initRetro.getInitInstance(mContext!!)
        Log.d("aqilpretransview",id_client.toString()+" "+status+" "+cabang.toString()+" "+id_user.toString())
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = retro.get_HistoryBy(id_client, status, cabang,id_user,"API_KEY_PLACEHOLDER")
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val nilai = response.body()?.msg

                        val data = response.body()?.datahistory
                        // These three summary fields are read from the same body as the list.
                        val jml = response.body()?.dataJumlahTransaksi
                        val total = response.body()?.dataPendapatan
                        val totalkotor = response.body()?.dataPenjualanKotor

                        Log.d("aqil_historyTransView",nilai.toString())
                        when {
                            nilai == "sukses" -> {


                                // toString() on a null value yields the text "null". If
                                // dataPendapatan is missing, for example, the view receives "null"
                                // rather than an empty string.
                                presenterView?.Hasilnya("sukses", data,
                                    jml.toString(), total.toString(),
                                    totalkotor.toString())
                            }
                            nilai=="Invalid token" -> {
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ",Toast.LENGTH_SHORT).show()
                                // Failure paths pass empty strings for the three totals, matching
                                // the other list requests.
                                presenterView?.Hasilnya("failed", null, "", "", "")
                            }
                            else -> {
                                presenterView?.Hasilnya("failed", null, "", "", "")
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Error: "+response.code(),Toast.LENGTH_SHORT).show()


                    }
                }
            }catch (e:Exception){
                println("Exception caught $e")
            }

        }
    }

}
