/*
 * Lists the account's discounts and opens the editor for new ones. The first TABLE_PROFIL row
 * gives id_client, and PresenterDiskon is asked for that account's discounts. Hasilnya then
 * chooses between the list, an empty-state layout and an error toast according to msg. onResume
 * runs the same load again, so the list is refreshed after returning from EditDiskon.
 */
package com.app.okasir.activity

import android.content.Intent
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
import com.app.okasir.adapter.DiskonAdapter
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Diskon
import com.app.okasir.presenter.PresenterDiskon
import com.app.okasir.view.ViewDiskon
import com.rilixtech.materialfancybutton.MaterialFancyButton
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class DiskonActivity : AppCompatActivity(), ViewDiskon {
  private var diskon: MutableList<Diskon> = mutableListOf()
  private var presenter: PresenterDiskon? = null
  private var recyclerView: RecyclerView? = null
  /**
   * Appended on every loadFromDB call without being cleared. Only element 0 is read, so the first
   * loaded row keeps deciding id_client.
   */
  private var db_profil : MutableList<DB_Profile> = mutableListOf()

  companion object {
    // Kept in the companion, so it is shared by all instances and overwritten from each new
    // intent. It is null when the "kondisi" extra is absent.
    var kondisi: String? = null
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_diskon)


    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    setSupportActionBar(toolbar)
    val ttl = findViewById<TextView>(R.id.titlex)
    ttl.text = "Diskon"
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    toolbar.setNavigationOnClickListener { finish() }


    kondisi = intent.getStringExtra("kondisi")
    val pgBar = findViewById<ProgressBar>(R.id.diskon_pgBar)
    pgBar.visibility = View.VISIBLE

    // onResume follows onCreate and loads again, so a first start queries TABLE_PROFIL and the
    // presenter twice.
    loadFromDB()

  }

  private fun loadFromDB() {
    db.use {
      val result = select("TABLE_PROFIL")
        .exec { parseList(classParser<DB_Profile>()) }
      db_profil.addAll(result)
    }

    initView()
  }

  /**
   * Needs at least one profile row for db_profil[0]. Each load also sets the add button's listener
   * again.
   */
  private fun initView() {
    recyclerView = findViewById(R.id.rv_item_diskon)
    presenter = PresenterDiskon(this, this)
    presenter?.tampilAllDiskon(db_profil[0].id_client)

    findViewById<MaterialFancyButton>(R.id.diskon_add_btn).setOnClickListener {
      val move =Intent(this, EditDiskon::class.java)
      move.putExtra("status", "baru")
      startActivity(move)
    }
  }


  /**
   * On "sukses", the list is rebuilt with a new DiskonAdapter and layout manager each time. On
   * "kosong", produk_kosong replaces the list. Any other msg keeps the list area visible and shows
   * a toast.
   */
  override fun Hasilnya(msg: String, data: List<Diskon>?) {
    if (msg == "sukses") {
      val layout = findViewById<LinearLayout>(R.id.layout_diskon)
      layout.visibility = View.VISIBLE
      findViewById<LinearLayout>(R.id.produk_kosong).visibility = View.GONE
      // Cleared before adding, so repeated loads do not duplicate entries. With null data, diskon
      // stays empty and the adapter is not replaced.
      diskon.clear()
      if (data != null) {
        diskon.addAll(data)
        val adapter = DiskonAdapter(this, diskon)
        val layoutMan = LinearLayoutManager(this)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = layoutMan
        adapter.notifyDataSetChanged()
      }
      val pgBar = findViewById<ProgressBar>(R.id.diskon_pgBar)
      pgBar.visibility = View.GONE
    } else if (msg == "kosong") {
      val pgBar = findViewById<ProgressBar>(R.id.diskon_pgBar)
      pgBar.visibility = View.GONE
      findViewById<LinearLayout>(R.id.layout_diskon).visibility = View.GONE
      findViewById<LinearLayout>(R.id.produk_kosong).visibility = View.VISIBLE
    } else {
      val layout = findViewById<LinearLayout>(R.id.layout_diskon)
      layout.visibility = View.VISIBLE
      val pgBar = findViewById<ProgressBar>(R.id.diskon_pgBar)
      pgBar.visibility = View.GONE
      Toast.makeText(this, "Gagal Mengambil Data", Toast.LENGTH_SHORT).show()
    }

  }

  /**
   * Reloads whenever the screen returns to the foreground. The progress bar is not shown again
   * here; only onCreate shows it.
   */
  override fun onResume() {
    super.onResume()
    loadFromDB()
  }

}
