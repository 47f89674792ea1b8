/*
 * Reports whether the device has an active network that is connected or still connecting.
 */
package com.app.okasir.utils

import android.content.Context
import android.net.ConnectivityManager

fun Context.isConnectedToNetwork(): Boolean {
    var result = false
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    connectivityManager?.run {
        connectivityManager.activeNetworkInfo?.run {
            // Without a connectivity service or an active network, the result stays false.
            result = isConnectedOrConnecting
        }
    }
    return result
}
