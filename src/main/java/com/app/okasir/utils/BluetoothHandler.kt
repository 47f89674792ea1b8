/*
 * handleMessage switches on the message's what code and, for a state change, on arg1, calling at
 * most one of the four HandlerInterface methods. Other codes, and state changes to any other
 * state, are dropped without a call.
 */
package com.app.okasir.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.zj.btsdk.BluetoothService

/**
 * Turns the printer service's messages into calls on handlerInterface, on the main thread.
 */
class BluetoothHandler(private val handlerInterface: HandlerInterface) : Handler(Looper.getMainLooper()) {

    /**
     * Each method runs on the main thread, since the handler is bound to the main looper.
     */
    interface HandlerInterface {
        fun onDeviceConnected()
        fun onDeviceConnecting()
        fun onDeviceConnectionLost()
        fun onDeviceUnableToConnect()
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // State change: arg1 holds the new state.
            BluetoothService.MESSAGE_STATE_CHANGE -> when (msg.arg1) {
                BluetoothService.STATE_CONNECTED -> handlerInterface.onDeviceConnected()
                BluetoothService.STATE_CONNECTING -> handlerInterface.onDeviceConnecting()
            }
            BluetoothService.MESSAGE_CONNECTION_LOST -> handlerInterface.onDeviceConnectionLost()
            BluetoothService.MESSAGE_UNABLE_CONNECT -> handlerInterface.onDeviceUnableToConnect()
        }
    }
}
