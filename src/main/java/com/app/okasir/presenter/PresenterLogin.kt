/*
 * Sends owner and employee login requests and owner sign-up requests through the ApiService built
 * by InitRetrofit, each on a new IO coroutine, then switches to the main thread to report an
 * outcome string to the ViewLogin. Both login paths save the returned token in SharedPref under
 * "token" before calling the view. mContext must be non-null before any call, because it is
 * force-unwrapped to build the API instance.
 */
package com.app.okasir.presenter

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.app.okasir.init.ApiService
import com.app.okasir.init.InitRetrofit
import com.app.okasir.utils.SharedPref
import com.app.okasir.view.ViewLogin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * presenterView is a var and nullable, so every callback uses ?. and is skipped while no view is
 * set.
 */
class PresenterLogin (var presenterView: ViewLogin?, val mContext : Context?) {

    fun AuthPemilik(user: String, pass: String) {

        val zapikey: String = "YOUR_API_KEY"

        val api : ApiService = InitRetrofit().getInitInstance(mContext!!)
        // The request runs off the main thread, and only the result handling moves to
        // Dispatchers.Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {

                val response = api.req_auth_pemilik(user, pass,zapikey )
                //do UI thread observations here
                withContext(Dispatchers.Main) {

                // isSuccessful covers HTTP 2xx only, so a 200 reply can still reach the failed
                // branch below.
                if (response.isSuccessful) {

                        val msg = response.body()?.msg
                        val dataauth = response.body()?.dataPemilik
                        val token = response.body()?.token

                        // Both checks must pass; for example, msg "sukses" with a null dataPemilik
                        // still reports "failed".
                        if (dataauth != null && msg == "sukses") {

                            val sharedPref = SharedPref(mContext!!)
                            // token is nullable, so a reply without a token stores the text
                            // "null".
                            sharedPref?.save("token",token.toString())

                            presenterView?.HasilPemilik("sukses", dataauth)
                        } else {
                            presenterView?.HasilPemilik("failed",null)
                             Log.d("tester login",msg.toString())

                        }

                } else {
                    // Handle error
                    presenterView?.HasilPemilik("down",null)
                }

                }

            } catch (e: Exception) {
                // Handle exception

                println("Exception caught $e")

                // Any exception thrown by the request or the response handling reports "failed",
                // the same string used for rejected credentials.
                withContext(Dispatchers.Main) {
                    presenterView?.HasilPemilik("failed",null)

                }
            }
        }
    }

    fun AuthPegawai(user: String, pass: String) {

        val zapikey: String = "YOUR_API_KEY"

        val api : ApiService = InitRetrofit().getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {


            try {

                val response = api.req_auth_pegawai(user, pass,zapikey)
                //do UI thread observations here
                withContext(Dispatchers.Main) {

                    // Unlike owner login, a non-2xx reply shows a Toast with the HTTP code and
                    // sends no callback to the view.
                    if (response.isSuccessful) {

                        val msg = response.body()?.msg
                        val token = response.body()?.token

                        val dataauth = response.body()?.dataPegawai



                        if (dataauth != null && msg == "sukses") {

                            val sharedPref = SharedPref(mContext!!)
                            sharedPref?.save("token",token.toString())

                            // msg is "sukses" at this point, so the view receives the same success
                            // string as the owner path.
                            presenterView?.HasilPegawai(msg, dataauth)
                        } else {
                            presenterView?.HasilPegawai("failed",null)

                        }

                    } else {
                        Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }

                }

            } catch (e: Exception) {
                // Handle exception

                withContext(Dispatchers.Main) {
                // "failed2" lets the view tell an exception apart from the "failed" of a rejected
                // login.
                presenterView?.HasilPegawai("failed2",null)

                }
                println("Exception caught")
            }



        }


    }

    fun DaftarPemilik(username: String, kode: String,pass: String,nama:String,email: String,telp: String) {

        val zapikey: String = "YOUR_API_KEY"


        val api : ApiService = InitRetrofit().getInitInstance(mContext!!)
        CoroutineScope(Dispatchers.IO).launch {


            try {

                // telp is passed before email, which is not the order of this method's parameters.
                val response = api.req_signup_pemilik(username,kode,pass,nama,telp,email,zapikey )
                //do UI thread observations here

                withContext(Dispatchers.Main) {

                    if (response.isSuccessful) {

                        val msg = response.body()?.msg

                        // A null msg in a 2xx reply sends no callback at all.
                        msg?.let { presenterView?.Hasildaftar(it) }

                    } else {
                        Toast.makeText(mContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }

                }

            } catch (e: Exception) {

                // Exceptions here are printed and reported to the view as "failed".
                println("Exception caught")
                withContext(Dispatchers.Main) { presenterView?.Hasildaftar("failed") }
            }
        }



    }


}
