/*
 * Shows the activity_lalipw layout and attaches no behaviour to it.
 */
package com.app.okasir.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.app.okasir.R

@Suppress("DEPRECATION")
class ActivityLalipw : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lalipw)
    }
}
