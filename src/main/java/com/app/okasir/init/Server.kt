package com.app.okasir.init

/**
 * The server address, read in this one place: the system property okasir.server when set,
 * otherwise the address the app was built with. It ends with "/".
 */
object Server {
    val URL: String = System.getProperty("okasir.server") ?: "https://app.shop-backend.example/"
}
