/*
 * Shows every row of the local TABLE_CART_DRAFT table as a vertical list. onCreate sets up the
 * toolbar, whose back arrow closes the screen, and then calls initView. initView reads the rows
 * through the db helper, parses them into DB_CartDraft objects and hands that list to a
 * DraftAdapter.
 */
package com.app.okasir.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.adapter.DraftAdapter
import com.app.okasir.db.db
import com.app.okasir.model.DB_CartDraft
import com.app.okasir.model.DB_Profile
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class DraftTransaksi : AppCompatActivity() {
    private var recyclerView: RecyclerView? = null
    private val db_profil = mutableListOf<DB_Profile>()
    private var draft = mutableListOf<DB_CartDraft>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draft_transaksi)
        //PENGATURAN TOOLBAR
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val title = findViewById<TextView>(R.id.titlex)
        title.setText("Pesanan")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener {
            finish()
        }
        initView()

    }

    private fun initView(){
        recyclerView = findViewById<RecyclerView>(R.id.rv_item_draft_transaksi)
        // Clearing first means a repeated call replaces the loaded rows instead of appending to
        // them.
        this.draft.clear()
        // The read finishes inside db.use before the adapter is built, so the list is complete
        // when first shown. An empty table simply yields an empty list.
        db.use {
            val result = select("TABLE_CART_DRAFT")
            val parser = classParser<DB_CartDraft>()
            val listdraft = result.parseList(parser)
            this@DraftTransaksi.draft.addAll(listdraft)
        }


        val draftAdapter = DraftAdapter(this, this.draft)
        val llm = LinearLayoutManager(this)
        recyclerView?.adapter = draftAdapter
        recyclerView?.layoutManager = llm
        draftAdapter.notifyDataSetChanged()
    }
}
