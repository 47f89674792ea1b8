package com.app.okasir.presenter

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.Pemilik
import com.app.okasir.view.ViewToko
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both properties are nullable. Each call reads mContext with a non-null assertion, so a null
 * context throws before any request starts, while a null view just drops the results.
 */
class PresenterToko (
    var presenterView: ViewToko?,
    val mContext: Context?
    ){

    /**
     * Fetches the owner record for id on an IO coroutine and reports to the view through
     * HasilnyaPusat, with "sukses" plus the data or "failed" plus null.
     */
    fun getPemilik(id:String){
        val initInstance = InitRetrofit().getInitInstance(mContext!!)
        // Each call creates a new scope that is not tied to any lifecycle, so the callback can run
        // after the view is gone unless presenterView has been set to null.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = initInstance.select_data(id,"API_KEY_PLACEHOLDER")
                // update the UI
                withContext(Dispatchers.Main) {
                    // For a non-2xx status only a toast with the code appears, and HasilnyaPusat
                    // is not called, so the view gets no result in that case.
                    if(response.isSuccessful){
                        val msg = response.body()?.msg
                        val datapemilik = response.body()?.dataPemilik
                        // A present dataPemilik counts as success whatever msg says; msg is only
                        // checked when the data is missing.
                        if(datapemilik!=null){
                            presenterView?.HasilnyaPusat("sukses",datapemilik)
                        }
                        else{
                            // "Invalid token" adds a re-login toast before the same "failed"
                            // callback that any other message gets.
                            if(msg=="Invalid token"){
                                Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                presenterView?.HasilnyaPusat("failed",null)
                            }
                            else{
                                presenterView?.HasilnyaPusat("failed",null)
                            }
                        }
                    }else{
                        Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e: Exception) {
                // Network or parsing exceptions end here, and the view gets "failed".
                System.out.println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.HasilnyaPusat("failed", null) }
            }
        }
    }

    /**
     * Sends the edited owner record and reports "sukses" or "failed" through HasilUpdate,
     * switching threads and handling errors the same way getPemilik does.
     */
    fun editToko(toko:Pemilik){
        val initInstance = InitRetrofit().getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = initInstance.edit_Toko(toko)
                // update the UI
                withContext(Dispatchers.Main) {
                    if(response.isSuccessful){
                            val message = response.body()?.msg
                            Log.d("toko d",message.toString())
                            // Unlike getPemilik, success here depends only on the body's msg being
                            // exactly "sukses"; a null body or any other text gives "failed".
                            if(message!=null && message=="sukses"){
                                presenterView?.HasilUpdate("sukses")
                            }
                            else{
                                if(message=="Invalid token"){
                                    Toast.makeText(mContext, "Error: #911, Silahkan Login Kembali! ", Toast.LENGTH_SHORT).show()
                                    presenterView?.HasilUpdate("failed")
                                }
                                else{
                                    presenterView?.HasilUpdate("failed")
                                }
                            }

                    }else{
                        // As in getPemilik, a non-2xx status only shows its code in a toast, and
                        // HasilUpdate is not called.
                        Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e: Exception) {
                System.out.println("Exception caught")
                // Exceptions from the call, such as network or body-parsing failures, reach the
                // view as "failed" on the main thread.
                withContext(Dispatchers.Main) { presenterView?.HasilUpdate("failed") }
            }
        }
    }
}
