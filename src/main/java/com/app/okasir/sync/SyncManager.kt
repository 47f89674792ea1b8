/*
 * Keeps point-of-sale sales in local SQLite tables, lowers local stock, loads item rows into
 * shared lists on BaseActivity, and uploads unsynced sales through PresenterSync. A sale is
 * written as one header row with STATUS_SYNC 0 plus detail rows that carry the header's row id in
 * ID_PENJUALAN. uploadToServer counts the header rows still at 0 and pushes them one by one with
 * their details. It marks each accepted header as 1, then fetches online data. The shared state is
 * BaseActivity.dbtrans, dbtransRadio and db_profil, plus the "lastUpdate" preference, which is set
 * after each successful push and after each fetch.
 */
package com.app.okasir.sync

import android.content.Context
import android.util.Log
import com.app.okasir.activity.BaseActivity
import com.app.okasir.db.db
import com.app.okasir.model.DB_Trans
import com.app.okasir.model.DB_Trans_Penjualan
import com.app.okasir.model.DB_Trans_Penjualan_Detail
import com.app.okasir.utils.SharedPref
import com.app.okasir.utils.Tanggalan
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class SyncManager {
    companion object {
        /**
         * With a null context or db the safe calls skip every insert and only the log runs.
         * JUMLAH_BARANG stores the number of lines, not the sum of quantities: two lines with
         * jumlah 3 and 5 give 2.
         */
        fun savePenjualanOffline(
            context: Context?,
            data: List<DB_Trans>,
            pelanggan: Long,
            bayar: Long,
            keterangan: String,
            jenisBayar: String,
            idClient: Long,
            idUser: Long,
            status: String,
            idDiskon: String,
            nota: String,
            idCabang: String,
            totalHarga: Long
        ) {
            val tanggal = Tanggalan.tanggalSaiki()
            val size = data.size


            context?.db?.use {
                // insert returns the new row id, or -1 if the insert fails. Every detail row
                // stores this id, and pushTransaksiPenjualan uses it to collect the details again.
                val id = this.insert(
                    "TABLE_TRANSAKSI_PENJUALAN",
                    "STATUS_SYNC" to 0,
                    "TANGGAL" to tanggal.toString(),
                    "ID_CLIENT" to idClient.toString(),
                    "ID_CABANG" to idCabang.toString(),
                    "ID_USER" to idUser.toString(),
                    "ID_DISKON" to idDiskon.toString(),
                    "PELANGGAN" to pelanggan.toString(),
                    "JUMLAH_BARANG" to size.toLong(),
                    "TOTAL_HARGA" to totalHarga,
                    "BAYAR" to bayar,
                    "JENIS_BAYAR" to jenisBayar.toString(),
                    "STATUS" to status.toString(),
                    "KETERANGAN" to keterangan.toString(),
                    "NOTA" to nota.toString()
                )


                (0 until data.size).forEach { i ->
                    insert(
                        "TABLE_TRANSAKSI_PENJUALAN_DETAIL",
                        "NAMA_BARANG" to data[i].namaBarang,
                        "FOTO" to data[i].foto,
                        "KATEGORI" to data[i].kategori,
                        "KODE_BARCODE" to data[i].kodeBarcode,
                        "TOTAL_STOK" to data[i].totalStok,
                        "ID_BARANG" to data[i].idBarang,
                        "HARGA_JUAL" to data[i].hargaJual,
                        "HARGA_BELI" to data[i].hargaBeli,
                        "JUMLAH" to data[i].jumlah,
                        "JUMLAH_HARGA" to data[i].jumlahHarga,
                        "ID_PENJUALAN" to id

                    )
                }
            }

            Log.d("tono_syncManager", "data penjualan Berhasil di simpan")
        }

        /**
         * For each line, subtracts jumlah from TOTAL_STOK of the TABLE_TRANSAKSI row with the same
         * ID_BARANG. For example, stock 10 with jumlah 3 becomes 7. The value is not held at zero,
         * so it can go negative.
         */
        fun updateTransaksiPenjualanOffline(context: Context?, data: List<DB_Trans>){
            val size = data.size

            (0 until size).forEach { i ->
                context?.db?.readableDatabase?.execSQL("UPDATE " +
                        "TABLE_TRANSAKSI" +
                        " SET " +
                        "TOTAL_STOK" + " = " +
                        "TOTAL_STOK" +
                        "-" +
                        data[i].jumlah +
                        "  WHERE " +
                        "ID_BARANG" +
                        " = " +
                        data[i].idBarang)

                // Reads the item name back only to log it after the update.
                val cursor = context?.db?.writableDatabase?.rawQuery(
                    "SELECT " + "NAMA_BARANG" + " FROM " +
                            "TABLE_TRANSAKSI" +
                            " WHERE " +
                            "ID_BARANG" +
                            " = " +
                            data[i].idBarang, null
                )

                cursor?.apply {
                    // Expects single result
                    if (moveToFirst()) {
                        val barang = getString(0)
                        Log.d("tono_syncManager", barang.toString())
                    }

                    // Inside apply the receiver is already non-null, so the cursor is closed once
                    // per line.
                    if (cursor != null) {
                        cursor.close()
                    }
                }
            }

            Log.d("tono_syncManager", "data transaksi Berhasil di update")
        }

        /**
         * Both lists are cleared first, so repeated calls replace the contents rather than append
         * to them.
         */
        fun getTransaksiOffline(context: Context?){
            BaseActivity.dbtrans.clear()
            BaseActivity.dbtransRadio.clear()
            Log.d("tonosyncmanager", "hehe")
            context?.db?.use {
                // Selects all
                BaseActivity.dbtrans.addAll(this.select("TABLE_TRANSAKSI").parseList(classParser<DB_Trans>()))

                // GROUP BY KATEGORI yields one row per category. The values SQLite returns for the
                // other columns come from an unspecified row of each group.
                BaseActivity.dbtransRadio.addAll(
                    this.select("TABLE_TRANSAKSI")
                        .groupBy("KATEGORI")
                        .parseList(classParser<DB_Trans>())
                )

            }
        }

        /**
         * Returns 0 when the context or db is null, the same result as having no pending sales.
         */
        fun getAllItemUnSync(context: Context?): Int {
            var jumlahData = 0

            context?.db?.use {
                val data = select("TABLE_TRANSAKSI_PENJUALAN")
                    .whereArgs("STATUS_SYNC = 0")
                    .parseList(classParser<DB_Trans_Penjualan>())

                jumlahData = data.size
            }

            return jumlahData
        }

        /**
         * The push is skipped when nothing is pending. The online fetch always runs afterwards and
         * throws NullPointerException on a null context.
         */
        suspend fun uploadToServer(context: Context?) {
            val jumlahDataSync = getAllItemUnSync(context)

            if (jumlahDataSync > 0) {
                pushTransaksiPenjualan(context)
            }

            getTransaksiOnline(context)
        }

        /**
         * Headers are read in one pass, then each header's detail rows are read in a separate
         * query keyed by its id.
         */
        suspend fun pushTransaksiPenjualan(context: Context?) {
            if (context != null) {
                val sharedPreference = SharedPref(context)
                val presenterSync = PresenterSync(context)
                val list: MutableList<DB_Trans_Penjualan> = ArrayList()
                context.db?.use {
                    list.addAll(
                        this.select("TABLE_TRANSAKSI_PENJUALAN")
                            .whereArgs("STATUS_SYNC = 0")
                            .parseList(classParser<DB_Trans_Penjualan>())
                    )
                }

                val size = list.size

                (0 until size).forEach { i ->
                    val listDetail: MutableList<DB_Trans_Penjualan_Detail> = ArrayList()

                    context.db?.use {
                        listDetail.addAll(
                            this.select("TABLE_TRANSAKSI_PENJUALAN_DETAIL")
                                .whereArgs("ID_PENJUALAN = ${list[i].id}")
                                .parseList(classParser<DB_Trans_Penjualan_Detail>())
                        )
                    }


                    // The Boolean result alone decides whether this sale is marked as synced.
                    val cb = presenterSync.insertTrans(
                        listDetail,
                        list[i].pelanggan,
                        list[i].bayar,
                        list[i].keterangan,
                        list[i].jenisBayar,
                        list[i].idClient,
                        list[i].idUser,
                        list[i].status,
                        list[i].idDiskon,
                        list[i].nota,
                        list[i].idCabang,
                        list[i].totalHarga
                    )

                    // The row is matched on ID_, and lastUpdate is refreshed after each accepted
                    // sale.
                    if (cb) {
                        context.db?.readableDatabase?.execSQL(
                            "UPDATE TABLE_TRANSAKSI_PENJUALAN SET " +
                                    "STATUS_SYNC = 1  WHERE " +
                                    "ID_ = ${list[i].id}"
                        )
                        sharedPreference.save("lastUpdate", Tanggalan.tanggalSaikiWib())

                        Log.d("tonoSyncManager", "berhasil")
                    }else{
                        // Stops at the first failed upload
                        Log.d("tonoSyncManager", "gagal")
                        // Returning here leaves this sale and every later one at STATUS_SYNC 0 for
                        // the next upload. With three pending sales and the second failing, only
                        // the first becomes 1.
                        return
                    }



                }
            } else {
                throw NullPointerException()
            }
        }


        /**
         * Requires db_profil to hold at least one profile, because index 0 is read. lastUpdate is
         * saved once getTransaksi returns, and its outcome is not checked.
         */
        fun getTransaksiOnline(context: Context?) {
            if (context != null) {
                val sharedPreference = SharedPref(context)
                val presenterSync = PresenterSync(context)
                presenterSync.getTransaksi(
                    BaseActivity.db_profil[0].id_client,
                    BaseActivity.db_profil[0].status,
                    BaseActivity.db_profil[0].idCabang
                )
                sharedPreference.save("lastUpdate", Tanggalan.tanggalSaikiWib())
            } else {
                throw NullPointerException()
            }
        }
    }
}
