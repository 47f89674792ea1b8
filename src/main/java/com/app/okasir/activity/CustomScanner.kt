/*
 * Hosts a zxing-android-embedded barcode scanner, with CaptureManager handling camera, decoding
 * and results while the activity forwards lifecycle, saved state and permission callbacks to it.
 * onCreate finds the views, hides the flashlight button on devices without a camera flash, then
 * configures CaptureManager from the launching Intent and starts decoding. Torch state lives in
 * the button label: onTorchOn and onTorchOff rewrite it and switchFlashlight reads it.
 */
package com.app.okasir.activity

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.app.okasir.R
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.ViewfinderView
import java.util.Random

/**
 * Barcode scanner screen with a flashlight toggle button.
 */
class CustomScanner : AppCompatActivity(), DecoratedBarcodeView.TorchListener {
    private var capture: CaptureManager? = null
    private var barcodeScannerView: DecoratedBarcodeView? = null
    private var switchFlashlightButton: Button? = null
    private var viewfinderView: ViewfinderView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_scanner)

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner)
        // Registering as TorchListener is what keeps the button label in step with the torch state
        // the scanner view reports.
        if (barcodeScannerView != null) barcodeScannerView!!.setTorchListener(this)
        switchFlashlightButton = findViewById(R.id.switch_flashlight)
        viewfinderView = findViewById(R.id.zxing_viewfinder_view)

        // if the device does not have flashlight in its camera,
        // then remove the switch flashlight button...
        if (!hasFlash()) {
            switchFlashlightButton?.setVisibility(View.GONE)
        }
        // initializeFromIntent must run before decode so the scan options carried by the Intent
        // apply.
        capture = CaptureManager(this, barcodeScannerView)
        capture?.initializeFromIntent(intent, savedInstanceState)
        capture?.setShowMissingCameraPermissionDialog(false)
        capture?.decode()

        changeMaskColor(null)
        changeLaserVisibility(true)
    }

    override fun onResume() {
        super.onResume()
        capture?.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture?.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return barcodeScannerView!!.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    /**
     * Check if the device's camera has a Flashlight.
     * @return true if there is Flashlight, otherwise false.
     */
    private fun hasFlash(): Boolean {
        return getApplicationContext().getPackageManager()
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    fun switchFlashlight(view: View?) {
        val turnOnText = getString(R.string.turn_on_flashlight)
        val buttonText = switchFlashlightButton?.text
        // Matching the turn-on text means the torch is treated as off; the label only changes once
        // the view confirms via onTorchOn or onTorchOff.
        if (turnOnText == buttonText) {
            barcodeScannerView?.setTorchOn()
        } else {
            barcodeScannerView?.setTorchOff()
        }
    }

    fun changeMaskColor(view: View?) {
        val rnd = Random()
        // Alpha 100 of 255 keeps the mask about 39% opaque; nextInt(256) gives each channel 0 to
        // 255, e.g. 12, 200, 45 yields argb(100, 12, 200, 45).
        val color: Int =
            Color.argb(100, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
        viewfinderView?.setMaskColor(color)
    }

    fun changeLaserVisibility(visible: Boolean) {
        viewfinderView?.setLaserVisibility(visible)
    }

    override fun onTorchOn() {
        switchFlashlightButton?.setText(R.string.turn_off_flashlight)
    }

    override fun onTorchOff() {
        switchFlashlightButton?.setText(R.string.turn_on_flashlight)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Forwarded so CaptureManager can act on the camera permission answer.
        capture?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
