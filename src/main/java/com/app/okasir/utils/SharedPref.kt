package com.app.okasir.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * One preferences file for the whole app. save commits at once, so the value is stored before the
 * call returns; getValueString gives null for a key never saved.
 */
class SharedPref(context: Context) {

    private val sharedPref: SharedPreferences =
        context.getSharedPreferences("okasir", Context.MODE_PRIVATE)

    fun save(key: String, value: String) {
        sharedPref.edit().putString(key, value).commit()
    }

    fun getValueString(key: String): String? {
        return sharedPref.getString(key, null)
    }
}
