/*
 * Shows one past sale in detail and prints or shares its receipt. The shop profile is read from
 * the local database first, and then the presenter is asked for the sale's item lines. Its
 * HasilnyaDetail callback fills the list, shows the header and totals from intent extras, stores
 * the values the printers need and wires up the print and share buttons. Printing goes either over
 * USB, after a permission broadcast, through the ESC/POS library's formatted text, or over
 * Bluetooth through BluetoothService. On the Bluetooth path a print request first connects to the
 * saved device, and the connection callback does the printing.
 */
package com.app.okasir.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.adapter.DetailHistoryAdapter
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.DetailHistory
import com.app.okasir.model.HistoryTransaksi
import com.app.okasir.presenter.PresenterTransView
import com.app.okasir.utils.BluetoothHandler
import com.app.okasir.utils.PrinterCommands
import com.app.okasir.utils.RupiahHelper
import com.app.okasir.utils.SharedPref
import com.app.okasir.utils.Utils
import com.app.okasir.view.ViewTransHistory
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
import com.google.zxing.common.BitMatrix
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.rilixtech.materialfancybutton.MaterialFancyButton
import com.zj.btsdk.BluetoothService

import java.io.IOException
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

/**
 * Implements ViewTransHistory for the presenter's results and BluetoothHandler.HandlerInterface
 * for Bluetooth connection events, so both the data load and Bluetooth printing finish in
 * callbacks rather than in the calls that start them.
 */
class DetailTransaksi : AppCompatActivity(),ViewTransHistory,BluetoothHandler.HandlerInterface {

    /**
     * Discount of the sale in whole rupiah, copied from the "diskon" extra once the details load;
     * it is null until then.
     */
    private var diskonJumlah: Long?= null

    /**
     * Receipt number from the "nota" extra, printed and shared as is.
     */
    private var notanya: String? = null
    /**
     * Formatted total after discount; the print and share code strips "Rp " and every "." from it
     * to get the integer back.
     */
    private var totalHarga: String? = null
    /**
     * Subtotal before discount, parsed from the "total" extra.
     */
    private var totalHargaAsli: Int? = null
    /**
     * Saved printer choice: "usb" selects the USB path, and any other non-empty value is looked up
     * as a Bluetooth device address by getDevByMac; null or empty sends the user to
     * SettingPrinter.
     */
    private var printer: String? = null
    private var adapter: DetailHistoryAdapter? = null
    /**
     * Bluetooth link to the receipt printer; its state decides whether a receipt prints at once or
     * later in onDeviceConnected.
     */
    private var mService: BluetoothService? = null
    private lateinit var btn_print: MaterialFancyButton
    /**
     * Item lines of the sale as last returned by the presenter; the adapter and every print method
     * read this list.
     */
    private var dbtrans: MutableList<DetailHistory> = mutableListOf()
    private var recyclerView: RecyclerView? = null
    private var presenter: PresenterTransView? = null
    private lateinit var sharedPreference: SharedPref
    /**
     * Rows of TABLE_PROFIL; index 0 supplies the branch id, client id, status, shop name, address
     * and cashier name, so the table must hold at least one row.
     */
    private var db_profil: MutableList<DB_Profile> = mutableListOf()
    /**
     * Request code that ties the enable-Bluetooth prompt to its answer in onActivityResult.
     */
    val RC_ENABLE_BLUETOOTH = 2
    /**
     * Amount paid, from the "bayar" extra, used for the cash and change lines.
     */
    private var totalBayar: String? = null
    private var metodePembayaran: String? = ""
    private var namaPelanggan: String? = "-"
    /**
     * Receipt note from preferences, printed above the footer when it is not null.
     */
    private var catatan: String? = ""
    /**
     * tanggalStruk and namaKasir come from the intent and are used only by the USB receipt; the
     * Bluetooth receipt prints the current time and the cashier from the profile.
     */
    private var tanggalStruk: String? = ""
    private var namaKasir: String? = ""

    companion object{
        /**
         * Second copy of the loaded item lines, cleared and refilled together with dbtrans; it
         * lives in the companion so it can be reached without a reference to this activity.
         */
        var db_trans_share: MutableList<DetailHistory> = mutableListOf()
    }
    /**
     * The presenter request starts inside loadFromDB, before sharedPreference, mService and
     * btn_print are assigned; HasilnyaDetail uses all three, so it relies on the answer arriving
     * after onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_transaksi)

        val pgBar = this.findViewById<ProgressBar>(R.id.detail_trans_pgBar)
        // The bar stays visible until HasilnyaDetail hides it, on success or on failure.
        pgBar.visibility = View.VISIBLE

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val tvTitle = findViewById<TextView>(R.id.titlex)
        tvTitle.text = "Detail Transaksi"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Reads the profile, then starts the history request through initView.
        loadFromDB()

        sharedPreference = SharedPref(this)

        // BluetoothHandler forwards the service's connection events to the onDevice methods of
        // this activity.
        mService = BluetoothService(this, BluetoothHandler(this))

        btn_print = this.findViewById<MaterialFancyButton>(R.id.detail_transaksi_print)

    }

    /**
     * Runs the query synchronously inside db.use, appends every TABLE_PROFIL row to db_profil, and
     * only then calls initView, which needs those rows.
     */
    private fun loadFromDB(){
        db.use {
            var results = select("TABLE_PROFIL").parseList(classParser<DB_Profile>())
            this@DetailTransaksi.db_profil.addAll(results)
        }
        initView()
    }

    @SuppressLint("SetTextI18n")
    private fun initView(){
        recyclerView = findViewById(R.id.rv_history_detail)
        presenter = PresenterTransView(this,this)
        // Throws IndexOutOfBoundsException when the profile table is empty.
        val idCabang = db_profil[0].idCabang
        // Without a branch id no request is made, so HasilnyaDetail never runs and the progress
        // bar stays visible.
        if (idCabang != null) {
            // The "id" extra must be present, or the !! throws; the answer arrives in
            // HasilnyaDetail.
            presenter?.tampilHistory(db_profil[0].id_client,intent.getStringExtra("id")!!,db_profil[0].status,idCabang.toInt())
        }
    }

    @SuppressLint("SetTextI18n")
    override fun HasilnyaDetail(msg: String, data: List<DetailHistory>?) {

        if(msg=="sukses" && data!=null){
            // Both lists are cleared first, so a repeated callback replaces the items instead of
            // appending duplicates.
            dbtrans.clear()
            db_trans_share.clear()
            dbtrans.addAll(data)
            db_trans_share.addAll(data)
            adapter = DetailHistoryAdapter(this, dbtrans)

            val layoutManager = LinearLayoutManager(this)
            recyclerView?.adapter = adapter
            recyclerView?.layoutManager = layoutManager

            var diskonx = intent.getStringExtra("diskon")
            // The "diskon" and "total" extras must be integer strings; Integer.parseInt throws
            // NumberFormatException on null, empty or decimal text.
            var diskon = Integer.parseInt(diskonx)
            val tv_detail_trans_nota = this.findViewById<TextView>(R.id.detail_trans_nota)
            tv_detail_trans_nota.text = "No. Nota : " + intent.getStringExtra("nota")

            val tv_detail_trans_kasir = this.findViewById<TextView>(R.id.detail_trans_kasir)
            tv_detail_trans_kasir.text = "Kasir : " + intent.getStringExtra("kasir")

            Log.d("aqil_detailtransaksi","hohoho1")
            val tv_detail_trans_pelanggan = this.findViewById<TextView>(R.id.detail_trans_pelanggan)
            tv_detail_trans_pelanggan.text = "Pelanggan : " + intent.getStringExtra("pelanggan")

            val tv_detail_trans_tgl = this.findViewById<TextView>(R.id.detail_trans_tgl)
            tv_detail_trans_tgl.text = "Tanggal : " + intent.getStringExtra("tanggal")

            val tv_detail_trans_metode = this.findViewById<TextView>(R.id.detail_trans_metode)
            tv_detail_trans_metode.text = "Pembayaran : " + intent.getStringExtra("metodePembayaran")

            val tv_total_diskon = this.findViewById<TextView>(R.id.detail_trans_diskon_transaksi)
            tv_total_diskon.text = RupiahHelper.rupiah(diskon)

            val tv_subtotal = this.findViewById<TextView>(R.id.detail_trans_subtotal_transaksi)
            tv_subtotal.text = RupiahHelper.rupiah(Integer.parseInt(intent.getStringExtra("total")))

            val tv_total = this.findViewById<TextView>(R.id.detail_trans_total_transaksi)
            // Example: total "50000" and diskon "5000" show 50000 as subtotal, 5000 as discount
            // and 45000 as total.
            tv_total.text = RupiahHelper.rupiah(Integer.parseInt(intent.getStringExtra("total")) - diskon)

            this.findViewById<ProgressBar>(R.id.detail_trans_pgBar).visibility = View.GONE

            // The same values are kept in fields because the print and share handlers run later
            // and read these fields instead of the intent.
            totalHarga = RupiahHelper.rupiah(Integer.parseInt(intent.getStringExtra("total")) - diskon)
            totalHargaAsli = Integer.parseInt(intent.getStringExtra("total"))
            namaPelanggan = intent.getStringExtra("pelanggan")
            diskonJumlah = diskon.toLong()
            notanya = intent.getStringExtra("nota")
            tanggalStruk = intent.getStringExtra("tanggal")
            namaKasir = intent.getStringExtra("kasir")
            Log.d("aqil_detailtransaksi","hohoho")
            // The printer choice is read here as well as in onResume, so the click handler sees
            // the current choice.
            printer = sharedPreference.getValueString("printer")
            if(catatan!=null){catatan = sharedPreference.getValueString("printerCatatan")}
            metodePembayaran = intent.getStringExtra("metodePembayaran")
            totalBayar = intent.getStringExtra("bayar")
            // The print button has no listener until this point, so it does nothing before the
            // details have loaded.
            btn_print.setOnClickListener {
                Log.d("aqil_detailtransaksi","mantab")
                // A missing or empty choice shows a toast and opens SettingPrinter; onResume
                // re-reads the choice when the user comes back.
                if(printer!=null && printer!=""){
                    if(printer=="usb")
                    {
                        printUsb()
                    }else{
                        val cek = mService?.isBTopen
                        // If Bluetooth is off, requestBluetooth asks to enable it;
                        // onActivityResult only logs the answer, so the user must press print
                        // again afterwards.
                        if(cek!!){
                            // state 3: printer already connected
                            if(mService!=null && mService!!.state == BluetoothService.STATE_CONNECTED){
                                printStruk60(dbtrans)
                            }else{
                                // Not connected: the old connection is stopped and the saved
                                // address is reconnected; the receipt prints later in
                                // onDeviceConnected, not here.
                                mService?.stop()
                                val dev = mService?.getDevByMac(printer)
                                mService?.connect(dev)
                            }
                        }else{
                            requestBluetooth()
                        }
                    }

                }else{
                    Toast.makeText(this,"Printer belum di setting!",Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this, SettingPrinter::class.java))
                }
            }

            // Sends the receipt fields to ShareNota; the date sent is the current time, while
            // shop, address and cashier come from the first profile row.
            this.findViewById<MaterialFancyButton>(R.id.detail_transaksi_share).setOnClickListener{
                val date = Date()
                val intent = Intent(this, ShareNota::class.java)
                intent.putExtra("toko", db_profil[0].cabang)
                intent.putExtra("alamat", db_profil[0].alamat)
                intent.putExtra("nota", notanya)
                intent.putExtra("tanggal", DateFormat.format("dd.MM.yyyy", date).toString() +" "+DateFormat.format("HH:mm", date).toString())
                intent.putExtra("pelanggan", namaPelanggan)
                intent.putExtra("kasir", db_profil[0].namaLengkap)
                intent.putExtra("subtotal", totalHargaAsli?.let { RupiahHelper.rupiahx(it) })
                intent.putExtra("diskon", diskonJumlah?.let { RupiahHelper.rupiahx(it.toInt()) })
                // Example: if totalHarga reads "Rp 45.000", removing "Rp " and "." leaves "45000",
                // which is parsed and reformatted with rupiahx.
                intent.putExtra("total", totalHarga?.replace("Rp ", "")?.replace(".", "")?.let { RupiahHelper.rupiahx(Integer.parseInt(it)) })
                startActivity(intent)
            }
        }else{
            Toast.makeText(this,"Gagal Mengambil Data!",Toast.LENGTH_SHORT).show()
            this.findViewById<ProgressBar>(R.id.detail_trans_pgBar).visibility = View.GONE
        }
    }

    /**
     * Called through BluetoothHandler once connect succeeds; each successful connection prints one
     * receipt, which completes the print request started by the button.
     */
    override fun onDeviceConnected() {
        Log.d("aqil_settingprinter","konek bos")
        printStruk60(dbtrans)
    }

    override fun onDeviceConnecting() {
        Log.d("aqil_settingprinter","otw konek")
    }

    /**
     * On loss, reconnects to the saved address only while the service reports STATE_LISTEN; in any
     * other state nothing is done.
     */
    override fun onDeviceConnectionLost() {
        Log.d("aqil_settingprinter","gak konek Lost")
        if(mService!=null && mService!!.state == BluetoothService.STATE_LISTEN){
            mService?.stop()
            val dev = mService?.getDevByMac(printer)
            mService?.connect(dev)
        }
    }

    /**
     * Reached when connect fails; the user only gets a toast, and a new print needs another button
     * press.
     */
    override fun onDeviceUnableToConnect() {
        Log.d("aqil_settingprinter","gak konek")
        Toast.makeText(this,"#Error012 : Printer Tidak tersedia!",Toast.LENGTH_SHORT).show()
    }

    /**
     * Prints a parking ticket over Bluetooth from the first item only: the vehicle type is read
     * from its product name and its unit price is printed as the fee. cart must not be empty, and
     * namaProduk and hargaSatuan must be non-null.
     */
    private fun printParkir60(cart: MutableList<DetailHistory>){
        try {
            var date = Date()

            // Label padded and cut to 10 characters, a space, then the value padded to 10 and cut
            // at 20; "Nopol" becomes "Nopol     " followed by a space and ": -" padded to 10.
            val leftRight = "%-10.10s" + " " + "%-10.20s"
            val singleLine = "==============================="
            val tanggal = DateFormat.format("dd.MM.yyyy", date).toString() +" "+DateFormat.format("HH:mm", date).toString()
            val layananx =  cart[0].namaProduk!!.toLowerCase(Locale.ROOT)
            // Example: "Parkir Motor" lowercases to "parkir motor", which matches "motor" and
            // prints "Motor"; "mobil" is checked first.
            val layanan = if(layananx.contains("mobil")){
                "Mobil"
            } else if (layananx.contains("motor")){
                "Motor"
            }else {
                cart[0].namaProduk!!
            }

            mService?.write(PrinterCommands.INIT)
            mService?.write(PrinterCommands.SELECT_FONT_A)
            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.write(PrinterCommands.EMPHASIZE_ON)
            mService?.sendMessage("Tiket Parkir", "")
            mService?.sendMessage(db_profil[0].namaUsaha, "")
            mService?.write(PrinterCommands.ESC_ALIGN_LEFT)
            mService?.write(PrinterCommands.SELECT_FONT_A)
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.EMPHASIZE_OFF)
            mService?.sendMessage(String.format(leftRight, "Tanggal", ": $tanggal"), "")
            mService?.sendMessage(String.format(leftRight, "Kendaraan", ": $layanan"), "")
            mService?.sendMessage(String.format(leftRight, "Nopol", ": -"), "")
            // The officer name comes from BaseActivity's profile list, not from this activity's
            // db_profil.
            mService?.sendMessage(String.format(leftRight, "Petugas", ": "+BaseActivity.db_profil[0].namaLengkap), "")
            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.write(PrinterCommands.EMPHASIZE_ON)
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.sendMessage(singleLine, "")
            // hargaSatuan must be an integer string for parseInt.
            mService?.sendMessage(RupiahHelper.rupiah(Integer.parseInt(cart[0].hargaSatuan!!)), "")
            mService?.sendMessage(singleLine, "")
            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.sendMessage("Pastikan Kendaraan Anda Terkunci","")
            mService?.sendMessage("Tiket Jangan Sampai Hilang!","")
            mService?.write(PrinterCommands.EMPHASIZE_ON)
            mService?.write(PrinterCommands.SELECT_FONT_B)
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.sendMessage("Powered By Okasir.com", "")
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.FEED_PAPER_AND_CUT)

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Prints one entry ticket per unit sold: for each item, jumlah copies, each with shop name,
     * product name, barcode and visit time. Example: items with jumlah 2 and 1 give three tickets.
     */
    private fun printTicket60(cart: MutableList<DetailHistory>){
        try {
            var date = Date()
            val tanggal = DateFormat.format("dd.MM.yyyy", date).toString() +" "+DateFormat.format("HH:mm", date).toString()
            // Built once before the loops, so every ticket from one call carries the same 12-digit
            // ddMMyyHHmmss number and the same time.
            val nota = DateFormat.format("ddMMyyHHmmss", date).toString()
            val itemCount: Int = cart.size
            for(x in 0 until itemCount) {
                // jumlah must be non-null; its toInt() gives the copy count, and zero prints no
                // ticket for that item.
                for(y in 0 until cart[x].jumlah!!.toInt()) {
                    mService?.write(PrinterCommands.SELECT_FONT_A)
                    mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
                    mService?.write(PrinterCommands.SET_DOUBLE_WIDTH)
                    mService?.sendMessage("Tiket Masuk", "")
                    mService?.write(PrinterCommands.SET_NORMAL)
                    mService?.sendMessage(db_profil[0].namaUsaha, "")
                    mService?.write(PrinterCommands.FEED_LINE)
                    mService?.sendMessage(cart[x].namaProduk, "")
                    mService?.write(PrinterCommands.ESC_ALIGN_LEFT)
                    val writer = MultiFormatWriter()
                    val barcodeEncoder = BarcodeEncoder()
                    try {
                        // The number is drawn as an EAN-13 barcode of 400 by 65 pixels, then
                        // turned into a bitmap and into printer bytes by Utils.decodeBitmap.
                        val matriks: BitMatrix = writer.encode(nota, BarcodeFormat.EAN_13, 400, 65)
                        val bitmaps: Bitmap? = barcodeEncoder.createBitmap(matriks)
                        if (bitmaps != null) {
                            val bytes = Utils.decodeBitmap(bitmaps)
                            mService?.write(bytes)
                        }
                    } catch (e: WriterException) {
                        e.printStackTrace()
                    }
                    mService?.write(PrinterCommands.FEED_LINE)
                    mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
                    mService?.sendMessage("WAKTU KUNJUNGAN","")
                    mService?.sendMessage(tanggal, "")

                    mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
                    mService?.write(PrinterCommands.FEED_LINE)
                    if(catatan!=null) {
                        mService?.sendMessage(catatan, "")
                    }
                    mService?.write(PrinterCommands.SELECT_FONT_B)
                    mService?.sendMessage("Powered By Okasir.com", "")
                    mService?.write(PrinterCommands.FEED_LINE)
                    mService?.write(PrinterCommands.FEED_LINE)
                    mService?.write(PrinterCommands.FEED_PAPER_AND_CUT)
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Prints the sale receipt over Bluetooth: shop header, receipt fields, one line per item, then
     * subtotal, discount and total, plus paid and change for cash sales. It is called from the
     * button when already connected and from onDeviceConnected.
     */
    private fun printStruk60(cart: MutableList<DetailHistory>){
        try {
            var date = Date()

            val leftRight = "%-10.10s" + " " + "%-10.20s"
            // Item line: name left-aligned in 12 characters, quantity right-aligned in 8 and
            // amount right-aligned in 10; a name such as "Nasi Goreng Spesial" is cut to "Nasi
            // Goreng ".
            val leftRight16b = "%-12.12s" + "%8.12s" + "%10.12s"
            // Totals: label right-aligned in 12 and value right-aligned in 10; "TOTAL :" gets five
            // leading spaces.
            val leftRight16 = "%12.12s" + "%10.12s"
            val singleLine = "==============================="
            // Shop name, address and cashier come from BaseActivity.db_profil, while this
            // activity's own profile list feeds the share and USB paths.
            val toko = BaseActivity.db_profil[0].cabang
            val Address = BaseActivity.db_profil[0].alamat
            // The printed date is the time of printing, not the sale's tanggal extra.
            val tanggal = DateFormat.format("dd.MM.yyyy", date).toString() +" "+DateFormat.format("HH:mm", date).toString()

            mService?.write(PrinterCommands.SELECT_FONT_A)
            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.write(PrinterCommands.EMPHASIZE_ON)
            mService?.sendMessage(toko, "")
            mService?.write(PrinterCommands.EMPHASIZE_OFF)
            mService?.sendMessage(Address, "")
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.ESC_ALIGN_LEFT)
            mService?.sendMessage(String.format(leftRight, "No. Nota", ": $notanya"), "")
            mService?.sendMessage(String.format(leftRight, "Tanggal", ": $tanggal"), "")
            mService?.sendMessage(String.format(leftRight, "Pelanggan", ": $namaPelanggan"), "")
            mService?.sendMessage(String.format(leftRight, "Kasir", ": "+BaseActivity.db_profil[0].namaLengkap), "")
            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.sendMessage(singleLine, "")
            mService?.write(PrinterCommands.ESC_ALIGN_LEFT)
            val itemCount: Int = cart.size

            for(x in 0 until itemCount) {
                // grandTotal must convert with toInt(); the quantity is printed after " x ".
                mService?.sendMessage(String.format(leftRight16b, cart[x]?.namaProduk, " x "+cart[x]?.jumlah, RupiahHelper.rupiahx(cart[x]?.grandTotal?.toInt())), "")
            }
            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.sendMessage(singleLine, "")
            mService?.write(PrinterCommands.ESC_ALIGN_RIGHT)
            mService?.sendMessage(String.format(leftRight16, "SUBTOTAL :", totalHargaAsli?.let { RupiahHelper.rupiahx(it) }), "")
            mService?.sendMessage(String.format(leftRight16, "DISKON :", "- " + diskonJumlah?.let { RupiahHelper.rupiahx(it.toInt()) }), "")
            // The total is recovered from the formatted totalHarga by dropping "Rp " and every
            // ".", then reformatted with rupiahx.
            mService?.sendMessage(String.format(leftRight16, "TOTAL :", totalHarga?.replace("Rp ", "")?.replace(".", "")?.let { RupiahHelper.rupiahx(Integer.parseInt(it)) }), "")
            // Cash lines are printed only when the payment method is exactly "Tunai".
            if(metodePembayaran == "Tunai"){
                // totalBayar has its "." separators removed before parsing, so "100.000" becomes
                // 100000.
                mService?.sendMessage(String.format(leftRight16, "TUNAI :", totalBayar?.replace(".", "")?.let { RupiahHelper.rupiahx(Integer.parseInt(it)) }), "")
                // Change is paid minus total: paid 100000 and total 45000 print 55000.
                mService?.sendMessage(String.format(leftRight16, "KEMBALI :", totalHarga?.replace("Rp ", "")?.replace(".", "")?.let { totalBayar?.replace(".", "")?.let { it1 ->
                    RupiahHelper.rupiahx(Integer.parseInt(it1)-Integer.parseInt(it)) } }), "")
            }

            mService?.write(PrinterCommands.ESC_ALIGN_CENTER)
            mService?.write(PrinterCommands.FEED_LINE)
            if(catatan!=null) {
                mService?.sendMessage(catatan, "")
            }
            mService?.write(PrinterCommands.EMPHASIZE_ON)
            mService?.write(PrinterCommands.SELECT_FONT_B)
            mService?.sendMessage("Powered By Okasir.com", "")
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.FEED_LINE)
            mService?.write(PrinterCommands.FEED_PAPER_AND_CUT)

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Asks only when the service exists and reports Bluetooth off; the answer returns to
     * onActivityResult under RC_ENABLE_BLUETOOTH.
     */
    private fun requestBluetooth() {
        if (mService != null && !mService!!.isBTopen) {
            val enableBtIntent =
                Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(
                enableBtIntent,
                RC_ENABLE_BLUETOOTH
            )
        }
    }


    /**
     * Only logs whether Bluetooth was enabled; no print is retried here.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("aqil", "onActivityResult: bluetooth aktif")
            } else {
                Log.i(
                    "aqil",
                    "onActivityResult: bluetooth harus aktif untuk menggunakan fitur ini"
                )
            }
        }
    }

    /**
     * Re-reads the printer choice and note, so changes made in SettingPrinter take effect when
     * this screen returns.
     */
    override fun onResume() {
        super.onResume()
        printer = sharedPreference.getValueString("printer")
        if(catatan!=null){catatan = sharedPreference.getValueString("printerCatatan")}
    }

    /**
     * The same action is used by the PendingIntent and the IntentFilter in printUsb, so the
     * receiver reacts only to the answer to its own permission request.
     */
    private var ACTION_USB_PERMISSION= "com.android.example.USB_PERMISSION"

    /**
     * Receives the USB permission answer and prints the receipt only when permission was granted;
     * a refusal prints nothing.
     */
    private val usbReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (ACTION_USB_PERMISSION == action) {
                // Each answer ends the registration that printUsb made for its request.
                unregisterReceiver(this)
                synchronized(this) {
                    val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
                    // The device comes from EXTRA_DEVICE of the system's answer, so printIt uses
                    // the same printer that permission was asked for.
                    val usbDevice = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(usbManager != null && usbDevice != null){
                            printIt(UsbConnection(usbManager, usbDevice))
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the first connected USB printer, registers usbReceiver and asks the user for
     * permission; printing continues in usbReceiver, so nothing is printed during this call.
     */
    private fun printUsb() {
        val selectedDevice = UsbPrintersConnections.selectFirstConnected(this)
        val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager

        // Without a printer a dialog is shown and no receiver is registered.
        if (selectedDevice == null || usbManager == null) {
            AlertDialog.Builder(this)
                .setTitle("USB Connection")
                .setMessage("No USB printer found.")
                .show()
            return
        }

        val permissionIntent = PendingIntent.getBroadcast(this, 0, Intent(ACTION_USB_PERMISSION), 0)
        val filter = IntentFilter(ACTION_USB_PERMISSION)
        // The receiver is registered before requestPermission so the answer cannot arrive before
        // anything listens for it.
        registerReceiver(usbReceiver, filter)
        usbManager.requestPermission(selectedDevice.device, permissionIntent)
    }

    /**
     * Prints the receipt through the ESC/POS library in three stages: a header with a column title
     * row, one call per item line, and a final call with totals and footer that also cuts the
     * paper. Library exceptions end the print and are shown in a dialog titled after the kind of
     * error.
     */
    private fun printIt(printerConnection: DeviceConnection) {
        try {
            val toko = db_profil[0].cabang
            val leftRight = "%-10.10s" + " " + "%-10.20s"
            // Item line: name left-aligned and cut to 18, quantity right-aligned in 10, amount
            // right-aligned in 12; the same format builds the titles "Brg", " Qty " and "Hrg".
            val leftRight16 = "%-18.18s" + "%10.12s" + "%12.12s"
            // Totals: label and value each right-aligned in 12; "SUBTOTAL :" gets two leading
            // spaces.
            val leftRight16b = "%12.12s" + "%12.12s"
            // The constructor takes the printer resolution in dpi, the printable width in
            // millimetres and the number of characters per line.
            val printer = EscPosPrinter(printerConnection, 203, 80f, 40)
            val nota_nota = "No. Nota"
            val nota_tanggal = "Tanggal"
            val nota_pelanggan = "Pelanggan"
            val nota_kasir = "Kasir"
            val nota_barang = "Brg"
            val nota_jumlah = "Qty"
            val nota_harga = "Hrg"
            val nota_subtotal = "SUBTOTAL"
            val nota_diskon = "DISKON"
            val nota_total_akhir = "TOTAL"
            // [C], [L] and [R] are the library's alignment tags at the start of a line, and <b>
            // and <font> are its styling tags.
            val nota_footer = "[C]<b><font size='small'>Powered By Okasir</font></b>\n"

            val barisNota = String.format(leftRight, nota_nota, ": $notanya")
            // Unlike the Bluetooth receipt, date and cashier here come from the intent extras.
            val barisTanggal = String.format(leftRight, nota_tanggal, ": $tanggalStruk")
            val barisPelanggan = String.format(leftRight, nota_pelanggan, ": $namaPelanggan")
            val barisKasir = String.format(leftRight, nota_kasir, ": $namaKasir")
            val minitablecolomn = String.format(leftRight16, nota_barang, " "+nota_jumlah+" ", nota_harga)
            val nota_head_with_colomn = "[C]<font size='medium'>$toko</font>\n[L]\n" +
                    "[L]"+barisNota+"\n" +
                    "[L]"+barisTanggal+"\n" +
                    "[L]"+barisPelanggan+"\n" +
                    "[L]"+barisKasir+"\n" +
                    "[C]========================================\n" +
                    "[C]"+minitablecolomn+"\n" +
                    "[C]========================================"
            // A feed of 0f adds no blank paper after the block, so the blocks print back to back.
            printer.printFormattedText(nota_head_with_colomn, 0f)

            val itemCount: Int = dbtrans.size
            for(x in 0 until itemCount) {
                // Each item goes out in its own call, in list order.
                printer.printFormattedText("[L]" + String.format(leftRight16,dbtrans[x]?.namaProduk, " x"+dbtrans[x]?.jumlah, RupiahHelper.rupiahx(dbtrans[x]?.grandTotal?.toInt())), 0f)
            }
            val dataRightColoumn = "[C]========================================\n" +
                    "[R]"+String.format(leftRight16b, nota_subtotal + " :", totalHargaAsli?.let { RupiahHelper.rupiahx(it) })+"\n" +
                    "[R]"+ String.format(leftRight16b, nota_diskon +" :", "- " + diskonJumlah?.let { RupiahHelper.rupiahx(it.toInt()) })+"\n" +
                    "[R]"+ String.format(leftRight16b, nota_total_akhir +" :", totalHarga?.replace("Rp ", "")?.replace(".", "")?.let { RupiahHelper.rupiahx(Integer.parseInt(it)) }) +"\n"
            // Only this last call cuts the paper.
            printer.printFormattedTextAndCut(dataRightColoumn+"[R]\n" +
                    nota_footer + "[C]\n")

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

    /**
     * This screen uses only the detail callback, so the list callback is left empty.
     */
    override fun Hasilnya(msg: String, data: List<HistoryTransaksi>?, jumlahTransaksi: String, pendapatan: String, penjualanKotor: String) {
        //nothing
    }
}
