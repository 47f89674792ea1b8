package com.app.okasir.db

import android.content.Context

fun Context.getDb(): DBHelper = db
