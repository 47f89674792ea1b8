/*
 * Callback contract delivering a top_selling list, and separate today and month product and money
 * values as nullable strings.
 */
package com.app.okasir.view

import com.app.okasir.model.top_selling

interface ViewHome {
    fun top_Selling(msg:String,data:List<top_selling>?)
    fun data_summary(msg:String, data_today_produk:String?, data_month_produk:String?, data_today_uang:String?, data_month_uang:String?)
}
