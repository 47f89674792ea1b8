package com.app.okasir.utils

import com.app.okasir.model.DB_Trans

val cartSize: Long
    get() = getCartSize()

val totalHarga: Long
    get() = getTotalHarga()

fun DB_Trans.addData(): String = addData(this)
