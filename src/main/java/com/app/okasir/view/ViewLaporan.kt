/*
 * Callback contract delivering a top_selling list, matching one method of ViewHome.
 */
package com.app.okasir.view

import com.app.okasir.model.top_selling

interface ViewLaporan {
    fun top_Selling(msg:String,data:List<top_selling>?)
}
