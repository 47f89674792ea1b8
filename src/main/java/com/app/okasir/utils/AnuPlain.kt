package com.app.okasir.utils

import android.app.Activity
import android.view.View

fun visible(view: View) = view.visible()

fun inVisible(view: View) = view.inVisible()

fun enable(view: View) = view.enable()

fun disable(view: View) = view.disable()

fun hideSoftKeyboard(activity: Activity) = activity.hideSoftKeyboard()
