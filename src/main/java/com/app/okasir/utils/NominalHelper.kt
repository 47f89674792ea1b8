/*
 * A text watcher that reformats an EditText's number with German grouping after each edit, for
 * example "12345" becoming "12.345".
 */
package com.app.okasir.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.text.NumberFormat
import java.util.Locale

class NominalHelper(private val et_filed : EditText?) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    private var processed = ""
    override fun afterTextChanged(editable: Editable) {

        val value = editable.toString()

        et_filed?.run {

            if (value.isEmpty()){
                return
            }

            // Existing group dots are removed first, so "12.3456" parses as 123456 and is
            // regrouped as "123.456".
            val str = value.replace(".", "")
            val loc = Locale.GERMAN
            val decimalFormat = NumberFormat.getNumberInstance(loc)
            decimalFormat.apply {
                isGroupingUsed = true
            }
            processed = decimalFormat.format(str.toDouble())

            // The listener is detached while setText runs, because otherwise afterTextChanged
            // would fire again on its own output.
            this.removeTextChangedListener(this@NominalHelper)
            this.setText(processed)

            try {
                // The cursor is moved to the end of the reformatted text.
                this.setSelection(processed.length)
            } catch (e: Exception){
            }
            this.addTextChangedListener(this@NominalHelper)

        }

    }
}
