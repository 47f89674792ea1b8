/*
 * Lists the customers of the client named by the first local profile row. PresenterPelanggan is
 * asked for them and answers through Hasilnya, which fills a RecyclerView and hides the progress
 * bar. The add button opens EditPelanggan with status "baru", and onResume reloads the profile and
 * the list, so they are fetched again when the user returns.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.adapter.PelangganAdapter
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Pelanggan
import com.app.okasir.presenter.PresenterPelanggan
import com.app.okasir.view.ViewPelanggan
import kotlinx.android.synthetic.main.activity_pelanggan.*
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class PelangganActivity : AppCompatActivity(),ViewPelanggan {
    private var presenter: PresenterPelanggan? = null
    private var recyclerView: RecyclerView? = null
    private val pelanggan: MutableList<Pelanggan> = mutableListOf()
    private val db_profil: MutableList<DB_Profile> = mutableListOf()

    companion object{
        // Held in the companion object, so every instance shares it and it keeps its value after
        // the activity finishes; each onCreate overwrites it from the "kondisi" extra.
        var kondisi : String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pelanggan)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val title: TextView = findViewById(R.id.titlex)
        title.text = "Pelanggan"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        kondisi = intent.getStringExtra("kondisi")

        pelanggan_pgBar.visibility = View.VISIBLE
        loadFromDB()
    }

    /**
     * db_profil is never cleared, so every call appends another copy of the rows. Only index 0 is
     * read, so the first row loaded is always the one used, and an empty table throws
     * IndexOutOfBoundsException in initView.
     */
    private fun loadFromDB(){
        db.use {
            val result = select("TABLE_PROFIL")
            val log =
                result.parseList(classParser<DB_Profile>())
            db_profil.addAll(log)
        }
        initView()
    }

    private fun initView() {
        recyclerView = findViewById(R.id.rv_item_pelanggan)
        presenter = PresenterPelanggan(this,this)
        presenter?.tampilAllPelanggan(db_profil[0].id_client)

        // setOnClickListener replaces any earlier listener, so repeated initView calls leave a
        // single handler.
        pelanggan_add_btn.setOnClickListener {
            val intent = Intent(this, EditPelanggan::class.java)
            intent.putExtra("status", "baru")
            startActivity(intent)
        }
    }

    /**
     * Clearing pelanggan first keeps repeated reloads from stacking entries. A failed msg shows a
     * short toast, and the progress bar is hidden either way.
     */
    override fun Hasilnya(msg: String, data: List<Pelanggan>?) {
        if(msg=="sukses"){
            pelanggan.clear()
            if (data != null) {
                pelanggan.addAll(data)
                val adapter = PelangganAdapter(this, pelanggan)
                val layoutManager = LinearLayoutManager(this)
                recyclerView?.adapter = adapter
                recyclerView?.layoutManager = layoutManager
                adapter.notifyDataSetChanged()
            }
            pelanggan_pgBar.visibility = View.GONE

        }else {
            pelanggan_pgBar.visibility = View.GONE
            Toast.makeText(this,"Gagal Mengambil Data", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs right after onCreate as well, so the first launch requests the customer list twice;
        // later it refreshes the list after EditPelanggan closes.
        loadFromDB()
    }
}
