/*
 * Sends product, unit and stock requests to the backend through the Retrofit interface built by
 * InitRetrofit, and turns each reply into a string status for the ViewBarang callbacks. Every
 * method follows one shape: build the interface from the context on the caller's thread, launch a
 * fresh IO coroutine, make the call, then switch to Main to read the reply's msg, show toasts and
 * notify the view. Calls share only the view and context fields, so they can be made in any order
 * and can overlap. Their replies arrive in whatever order the server answers.
 */
package com.app.okasir.presenter

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.Barang
import com.app.okasir.view.ViewBarang
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Presenter for product (barang) screens. Each call runs its request on IO and reports back on the
 * main thread through the view. The result codes are "sukses", "failed" for an "Invalid token"
 * reply, and "gagal" for other replies and for a request that fails.
 */
class PresenterBarang(var presenterView: ViewBarang?, val mContext: Context?) {

    /**
     * Loads every product for a client and branch. The list is passed on only when msg is sukses
     * and the list is present; every other outcome gives the view a null list.
     */
    fun tampilAllBarang(id_client : String, cabang : String){
        val retrofit =  InitRetrofit()
        // mContext must be non-null here, because the !! throws on the caller's thread before any
        // coroutine starts, so no callback is made in that case; the same holds in every method
        // below.
        val retrofitInterface = retrofit.getInitInstance(mContext!!)
        // The new scope is not tied to any lifecycle, so the request keeps running after the
        // screen closes. Setting presenterView to null silences its callbacks, since every call
        // through it uses ?.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The suspend Retrofit call throws on network or conversion failures instead of
                // returning, which is what sends those cases to the catch block below.
                val response = retrofitInterface.get_allBarang(id_client, cabang, "API_TOKEN_PLACEHOLDER")
                // Toasts and view callbacks have to run on the main thread, so the reply is read
                // only after this switch.
                withContext(Dispatchers.Main){
                    if(response.isSuccessful){
                        // toString on a null body or a null msg gives the text null, which matches
                        // neither sukses nor Invalid token, so an empty reply ends in gagal.
                        val msg = response.body()?.msg.toString()
                        val dataAllBarang = response.body()?.dataAllBarang

                        Log.d("dev", msg)

                        // Example: msg sukses with no dataAllBarang field still takes the else
                        // branch and, since msg is not Invalid token, reports gagal.
                        if(dataAllBarang != null && msg == "sukses"){
                            presenterView?.Hasilnya("sukses", dataAllBarang)
                        }else{

                            // Invalid token shows the re-login toast and reports failed, which
                            // lets the view tell an expired session from an ordinary failure.
                            if(msg == "Invalid token"){
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                presenterView?.Hasilnya("failed", null)
                            }else{
                                presenterView?.Hasilnya("gagal", null)
                            }

                        }
                    }else{
                        // For a non-2xx status this toast with the HTTP code is the only effect;
                        // Hasilnya is not called on this path.
                        Toast.makeText(mContext, "Error: " + response.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e:Exception){
                // The try also wraps the withContext block, so an exception thrown by a view
                // callback on Main lands here as well and triggers a further Hasilnya with gagal.
                println("Exception caught")
                withContext(Dispatchers.Main){ presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

    /**
     * Loads the units for a client and reports through Satuan, except that an Invalid token reply
     * or a missing msg is reported through Hasilnya.
     */
    fun tampilAllSatuan(id_client: String) {
        val retrofit =  InitRetrofit()
        val retrofitInterface = retrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The token string goes in the last argument, as in tampilAllBarang.
                val response = retrofitInterface.get_allSatuan(id_client, "API_TOKEN_PLACEHOLDER")
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val msg = response.body()?.msg
                        val dataAllSatuan = response.body()?.dataAllSatuan

                        // Unlike the product list, a sukses reply is passed on even when
                        // dataAllSatuan is absent, so Satuan can receive sukses with a null list.
                        if (msg != null) {
                            if (msg == "sukses") {
                                presenterView?.Satuan("sukses", dataAllSatuan)
                            } else {
                                if (msg == "Invalid token") {
                                    Toast.makeText(
                                        mContext,
                                        "Error: #911, Silahkan Login Kembali! ",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    presenterView?.Hasilnya("failed", null)
                                } else {
                                    // Any other non-null msg is reported as kosong, not gagal.
                                    presenterView?.Satuan("kosong", null)
                                }
                            }
                        } else {
                            presenterView?.Hasilnya("gagal", null)
                        }
                    } else {
                        Toast.makeText(
                            mContext,
                            "Error: " + response.code(),
                            Toast.LENGTH_SHORT
                        ).show()
                        Log.d("dev_[resenterbarang", "Error: "+ response.errorBody())
                    }
                }
            } catch (e: Exception) {
                println("Exception caught")
                // A thrown failure here goes to Satuan with gagal, not to Hasilnya as in the other
                // methods.
                withContext(Dispatchers.Main) { presenterView?.Satuan("gagal", null) }
            }
        }
    }

    /**
     * Sends the whole Barang to the update endpoint. Only msg is read from the reply, so sukses is
     * reported with no data.
     */
    fun updateBarang(barang : Barang){
        val retrofit =  InitRetrofit()
        val retrofitInterface = retrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // No token string is passed here; the request carries only the Barang.
                val response = retrofitInterface.update_produk(barang)
                withContext(Dispatchers.Main){
                    if(response.isSuccessful){
                        val msg = response.body()?.msg

                        Log.d("devbarnga", msg.toString())

                        // The null check comes first, so a missing body or msg falls to the else
                        // branch and, not being Invalid token, reports gagal.
                        if(msg != null && msg == "sukses"){
                            presenterView?.Hasilnya("sukses", null)
                        }else{

                            if(msg == "Invalid token"){
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                presenterView?.Hasilnya("failed", null)
                            }else{
                                presenterView?.Hasilnya("gagal", null)
                            }
                        }
                    }else{
                        Toast.makeText(mContext, "Error: " + response.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e:Exception){
                println("Exception caught")
                withContext(Dispatchers.Main){ presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

    /**
     * Saves a new product, reading the reply the same way updateBarang does.
     */
    fun insertBarang(barang: Barang){
        val retrofit =  InitRetrofit()
        val retrofitInterface = retrofit.getInitInstance(mContext!!)
        Log.d("devbarnga2", "2828")
        CoroutineScope(Dispatchers.IO).launch {
            Log.d("devbarnga2", "28282")
            try {
                val response = retrofitInterface.simnpan_produk(barang)
                withContext(Dispatchers.Main){
                    if(response.isSuccessful){
                        val msg = response.body()?.msg
                        Log.d("devbarnga", msg.toString())
                        if(msg != null && msg == "sukses"){
                            presenterView?.Hasilnya("sukses", null)
                        }else{

                            if(msg == "Invalid token"){
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                presenterView?.Hasilnya("failed", null)
                            }else{
                                presenterView?.Hasilnya("gagal", null)
                            }
                        }
                    }else{
                        Toast.makeText(mContext, "Error: " + response.errorBody(), Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e:Exception){
                println("Exception caught")
                withContext(Dispatchers.Main){ presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

    /**
     * Deletes the product described by barang; its idProduk is logged from inside the coroutine
     * before the request is sent.
     */
    fun hapusBarang(barang : Barang){
        val retrofit =  InitRetrofit()
        val retrofitInterface = retrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            Log.d("devbarnga2", barang.idProduk.toString())
            try {
                val response = retrofitInterface.hapus_produk(barang)
                withContext(Dispatchers.Main){
                    if(response.isSuccessful){
                        val msg = response.body()?.msg

                        Log.d("devhapus", msg.toString())

                        if(msg != null && msg == "sukses"){
                            presenterView?.Hasilnya("sukses", null)
                        }else{

                            if(msg == "Invalid token"){
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                presenterView?.Hasilnya("failed", null)
                            }else{
                                presenterView?.Hasilnya("gagal", null)
                            }
                        }
                    }else{
                        Toast.makeText(mContext, "Error: " + response.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e:Exception){
                println("Exception caught")
                withContext(Dispatchers.Main){ presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

    /**
     * Sends stok together with the product, client, user, branch and note to add_stok. A sukses
     * msg reports sukses with no data, and other non-null replies, except Invalid token, report
     * gagal.
     */
    fun addStok(stok: Int, id_barang: String, id_client: String, id_user: String, id_cabang: String, keterangan : String) {
        val retrofit =  InitRetrofit()
        val retrofitInterface = retrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Arguments are forwarded unchanged and stok is not checked here, so zero or
                // negative values reach the server as given.
                val response = retrofitInterface.add_stok(stok, id_barang, id_client, id_user, id_cabang, keterangan)
                withContext(Dispatchers.Main){
                    if(response.isSuccessful){
                        val msg = response.body()?.msg
                        if(msg != null && msg == "sukses"){
                            presenterView?.Hasilnya("sukses", null)
                        }else{

                            if(msg == "Invalid token"){
                                Toast.makeText(mContext, "Error #911 : Silahkan Login Kembali!", Toast.LENGTH_SHORT).show()
                            }else{
                                presenterView?.Hasilnya("gagal", null)
                            }
                        }
                    }else{
                        Toast.makeText(mContext, "Error: " + response.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e:Exception){
                // The printed line includes the exception itself, and the view still receives
                // gagal.
                println("Exception caught" + e)
                withContext(Dispatchers.Main){ presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

    /**
     * Passes the same parameters in the same order to min_stok. A sukses msg reports sukses,
     * Invalid token reports failed after the re-login toast, and any other reply reports gagal.
     */
    fun minStok(stok: Int, id_barang: String, id_client: String, id_user: String, id_cabang: String, keterangan : String) {
        val retrofit =  InitRetrofit()
        val retrofitInterface = retrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = retrofitInterface.min_stok(stok, id_barang, id_client, id_user, id_cabang, keterangan)
                withContext(Dispatchers.Main){
                    if(response.isSuccessful){
                        val msg = response.body()?.msg

                        Log.d("devhapus", msg.toString())

                        if(msg != null && msg == "sukses"){
                            presenterView?.Hasilnya("sukses", null)
                        }else{

                            if(msg == "Invalid token"){
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                presenterView?.Hasilnya("failed", null)
                            }else{
                                presenterView?.Hasilnya("gagal", null)
                            }
                        }
                    }else{
                        Toast.makeText(mContext, "Error: " + response.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e:Exception){
                println("Exception caught")
                withContext(Dispatchers.Main){ presenterView?.Hasilnya("gagal", null) }
            }
        }
    }
}
