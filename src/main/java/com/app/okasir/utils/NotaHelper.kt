package com.app.okasir.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun Date.toString(format: String, locale: Locale = Locale.getDefault()): String {
    val formatter = SimpleDateFormat(format, locale)
    return formatter.format(this)
}
fun getCurrentDateTime(): Date {
    return Calendar.getInstance().time
}
fun generateNota(idCLient: String) : String {
    val date = getCurrentDateTime()
    // The pattern holds two digits each of year, month, day, hour, minute and second.
    val dateInString = date.toString("yyMMddHHmmss")
    // The range includes 10, so the suffix has one or two digits.
    val randomAngka = (0..10).random()
    return "$idCLient$dateInString$randomAngka"
}
