package com.app.okasir.utils

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Turns the printer service's messages into calls on handlerInterface, on the main thread.
 */
class BluetoothHandler(private val handlerInterface: HandlerInterface) : Handler(Looper.getMainLooper()) {

    interface HandlerInterface {
        fun onDeviceConnected()
        fun onDeviceConnecting()
        fun onDeviceConnectionLost()
        fun onDeviceUnableToConnect()
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // State change: arg1 3 is connected, 2 is connecting.
            1 -> when (msg.arg1) {
                3 -> handlerInterface.onDeviceConnected()
                2 -> handlerInterface.onDeviceConnecting()
            }
            6 -> handlerInterface.onDeviceConnectionLost()
            7 -> handlerInterface.onDeviceUnableToConnect()
        }
    }
}
