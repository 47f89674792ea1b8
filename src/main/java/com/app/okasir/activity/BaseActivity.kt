/*
 * Hosts the navigation drawer and toolbar, fills the drawer header from the stored profile row,
 * and runs the upload sync. onCreate loads TABLE_PROFIL into the shared db_profil list before
 * initView reads db_profil[0], so the profile table must hold at least one row when the activity
 * starts. The companion lists hold TABLE_TRANSAKSI rows that other code reads; resetListnya and a
 * "sukses" result in Hasilnya refill them, and logout clears them. The sync button and onResume
 * both run SyncManager.uploadToServer on an IO coroutine, then refresh the unsynced count and
 * last-sync label on the main thread.
 */
package com.app.okasir.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.app.okasir.R
import com.app.okasir.db.db
import com.app.okasir.fragment.ProfilFragment
import com.app.okasir.init.Server
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.DB_Trans
import com.app.okasir.model.Transaksi
import com.app.okasir.presenter.PresenterTrans
import com.app.okasir.sync.SyncManager
import com.app.okasir.utils.SharedPref
import com.app.okasir.utils.Tanggalan
import com.app.okasir.utils.inVisible
import com.app.okasir.utils.visible
import com.app.okasir.view.ViewTrans
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.security.ProviderInstaller
import com.google.android.material.navigation.NavigationView

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class BaseActivity : AppCompatActivity(), ViewTrans {
    private lateinit var drawer: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var tvItemUnsync: TextView
    /**
     * Set by the first back press and cleared by the handler in onBackPressed 2000 ms later.
     */
    private var doubleBackToExitPressedOnce = false
    companion object {
        /**
         * Companion lists live as long as the process, so every BaseActivity instance and any
         * caller using BaseActivity.dbtrans share the same list objects.
         */
        var dbtrans: MutableList<DB_Trans> = mutableListOf()
        var db_profil: MutableList<DB_Profile> = mutableListOf()
        var dbcart: MutableList<DB_Trans> = mutableListOf()
        var dbtransRadio: MutableList<DB_Trans> = mutableListOf()
        /**
         * Creates a new presenter for each call and passes the caller's view and the three filter
         * values straight to Tampil.
         */
        fun getTransaksi(context: Context, view: ViewTrans, id: String, status: String, cabang: String) {
            val preTrans = PresenterTrans(view, context)
            preTrans.Tampil(id,status,cabang)
        }
        /**
         * Clearing before addAll keeps repeated calls from appending duplicates.
         * groupBy("KATEGORI") gives one row per category for dbtransRadio. dbcart is only emptied
         * here, never refilled.
         */
        fun resetListnya(context: Context) {
            dbtrans.clear()
            dbtransRadio.clear()
            dbcart.clear()
            context.db.use {
                dbtrans.addAll(select("TABLE_TRANSAKSI").parseList(classParser()))
                dbtransRadio.addAll(select("TABLE_TRANSAKSI").groupBy("KATEGORI").parseList(classParser()))
            }
        }
        /**
         * Assigned in initView; reading it before any BaseActivity has run initView throws
         * UninitializedPropertyAccessException.
         */
        lateinit var textLastSync : TextView
    }

    private lateinit var syncbtn : ImageView
    private lateinit var pgbarsync : ProgressBar
    private lateinit var sharedPreferences: SharedPref

    private var mAppBarConfiguration: AppBarConfiguration? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        checkTls()
        // Must run before initView, which indexes db_profil[0].
        loadFromDB()

        sharedPreferences = SharedPref(this)
        drawer = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // These five destinations count as top level, so they show the drawer icon instead of an
        // up arrow.
        mAppBarConfiguration = AppBarConfiguration.Builder(R.id.home, R.id.gudang, R.id.management, R.id.riwayat, R.id.pengaturan)
                .setDrawerLayout(drawer)
                .build()
        val navController = findNavController(R.id.nav_host_fragment)
        setupActionBarWithNavController(navController, mAppBarConfiguration!!)
        navView.setupWithNavController(navController)
        var menulogout = navView.menu
        // Logout empties the in-memory lists and six tables, saves status "logout", then opens
        // ActivityAwal and finishes. Returning true consumes the click, so NavigationView does not
        // also treat it as a navigation item.
        menulogout.findItem(R.id.keluar).setOnMenuItemClickListener {
            dbtrans.clear()
            dbtransRadio.clear()
            dbcart.clear()
            db_profil.clear()
            db.use {
                delete("TABLE_PROFIL")
                delete("TABLE_TRANSAKSI")
                delete("TABLE_TRANSAKSI_PENJUALAN")
                delete("TABLE_TRANSAKSI_PENJUALAN_DETAIL")
                delete("TABLE_TRANSAKSI_SIMPAN")
                delete("TABLE_CART_DRAFT")
                sharedPreferences.save("status", "logout")
            }
            Toast.makeText(this, "Berhasil Keluar!", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, ActivityAwal::class.java))
            finish()
            true
        }

        menulogout.findItem(R.id.upgrade).setOnMenuItemClickListener {
            // The drawer is closed first so it is already shut when the user comes back.
            drawer.closeDrawers()
            startActivity(Intent(this, LanggananActivity::class.java))
            true
        }
        initView()
    }

    private fun initView ()
    {
        // Index 0 is the first header attached to navView.
        val headerView = navView.getHeaderView(0)
        val tvNamaUser = headerView.findViewById<TextView>(R.id.header_namaUser)
        val imgProfil = headerView.findViewById<CircleImageView>(R.id.header_imgProfil)
        val tvStatus = headerView.findViewById<TextView>(R.id.header_status)
        val layout = headerView.findViewById<LinearLayout>(R.id.user_header_layout)
        tvItemUnsync = headerView.findViewById(R.id.item_unsync)
        syncbtn = headerView.findViewById(R.id.sync_btn)
        pgbarsync = headerView.findViewById(R.id.pgbar_sync)
        textLastSync = headerView.findViewById(R.id.last_sync_time)
        // Throws IndexOutOfBoundsException if TABLE_PROFIL was empty when loadFromDB ran.
        val logo = db_profil[0].logo
        layout.setOnClickListener{
            drawer.closeDrawers()
            // Puts ProfilFragment into the nav host container through the fragment manager, not
            // through the NavController.
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.nav_host_fragment, ProfilFragment())
            transaction.commit()
        }
        // Any status other than "Pemilik" is treated as staff: it shows the branch and loads the
        // picture from profil_pegawai. The owner sees the owner string and a picture from
        // server_app.
        if (db_profil[0].status != "Pemilik") {
            tvNamaUser.text = db_profil[0].namaLengkap
            tvStatus.text = db_profil[0].cabang
            val options = RequestOptions()
                    .placeholder(R.drawable.ic_person_circle)
                    .error(R.drawable.ic_person_circle)
            // The placeholder shows while loading, and the same drawable stays if the load fails.
            Glide.with(this)
                    .load(Server.URL + "resources/back/upload_/profil_pegawai/$logo")
                    .apply(options)
                    .into(imgProfil)

        } else {
            tvNamaUser.text = db_profil[0].namaLengkap
            tvStatus.text = getString(R.string.owner)
            val options = RequestOptions()
                    .placeholder(R.drawable.ic_profile)
                    .error(R.drawable.ic_profile)
            Glide.with(this)
                    .load(Server.URL + "resources/back/upload_/server_app/$logo")
                    .apply(options)
                    .into(imgProfil)
        }

        textLastSync.text = sharedPreferences.getValueString("lastUpdate")
        syncbtn.setOnClickListener {
            // The button stays hidden and the spinner visible until hideLoading runs.
            syncbtn.visibility = View.GONE
            pgbarsync.visibility = View.VISIBLE
            // async on IO keeps the upload off the main thread, and await suspends this
            // main-thread coroutine without blocking it. The view updates after it therefore run
            // on the main thread. The one-second delay keeps the spinner up at least that long
            // after the upload ends.
            CoroutineScope(Dispatchers.Main).launch {
                val data = CoroutineScope(Dispatchers.IO).async {
                    SyncManager.uploadToServer(applicationContext)
                }
                data.await()

                cekUnsyncItems()
                delay(1000)
                hideLoading()
            }
        }
    }

    internal fun cekUnsyncItems ()
    {
        //get All Item UnSync
        val getallunsync = SyncManager.getAllItemUnSync(this)
        // A count above zero is formatted into new_item_sync, so a count of 3 passes "3" as the
        // argument. Zero or less calls inVisible.
        if (getallunsync > 0)
        {
            tvItemUnsync.visible()
            tvItemUnsync.text = getString(R.string.new_item_sync, getallunsync.toString())
            tvItemUnsync.invalidate()
        }
        else
        {
            tvItemUnsync.inVisible()
        }
    }

    internal fun hideLoading ()
    {
        syncbtn.visibility = View.VISIBLE
        pgbarsync.visibility = View.GONE
        // Rereads lastUpdate so the label shows whatever value is stored after the upload.
        textLastSync.text = sharedPreferences.getValueString("lastUpdate")
        textLastSync.invalidate()
    }

    private fun loadFromDB(){
        db.use {
            // Clearing first makes a reload replace the list rather than extend it.
            db_profil.clear()
            db_profil.addAll(select("TABLE_PROFIL").parseList(classParser()))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.base, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The when has only an else branch, so every item goes to the superclass.
        return when (item.itemId) {
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // With a drawer in the configuration, navigating up from a top-level destination opens the
        // drawer. Falls back to super when the controller cannot go up.
        return navController.navigateUp(mAppBarConfiguration!!) || super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        // A second press within 2000 ms of the first calls super and finishAffinity, closing every
        // activity in this task.
        if (this.doubleBackToExitPressedOnce) {
            super.onBackPressed()
            finishAffinity()
            return
        }
        this.doubleBackToExitPressedOnce = true
        Toast.makeText(this, getString(R.string.back_btn_exit), Toast.LENGTH_SHORT).show()

        // Handler() binds to the calling thread's looper, here the main thread, so the reset runs
        // on the UI thread.
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            event.unicodeChar
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * On "sukses", reloads both transaction lists from TABLE_TRANSAKSI, stamps the current time
     * into the label and into lastUpdate, and refreshes the unsynced count. Any other message only
     * restores the sync button.
     */
    override fun Hasilnya(msg: String, data: List<Transaksi>?) {
        if (msg == "sukses") {
            dbtrans.clear()
            dbtransRadio.clear()
            dbcart.clear()
            db.use {
                dbtrans.addAll(select("TABLE_TRANSAKSI").parseList(classParser()))
                dbtransRadio.addAll(select("TABLE_TRANSAKSI").groupBy("KATEGORI").parseList(classParser()))
            }
            syncbtn.visibility = View.VISIBLE
            pgbarsync.visibility = View.GONE
            // tanggalSaikiWib is called separately for the label and for the saved value.
            textLastSync.text = Tanggalan.tanggalSaikiWib()
            textLastSync.invalidate()
            sharedPreferences.save("lastUpdate", Tanggalan.tanggalSaikiWib())
            cekUnsyncItems()
        } else {
            syncbtn.visibility = View.VISIBLE
            pgbarsync.visibility = View.GONE
        }
    }

    override fun Hasilnyax(msg: String) {
    }

    private fun checkTls() {
        // Runs only below API 21. It asks Play services to update the security provider
        // asynchronously, and both listener callbacks ignore the outcome. If the call throws,
        // finish() is requested, but onCreate continues past this call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeededAsync(this, object :
                    ProviderInstaller.ProviderInstallListener {
                    override fun onProviderInstalled() {
                    }

                    override fun onProviderInstallFailed(errorCode: Int, intent: Intent) {

                    }
                })
            } catch (e: Exception) {
                finish()
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume starts an upload. With no transactions loaded, it ends like the sync
        // button, with a one-second delay and hideLoading. Otherwise it only refreshes the count
        // and last-sync label and leaves the button and spinner as they are.
        if (dbtrans.isEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                val data = CoroutineScope(Dispatchers.IO).async {
                    SyncManager.uploadToServer(applicationContext)
                }
                data.await()
                cekUnsyncItems()
                delay (1000)
                hideLoading()
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                val data = CoroutineScope(Dispatchers.IO).async {
                    SyncManager.uploadToServer(applicationContext)
                }
                data.await()
                cekUnsyncItems()
                textLastSync.text = sharedPreferences.getValueString("lastUpdate")
                textLastSync.invalidate()
            }
        }
    }
}
