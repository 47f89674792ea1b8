/*
 * Drives the subscription flow through Robolectric activities against the in-process StubServer,
 * then checks both the screens and the owner and billing records that server keeps. The private
 * helpers chain the navigation. upgrade opens LanggananActivity from the drawer, and pilih goes on
 * to PilihMembership. konfirmasi picks a package and BCA to reach KonfirmasiMembership, and pay
 * submits it and returns DetailTagihan. Each helper needs the screen the one before it returned.
 * The server state is shared with the app under test, so every write this file makes to it, and
 * every scan of its billings, runs inside synchronized(StubServer.state()).
 */
package com.app.okasir

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.activity.BaseActivity
import com.app.okasir.activity.DetailTagihan
import com.app.okasir.activity.HistoryMembership
import com.app.okasir.activity.KonfirmasiMembership
import com.app.okasir.activity.LanggananActivity
import com.app.okasir.activity.PilihBankManual
import com.app.okasir.activity.PilihMembership
import com.app.okasir.utils.RupiahHelper
import com.rilixtech.materialfancybutton.MaterialFancyButton
import com.google.android.material.navigation.NavigationView
import okasir.server.Store
import okasir.server.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date

/** Trial expiry lock, subscription screen, buying a package by bank transfer, bill detail and billing history. */
class LanggananTest : AppTest() {
    /**
     * Client id of the signed-in profile, read anew on each access from the first entry of
     * BaseActivity.db_profil. Indexing [0] throws on an empty list, so it can only be read after
     * ownerAtMain or another login has filled it.
     */
    private val id get() = BaseActivity.db_profil[0].id_client
    /**
     * The stub's owner record for this client, keyed by the id as a Long. The !! makes a missing
     * owner fail at once instead of surfacing later as a null.
     */
    private fun account() = StubServer.state().owners[id.toLong()]!!
    /**
     * Filters a snapshot of this client's bills while holding the state's lock, so other code that
     * locks the same object cannot change the map mid-scan.
     */
    private fun bills() = synchronized(StubServer.state()) { StubServer.state().billings.values.filter { it.id_client == id } }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun BaseActivity.trial() = findViewById<TextView>(R.id.trialmode)

    /** Lays the list out as a screen would and returns its rows. */
    private fun Activity.rows(id: Int): List<View> {
        val rv = findViewById<RecyclerView>(id)
        // An exact 1080×1920 measure and layout makes the RecyclerView create and bind its
        // on-screen rows. Without a layout pass, childCount stays 0 and there is nothing to click
        // or read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** Opens the drawer's upgrade item on the main screen. */
    private fun upgrade(main: BaseActivity): LanggananActivity {
        // performIdentifierAction with flags 0 fires the item's selection handling directly, as a
        // tap on the drawer entry would.
        main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.upgrade, 0)
        return next(main, LanggananActivity::class.java)
    }

    /** From the drawer's upgrade item to the package list (no bill yet). */
    private fun pilih(main: BaseActivity): PilihMembership {
        val screen = upgrade(main)
        // up_btn is clicked only after layout_langganan turns visible, so the click lands on the
        // loaded screen.
        waitUntil { screen.view<View>(R.id.layout_langganan).visibility == View.VISIBLE }
        screen.click(R.id.up_btn)
        return next(screen, PilihMembership::class.java)
    }

    /** Picks package row [row] on PilihMembership (after first picking [first]), then BCA; returns the confirmation screen. */
    private fun konfirmasi(pilih: PilihMembership, row: Int, first: Int = row): KonfirmasiMembership {
        // A set adapter is the sign that the package list has arrived; rows() before that would
        // return nothing.
        waitUntil { pilih.findViewById<RecyclerView>(R.id.rv_harga_langganan).adapter != null }
        // rows() lays the list out again before each click, so each click hits views bound to the
        // current selection. With the default first = row, the same row gets two clicks.
        pilih.rows(R.id.rv_harga_langganan)[first].performClick()
        pilih.rows(R.id.rv_harga_langganan)[row].performClick()
        pilih.rows(R.id.rv_harga_langganan) // the next frame rebinds the changed rows
        pilih.click(R.id.pilih_btn_up)
        val bank = next(pilih, PilihBankManual::class.java)
        // BCA is the bank every purchase in this file uses; it reappears on the confirmation
        // screen as "BCA (Manual)".
        bank.click(R.id.bca)
        return next(bank, KonfirmasiMembership::class.java)
    }

    /**
     * Submits the confirmation and returns the bill detail it leads to. The wait for
     * KonfirmasiMembership to finish comes before next(), so the detail screen has been started by
     * then.
     */
    private fun pay(k: KonfirmasiMembership): DetailTagihan {
        k.click(R.id.btn_bayar)
        assertFalse(k.view<View>(R.id.btn_bayar).isEnabled) // a second tap sends nothing
        waitUntil { k.isFinishing }
        return next(k, DetailTagihan::class.java)
    }

    /**
     * One owner goes through three phases: the trial banner's day count, the lock after expiry,
     * and the unlock once a paid bill covers today.
     */
    @Test
    fun trialShowsDaysLeftAndAnExpiredTrialLocksTheAppUntilPaid() {
        var main = ownerAtMain()
        waitUntil { main.trial().visibility == View.VISIBLE }
        val fmt = SimpleDateFormat("yyyy-MM-dd")
        // Days left is integer division of the millisecond gap by 86,400,000, which drops any part
        // day. For example, an expiry parsed as local midnight 30 days ahead, read at 10:00 today,
        // is about 29.58 days away, giving 29.
        val left = (fmt.parse(account().tanggal_exp)!!.time - System.currentTimeMillis()) / 86400000
        assertEquals("MODE TRIAL! Tersisa $left hari", main.trial().text.toString())

        // only the test may move the expiry date: two days ago, then the app is started again
        val past = fmt.format(Date(System.currentTimeMillis() - 2 * 86400000L))
        synchronized(StubServer.state()) { account().tanggal_exp = past }
        // Relaunching makes the main screen read the changed expiry; the test then expects it to
        // finish and start the lock screen.
        main = launch(BaseActivity::class.java)
        waitUntil { main.isFinishing }
        // nextStartedActivity removes the intent from the shadow's queue, so it is read once and
        // kept in intent.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LanggananActivity::class.java.name, intent.component!!.className)
        assertEquals("entek", intent.getStringExtra("status"))
        // Robolectric only records started intents, so the lock screen is built from that exact
        // intent to keep its "status" extra.
        val lock = Robolectric.buildActivity(LanggananActivity::class.java, intent).setup().get()
        waitUntil { lock.view<View>(R.id.layout_langganan).visibility == View.VISIBLE }
        assertEquals("-", lock.text(R.id.member_text))
        assertTrue(lock.text(R.id.time_text).startsWith("Masa berlaku hingga "))
        assertEquals(0, lock.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP) // no Up arrow
        // The first back press on the lock screen only warns by toast; only the second finishes
        // it.
        lock.onBackPressed()
        assertFalse(lock.isFinishing)
        assertEquals("Please click BACK again to exit", toast())
        lock.onBackPressed()
        assertTrue(lock.isFinishing)

        // a paid bill (set by this test alone) covering today lifts the lock and hides the banner
        synchronized(StubServer.state()) {
            // Expiry one month ahead in Store.ZONE's calendar. LocalDate.toString gives the same
            // yyyy-MM-dd form as the date set earlier.
            account().tanggal_exp = LocalDate.now(Store.ZONE).plusMonths(1).toString()
            // System.nanoTime() serves as a fresh map key so the new bill does not replace an
            // existing entry.
            StubServer.state().billings[System.nanoTime()] = Store.Billing().apply { id_client = this@LanggananTest.id; status = "lunas"; id_paket = "1"; total = "50000" }
        }
        main = launch(BaseActivity::class.java)
        // The home layout turning visible, with the activity not finishing, shows the lock did not
        // fire this time.
        waitUntil { main.view<View>(R.id.layout_home).visibility == View.VISIBLE }
        assertFalse(main.isFinishing)
        assertEquals(View.GONE, main.trial().visibility)
    }

    /**
     * Checks the subscription screen's title, its history entry with no bills, the buy button's
     * target, and its own double-back exit.
     */
    @Test
    fun upgradeItemOpensSubscriptionScreenWithHistoryAndBuyButtons() {
        val main = ownerAtMain()
        val screen = upgrade(main)
        waitUntil { screen.view<View>(R.id.layout_langganan).visibility == View.VISIBLE }
        assertEquals("Langganan", screen.text(R.id.titlex))
        screen.click(R.id.history)
        val history = next(screen, HistoryMembership::class.java) // no bills yet: the list area is hidden
        waitUntil { history.view<View>(R.id.barang_layout_data).visibility == View.GONE }
        // up_btn is checked only by the intent it starts; that intent is popped and never
        // launched.
        screen.click(R.id.up_btn)
        assertEquals(PilihMembership::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    /**
     * Buys the 3-month package after first choosing 12 months, then checks the screens and the
     * single pending bill the stub records.
     */
    @Test
    fun buyPackageByBankTransferRecordsAPendingBill() {
        val main = ownerAtMain()
        val pilih = pilih(main)
        waitUntil { pilih.findViewById<RecyclerView>(R.id.rv_harga_langganan).adapter != null }
        val rows = pilih.rows(R.id.rv_harga_langganan)
        // Four packages in this order; row 1 is the 3-month package at Rp 135.000, with a dot as
        // the thousands separator.
        assertEquals(listOf("1 Bulan", "3 Bulan", "6 Bulan", "12 Bulan"), rows.map { (it.findViewById<TextView>(R.id.l_paket)).text.toString() })
        assertEquals("Rp 135.000", rows[1].findViewById<TextView>(R.id.l_harga).text.toString())
        // The confirm button stays disabled until a package row has been chosen.
        assertFalse(pilih.view<View>(R.id.pilih_btn_up).isEnabled)

        // the user first picks 12 months, then changes to 3 months
        val k = konfirmasi(pilih, row = 1, first = 3)
        // For example, client id 42 gives 135000 + 42 = 135042, shown through rupiahBig.
        val total = 135000 + id.toInt() // the client id is the transfer code
        assertEquals("Okasir Premium 3 Bulan", k.text(R.id.paket_text))
        assertEquals("BCA (Manual)", k.text(R.id.nama_bank))
        assertEquals(RupiahHelper.rupiahBig(total.toBigInteger()), k.text(R.id.total_text))
        // No bill exists before paying, so the one found after pay() was made by that tap.
        assertTrue(bills().isEmpty())

        pay(k)
        // single() fails if paying stored no bill or more than one.
        val bill = bills().single()
        assertEquals("pending", bill.status)
        assertEquals("3", bill.id_paket)
        assertEquals(total.toString(), bill.total)
        assertEquals("BCA (Manual)", bill.bank)
        // For example, client 42 gives "M42" followed by today's eight ddMMyyyy digits.
        assertEquals("M" + id + SimpleDateFormat("ddMMyyyy").format(Date()), bill.transaction_id)
        // The payment status is also kept in the app's preferences, not only on the server.
        assertEquals("pending", pref.getValueString("statusPembayaran"))
    }

    @Test
    fun billDetailShowsThePendingBillAsStoredAndTheUpgradeItemOpensIt() {
        val main = ownerAtMain()
        // Row 0 is the 1-month package; the detail screen returned by pay() is checked against the
        // stored bill.
        val detail = pay(konfirmasi(pilih(main), row = 0))
        waitUntil { detail.view<View>(R.id.detail_tagihan_view).visibility == View.VISIBLE }
        val bill = bills().single()
        assertEquals("Invoice #" + bill.transaction_id, detail.text(R.id.detail_tagihan_invoice))
        assertEquals("Menunggu Pembayaran", detail.view<MaterialFancyButton>(R.id.status_tagihan).text.toString())
        // The limit date must match the stored limit_date character for character.
        assertEquals(bill.limit_date, detail.text(R.id.detail_tagihan_batas))
        assertEquals(RupiahHelper.rupiah(bill.total.toInt()), detail.text(R.id.detail_tagihan_total_harga))
        assertEquals("Durasi 1 Bulan", detail.text(R.id.detail_tagihan_durasi))

        // with a pending bill the subscription screen hands over to its detail
        val screen = upgrade(main)
        // While a bill is pending, the subscription screen finishes itself and starts
        // DetailTagihan for it.
        waitUntil { screen.isFinishing }
        val again = next(screen, DetailTagihan::class.java)
        waitUntil { again.view<View>(R.id.detail_tagihan_view).visibility == View.VISIBLE }
        assertEquals("Invoice #" + bill.transaction_id, again.text(R.id.detail_tagihan_invoice))
    }

    @Test
    fun billingHistoryListsBillsAndEachOpensItsDetail() {
        val main = ownerAtMain()
        synchronized(StubServer.state()) { // a paid bill, set by this test alone
            StubServer.state().billings[System.nanoTime()] = Store.Billing().apply {
                // The package id "6" and total "250077" come back as "Premium 6 Bulan" and "Rp
                // 250.077". Status "lunas" reads "Sukses" in the history row but "Lunas" on the
                // detail screen.
                this.id = "77"; id_client = this@LanggananTest.id; status = "lunas"; id_paket = "6"; total = "250077"
                transaction_id = "MX1"; limit_date = "2024-01-02 10:00:00"
            }
        }
        val screen = upgrade(main)
        waitUntil { screen.view<View>(R.id.layout_langganan).visibility == View.VISIBLE }
        screen.click(R.id.history)
        val history = next(screen, HistoryMembership::class.java)
        waitUntil { history.findViewById<RecyclerView>(R.id.rv_riwayat_member).adapter != null }
        // single() holds because this paid bill is the client's only one.
        val row = history.rows(R.id.rv_riwayat_member).single()
        assertEquals("Premium 6 Bulan", row.findViewById<TextView>(R.id.riwayat_member_paket).text.toString())
        assertEquals("Rp 250.077", row.findViewById<TextView>(R.id.riwayat_member_harga).text.toString())
        assertEquals("Sukses", row.findViewById<TextView>(R.id.riwayat_member_status).text.toString())
        row.performClick()
        val detail = next(history, DetailTagihan::class.java)
        assertEquals("Invoice #MX1", detail.text(R.id.detail_tagihan_invoice))
        assertEquals("Lunas", detail.view<MaterialFancyButton>(R.id.status_tagihan).text.toString())
        // The limit date is shown exactly as stored.
        assertEquals("2024-01-02 10:00:00", detail.text(R.id.detail_tagihan_batas))
        assertEquals("Durasi 6 Bulan", detail.text(R.id.detail_tagihan_durasi))
    }

    @Test
    fun withTheServerDownThePackageListStopsWaitingAndShowsNoPackages() {
        ownerAtMain()
        serverDown {
            val pilih = launch(PilihMembership::class.java)
            // The spinner hiding shows the request has ended; the list then has no rows and
            // nothing can be confirmed.
            waitUntil { pilih.view<View>(R.id.pgbar_langganan).visibility != View.VISIBLE }
            assertEquals(0, pilih.rows(R.id.rv_harga_langganan).size)
            assertFalse(pilih.view<View>(R.id.pilih_btn_up).isEnabled)
        }
    }
}
