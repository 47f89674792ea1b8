/*
 * Shows the email-verification layout and registers a click listener on its btn_opengmail button.
 * The listener body has no statements, so a tap changes nothing on screen.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.app.okasir.R
import com.rilixtech.materialfancybutton.MaterialFancyButton

class ActivityVerifemail : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verifemail)

        findViewById<MaterialFancyButton>(R.id.btn_opengmail).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
            }
        })
    }
}
