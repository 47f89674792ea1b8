/*
 * Shows the screen after a sale is paid, and prints or shares its receipt. onCreate reads the sale
 * figures from intent extras. loadFromDB puts the store profile into BaseActivity.db_profil, and
 * the items come from BaseActivity.dbcart; both are shared lists that every receipt reads. The
 * print button chooses a path from the saved "printer" setting. "usb" asks for USB permission, and
 * usbReceiver then hands the device to printIt. Any other value is used as a Bluetooth MAC:
 * printStruk60 runs at once if the link is up, or from the onDeviceConnected callback once a
 * connection is made. During a print the progress bar shows and the button is disabled until a
 * later step restores them.
 */
package com.app.okasir.activity

import android.app.AlertDialog
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.StrictMode
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.okasir.R
import com.app.okasir.db.db
import com.app.okasir.fragment.TransaksiFragmentBaru
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.DB_Trans
import com.app.okasir.utils.BluetoothHandler
import com.app.okasir.utils.PrinterCommands
import com.app.okasir.utils.RupiahHelper.Companion.rupiah
import com.app.okasir.utils.RupiahHelper.Companion.rupiahx
import com.app.okasir.utils.SharedPref
import com.app.okasir.utils.Utils
import com.app.okasir.utils.getTotalHarga
import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.connection.DeviceConnection
import com.dantsu.escposprinter.connection.usb.UsbConnection
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException
import com.dantsu.escposprinter.exceptions.EscPosConnectionException
import com.dantsu.escposprinter.exceptions.EscPosEncodingException
import com.dantsu.escposprinter.exceptions.EscPosParserException
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.zj.btsdk.BluetoothService

import java.io.IOException
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_payment_success.*

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

/**
 * Implements BluetoothHandler.HandlerInterface so that BluetoothHandler(this), passed to
 * BluetoothService in onCreate, can deliver connection events to the four onDevice* callbacks
 * below.
 */
class PaymentSuccess : AppCompatActivity() , BluetoothHandler.HandlerInterface {

    /**
     * Created in onCreate before the first onResume, so onResume can re-read the printer settings
     * from it.
     */
    private lateinit var sharedPreference: SharedPref

    private lateinit var btn_transaksi_ulang: ImageView
    /**
     * Receipt number from the "nota" extra. It is printed on both receipt formats and passed on to
     * ShareNota.
     */
    private var notanya : String? = null
    /**
     * Either "usb", a Bluetooth MAC address, or null/empty when no printer is set. The print
     * button branches on exactly these cases.
     */
    private var printer : String? = null
    /**
     * Starts as "" so that the first read in onCreate happens. It is re-read only while non-null,
     * so once the stored note comes back null it stays null for this screen.
     */
    private var catatan : String? = ""
    private var keterangan : String? = ""
    private var metodePembayaran : String? = ""
    /**
     * Formatted total such as "Rp 125.500". Every use strips "Rp " and "." before toInt, giving
     * 125500, so the extra must keep that shape.
     */
    private var totalHarga : String? = null
    /**
     * Amount paid, used only for cash sales. Only dots are stripped before toInt, so "20.000"
     * becomes 20000.
     */
    private var totalBayar : String? = null
    /**
     * Stays "-" when the "namaPelanggan" extra is an empty string.
     */
    private var namaPelanggan: String = "-"
    /**
     * Set from getLongExtra with a default of 0, so it is non-null after onCreate. A sale without
     * a discount prints "- " followed by the formatted zero.
     */
    private var diskonJumlah: Long? = null
    /**
     * Printed as SUBTOTAL on both receipts and sent as "subtotal" to ShareNota, separately from
     * the discounted totalHarga.
     */
    private var totalHargaAsli: Int? = null
    /**
     * Request code matched in onActivityResult for the system dialog that turns Bluetooth on.
     */
    val RC_ENABLE_BLUETOOTH = 2
    /**
     * Created in onCreate and stopped on close, back and onDestroy. All Bluetooth output goes
     * through it with safe calls, so a null service writes nothing.
     */
    private var mService : BluetoothService? = null
    /**
     * The same string builds both the PendingIntent and the IntentFilter in printUsb, which is how
     * the permission answer reaches usbReceiver.
     */
    private var ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_success)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }

        // All sale figures arrive as extras from the activity that started this screen; none are
        // read from the database.
        keterangan = intent.getStringExtra("keterangan")
        totalHarga = intent.getStringExtra("total")
        totalBayar = intent.getStringExtra("totalBayar")
        metodePembayaran = intent.getStringExtra("metodePembayaran")
        if(intent.getStringExtra("namaPelanggan") != ""){
            namaPelanggan = intent.getStringExtra("namaPelanggan")!!
        }
        notanya = intent.getStringExtra("nota")
        // The default 0 means a missing extra is treated as no discount.
        diskonJumlah = intent.getLongExtra("diskonJumlah", 0)


        btn_transaksi_ulang = findViewById(R.id.paysuc_close_btn)

        // Ends the sale: marks the transaction finished for TransaksiFragmentBaru, empties the
        // shared cart, and releases the Bluetooth link. Because the cart is cleared, a receipt can
        // no longer be printed once this has run.
        btn_transaksi_ulang.setOnClickListener {
            TransaksiFragmentBaru.statusTransaksi = "selesai"
            BaseActivity.dbcart.clear()
            mService?.stop()
            finish()
        }

        sharedPreference = SharedPref(this)
        // BluetoothHandler wraps this activity, so the connection-state messages from the service
        // come back as onDeviceConnected, onDeviceConnecting, onDeviceConnectionLost and
        // onDeviceUnableToConnect.
        mService = BluetoothService(this, BluetoothHandler(this))
        printer = sharedPreference.getValueString("printer")
        if(catatan != null){
            catatan = sharedPreference.getValueString("printerCatatan")
        }

        // The progress bar and disabled button guard against double taps. Each branch that cannot
        // print restores them right away; the others leave that to the print or callback that
        // finishes the job.
        paysuc_print_btn.setOnClickListener {
            pgBar_loading_cetak.visibility = View.VISIBLE
            paysuc_print_btn.isEnabled = false
            // With no printer set, the user is sent to SettingPrinter. onResume re-reads "printer"
            // on return, so the next tap uses the new choice.
            if(printer == null || printer == ""){
                Toast.makeText(this, "Printer belum di setting!", Toast.LENGTH_SHORT).show()
                val intent = Intent(this, SettingPrinter::class.java)
                startActivity(intent)
                pgBar_loading_cetak.visibility = View.GONE
                paysuc_print_btn.isEnabled = true
            } else {
                if(printer == "usb") {
                    printUsb()
                } else {
                    if (mService?.isBTopen()!!) {
                        // Only STATE_CONNECTED prints at once. Any other state restarts the connection,
                        // and the receipt then prints from onDeviceConnected, so the button stays
                        // disabled until a connection callback re-enables it.
                        if (mService?.getState() == BluetoothService.STATE_CONNECTED) {
                            printStruk60(BaseActivity.dbcart)
                        } else {
                            // Stopping first drops any half-open or listening state before
                            // connecting to the device found from the stored MAC.
                            mService?.stop()
                            var device = mService?.getDevByMac(printer)
                            mService?.connect(device)
                        }
                    } else {
                        // Nothing prints on this tap. The system dialog only turns Bluetooth on,
                        // and the user must tap print again.
                        requestBluetooth()
                        pgBar_loading_cetak.visibility = View.GONE
                        paysuc_print_btn.isEnabled = true
                    }
                }
            }
        }

        // Computed before loadFromDB so the share button's listener, set there, already has the
        // subtotal.
        totalHargaAsli = getTotalHarga().toInt()
        loadFromDB()
    }

    /**
     * Loads the profile rows and wires the share button, which sends the same figures the receipts
     * print to ShareNota as extras.
     */
    private fun loadFromDB() {
        //baca kembali data
        db.use {
            val result = select("TABLE_PROFIL")
            val db_myList = result.parseList(classParser<DB_Profile>())
            // addAll appends rather than replaces. Index 0, which every receipt and the share
            // button read, is therefore the first profile row loaded into the shared list, and the
            // screen relies on there being at least one.
            BaseActivity.db_profil.addAll(db_myList)
        }
        paysuc_bayar_btn.setOnClickListener {
            val date = Date()
            val i = Intent(this, ShareNota::class.java)
            i.putExtra("toko", BaseActivity.db_profil[0].cabang)
            i.putExtra("alamat", BaseActivity.db_profil[0].alamat)
            i.putExtra("nota", notanya)
            // The date and time are taken when the button is tapped, in the form dd.MM.yyyy HH:mm,
            // the same form the receipts use.
            i.putExtra("tanggal", DateFormat.format("dd.MM.yyyy",date).toString() + " " + DateFormat.format("HH:mm",date).toString())
            i.putExtra("pelanggan", namaPelanggan)
            i.putExtra("kasir", BaseActivity.db_profil[0].namaLengkap)
            i.putExtra("subtotal", totalHargaAsli?.let { rupiahx(it) })
            i.putExtra("diskon", diskonJumlah?.toInt()?.let { rupiahx(it) })
            // "Rp 125.500" → "125.500" → "125500" → 125500, then formatted again with rupiahx.
            i.putExtra("total", totalHarga?.replace("Rp ", "")?.replace(".","")?.toInt()?.let { rupiahx(it) })
            startActivity(i)
        }
    }


    /**
     * Prints on every successful connection. That includes one started by a reconnect in
     * onDeviceConnectionLost, which prints the receipt again.
     */
    override fun onDeviceConnected() {
        Log.d("dev_settingprinter","konek bos")
        printStruk60(BaseActivity.dbcart)
    }

    override fun onDeviceConnecting() {
        Log.d("dev_settingprinter","otw konek")
    }

    override fun onDeviceConnectionLost() {
        Log.d("dev_settingprinter","gak konek Lost")
        // Reconnects to the saved MAC only in STATE_LISTEN; other states just log.
        if(mService?.getState() == BluetoothService.STATE_LISTEN){
            mService?.stop()
            var device = mService?.getDevByMac(printer)
            mService?.connect(device)
        }
    }

    /**
     * Ends a Bluetooth attempt that failed to connect and gives the print button back.
     */
    override fun onDeviceUnableToConnect() {
        Log.d("dev_settingprinter","gak konek")
        Toast.makeText(this, "#Error012 : Printer Tidak tersedia!", Toast.LENGTH_SHORT).show()
        pgBar_loading_cetak.visibility = View.GONE
        paysuc_print_btn.isEnabled = true
    }

    private fun printParkir60(cart: List<DB_Trans>) {
        try {
            val date = Date()
            val FORMAT = "%-10.10s %-10.20s"
            val cabang = BaseActivity.db_profil[0].cabang
            val alamat = BaseActivity.db_profil[0].alamat
            val tanggal = DateFormat.format("dd.MM.yyyy", date).toString() + " " + DateFormat.format("HH:mm", date).toString()
            val jenisKendaraan = if (BaseActivity.dbcart[0].namaBarang!!.toLowerCase(Locale.ROOT).contains("mobil" )){
                "Mobil"
            } else {
                if (BaseActivity.dbcart[0].namaBarang!!.toLowerCase(Locale.ROOT).contains("motor" )){
                    "Motor"
                } else {
                    BaseActivity.dbcart[0].namaBarang
                }
            }

            mService?.write(PrinterCommands.INIT)
            mService?.write(PrinterCommands.SELECT_FONT_A)
            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)

            mService?.write(PrinterCommands.EMPHASIZE_ON)
            mService?.sendMessage("Tiket Parkir", "")
            mService?.sendMessage(BaseActivity.db_profil[0].namaUsaha, "")

            mService?.write(PrinterCommands.ESC_ALIGN_LEFT)
            mService?.write(PrinterCommands.SELECT_FONT_A)
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.EMPHASIZE_OFF)
            mService?.sendMessage(String.format(FORMAT, "Tanggal", ": " +  tanggal), "")
            mService?.sendMessage(String.format(FORMAT, "Kendaraan", ": " +  jenisKendaraan ), "")
            mService?.sendMessage(String.format(FORMAT, "Nopol", ": " + keterangan), "")
            mService?.sendMessage(String.format(FORMAT, "Petugas", ": " + BaseActivity.db_profil[0].namaLengkap), "")

            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.write(PrinterCommands.EMPHASIZE_ON)
            mService?.write(PrinterCommands.FEED_LINE)

            mService?.sendMessage("===============================", "")
            mService?.sendMessage(rupiah(BaseActivity.dbcart[0].hargaJual!!.toInt()), "")
            mService?.sendMessage("===============================", "")

            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.write(PrinterCommands.FEED_LINE)

            mService?.sendMessage("Pastikan Kendaraan Anda Terkunci", "")
            mService?.sendMessage("Tiket Jangan Sampai Hilang!", "")
            mService?.write(PrinterCommands.EMPHASIZE_ON)
            mService?.write(PrinterCommands.SELECT_FONT_B)
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.sendMessage("Powered By niaga.example", "")
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.FEED_PAPER_AND_CUT)

            pgBar_loading_cetak.visibility = View.GONE
            paysuc_print_btn.isEnabled = true
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun printTicket60(cart: List<DB_Trans>) {
        try {
            val date = Date()
            val cabang = BaseActivity.db_profil[0].cabang
            val alamat = BaseActivity.db_profil[0].alamat
            val tanggal = DateFormat.format("dd.MM.yyyy", date).toString() + " " + DateFormat.format("HH:mm", date).toString()
            val no_kendaraan = DateFormat.format("ddMMyyHHmmss", date).toString()

            for (i in BaseActivity.dbcart.indices) {
                var count: Long = 0
                val jumlah = BaseActivity.dbcart[i].jumlah!!
                // one ticket per purchased unit
                while (count < jumlah) {
                    mService?.write(PrinterCommands.SELECT_FONT_A)
                    mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
                    mService?.write(PrinterCommands.SET_DOUBLE_WIDTH)
                    mService?.sendMessage("Tiket Masuk", "")
                    mService?.write(PrinterCommands.SET_NORMAL)
                    mService?.sendMessage(BaseActivity.db_profil[0].namaUsaha, "")
                    mService?.write(PrinterCommands.FEED_LINE)
                    mService?.sendMessage(BaseActivity.dbcart[i].namaBarang, "")

                    mService?.write(PrinterCommands.ESC_ALIGN_LEFT)

                    val multiFormatWriter = MultiFormatWriter()
                    try {
                        val bitMatrix = multiFormatWriter.encode(no_kendaraan, BarcodeFormat.EAN_13, 400, 65)
                        val barcodeEncoder = BarcodeEncoder()
                        val bitmap = barcodeEncoder.createBitmap(bitMatrix)

                        if (bitmap != null) {
                            val bt_data = Utils.decodeBitmap(bitmap)
                            mService?.write(bt_data)
                        }
                    } catch (e: WriterException) {
                        e.printStackTrace()
                    }

                    mService?.write(PrinterCommands.FEED_LINE)
                    mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
                    mService?.sendMessage("WAKTU KUNJUNGAN", "")
                    mService?.sendMessage(tanggal, "")

                    mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
                    mService?.write(PrinterCommands.FEED_LINE)
                    catatan?.let { mService?.sendMessage(it, "") }
                    mService?.write(PrinterCommands.SELECT_FONT_B)
                    mService?.sendMessage("Powered By niaga.example", "")
                    mService?.write(PrinterCommands.FEED_LINE)
                    mService?.write(PrinterCommands.FEED_LINE)
                    mService?.write(PrinterCommands.FEED_PAPER_AND_CUT)
                    count++
                }
            }
            pgBar_loading_cetak.visibility = View.GONE
            paysuc_print_btn.isEnabled = true
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Bluetooth receipt in this order: store header, sale details, one line per cart item, totals,
     * cash lines for cash sales, the note, a footer, then feed and cut. It writes through
     * mService, so nothing is sent when the service is null.
     */
    private fun printStruk60(cart: List<DB_Trans>) {
        try {
            val date = Date()
            // The label is padded or cut to 10 characters, then a space, then the value, which is
            // padded to at least 10 and cut at 20. The value includes the ": " prefix, so about 18
            // characters of the receipt number survive.
            val FORMAT = "%-10.10s %-10.20s"
            // Item line: the name is left-aligned and cut to 12, " x 3" is right-aligned in 8, and
            // the price is right-aligned in 10, giving 30 characters.
            val FORMAT2 = "%-12.12s%8.12s%10.12s"
            // The label is right-aligned in 12 and the amount right-aligned in 10. "TOTAL :"
            // becomes five spaces plus the label, followed by the padded amount.
            val FORMAT3 = "%12.12s%10.12s"
            val cabang = BaseActivity.db_profil[0].cabang
            val alamat = BaseActivity.db_profil[0].alamat
            val tanggal = DateFormat.format("dd.MM.yyyy", date).toString() + " " + DateFormat.format("HH:mm", date).toString()

            mService?.write(PrinterCommands.SELECT_FONT_A)
            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.write(PrinterCommands.EMPHASIZE_ON)
            // The branch name is printed in bold and the address in normal weight under it.
            mService?.sendMessage(cabang, "")
            mService?.write(PrinterCommands.EMPHASIZE_OFF)
            mService?.sendMessage(alamat, "")

            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.ESC_ALIGN_LEFT)

            mService?.sendMessage(String.format(FORMAT, "No. Nota", ": " + notanya), "")
            mService?.sendMessage(String.format(FORMAT, "Tanggal", ": " +  tanggal), "")
            mService?.sendMessage(String.format(FORMAT, "Pelanggan", ": " + namaPelanggan), "")
            mService?.sendMessage(String.format(FORMAT, "Kasir", ": " + BaseActivity.db_profil[0].namaLengkap), "")

            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.sendMessage("===============================", "")
            mService?.write(PrinterCommands.ESC_ALIGN_LEFT)

            // Uses the cart passed in. Both callers pass BaseActivity.dbcart, so this prints
            // whatever that list holds when the print runs.
            for (i in cart.indices) {
                mService?.sendMessage(
                    String.format(FORMAT2, cart[i].namaBarang, " x " + cart[i].jumlah,
                        rupiahx(cart[i].jumlahHarga?.toInt())), "")
            }

            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.sendMessage("===============================", "")
            mService?.write(PrinterCommands.ESC_ALIGN_RIGHT)
            mService?.sendMessage(String.format(FORMAT3, "SUBTOTAL :", totalHargaAsli?.let { rupiahx(it) }), "")
            // The "- " is added outside the let, so it prints even when the amount part is null.
            mService?.sendMessage(String.format(FORMAT3, "DISKON :", "- " + diskonJumlah?.toInt()?.let { rupiahx(it) }), "")
            mService?.sendMessage(String.format(FORMAT3, "TOTAL :", totalHarga?.replace("Rp ", "")?.replace(".","")?.toInt()?.let { rupiahx(it) }), "")

            // The TUNAI and KEMBALI lines appear only when the method is exactly "Tunai".
            if(metodePembayaran == "Tunai"){
                mService?.sendMessage(String.format(FORMAT3, "TUNAI :", totalBayar?.replace(".","")?.toInt()?.let { rupiahx(it) }), "")
                // Change is the amount paid minus the total. For example, total "Rp 15.000" →
                // 15000 and paid "20.000" → 20000, so 20000 − 15000 = 5000 is printed. If either
                // figure is null the line prints without an amount.
                mService?.sendMessage(String.format(FORMAT3, "KEMBALI :", totalHarga?.replace("Rp ", "")?.replace(".","")?.toInt()?.let { totalBayar?.replace(".","")?.toInt()?.minus(it)?.let { it1 -> rupiahx(it1) } }), "")
            }

            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.write(PrinterCommands.FEED_LINE)
            // Printed only when the note is non-null.
            catatan?.let { mService?.sendMessage(it, "") }
            mService?.write(PrinterCommands.EMPHASIZE_ON)
            mService?.write(PrinterCommands.SELECT_FONT_B)
            mService?.sendMessage("Powered By niaga.example", "")
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.FEED_PAPER_AND_CUT)

            // Runs only after every write has been queued without an IOException.
            pgBar_loading_cetak.visibility = View.GONE
            paysuc_print_btn.isEnabled = true
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Does the same clean-up as the close button, so backing out also ends the sale and empties
     * the shared cart.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        TransaksiFragmentBaru.statusTransaksi = "selesai"
        BaseActivity.dbcart.clear()
        mService?.stop()
        finish()
    }

    /**
     * Releases the Bluetooth link however the screen is destroyed, including paths that skip the
     * close and back handlers.
     */
    override fun onDestroy() {
        super.onDestroy()
        mService?.stop()
    }

    private fun utang() {
        try {
            val date = Date()
            val FORMAT = "%-10.10s %-10.20s"
            val FORMAT2 = "%-12.12s%8.12s%10.12s"
            val FORMAT3 = "%12.12s%10.12s"
            val tanggal = DateFormat.format("dd.MM.yyyy", date).toString() + " " + DateFormat.format("HH:mm", date).toString()

            mService?.write(PrinterCommands.SELECT_FONT_A)
            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.write(PrinterCommands.EMPHASIZE_ON)
            mService?.sendMessage("NIAGA", "")
            mService?.write(PrinterCommands.EMPHASIZE_OFF)
            mService?.sendMessage("- Team Niaga -", "")

            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.ESC_ALIGN_LEFT)

            mService?.sendMessage(String.format(FORMAT, "No. Nota", ": " + "20200624-01"), "")
            mService?.sendMessage(String.format(FORMAT, "Tanggal", ": " +  tanggal), "")
            mService?.sendMessage(String.format(FORMAT, "Nama", ": " + "Budi Santoso"), "")

            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.sendMessage("===============================", "")
            mService?.write(PrinterCommands.ESC_ALIGN_LEFT)

            mService?.sendMessage(
                String.format(FORMAT2,
                    "DP PPOB - Projek",
                    "x1",
                    "Rp1000.000"), "")


            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.sendMessage("===============================", "")
            mService?.write(PrinterCommands.ESC_ALIGN_RIGHT)
            mService?.sendMessage(String.format(FORMAT3, "TOTAL :", rupiahx(1000000)), "")

            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.write(PrinterCommands.FEED_LINE)

            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.EMPHASIZE_ON)
            mService?.write(PrinterCommands.SELECT_FONT_B)
            mService?.sendMessage("Powered By niaga.example", "")
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.FEED_PAPER_AND_CUT)

            pgBar_loading_cetak.visibility = View.GONE
            paysuc_print_btn.isEnabled = true
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the system enable-Bluetooth dialog only when a service exists and Bluetooth is off.
     */
    private fun requestBluetooth() {
        if (mService != null) {
            if(!mService!!.isBTopen()){
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, RC_ENABLE_BLUETOOTH)
            }
        }
    }

    /**
     * Only logs the user's answer. Nothing is retried, so printing waits for the next tap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_ENABLE_BLUETOOTH -> when (resultCode) {
                RESULT_OK -> Log.i("dev", "onActivityResult: bluetooth aktif")
                else -> Log.i("dev", "onActivityResult: bluetooth harus aktif untuk menggunakan fitur ini")
            }
        }
    }

    /**
     * Picks up printer and note changes made in SettingPrinter while this screen was paused.
     */
    override fun onResume() {
        super.onResume()
        printer = sharedPreference.getValueString("printer")
        if(catatan != null){
            catatan = sharedPreference.getValueString("printerCatatan")
        }
    }

    /**
     * Finds the first attached USB printer and asks the user for access. The print itself happens
     * in usbReceiver once an answer arrives.
     */
    private fun printUsb() {
        val printerConnection = UsbPrintersConnections.selectFirstConnected(this)
        val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        if (printerConnection != null && usbManager != null) {
            val permissionIntent = PendingIntent.getBroadcast(this, 0, Intent(ACTION_USB_PERMISSION), 0)
            val filter = IntentFilter(ACTION_USB_PERMISSION)
            // The receiver is registered before the request so the answer broadcast has somewhere
            // to go; usbReceiver unregisters it when the answer comes.
            registerReceiver(usbReceiver, filter)
            usbManager.requestPermission(printerConnection.device, permissionIntent)
        } else {
            AlertDialog.Builder(this)
                .setTitle("USB Connection")
                .setMessage("No USB printer found.")
                .show()
            pgBar_loading_cetak.visibility = View.GONE
            paysuc_print_btn.isEnabled = true
        }
    }

    // prints over USB once the user has granted access to the printer
    private val usbReceiver = object : BroadcastReceiver() {
        // Reacts only to the permission action and ignores any other broadcast that reaches it.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (ACTION_USB_PERMISSION == action) {
                // Each answer ends the registration that printUsb made for its request.
                unregisterReceiver(this)
                // Locks on the receiver object itself while reading the device and starting the
                // print.
                synchronized(this) {
                    val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
                    // The device is taken from the broadcast rather than from the earlier lookup,
                    // so it is the one the permission answer refers to.
                    val usbDevice = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice
                    // Prints only when permission was granted and both the manager and device are
                    // present; otherwise the print button comes back.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && usbManager != null && usbDevice != null) {
                        val printerConnection = UsbConnection(usbManager, usbDevice)
                        printIt(printerConnection)
                    } else {
                        pgBar_loading_cetak.visibility = View.GONE
                        paysuc_print_btn.isEnabled = true
                    }
                }
            }
        }
    }

    /**
     * USB receipt built with the ESC/POS library's formatted text, where [L], [C] and [R] set
     * alignment per line. It has a header with column titles, one call per cart item, then totals,
     * footer and cut. Unlike printStruk60 it has no cash or change lines and no note.
     */
    private fun printIt(printerConnection: DeviceConnection) {
        try {
            val date = Date()
            val cabang = BaseActivity.db_profil[0].cabang
            val alamat = BaseActivity.db_profil[0].alamat
            val tanggal = DateFormat.format("dd.MM.yyyy", date).toString() + " " + DateFormat.format("HH:mm", date).toString()
            val no_kendaraan = DateFormat.format("ddMMyyHHmmss", date).toString()
            val FORMAT = "%-10.10s %-10.20s"
            val FORMAT2 = "%-18.18s%10.12s%12.12s"
            val FORMAT3 = "%12.12s%12.12s"

            // The library's arguments are printer resolution 203 dpi, paper width 80 mm and 40
            // characters per line. The 40-character separators and FORMAT2 match that width.
            val printer = EscPosPrinter(printerConnection, 203, 80f, 40)

            // Column titles use the same FORMAT2 as the item lines, so "Brg", " Qty " and "Hrg"
            // sit above their columns: 18 left-aligned, then 10 and 12 right-aligned.
            printer.printFormattedText(
                "[C]<font size='medium'>" + cabang + "</font>\n" +
                        "[L]\n" +
                        "[L]" + String.format(FORMAT, "No. Nota", ": " + notanya) + "\n" +
                        "[L]" + String.format(FORMAT, "Tanggal", ": " +  tanggal) + "\n" +
                        "[L]" + String.format(FORMAT, "Pelanggan", ": " + namaPelanggan) + "\n" +
                        "[L]" + String.format(FORMAT, "Kasir", ": " + BaseActivity.db_profil[0].namaLengkap) + "\n" +
                        "[C]========================================\n" +
                        "[C]" + String.format(FORMAT2, "Brg", " Qty ", "Hrg") + "\n" +
                        "[C]========================================", 0F)
            // Each item is sent in its own call with no paper feed (0F), keeping one receipt line
            // per item.
            for (i in BaseActivity.dbcart.indices){
                var itemLine = StringBuilder()
                itemLine.append(
                        "[L]" + String.format(FORMAT2,
                            BaseActivity.dbcart[i].namaBarang,
                            " x" + BaseActivity.dbcart[i].jumlah,
                            rupiahx(BaseActivity.dbcart[i].jumlahHarga?.toInt()))+ ""
                    )

                printer.printFormattedText(itemLine.toString(), 0F)
            }

            // A separator line, right-aligned SUBTOTAL, DISKON and TOTAL, and a small bold footer
            // are built as one block.
            val list2 = StringBuilder()
            list2.append("[C]========================================\n")
                .append("[R]" + String.format(FORMAT3, "SUBTOTAL :", totalHargaAsli?.let { rupiahx(it) })).append("\n")
                .append("[R]" + String.format(FORMAT3, "DISKON :", "- " + diskonJumlah?.toInt()?.let { rupiahx(it) })).append("\n")
                .append("[R]" + String.format(FORMAT3, "TOTAL :", totalHarga?.replace("Rp ", "")?.replace(".","")?.toInt()?.let { rupiahx(it) })).append("\n")
                .append("[R]\n")
                .append("[C]<b><font size='small'>Powered By Niaga</font></b>\n")
                .append("[C]\n")
            // Prints the block and then cuts, ending the receipt.
            printer.printFormattedTextAndCut(list2.toString())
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
        // Runs after a successful print and after any of the four caught library exceptions, whose
        // dialogs show the error message.
        pgBar_loading_cetak.visibility = View.GONE
        paysuc_print_btn.isEnabled = true
    }

}
