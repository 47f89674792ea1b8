/*
 * Lets the user pick a Bluetooth printer from two lists: devices already paired, filled once in
 * onCreate, and devices found by a scan that the button starts. Each row holds the device name and
 * its MAC address on two lines. One broadcast receiver fills the scan list and retitles the screen
 * when the scan ends. A tap splits the row back into name and address, stores both in SharedPref
 * and returns them as result extras before the activity closes.
 */
package com.app.okasir.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.app.okasir.R
import com.app.okasir.utils.SharedPref
import com.rilixtech.materialfancybutton.MaterialFancyButton
import com.zj.btsdk.BluetoothService

class PilihPrinter : AppCompatActivity() {

    /**
     * Created in onCreate and set back to null in onDestroy; the non-null assertions elsewhere
     * assume they run between those two points.
     */
    private var mService: BluetoothService? = null

    var lvPairedDevice: ListView? = null
    var lvNewDevice: ListView? = null
    var tvNewDevice: TextView? = null
    var tvPairedDevice: TextView? = null
    /**
     * Kept as a field because doDiscovery and the receiver run outside onCreate and must clear and
     * fill this same adapter.
     */
    private var newDeviceAdapter: ArrayAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pilih_printer)

        setTitle("Perangkat Bluetooth")
        val ctx:Context = this

        // Adapter for already paired devices
        val pairedDevicesArrayAdapter = ArrayAdapter<String>(ctx, R.layout.device_name)
        //View the object di layout
         lvPairedDevice = findViewById(R.id.paired_devices)
        lvNewDevice = findViewById(R.id.new_devices)
        tvNewDevice = findViewById(R.id.title_new_devices)
        tvPairedDevice = findViewById(R.id.title_paired_devices)
        lvPairedDevice?.adapter = pairedDevicesArrayAdapter
        // Both lists share one listener. It is already set when onCreate runs because property
        // initializers such as mDeviceClickListener and mReceiver run when the object is
        // constructed.
        lvPairedDevice?.onItemClickListener = mDeviceClickListener
        // Adapter for newly discovered devices
        val newDevicesArrayAdapter = ArrayAdapter<String>(ctx, R.layout.device_name)
        newDeviceAdapter = newDevicesArrayAdapter
        lvNewDevice?.adapter = newDevicesArrayAdapter
        lvNewDevice?.onItemClickListener = mDeviceClickListener
        // Register for broadcasts when a device is discovered
        var filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        registerReceiver(mReceiver, filter)

        // Register for broadcasts when discovery has finished
        filter = IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        // The same receiver is registered for both actions, and onReceive branches on the intent
        // action. Both registrations are undone by the single unregisterReceiver call in
        // onDestroy.
        registerReceiver(mReceiver, filter)

        mService = BluetoothService(ctx, null)
        val pairedDevices = mService!!.pairedDev
        if (pairedDevices!!.size > 0) {
            tvPairedDevice?.visibility = View.VISIBLE
            for (device in pairedDevices) {
                // The row format "name\naddress" is what the click listener parses back, so both
                // must change together.
                pairedDevicesArrayAdapter.add(device.name + "\n" + device.address)
            }
        } else {
            // This placeholder has no newline, so the click listener ignores taps on it.
            pairedDevicesArrayAdapter.add("Tidak ada perangkat terhubung!")
        }
        val discover = findViewById<MaterialFancyButton>(R.id.button_scan)
        discover.setOnClickListener {
            Log.d("devlog", "cari")
            doDiscovery()
        }
    }

    // Start device discovery with the BluetoothService
    private fun doDiscovery() {

        setTitle("Mencari perangkat...")
        tvNewDevice?.visibility = View.VISIBLE
        newDeviceAdapter?.clear()
        // A scan already running is cancelled first, so each button press restarts discovery
        // against the list just cleared.
        if (mService!!.isDiscovering) {
            mService!!.cancelDiscovery()
        }
        mService!!.startDiscovery()
    }

    // The on-click listener for all devices in the ListViews
    private val mDeviceClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(av: AdapterView<*>?, v: View?, position: Int, id: Long) {
            mService!!.cancelDiscovery()
            // Item text is "<name>\n<17-char MAC address>"
            val info = (v as TextView).text.toString()
            // The "none found" rows hold no address and pick nothing.
            if (!info.contains("\n")) return
            // For "Printer\n00:11:22:33:44:55" (length 25), substring(8) gives the 17-character
            // address and substring(0, 7) gives "Printer", dropping the newline at index 7.
            val address = info.substring(info.length - 17)
            val nama = info.substring(0, info.length - 18)
            val intent = Intent()
            // The choice is saved under "printer" and "printerName" and also returned to the
            // caller through the result intent.
            var sharedPref = SharedPref(this@PilihPrinter)
            sharedPref.save("printer",address)
            sharedPref.save("printerName",nama)


            intent.putExtra(EXTRA_DEVICE_ADDRESS, address)
            intent.putExtra(EXTRA_DEVICE_NAME, nama)

            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    // The BroadcastReceiver that listens for discovered devices and
    // changes the title when discovery is finished
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND == action) {
                // Get the BluetoothDevice object from the Intent
                val device = intent
                        .getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                // Already paired devices are listed separately
                if (device != null && device.bondState == BluetoothDevice.BOND_BONDED) {
                } else {
                    newDeviceAdapter?.add(device?.name.toString() + "\n" + device?.address)
                }
                // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                setTitle("Pilih Perangkat")
                // The placeholder is added only when the scan found nothing. It has no newline, so
                // tapping it selects nothing.
                if (newDeviceAdapter?.count == 0) {
                    newDeviceAdapter?.add("Perangkat tidak ditemukan")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mService != null) {
            mService!!.cancelDiscovery()
        }

        mService = null
        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver)

    }

    companion object {
        val EXTRA_DEVICE_ADDRESS = "device_address"
        val EXTRA_DEVICE_NAME = "device_name"
    }
}
