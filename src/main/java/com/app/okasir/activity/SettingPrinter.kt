/*
 * Lets the user choose between a Bluetooth and a USB receipt printer, stores that choice and a
 * note in SharedPref, and prints a test slip on the chosen printer. The "printer" key holds either
 * "usb" or a Bluetooth device address, and the spinner, the edit button, onItemSelected and
 * onActivityResult each write or read it. Bluetooth work goes through a BluetoothService whose
 * state changes come back through BluetoothHandler into the onDevice* callbacks, and a successful
 * connect prints the test slip from onDeviceConnected. The USB path finds the first attached
 * printer, asks the system for permission, and prints from usbReceiver once permission is granted.
 */
package com.app.okasir.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.app.okasir.R
import com.app.okasir.utils.BluetoothHandler
import com.app.okasir.utils.PrinterCommands
import com.app.okasir.utils.SharedPref
import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.connection.DeviceConnection
import com.dantsu.escposprinter.connection.usb.UsbConnection
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException
import com.dantsu.escposprinter.exceptions.EscPosConnectionException
import com.dantsu.escposprinter.exceptions.EscPosEncodingException
import com.dantsu.escposprinter.exceptions.EscPosParserException
import com.google.android.material.textfield.TextInputEditText
import com.rilixtech.materialfancybutton.MaterialFancyButton
import com.zj.btsdk.BluetoothService

import pub.devrel.easypermissions.EasyPermissions

class SettingPrinter : AppCompatActivity(), BluetoothHandler.HandlerInterface,
    AdapterView.OnItemSelectedListener {
    /**
     * Request code passed to EasyPermissions for the Bluetooth permission prompt; only this class
     * can change it.
     */
    var RC_BLUETOOTH = 0
        private set
    /**
     * Created in onCreate and stopped in onDestroy; every Bluetooth connect, write and state check
     * in this activity goes through it.
     */
    private var mService: BluetoothService? = null
    private val TAG = BaseActivity::class.java.simpleName
    /**
     * Request codes that onActivityResult uses to tell the device picker result apart from the
     * enable-Bluetooth prompt.
     */
    val RC_CONNECT_DEVICE = 1
    val RC_ENABLE_BLUETOOTH = 2
    /**
     * Stored printer value: "usb", a Bluetooth address, an empty string or null; the reconnect
     * paths pass it to getDevByMac.
     */
    private var printer: String? = null
    /**
     * Spinner labels; onCreate selects position 0 for Bluetooth and 1 for USB, and onItemSelected
     * and the edit button compare these exact strings.
     */
    private var jenis_printer = arrayOf("Bluetooth", "USB")
    private lateinit var sharedPreference: SharedPref
    /**
     * Action of the broadcast that the permission PendingIntent in printUsb sends; the same string
     * is the filter for usbReceiver.
     */
    private var ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION"

    /**
     * Receives the answer to the USB permission request made in printUsb and, when it was granted,
     * prints the test slip on that device; a denial does nothing.
     */
    private val usbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (ACTION_USB_PERMISSION == action) {
                // Inside the object expression, this is the receiver object and not the activity,
                // so the lock is on the receiver.
                synchronized(this) {
                    val usbManager: UsbManager? =
                        getSystemService(Context.USB_SERVICE) as UsbManager
                    // The device the permission answer refers to, which is the device printUsb
                    // asked about.
                    val usbDevice: UsbDevice? =
                        intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) { //user granted permission for this usb device
                        if (null != usbManager && null != usbDevice) {
                            printIt(UsbConnection(usbManager, usbDevice))
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the screen from the stored settings and wires the three buttons; the Bluetooth
     * service is created here so that the click handlers and the callbacks below can use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_printer)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = "Setting Printer"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        sharedPreference = SharedPref(this)
        // The handler routes the service's connection events back to this activity's onDevice*
        // methods.
        mService = BluetoothService(this, BluetoothHandler(this))
        printer = sharedPreference.getValueString("printer")
        val printerName = sharedPreference.getValueString("printerName")
        val printerCatatan = sharedPreference.getValueString("printerCatatan")
        val spinner = findViewById<Spinner>(R.id.spinner)
        spinner.onItemSelectedListener = this
        // Adds a third spinner entry; since it is not "USB", the edit button and onItemSelected
        // treat it as Bluetooth.
        jenis_printer += "mantab"

        val arrayAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, jenis_printer)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = arrayAdapter


        // With no stored value the spinner stays on its first entry; any stored value other than
        // "usb", such as an address or "", selects Bluetooth.
        if (printer != null){
            if (printer == "usb"){
                spinner.setSelection(1)
            }else{
                spinner.setSelection(0)
            }
        }

        findViewById<TextInputEditText>(R.id.edit_printer_catatan).setText(printerCatatan)
        findViewById<TextInputEditText>(R.id.edit_printerx).setText(printerName.toString())

        // The edit button branches on the spinner text, not on the stored value.
        findViewById<MaterialFancyButton>(R.id.edit_btn_printer).setOnClickListener {
            if (spinner.selectedItem.toString()  == "USB" ){
                // Saves "usb" before asking for permission, so the choice is kept even if no
                // printer is found or permission is denied.
                sharedPreference.save("printer", "usb")
                printUsb()
            }else{ //bluetooth
                // Without the permissions the click only starts the request; the user has to press
                // the button again after granting.
                if (!EasyPermissions.hasPermissions(
                        this,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN
                    )
                ) {
                    EasyPermissions.requestPermissions(
                        this,
                        "You need bluetooth permission",
                        RC_BLUETOOTH,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN
                    )
                    return@setOnClickListener
                }

                // With Bluetooth on, the picker activity returns the chosen device to
                // onActivityResult; with it off, the user is asked to enable it and must press
                // again.
                if (mService?.isBTopen()!!) {
                    startActivityForResult(
                        Intent(this, PilihPrinter::class.java),
                        RC_CONNECT_DEVICE
                    )
                } else {
                    requestBluetooth()
                }
            }
        }

        // Test print over Bluetooth only: it prints at once when connected, and otherwise starts a
        // connect whose success prints through onDeviceConnected.
        findViewById<MaterialFancyButton>(R.id.tes_print_btn).setOnClickListener {
            if (mService?.isBTopen()!!) {
                // state 3: connected
                if (mService != null && mService!!.state == BluetoothService.STATE_CONNECTED) {
                    mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
                    mService?.sendMessage("SALAM OKASIR!","")
                    mService?.write(PrinterCommands.FEED_PAPER_AND_CUT)
                } else {
                    // A stored "usb", "" or nothing is no device address.
                    if (!BluetoothAdapter.checkBluetoothAddress(printer)) { onDeviceUnableToConnect(); return@setOnClickListener }
                    // Stops any pending or stale link before connecting to the stored address.
                    mService?.stop()
                    val device = mService?.getDevByMac(printer)
                    mService?.connect(device)
                }
            } else {
                requestBluetooth()
            }
        }

        // Saves only the note field; the printer choice is saved by the edit button, the spinner
        // and the picker.
        findViewById<MaterialFancyButton>(R.id.printer_simpan).setOnClickListener {
            val catatan = findViewById<TextInputEditText>(R.id.edit_printer_catatan).text.toString()
            sharedPreference.save("printerCatatan", catatan)
            Toast.makeText(this, "Pengaturan berhasil di simpan", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Enabling Bluetooth is only logged; the action that asked for it is not resumed.
        if (requestCode == RC_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("aqil", "onActivityResult: bluetooth aktif")
            } else {
                Log.i("aqil", "onActivityResult: bluetooth harus aktif untuk menggunakan fitur ini")
            }
        } else if (requestCode == RC_CONNECT_DEVICE) {
            if (resultCode == Activity.RESULT_OK) {
                val address =
                    data?.extras?.getString(PilihPrinter.EXTRA_DEVICE_ADDRESS)
                val name =
                    data?.extras?.getString(PilihPrinter.EXTRA_DEVICE_NAME)
                // PilihPrinter has saved the address and name; later reconnects use this address.
                printer = address
                // Connecting here leads to onDeviceConnected, so picking a printer prints a test
                // slip right away.
                val device = mService?.getDevByMac(address)
                mService?.connect(device)
                findViewById<TextInputEditText>(R.id.edit_printerx).setText(name)
            }
        }
    }

    /**
     * Does nothing when the service is missing or Bluetooth is already on; otherwise it shows the
     * system prompt, whose result reaches onActivityResult.
     */
    private fun requestBluetooth() {
        if (mService != null) {
            if (mService?.isBTopen() == false) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, RC_ENABLE_BLUETOOTH)
            }
        }
    }

    /**
     * Called through BluetoothHandler once the service reports a connection; it centers the text,
     * sends the greeting, then feeds and cuts the paper, the same sequence as the test button.
     */
    override fun onDeviceConnected() {
        Log.d("aqil_settingprinter", "konek bos")
        mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
        mService?.sendMessage("SALAM OKASIR!","")
        mService?.write(PrinterCommands.FEED_PAPER_AND_CUT)
    }

    override fun onDeviceConnecting() {
        Log.d("aqil_settingprinter", "otw konek")
    }

    override fun onDeviceConnectionLost() {
        Log.d("aqil_settingprinter", "gak konek Lost")

        Log.d("aqil_settingPrinter", mService?.state.toString())

        // The link is restarted only when the service reports STATE_LISTEN; in any other state the loss
        // is just logged.
        if ((mService != null) && mService!!.state == BluetoothService.STATE_LISTEN) {
            mService?.stop()
            val device = mService?.getDevByMac(printer)
            mService?.connect(device)
        }
    }

    /**
     * Reached from the service's connection failure, and directly from the test button when the
     * stored value is not a valid address.
     */
    override fun onDeviceUnableToConnect() {
        Log.d("aqil_settingprinter", "gak konek")
        Toast.makeText(this, "#Error012 : Printer Tidak tersedia!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Stops the service so the Bluetooth link does not outlive the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        mService?.stop()
    }



    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The USB entry saves "usb"; a Bluetooth entry clears a stored "usb" until a device is picked.
        if (jenis_printer[position] == "USB") sharedPreference.save("printer", "usb")
        else if (sharedPreference.getValueString("printer") == "usb") sharedPreference.save("printer", "")
    }

    /**
     * Uses the first attached USB printer; the print itself happens later in usbReceiver, after
     * the user answers the permission prompt.
     */
    private fun printUsb(){
        // Null when no attached USB device is recognised as a printer, which leads to the "No USB
        // printer found." dialog.
        val usbConnection: UsbConnection? = UsbPrintersConnections.selectFirstConnected(this)
        val usbManager= getSystemService(Context.USB_SERVICE) as UsbManager
        if (usbConnection == null || usbManager == null) {
            AlertDialog.Builder(this)
                .setTitle("USB Connection")
                .setMessage("No USB printer found.")
                .show()
        } else {
            val permissionIntent = PendingIntent.getBroadcast(this, 0, Intent(ACTION_USB_PERMISSION), 0)
            val filter = IntentFilter(ACTION_USB_PERMISSION)
            // The receiver is registered just before the request, so it is listening when the
            // permission broadcast arrives.
            registerReceiver(usbReceiver, filter)
            usbManager.requestPermission(usbConnection.device, permissionIntent)
        }
    }

    /**
     * Prints a centered test slip through the ESC/POS library and shows each of its four failure
     * types in a dialog titled after the kind of failure.
     */
    private fun printIt(printerConnection: DeviceConnection?) {
        try {
            // Library arguments: 203 dpi, 80 mm paper width and 40 characters per line.
            val printer = EscPosPrinter(printerConnection, 203, 80f, 40)
            // [C] centers a line; the blank centered lines at the end feed paper before the cut.
            printer.printFormattedTextAndCut("[C]\n" +
                    "[C]<b><font size='wide'>TES PRINT</font></b>\n" +
                    "[C]<b><font size='small'>Powered By Okasir</font></b>\n" +
                    "[C]\n" +
                    "[C]\n")
        } catch (e: EscPosConnectionException) {
            e.printStackTrace()
            AlertDialog.Builder(this)
                .setTitle("Broken connection")
                .setMessage(e.message)
                .show()
        } catch (e: EscPosParserException) {
            e.printStackTrace()
            AlertDialog.Builder(this)
                .setTitle("Invalid formatted text")
                .setMessage(e.message)
                .show()
        } catch (e: EscPosEncodingException) {
            e.printStackTrace()
            AlertDialog.Builder(this)
                .setTitle("Bad selected encoding")
                .setMessage(e.message)
                .show()
        } catch (e: EscPosBarcodeException) {
            e.printStackTrace()
            AlertDialog.Builder(this)
                .setTitle("Invalid ic_barcode")
                .setMessage(e.message)
                .show()
        }
    }

}
