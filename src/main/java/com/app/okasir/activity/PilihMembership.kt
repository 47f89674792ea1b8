/*
 * Builds the premium upgrade screen: it disables the shared pick button, copies every TABLE_PROFIL
 * row from the local database into db_profil, then asks PresenterLangganan for the price list. The
 * list arrives through the ViewHargaLangganan callback Hasilnya, which hides the progress bar and
 * binds the rows to the RecyclerView with a new adapter.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.adapter.AdapterHargaLangganan
import com.app.okasir.db.db
import com.app.okasir.model.Billing
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.HargaLangganan
import com.app.okasir.presenter.PresenterLangganan
import com.app.okasir.utils.inVisible
import com.app.okasir.view.ViewHargaLangganan
import com.rilixtech.materialfancybutton.MaterialFancyButton
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.select

class PilihMembership : AppCompatActivity(), ViewHargaLangganan {
    /**
     * Held in the companion object so code outside this activity can reach the button without an
     * instance; each onCreate replaces it with the current screen's view.
     */
    companion object {lateinit var pilih_btn_up : MaterialFancyButton}
    private var presenter : PresenterLangganan? = null
    private var pgbar_langganan : ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: AdapterHargaLangganan? = null
    private var billing : Billing? = null
    private var db_profil: MutableList<DB_Profile> = ArrayList()
    private var hargaLangganan: MutableList<HargaLangganan> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pilih_membership)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = "Upgrade Premium"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener{ finish() }

        pilih_btn_up = findViewById(R.id.pilih_btn_up)
        // Starts disabled; nothing in this activity enables it again.
        pilih_btn_up.isEnabled = false

        db.use {
            val result = select("TABLE_PROFIL")
            val dataku = result.parseList(classParser<DB_Profile>())
            db_profil.addAll(dataku)
        }
        pgbar_langganan = findViewById(R.id.pgbar_langganan)
        recyclerView = findViewById(R.id.rv_harga_langganan)

        presenter = PresenterLangganan(this@PilihMembership, this)
        // Requested only after the views above are found, since Hasilnya writes to pgbar_langganan
        // and recyclerView through safe calls that would otherwise do nothing.
        presenter?.tampilHargaLangganan()
    }


    override fun Hasilnya(msg: String, data: List<HargaLangganan>?) {
        // Used only for the debug log: with data null or empty, paket is null and the log prints
        // "null".
        val paket = data?.firstOrNull()?.paket
        Log.d("demolangganan", paket.toString())
        pgbar_langganan?.inVisible()
        // A fresh adapter and layout manager are created on every call, so a repeated result
        // replaces the old list rather than adding to it.
        adapter = AdapterHargaLangganan(this, data)
        val manager = LinearLayoutManager(this)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = manager
        adapter?.notifyDataSetChanged()
    }

}
