package com.app.okasir.db

import android.content.Context

fun getDb(context: Context): DBHelper = context.db
