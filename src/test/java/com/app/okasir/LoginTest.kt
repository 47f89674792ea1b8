package com.app.okasir

import com.app.okasir.activity.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginTest : AppTest() {
    @Test
    fun ownerSignsUpLogsInSetsUpStoreAndReachesMain() {
        val main = ownerAtMain("Toko Maju")
        assertEquals("login", pref.getValueString("status"))
        assertEquals("Toko Maju", BaseActivity.db_profil[0].cabang)
    }
}
