/*
 * Connects a transaction view to a remote service and a local database. Tampil fetches items on an
 * IO coroutine, rewrites TABLE_TRANSAKSI with them and passes the list to Hasilnya on the main
 * thread. insertTrans flattens cart rows into parallel lists, posts them and reports through
 * Hasilnyax, while TampilOffline reports success with no data. Both network calls need a non-null
 * context.
 */
package com.app.okasir.presenter

import android.content.Context
import android.widget.Toast
import com.app.okasir.db.db
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.DB_Trans
import com.app.okasir.model.Transaksi
import com.app.okasir.response.ResponseData
import com.app.okasir.view.ViewTrans
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import retrofit2.Response

/**
 * presenterView is a var and every callback uses a safe call, so setting it to null silences
 * results without throwing.
 */
class PresenterTrans(var presenterView: ViewTrans?, val mContext : Context?){

    fun Tampil(id : String, status: String, cabang: String) {
        /***membuat intance retrofit*/
        val initRetrofit = InitRetrofit()
        // The !! throws on the calling thread when mContext is null, before any coroutine starts.
        val retrofit = initRetrofit.getInitInstance(mContext!!)

        CoroutineScope(Dispatchers.IO).launch {
            try{
                val response: Response<ResponseData> = retrofit.get_trans_items(
                    id, status, cabang ,"API_KEY_PLACEHOLDER"
                )

                if(response.isSuccessful) {
                    val msg = response.body()?.msg
                    val data = response.body()?.dataItemTrans

                    // Only a non-null item list together with msg "sukses" leads to caching and a
                    // callback; any other successful body ends without reaching the view.
                    if(data != null){
                        if(msg == "sukses"){
                            // The insert runs in its own async job; the main-thread coroutine
                            // suspends on await, so Hasilnya gets the list only after the table is
                            // rewritten.
                            val deffered = GlobalScope.async {
                                insertToDB(data)
                            }
                            CoroutineScope(Dispatchers.Main).launch {
                                presenterView?.Hasilnya("sukses", deffered.await()) //panggil method di interface
                            }
                        }
                    }
                }else{
                    withContext(Dispatchers.Main){
                        Toast.makeText(mContext, "Error: "+(response.code()), Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e: Exception){
                println("Exception caught")
                // Any exception, including one from the request itself, reaches the view as
                // "nointernet" with a null list.
                withContext(Dispatchers.Main){
                    presenterView?.Hasilnya("nointernet", null) //panggil method di interface
                    Toast.makeText(mContext, "Error: Tidak Ada Koneksi!", Toast.LENGTH_SHORT).show()
                }
            }

        }
    }

    fun insertToDB(data: List<Transaksi>): List<Transaksi> {
        // With a null mContext the block is skipped, and data is returned either way.
        mContext?.db?.use {
            delete("TABLE_TRANSAKSI")//hapus isi table sebelum menambah data baru
            // Each Transaksi becomes one row, so after two items the table holds exactly those two
            // rows, because the delete above runs first in the same use block.
            for (i in data.indices) {
                insert(
                    "TABLE_TRANSAKSI",
                    "NAMA_BARANG" to data[i].namaProduk,
                    "FOTO" to data[i].foto,
                    "KATEGORI" to data[i].kategori,
                    "KODE_BARCODE" to data[i].kodeBarcode,
                    "TOTAL_STOK" to data[i].totalStok,
                    "ID_BARANG" to data[i].id,
                    "HARGA_JUAL" to data[i].hargaJual,
                    "HARGA_BELI" to data[i].hargaBeli,
                    "DISKON" to data[i].diskon
                )
            }
        }
        return data
    }

    fun insertTrans(data: List<DB_Trans>, pelanggan: String, bayar: Long, keterangan : String,
                    jenisBayar: String, idClient: String, idUser: String, status: String,
                    idDiskon: String, nota: String, idCabang: String, totalHarga: Long) {

        // Position i in every one of these lists belongs to data[i], so the five lists stay the
        // same length and order.
        val id_prd: MutableList<String> = mutableListOf()
        val quantity: MutableList<Long> = mutableListOf()
        val jml_hrg: MutableList<Long> = mutableListOf()
        val hrg_jual: MutableList<Long> = mutableListOf()
        val hrg_beli: MutableList<Long> = mutableListOf()
        for (i in data.indices) {
            // A null in any of these five fields throws here, before the request is built.
            id_prd.add(data[i].idBarang!!)
            quantity.add(data[i].jumlah!!)
            jml_hrg.add(data[i].jumlahHarga!!)
            hrg_jual.add(data[i].hargaJual!!)
            hrg_beli.add(data[i].hargaBeli!!)
        }

        val total = totalHarga.toInt()
        /***membuat intance retrofit*/
        val initRetrofit = InitRetrofit()
        val retrofit = initRetrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // data.size is sent as the item count, matching the length of each list.
                val response : Response<ResponseData> =
                    retrofit.postTrans(ArrayList(id_prd), ArrayList(quantity), ArrayList(jml_hrg), ArrayList(hrg_jual),
                        ArrayList(hrg_beli), nota, data.size, pelanggan, total, bayar,
                        jenisBayar, keterangan, idClient, idUser, status, idDiskon, idCabang
                    )

                // The whole result branch runs on the main thread because both Toast and the view
                // callbacks touch the UI.
                withContext(Dispatchers.Main){
                    if(response.isSuccessful) {
                        val msg = response.body()?.msg
                        // "berhasil" maps to "sukses", "Invalid token" shows a re-login toast
                        // before "failed", and any other message, including a null body, gives
                        // "failed".
                        if(msg == "berhasil"){
                            presenterView?.Hasilnyax("sukses")
                        }else if(msg == "Invalid token"){
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnyax("failed")
                        }
                        else{
                            presenterView?.Hasilnyax("failed")
                        }

                    }else {
                        // A non-2xx status only shows its code, e.g. "Error: 500", and Hasilnyax
                        // is not called.
                        Toast.makeText(mContext, "Error: "+(response.code()), Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e: Exception){
                // Exceptions are printed and reported to the view as "failed".
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnyax("failed") }
            }
        }
    }

    fun TampilOffline(){
        // Skips the network and database and reports "sukses" with a null list, so the view
        // receives null data here.
        presenterView?.Hasilnya("sukses", null)
    }
}
