/*
 * Keeps the shared list BaseActivity.dbcart with at most one entry per idBarang. addData either
 * stores the passed object with jumlah 1 or increments the existing entry, and the other functions
 * remove or replace entries and sum the list.
 */
package com.app.okasir.utils

import android.util.Log
import com.app.okasir.activity.BaseActivity
import com.app.okasir.model.DB_Trans

fun addData(data: DB_Trans): String {
    val cek = BaseActivity.dbcart.firstOrNull { it.idBarang==data.idBarang}
    if (cek == null){
        Log.d("dev_transaksicart", data.stokStatus.toString())
        data.jumlah=1
        data.jumlahHarga=data.hargaJual
        BaseActivity.dbcart.add(data)
        return data.jumlah!!.toString()
    }else{
        Log.d("dev_transaksicart2", data.stokStatus.toString())
        // The limit applies only when stokStatus is not "1". For example, an entry already at
        // jumlah 5 with totalStok 5 returns "gagal" and stays unchanged.
        if (cek.jumlah==data.totalStok && data.stokStatus!="1"){
            return "gagal"
        }else{
            val jumlah = 1 + cek.jumlah!!
            cek.jumlahHarga= cek.jumlahHarga!!+data.hargaJual!!
            cek.jumlah=jumlah
            return jumlah.toString()
        }
    }
}
fun hapusItems(data: DB_Trans){
    val cek = BaseActivity.dbcart.firstOrNull { it.idBarang==data.idBarang}
    BaseActivity.dbcart.remove(cek)
}
fun tambahItems(data: DB_Trans){
    val cek = BaseActivity.dbcart.firstOrNull { it.idBarang==data.idBarang}
    BaseActivity.dbcart.remove(cek)
    BaseActivity.dbcart.add(data)
}
fun getCartSize():Long{
    var total:Long=0
    for (i in BaseActivity.dbcart){
        // The =+ form is plain assignment, so this simply accumulates.
        total=+total+i.jumlah!!.toLong()
    }
    return total
}
fun getTotalHarga():Long{
    var total:Long=0
    for (i in BaseActivity.dbcart){
        total=+total+i.jumlahHarga!!
    }
    return total
}
