/*
 * Holds a ViewJabatan and a Context but defines no behaviour.
 */
package com.app.okasir.presenter

import android.content.Context

import com.app.okasir.view.ViewJabatan

class PresenterJabatan(
    var presenterView: ViewJabatan?,
    val mContext: Context?
)
