/*
 * Formats dates as strings through stateless companion functions. Three of them format the current
 * moment with different patterns, and formatTanggal rewrites a yyyy-MM-dd string as day, month
 * name and year.
 */
package com.app.okasir.utils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Tanggalan {
    companion object{
        fun tanggalSaikiWib():String{
            val currentDate = Date()
            // The k pattern gives hours 1 to 24, so midnight prints as 24:00, and MMM uses the
            // default locale's month names.
            val dateFormat: DateFormat = SimpleDateFormat("dd MMM yyyy k:mm", Locale.getDefault())
            val reportDate: String = dateFormat.format(currentDate).toString()
            return "$reportDate WIB"
        }

        fun tanggalSaiki():String{
            val currentDate = Date()
            val dateFormat: DateFormat = SimpleDateFormat("dd MM yyyy k:mm", Locale.getDefault())
            val reportDate: String = dateFormat.format(currentDate)
            return reportDate
        }

        @Throws(ParseException::class)
        fun formatTanggal(tgl: String):String{
            // Parsing is lenient and ignores trailing text; it throws ParseException when no
            // leading yyyy-MM-dd date can be read.
            val mDate: Date = SimpleDateFormat("yyyy-MM-dd").parse(tgl)
            val dateFormat: DateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            val reportDate: String = dateFormat.format(mDate)
            return reportDate
        }

        fun billing_unik(): String {
            val currentDate = Date()
            // Digits only, day first, so every call on the same day returns the same eight
            // characters.
            val dateFormat: DateFormat = SimpleDateFormat("ddMMyyyy", Locale.getDefault())
            val reportDate: String = dateFormat.format(currentDate)
            return reportDate
        }
    }
}
