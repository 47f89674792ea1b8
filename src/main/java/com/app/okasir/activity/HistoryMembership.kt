/*
 * Shows the billing history for the client in the local profile table. onCreate shows a progress
 * bar, then loadFromDB reads the profile rows and calls initView, which asks PresenterBilling for
 * all billings of the first profile's client id. Hasilnya, the ViewBilling callback, receives the
 * outcome. "sukses" with rows fills the RecyclerView, "sukses" with an empty list hides the data
 * layout, "kosong" only hides the progress bar, and any other message shows an error toast.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.adapter.HistoryMemberAdapter
import com.app.okasir.db.db
import com.app.okasir.model.Billing
import com.app.okasir.model.DB_Profile
import com.app.okasir.presenter.PresenterBilling
import com.app.okasir.view.ViewBilling
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class HistoryMembership : AppCompatActivity(),ViewBilling {

    private var recyclerView: RecyclerView?=null
    private var adapter: HistoryMemberAdapter?=null
    private var presenter: PresenterBilling?=null

    private var db_profil: MutableList<DB_Profile> = mutableListOf()
    /**
     * The adapter is given this same list instance, so it always shows what Hasilnya last copied
     * in.
     */
    private var dbBilling: MutableList<Billing> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_membership)
        val toolbar= findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<TextView>(R.id.titlex).text=getString(R.string.riwayat_langganan)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        findViewById<ProgressBar>(R.id.history_member_pgBar).visibility=View.VISIBLE
        loadFromDB()
    }

    /**
     * The profile query runs synchronously inside onCreate. initView is called only after the rows
     * are loaded, because it reads db_profil[0].
     */
    private fun loadFromDB(){
            db.use {
                val result = select("TABLE_PROFIL")
                val user = result.parseList(classParser<DB_Profile>())
                db_profil.addAll(user)
            }
            initView()
    }

    private fun initView(){
            recyclerView=findViewById(R.id.rv_riwayat_member)
            presenter=PresenterBilling(this,this)
            // At least one profile row is required, or indexing [0] throws.
            presenter!!.tampilAllBilling(db_profil[0].id_client)
    }

    override fun Hasilnya(msg: String, data: List<Billing>?) {
        when(msg){
            "sukses" ->{
                // data must not be null on "sukses", or the non-null assertion throws.
                if (data!!.isNotEmpty()){
                    // Clearing first means a second result replaces the list instead of adding to
                    // it.
                    dbBilling.clear()
                    dbBilling.addAll(data)
                    adapter= HistoryMemberAdapter(this,dbBilling)
                    val lay = LinearLayoutManager(this)
                    recyclerView?.adapter=adapter
                    recyclerView?.layoutManager=lay
                    adapter!!.notifyDataSetChanged()
                }else{
                    // Hides the data layout only for an empty "sukses" result. A "kosong" message
                    // leaves the layout visible.
                    findViewById<LinearLayout>(R.id.barang_layout_data).visibility=View.GONE
                }
                findViewById<ProgressBar>(R.id.history_member_pgBar).visibility=View.GONE
            }"kosong" ->{
            findViewById<ProgressBar>(R.id.history_member_pgBar).visibility=View.GONE
            }else ->{
                findViewById<ProgressBar>(R.id.history_member_pgBar).visibility=View.GONE
                Toast.makeText(this,"Gagal Mengambil Data",Toast.LENGTH_SHORT).show()
            }
        }
    }

}
