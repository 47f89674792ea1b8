/*
 * Callback contract for Billing lists; implementations may throw ParseException.
 */
package com.app.okasir.view

import com.app.okasir.model.Billing
import java.text.ParseException

interface ViewBilling {
    @Throws(ParseException::class)
    fun Hasilnya(msg:String,data:List<Billing>?)
}
