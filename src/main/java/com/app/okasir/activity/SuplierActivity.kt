/*
 * Shows the suppliers of the client whose id is read from the first row of the local profile
 * table. loadFromDB reads the profile rows and then calls initView, which asks PresenterSuplier
 * for the list; the presenter answers through Hasilnya from ViewSuplier, which fills the
 * RecyclerView. Because onResume also calls loadFromDB, the list is fetched again each time the
 * screen returns to the front, and on first start right after onCreate as well.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.adapter.SuplierAdapter
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Suplier
import com.app.okasir.presenter.PresenterSuplier
import com.app.okasir.view.ViewSuplier
import kotlinx.android.synthetic.main.activity_suplier.*
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class SuplierActivity : AppCompatActivity(), ViewSuplier {

    companion object {
        /**
         * Static holder for the "kondisi" extra, visible to any class through the companion and
         * overwritten on every onCreate.
         */
        var kondisiSuplier: String? = null
    }

    private var presenter: PresenterSuplier? = null
    private var recyclerView: RecyclerView? = null
    private var suplier: MutableList<Suplier> = mutableListOf()
    private var db_profil: MutableList<DB_Profile> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suplier)

        // toolbar .................................
        var toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = "Suplier"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // .........................................
        kondisiSuplier = intent.getStringExtra("kondisi")
        suplier_pgBar.visibility = View.VISIBLE
        loadFromDB()
    }

    private fun loadFromDB(){
        suplier_pgBar.visibility = View.VISIBLE
        db.use {
            val result = select("TABLE_PROFIL")
            // Rows are appended without clearing, so repeated loads add duplicates; only index 0
            // is read, so the first row loaded keeps being used.
            val datProfil = result.parseList(classParser<DB_Profile>())

            db_profil.addAll(datProfil)
        }
        initView()
    }

    private fun initView(){
        // find the recyclerview
        recyclerView = findViewById(R.id.rv_item_suplier)
        presenter = PresenterSuplier(this, this)
        // Needs at least one profile row; an empty table makes index 0 throw.
        presenter?.tampilAllSuplier(db_profil[0].id_client)


        suplier_add_btn.setOnClickListener {
            val intent = Intent(this, EditSuplier::class.java)
            intent.putExtra("status", "baru")
            startActivity(intent)
        }
    }


    override fun Hasilnya(msg: String, data: List<Suplier>?) {
        if (msg == "sukses"){
            // Only a "sukses" result replaces the shown list with a new adapter; "kosong" just
            // hides the progress bar, leaving whatever list was shown before, and any other
            // message also shows a toast.
            suplier.clear()
            if (data != null) {
                suplier.addAll(data)
                var adapter = SuplierAdapter(this, suplier)
                var layoutManager = LinearLayoutManager(this)

                recyclerView?.adapter = adapter
                recyclerView?.layoutManager = layoutManager
                adapter.notifyDataSetChanged()
            }
            suplier_pgBar.visibility = View.GONE
        } else if (msg == "kosong"){
            suplier_pgBar.visibility = View.GONE
        } else {
            suplier_pgBar.visibility = View.GONE
            Toast.makeText(this, "Gagal Mengambil Data", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        loadFromDB()
    }


}
