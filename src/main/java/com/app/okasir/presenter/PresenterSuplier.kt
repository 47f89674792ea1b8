/*
 * Lists, updates, adds and deletes supplier records through the Retrofit service from
 * InitRetrofit, and reports each outcome to ViewSuplier.Hasilnya as "sukses" or "gagal". Every
 * method builds a fresh service from mContext, runs the request on Dispatchers.IO, then switches
 * to Dispatchers.Main before showing a Toast or calling the view. An HTTP error code only shows a
 * Toast with that code and never calls Hasilnya. Only tampilAllSuplier passes data back; the other
 * three send null with their status.
 */
package com.app.okasir.presenter

import android.content.Context
import android.widget.Toast

import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.Suplier
import com.app.okasir.view.ViewSuplier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * presenterView is a nullable var and is only called through ?., so if it is null the result is
 * dropped silently. mContext is nullable, but every method needs it to be non-null.
 */
class PresenterSuplier(var presenterView: ViewSuplier?, val mContext : Context?) {

    fun tampilAllSuplier(
            id_client: String
    ){
        val retrofit = InitRetrofit()

        // mContext!! throws on the caller's thread before the coroutine starts, so the try/catch
        // below does not catch a null context.
        val initInstance = retrofit.getInitInstance(mContext!!)
        // The client key is sent with id_client only on this list request; the other three calls
        // send no key.
        val client_key = "CLIENT_KEY_PLACEHOLDER"
        // A new scope with no parent is made on each call, and nothing here keeps or cancels it,
        // so the request runs to the end even if the screen is gone.
        CoroutineScope(Dispatchers.IO).launch {
            // Do the request and get response
            try {
                val response = initInstance.get_allSuplier(
                        id_client, client_key
                )
                // The response is handled on Main because both Toast and the view callbacks touch
                // the UI.
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val status = response.body()?.msg
                        val supliers = response.body()?.dataAllSuplier
                        // As in tambahSuplier, "Invalid token" is caught first; any other msg
                        // counts as success, so supliers may still be null with "sukses".
                        if (status == "Invalid token") {
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("gagal", null)
                        } else if (status != null) {
                            presenterView?.Hasilnya("sukses", supliers)

                        } else {
                            presenterView?.Hasilnya("gagal", null)
                        }
                    } else {
                        // For example, a 404 shows "Error: 404". The view gets no Hasilnya call on
                        // this path, unlike the exception path.
                        Toast.makeText(mContext, "Error: " + response.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Any exception from the request is printed and reported to the view as "gagal".
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

    /**
     * Sends the whole Suplier object. Success means a non-null msg other than "Invalid token"; no
     * data comes back to the view.
     */
    fun updateSuplier(suplier: Suplier){
        val retrofit = InitRetrofit()
        val initInstance = retrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            // Do the request and get response
            try {
                val response = initInstance.update_Suplier(suplier)
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val status = response.body()
                        // A null body makes status null, so both checks fail and the else branch
                        // reports "gagal".
                        if(status?.msg == "Invalid token"){
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("gagal", null)
                        }else if (status?.msg != null) {
                            presenterView?.Hasilnya("sukses", null)

                        } else {
                            presenterView?.Hasilnya("gagal", null)
                        }
                    } else {
                        Toast.makeText(mContext, "Error: " + response.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

    /**
     * Runs the same flow as updateSuplier but calls the insert endpoint, so the success and
     * failure rules match exactly.
     */
    fun tambahSuplier(suplier: Suplier){
        val retrofit = InitRetrofit()
        val initInstance = retrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            // Do the request and get response
            try {
                val response = initInstance.insert_Suplier(suplier)
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val status = response.body()
                        if(status?.msg == "Invalid token"){
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("gagal", null)
                        }else if (status?.msg != null) {
                            presenterView?.Hasilnya("sukses", null)
                        }else {
                            presenterView?.Hasilnya("gagal", null)
                        }
                    } else {
                        Toast.makeText(mContext, "Error: " + response.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

    /**
     * The record to delete is chosen by id together with id_client.
     */
    fun hapusSuplier(id : String,
                      id_client: String ){
        val retrofit = InitRetrofit()
        val initInstance = retrofit.getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            // Do the request and get response
            try {
                val response = initInstance.hapus_Suplier(
                        id,
                        id_client
                )
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val status = response.body()
                        // This is the same three-way check as in update and insert: "Invalid
                        // token" forces a re-login Toast, any other non-null msg is success, and a
                        // missing msg or body is failure.
                        if(status?.msg == "Invalid token"){
                            Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                            presenterView?.Hasilnya("gagal", null)
                        }else if (status?.msg != null) {
                            presenterView?.Hasilnya("sukses", null)
                        }else {
                            presenterView?.Hasilnya("gagal", null)
                        }
                    } else {
                        Toast.makeText(mContext, "Error: " + response.code(), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasilnya("gagal", null) }
            }
        }
    }

}
