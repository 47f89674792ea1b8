/*
 * Small View and Activity helpers for visibility, enabled state, hiding the keyboard and checking
 * for tablets.
 */
package com.app.okasir.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.visible() {
    this.visibility = View.VISIBLE
}
fun View.inVisible() {
    // This uses GONE, so the view also gives up its layout space.
    this.visibility = View.GONE
}
fun View.enable() {
    this.isEnabled = true
}
fun View.disable() {
    this.isEnabled = false
}
fun Activity.hideSoftKeyboard() {
    (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(currentFocus?.windowToken, 0)

}

fun isTablet(context: Context?): Boolean {
    // The infix "and" binds tighter than ">=", so the masked size class is compared. Large (3) and
    // xlarge (4) screens count as tablets. A null context throws.
    return context!!.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK >= 3
}
