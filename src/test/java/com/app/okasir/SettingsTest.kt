/*
 * Covers profile editing for an owner and for an employee, editing store details from settings,
 * and printer setup, against the test server and Robolectric's Bluetooth, permission and
 * content-resolver shadows. The profile helpers walk from the drawer header to the profile
 * fragment to EditProfil, and pickRedPhoto answers both the permission request and the gallery
 * pick with a generated red JPEG, so a later centre-pixel check can spot the uploaded photo.
 * printReceipt puts one line straight into the static cart, launches the success screen with the
 * extras it reads, and returns only the bytes that print sent. Results are checked against the
 * server's owner, employee and file records, the saved preferences and the printed text.
 */
package com.app.okasir

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.app.okasir.activity.*
import com.app.okasir.model.DB_Trans
import com.google.android.material.navigation.NavigationView
import com.zj.btsdk.BluetoothService
import de.hdodenhof.circleimageview.CircleImageView
import okasir.server.StubServer
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** J39 profile, J9 store details from settings, J31 printer setup. */
class SettingsTest : AppTest() {
    /**
     * The one Bluetooth address used by the printer tests, both as a bonded device and as the
     * saved printer.
     */
    private val mac = "00:11:22:33:44:55"

    /**
     * Runs the tasks that are due on the main looper without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Returns a String, so it can be compared with plain string literals.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Fires the menu item as a tap would, then idles so the resulting fragment or activity change
     * runs.
     */
    private fun drawer(main: BaseActivity, item: Int) {
        main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0); idle()
    }
    private fun header(main: BaseActivity) = main.view<NavigationView>(R.id.nav_view).getHeaderView(0)

    /** Drawer header → ProfilFragment. */
    private fun profil(main: BaseActivity) {
        // The click must have a listener; idling lets the profile fragment appear.
        assertTrue(header(main).findViewById<android.view.View>(R.id.user_header_layout).performClick()); idle()
    }

    /** ProfilFragment → EditProfil, once the form has loaded from the server. */
    private fun editProfil(main: BaseActivity): EditProfil {
        main.click(R.id.edit_profil)
        val edit = next(main, EditProfil::class.java)
        // Returns only after the username field has loaded, so callers type into a filled-in form.
        waitUntil { edit.text(R.id.edit_profil_username).isNotEmpty() }
        return edit
    }

    /** Taps the photo button, grants storage, and hands back a red picture from the gallery. */
    private fun pickRedPhoto(edit: EditProfil) {
        edit.click(R.id.edit_profil_img_btn)
        val ask = shadowOf(edit).lastRequestedPermission
        // Exactly one permission, storage read, is requested before the gallery opens.
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), ask.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The shadow records the request but does not answer it, so the permission is granted and
        // the activity's callback is called here by hand.
        edit.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The 40 × 30 solid red JPEG is made with java.awt, which runs on the host JVM.
        val jpeg = java.io.ByteArrayOutputStream().also { out ->
            val img = java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB)
            img.createGraphics().apply { color = java.awt.Color.RED; fillRect(0, 0, 40, 30) }
            javax.imageio.ImageIO.write(img, "jpg", out) }.toByteArray()
        val uri = android.net.Uri.parse("content://gallery.test/images/7")
        // The JPEG bytes are registered for this content URI, so the activity's content resolver
        // returns them when it opens the picked image.
        shadowOf(app.contentResolver).registerInputStream(uri, jpeg.inputStream())
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Looks only at the centre pixel, with wide limits so JPEG compression still counts as red;
     * anything that is not a bitmap drawable counts as not red.
     */
    private fun isRed(v: android.widget.ImageView) = (v.drawable as? BitmapDrawable)?.bitmap?.let {
        val c = it.getPixel(it.width / 2, it.height / 2); Color.red(c) > 200 && Color.green(c) < 60 } ?: false

    /** Prints a one-line cash sale from the receipt screen; returns what the Bluetooth printer received. */
    private fun printReceipt(): String {
        // One Kopi line is put directly into the static cart, so the success screen has something
        // to print without going through the till.
        BaseActivity.dbcart.add(DB_Trans(1, "Kopi", "Minum", "", "", 9, 5000, 3000, 0, "1", 2, 10000, "0"))
        val i = Intent(app, PaymentSuccess::class.java).putExtra("total", "Rp 10.000").putExtra("totalBayar", "20.000")
            .putExtra("namaPelanggan", "-").putExtra("diskonJumlah", 0L).putExtra("nota", "N-1")
            .putExtra("metodePembayaran", "Tunai").putExtra("keterangan", "-")
        // The printed log is shared and only grows, so the bytes already there are skipped.
        val before = BluetoothService.printed().size
        val pay = launch(PaymentSuccess::class.java, i)
        pay.click(R.id.paysuc_print_btn)
        // The print button is enabled again once the print attempt has finished.
        waitUntil { pay.findViewById<android.view.View>(R.id.paysuc_print_btn).isEnabled }
        return String(BluetoothService.printed().let { it.copyOfRange(before, it.size) })
    }

    /** Bluetooth on, with [paired] devices bonded (the printer stand-in reaches paired devices only). */
    private fun bluetoothOn(vararg paired: String): BluetoothAdapter {
        // Both the legacy and the newer Bluetooth permissions are granted, so the app's checks
        // pass on any API level.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        return BluetoothAdapter.getDefaultAdapter().also { bt ->
            shadowOf(bt).setEnabled(true)
            // Devices are bonded only when addresses are passed; with none, nothing is paired.
            if (paired.isNotEmpty()) shadowOf(bt).setBondedDevices(paired.map { bt.getRemoteDevice(it) }.toSet())
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to tell the uploaded photo from the placeholder
    fun ownerEditsProfileAndPhotoThenSeesThemAfterLoggingInAgain() {
        // The owner's client id is later used as the key into the server's owner records.
        val main = ownerAtMain()
        val user = BaseActivity.db_profil[0].id_client.toLong()
        profil(main)
        assertEquals("Budi", main.text(R.id.profil_nama))
        val edit = editProfil(main)
        assertEquals("Budi", edit.text(R.id.edit_profil_nama))
        assertEquals("0812", edit.text(R.id.edit_profil_telp))
        // Built from the client id, so the new username cannot clash with other test owners.
        val newUser = "baru$user"
        edit.type(R.id.edit_profil_nama, "Budi Santoso")
        edit.type(R.id.edit_profil_email, "$newUser@mail.id")
        edit.type(R.id.edit_profil_telp, "0899")
        edit.type(R.id.edit_profil_alamat, "Jl. Anggrek 3")
        edit.type(R.id.edit_profil_username, newUser)
        edit.type(R.id.edit_profil_pass, "sandi2")
        pickRedPhoto(edit)
        edit.click(R.id.edit_profil_simpan)
        waitUntil { edit.isFinishing }
        assertEquals("Berhasil Menyimpan", toast())
        // The save must reach the server's owner record, and the logo file must be stored under
        // server_app/.
        val o = StubServer.state().owners[user]!!
        assertEquals(listOf("Budi Santoso", "$newUser@mail.id", "0899", newUser, "Jl. Anggrek 3"), listOf(o.nama, o.email, o.telepon, o.username, o.alamat))
        assertTrue(StubServer.state().files.containsKey("server_app/" + o.logo))

        // Logging out must lead back to ActivityAwal before logging in again with the new username
        // and password.
        drawer(main, R.id.keluar)
        assertEquals(ActivityAwal::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        org.robolectric.shadows.ShadowToast.reset() // loginOwner waits for a toast or the finish
        val again = next(loginOwner(newUser, "sandi2"), BaseActivity::class.java)
        assertEquals("Budi Santoso", header(again).findViewById<TextView>(R.id.header_namaUser).text.toString())
        // The header photo is loaded asynchronously, so the test polls until the centre pixel is
        // red.
        waitUntil { isRed(header(again).findViewById<CircleImageView>(R.id.header_imgProfil)) }
    }

    @Test
    fun employeeEditsOwnProfileThroughEmployeeEndpoints() {
        val owner = newOwner()
        // The owner's token is pulled out of the login response so employee creation can be
        // authorised.
        val token = Regex("\"token\":\"(\\w+)\"").find(post("login_api/login", "username=$owner&password=rahasia&key=k"))!!.groupValues[1]
        val emp = "k$owner"
        // The employee is created through the API, so only the employee's profile path goes
        // through the UI.
        post("karyawan_api/post_karyawan", "username=$emp&password=kasir1&nama_lengkap=Sari&alamat=Jl.%20Kenanga&id_cabang=999999999&level=1", token)
        val login = launch(LoginActivity::class.java)
        login.click(R.id.btn_item_login_pegawai)
        login.type(R.id.usrLoginPegawai, emp)
        login.type(R.id.passLoginPegawai, "kasir1")
        login.click(R.id.btn_login_pegawai)
        // Employee login uses its own tab and fields and must finish into BaseActivity.
        waitUntil { login.isFinishing }
        val main = next(login, BaseActivity::class.java)

        profil(main)
        assertEquals("Sari", main.text(R.id.profil_nama))
        val edit = editProfil(main)
        assertEquals(listOf("Sari", "Jl. Kenanga", emp), listOf(edit.text(R.id.edit_profil_nama), edit.text(R.id.edit_profil_alamat), edit.text(R.id.edit_profil_username)))
        edit.type(R.id.edit_profil_nama, "Sari Dewi")
        edit.type(R.id.edit_profil_alamat, "Jl. Anggrek 2")
        edit.type(R.id.edit_profil_email, "sari@mail.id")
        edit.type(R.id.edit_profil_telp, "0877")
        edit.type(R.id.edit_profil_username, "${emp}x")
        edit.type(R.id.edit_profil_pass, "kasir2")
        pickRedPhoto(edit)
        edit.click(R.id.edit_profil_simpan)
        waitUntil { edit.isFinishing }
        assertEquals("Berhasil Menyimpan", toast())
        // Exactly one employee must carry the new username; its photo is stored under
        // profil_pegawai/.
        val e = StubServer.state().employees.values.single { it.username == "${emp}x" }
        assertEquals(listOf("Sari Dewi", "Jl. Anggrek 2", "sari@mail.id", "0877"), listOf(e.nama_lengkap, e.alamat, e.email, e.telepon))
        assertTrue(StubServer.state().files.containsKey("profil_pegawai/" + e.foto))
        // The changed username and password must work at the employee login endpoint.
        assertTrue(post("login_api/login_karyawan", "username=${emp}x&password=kasir2&key=k").contains("sukses"))
    }

    @Test
    fun profileSaveRefusedOrPhotoPermissionDeniedKeepsTheScreen() {
        // A second owner's username, used below so the save is refused.
        val taken = newOwner()
        val main = ownerAtMain()
        profil(main)
        val edit = editProfil(main)
        val mine = edit.text(R.id.edit_profil_username)
        edit.click(R.id.edit_profil_img_btn)
        val ask = shadowOf(edit).lastRequestedPermission
        edit.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission denied", toast())
        // A denied permission shows a toast and does not open the gallery.
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(edit).nextStartedActivityForResult?.intent?.action)

        edit.type(R.id.edit_profil_username, taken)
        edit.click(R.id.edit_profil_simpan)
        // Saving with a username another owner already has fails, and the failure shows in a
        // toast.
        waitUntil { toast() == "Gagal Menyimpan Data" }
        assertFalse(edit.isFinishing)
        assertTrue(edit.view<android.view.View>(R.id.edit_profil_simpan).isEnabled) // the user can retry
        // The refused save leaves this owner's original username unchanged on the server.
        assertTrue(StubServer.state().owners.values.any { it.username == mine })
    }

    @Test
    fun ownerEditsStoreFromSettingsAndReceiptsShowIt() {
        // The owner is created with the store name Toko Lama, which the form must show when it
        // loads.
        val main = ownerAtMain("Toko Lama")
        drawer(main, R.id.pengaturan)
        main.click(R.id.pengaturan_toko)
        val settings = next(main, PengaturanToko::class.java)
        settings.click(R.id.detail_toko)
        val toko = next(settings, DetailTokoActivity::class.java)
        waitUntil { toko.text(R.id.detail_toko_nama) == "Toko Lama" }
        assertEquals("Jl. Mawar 1", toko.text(R.id.detail_toko_alamat))
        assertEquals(android.view.View.GONE, toko.view<android.view.View>(R.id.detail_toko_warn).visibility) // a stored store: no warning, a way back
        assertTrue(toko.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertFalse(toko.view<android.view.View>(R.id.detail_toko_pemilik).isEnabled)
        toko.type(R.id.detail_toko_alamat, "Jl. Melati 9")
        toko.type(R.id.detail_toko_nama, "Toko Baruu")
        // Deleting the last character through the editable text turns "Toko Baruu" into "Toko
        // Baru" and checks that an edit, not only a typed value, keeps the save button enabled.
        toko.view<TextView>(R.id.detail_toko_nama).editableText.delete(9, 10) // one character deleted
        assertTrue(toko.view<android.view.View>(R.id.detail_toko_btn).isEnabled)
        toko.click(R.id.detail_toko_btn)
        waitUntil { toko.isFinishing }
        assertEquals("Berhasil Menyimpan", toast())
        // Exactly one owner must now have the corrected store name.
        val o = StubServer.state().owners.values.single { it.nama_usaha == "Toko Baru" }
        assertEquals("Jl. Melati 9", o.alamat)

        next(toko, BaseActivity::class.java)
        bluetoothOn(mac)
        pref.save("printer", mac)
        val receipt = printReceipt()
        // The receipt header takes the new name and address from the stored profile, each on its
        // own line.
        assertTrue(receipt, receipt.contains("Toko Baru\n") && receipt.contains("Jl. Melati 9\n"))
    }

    @Test
    fun printerChosenByBluetoothTestPrintsAndFooterGoesOnReceipts() {
        val bt = bluetoothOn()
        val paired = bt.getRemoteDevice(mac).also { shadowOf(it).setName("Kasir P58") }
        shadowOf(bt).setBondedDevices(setOf(paired))
        val main = ownerAtMain()
        drawer(main, R.id.pengaturan)
        main.click(R.id.setting_printer)
        val set = next(main, SettingPrinter::class.java)
        // With no printer saved yet, the field shows the text "null".
        assertEquals("null", set.text(R.id.edit_printerx))
        set.type(R.id.edit_printer_catatan, "Terima kasih, datang lagi")
        set.click(R.id.printer_simpan)
        assertEquals("Pengaturan berhasil di simpan", toast())

        val spinner = set.view<Spinner>(R.id.spinner)
        // Picking the second spinner entry saves "usb" as the printer; picking the first clears
        // it.
        spinner.setSelection(1); idle()
        assertEquals("usb", pref.getValueString("printer"))
        spinner.setSelection(0); idle()
        assertEquals("", pref.getValueString("printer")) // back on Bluetooth: "usb" no longer stands
        set.click(R.id.edit_btn_printer)
        val pick = shadowOf(set).nextStartedActivityForResult
        assertEquals(PilihPrinter::class.java.name, pick.intent.component!!.className)
        val pil = Robolectric.buildActivity(PilihPrinter::class.java, pick.intent).setup().get()
        // Paired devices are listed as name, newline, address.
        assertEquals("Kasir P58\n$mac", pil.view<ListView>(R.id.paired_devices).adapter.getItem(0))
        pil.click(R.id.button_scan)
        assertTrue(bt.isDiscovering)
        val found = bt.getRemoteDevice("66:77:88:99:AA:BB").also { shadowOf(it).setName("Gudang BT") }
        // A found device is reported by broadcast and appears under new devices once discovery
        // finishes.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found))
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)); idle()
        val list = pil.view<ListView>(R.id.new_devices)
        assertEquals(1, list.adapter.count)
        // Tapping the found device saves its address and closes the picker.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        assertTrue(pil.isFinishing)
        assertEquals("66:77:88:99:AA:BB", pref.getValueString("printer"))

        shadowOf(bt).setBondedDevices(setOf(paired, found)) // the system pairs a new device on its first connection
        val before = BluetoothService.printed().size
        // Handing the picker's result back makes the settings screen connect, and it prints the
        // greeting on connecting.
        shadowOf(set).receiveResult(pick.intent, shadowOf(pil).resultCode, shadowOf(pil).resultIntent)
        waitUntil { String(BluetoothService.printed()).substring(before).contains("SALAM OKASIR!") }
        assertEquals("Gudang BT", set.text(R.id.edit_printerx))
        set.click(R.id.tes_print_btn)
        // Counts greetings as the split pieces minus one: two greetings give 3 pieces, so 2.
        assertEquals(2, String(BluetoothService.printed()).substring(before).split("SALAM OKASIR!").size - 1)
        (SettingPrinter::class.java.getDeclaredField("mService").apply { isAccessible = true }.get(set) as BluetoothService).stop() // the link drops
        set.click(R.id.tes_print_btn) // reconnects to the picked printer, which prints on connecting
        waitUntil { String(BluetoothService.printed()).substring(before).split("SALAM OKASIR!").size - 1 == 3 }

        // A new settings screen reads the saved printer name and footer note back from storage.
        val reopened = launch(SettingPrinter::class.java)
        assertEquals("Gudang BT", reopened.text(R.id.edit_printerx))
        assertEquals("Terima kasih, datang lagi", reopened.text(R.id.edit_printer_catatan))
        // The footer note is printed on receipts as its own line.
        assertTrue(printReceipt().contains("Terima kasih, datang lagi\n"))
    }

    @Test
    fun printerSetupWithoutPrinterOrBluetoothTellsTheUser() {
        val set = launch(SettingPrinter::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        // Only the legacy Bluetooth permissions are granted for this first check.
        set.click(R.id.edit_btn_printer) // Bluetooth off: asks to switch it on
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(set).nextStartedActivityForResult.intent.action)
        bluetoothOn()
        set.click(R.id.tes_print_btn) // nothing saved yet
        // Test printing with no saved printer shows the printer-unavailable error.
        waitUntil { toast() == "#Error012 : Printer Tidak tersedia!" }

        val pil = launch(PilihPrinter::class.java)
        val none = pil.view<ListView>(R.id.paired_devices)
        // With nothing paired, the list holds a single text row instead of devices.
        assertEquals("Tidak ada perangkat terhubung!", none.adapter.getItem(0))
        none.performItemClick(none.adapter.getView(0, null, none), 0, 0) // the placeholder picks nothing
        assertFalse(pil.isFinishing)
        // Tapping that row leaves the picker open and saves no printer.
        assertNull(pref.getValueString("printer"))
        pil.click(R.id.button_scan)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)); idle()
        // A discovery that finds nothing puts a "not found" row in the new-devices list.
        assertEquals("Perangkat tidak ditemukan", pil.view<ListView>(R.id.new_devices).adapter.getItem(0))
    }
}
