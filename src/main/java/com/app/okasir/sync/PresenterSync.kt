/*
 * Fetches transaction items from a Retrofit service into the local SQLite table TABLE_TRANSAKSI,
 * and posts completed sales to the server. getTransaksi runs the request on an IO coroutine and
 * passes a successful payload to insertToDB. Only after that write finishes does it switch to the
 * main thread and call SyncManager.getTransaksiOffline. insertTrans splits sale detail rows into
 * parallel lists, posts them, and reports whether the server accepted the sale. Both network paths
 * dereference mContext with !!, so they need a non-null context.
 */
package com.app.okasir.sync

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.app.okasir.db.db
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.DB_Trans_Penjualan_Detail
import com.app.okasir.model.Transaksi
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A null mContext makes the network methods throw NullPointerException, while insertToDB just
 * skips the database work.
 */
class PresenterSync(val mContext: Context?) {


    @SuppressLint("LongLogTag")
    fun getTransaksi(id:String,status:String,cabang:String?) {
        val service = InitRetrofit()
        val instance = service.getInitInstance(mContext!!)
        // The method returns at once; the work runs in a new scope tied to no lifecycle, so
        // callers get no result or completion signal.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = instance.get_trans_items(id,status,cabang,"API_KEY_PLACEHOLDER")
                if (result.isSuccessful) {
                    val send = result.body()
                    val msg = send?.msg
                    val data = send?.dataItemTrans
                    // When msg differs or data is null, nothing is cached or reloaded and no
                    // message is shown.
                    if (msg == "sukses") {
                        if (data != null) {

                            // Awaiting here makes the cache rewrite complete before
                            // getTransaksiOffline reads the table.
                            GlobalScope.async {
                                insertToDB(data)
                            }.await()
                            withContext(Dispatchers.Main) { SyncManager.getTransaksiOffline(mContext) }

                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(mContext, "Error: ${result.code()}", Toast.LENGTH_SHORT)
                                .show()
                    }
                }
            } catch (e: Exception) {
                // Network, parsing and database failures are only printed; the UI is not told.
                println("Exception caught: ${e.localizedMessage}")
            }
        }
    }

    /**
     * Suspends until the post completes and returns true only for an HTTP success whose msg equals
     * "berhasil"; an HTTP error, another msg or an exception all yield false.
     */
    suspend fun insertTrans(
        data: List<DB_Trans_Penjualan_Detail>,
        pelanggan: String?,
        bayar: Long?,
        keterangan: String?,
        jenisBayar: String?,
        idClient: String?,
        idUser: String?,
        status: String?,
        idDiskon: String?,
        nota: String?,
        idCabang: String?,
        totalHarga: Long?
    ): Boolean {
        val idProduk = ArrayList<String>()
        val jumlah = ArrayList<Long>()
        val total = ArrayList<Long>()
        val hargaSatuan = ArrayList<Long>()
        val hargaBeli = ArrayList<Long>()
        var hargaTotal = 0
        // Throws if totalHarga is null; toInt keeps only the low 32 bits, so 3_000_000_000 becomes
        // -1_294_967_296.
        hargaTotal += totalHarga!!.toInt()
        var hasil = false
        val mCount = data.size

        var i = 0
        // Index i fills the same position in all five lists, so entries line up per detail row;
        // two rows give lists of size 2 and mCount 2. Any null field throws before the request is
        // sent.
        while (i < data.size) {
            idProduk.add(data[i].idBarang!!)
            jumlah.add(data[i].jumlah!!)
            total.add(data[i].jumlahHarga!!)
            hargaSatuan.add(data[i].hargaJual!!)
            hargaBeli.add(data[i].hargaBeli!!)
            i++
        }
        val service = InitRetrofit()
        val instance = service.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).async {
            try {

                instance.postTrans(
                    idProduk,
                    jumlah,
                    total,
                    hargaSatuan,
                    hargaBeli,
                    nota,
                    mCount,
                    pelanggan,
                    hargaTotal,
                    bayar,
                    jenisBayar,
                    keterangan,
                    idClient,
                    idUser,
                    status,
                    idDiskon,
                    idCabang
                ).let {
                    // hasil is set on the main thread inside the async block; awaiting it
                    // guarantees the value is written before the return.
                    withContext(Dispatchers.Main) {
                        if (it.isSuccessful) {
                            val body = it.body()?.msg
                            hasil = if (body == "berhasil") {
                                Log.d("devSyncManager", "ok")
                                true
                            } else {
                                Log.d("devSyncManager", "false")
                                false
                            }
                        } else {
                            // On an HTTP error hasil keeps its initial false.
                            Toast.makeText(mContext, "Error: ${it.code()}", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            } catch (e: Exception) {
                println("Exception caught: $e")
            }
        }.await()
        return hasil
    }

    // Replaces the cached rows of TABLE_TRANSAKSI with the given list.
    @SuppressLint("LongLogTag")
    internal fun insertToDB(data: List<Transaksi>): List<Transaksi> {
        mContext?.db?.use {
            // Deleting with no condition clears every row first, so the table holds only the
            // latest list; an empty list leaves it empty.
            delete("TABLE_TRANSAKSI")
            for (i in data.indices) {
                Log.d("devpresentersync",data[i].stokStatus.toString())
                insert(
                    "TABLE_TRANSAKSI",
                    "ID_BARANG" to data[i].id,
                    "FOTO" to data[i].foto,
                    "HARGA_JUAL" to data[i].hargaJual,
                    "HARGA_BELI" to data[i].hargaBeli,
                    "DISKON" to data[i].diskon,
                    "TOTAL_STOK" to data[i].totalStok,
                    "NAMA_BARANG" to data[i].namaProduk,
                    "KATEGORI" to data[i].kategori,
                    "KODE_BARCODE" to data[i].kodeBarcode,
                    "STOK_STATUS" to data[i].stokStatus
                )
            }
        }
        // The input is returned unchanged; getTransaksi ignores it.
        return data
    }

}
