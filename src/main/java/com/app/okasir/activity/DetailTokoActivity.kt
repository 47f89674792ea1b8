/*
 * Shows and edits the store profile of the current account. On start, the first row of the local
 * TABLE_PROFIL supplies id_client, and PresenterToko is asked for that account's owner record. The
 * ViewToko callbacks HasilnyaPusat and HasilUpdate handle the outcomes: the first fills the form,
 * and the second completes the save. Saving sends only the store name and address. On success, the
 * activity copies those two values into TABLE_PROFIL, marks the session as logged in and moves to
 * BaseActivity. The progress bar is shown before each presenter call and hidden in both branches
 * of each callback.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Pemilik
import com.app.okasir.presenter.PresenterToko
import com.app.okasir.utils.SharedPref
import com.app.okasir.view.ViewToko
import com.google.android.material.textfield.TextInputEditText
import com.rilixtech.materialfancybutton.MaterialFancyButton
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update

class DetailTokoActivity : AppCompatActivity(), ViewToko {
  private var kondisi: String? = null
  private var presenter: PresenterToko? = null
  private var data: Pemilik? = null

  /**
   * Filled from TABLE_PROFIL in loadFromDB. Only element 0 is read, and its id_client keys the
   * fetch, the remote update and the local row update.
   */
  private  var db_profil: MutableList<DB_Profile> = mutableListOf()

  private lateinit var sharedPreferences: SharedPref

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_detail_toko)

    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    setSupportActionBar(toolbar)
    val ttl = findViewById<TextView>(R.id.titlex)
    ttl.text = getString(R.string.detail_toko)

    val btn = findViewById<MaterialFancyButton>(R.id.detail_toko_btn)
    // Starts disabled. The watcher below enables it once the name field holds text, including text
    // written by setText in HasilnyaPusat.
    btn.isEnabled = false

    // An owner who has not registered the store yet (status "anyaran") sees the warning and gets
    // no back arrow, so the screen can only be left by saving.
    if (SharedPref(this).getValueString("status") == "anyaran") {
      val warn = findViewById<TextView>(R.id.detail_toko_warn)
      warn.visibility = View.VISIBLE
      val ttl = findViewById<TextView>(R.id.titlex)
      // %30s left-pads to a width of 30 characters, so a 12-character title gets 18 leading
      // spaces; a title of 30 or more characters is left unchanged.
      ttl.text =
        String.format("%30s", getString(R.string.detail_toko)) //move the text to the center
    } else {
      supportActionBar!!.setDisplayHomeAsUpEnabled(true)
      toolbar.setNavigationOnClickListener { finish() }
    }


    // Loads the profile and starts the remote fetch; the form stays empty until HasilnyaPusat
    // runs.
    loadFromDB()

    findViewById<TextInputEditText>(R.id.detail_toko_nama).addTextChangedListener(object :
      TextWatcher {
      override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        val btn = findViewById<MaterialFancyButton>(R.id.detail_toko_btn)
        // Enabled while the field holds any text.
        btn.isEnabled = !charSequence.isNullOrEmpty()
      }

      override fun afterTextChanged(editable: Editable?) {

      }
    })

    findViewById<MaterialFancyButton>(R.id.detail_toko_btn).setOnClickListener {
      val pgBar = findViewById<ProgressBar>(R.id.detail_toko_pgbar)
      pgBar.visibility = View.VISIBLE
      updateData()
    }
  }


  /**
   * Runs the profile query inside db.use, then calls initView. initView indexes row 0, so
   * TABLE_PROFIL must hold at least one row.
   */
  private fun loadFromDB() {
    db.use {
      val result = select("TABLE_PROFIL").exec { parseList(classParser<DB_Profile>()) }
      db_profil.addAll(result)
    }

    initView()
  }
  /**
   * Shows the progress bar that HasilnyaPusat hides later, then requests the owner record for the
   * stored id_client.
   */
  private fun initView() {
    val pgBar = findViewById<ProgressBar>(R.id.detail_toko_pgbar)
    pgBar.visibility = View.VISIBLE

    presenter = PresenterToko(this, this)
    presenter?.getPemilik(db_profil[0].id_client)

  }
  /**
   * Builds a fresh Pemilik from the two editable fields plus the stored id_client. Owner name,
   * phone and email are never sent.
   */
  private fun updateData() {
    data = Pemilik()
    data?.nama_usaha = findViewById<TextInputEditText>(R.id.detail_toko_nama).text.toString()
    data?.alamat = findViewById<TextInputEditText>(R.id.detail_toko_alamat).text.toString()
    data?.idAccount = db_profil[0].id_client

    prosesUpdate()
  }

  private fun prosesUpdate() {
    presenter = PresenterToko(this, this)
    data?.let { presenter?.editToko(it) }
  }

  /**
   * Only a msg equal to "sukses" fills the form, taking every value from the first element of
   * data. Any other msg hides the progress bar and shows a connection-failure toast.
   */
  override fun HasilnyaPusat(msg: String, data: List<Pemilik>?) {
    if (msg == "sukses") {
      findViewById<TextInputEditText>(R.id.detail_toko_nama).setText(data?.get(0)?.nama_usaha)
      findViewById<TextInputEditText>(R.id.detail_toko_pemilik).setText(data?.get(0)?.nama)
      findViewById<TextInputEditText>(R.id.detail_toko_telp).setText(data?.get(0)?.telepon)
      findViewById<TextInputEditText>(R.id.detail_toko_alamat).setText(data?.get(0)?.alamat)
      findViewById<TextInputEditText>(R.id.detail_toko_email).setText(data?.get(0)?.email)

      // These two fields are made read-only because updateData never sends their values.
      findViewById<TextInputEditText>(R.id.detail_toko_email).isEnabled = false
      findViewById<TextInputEditText>(R.id.detail_toko_pemilik).isEnabled = false

      val pgBar = findViewById<ProgressBar>(R.id.detail_toko_pgbar)
      pgBar.visibility = View.GONE
    } else {
      val pgBar = findViewById<ProgressBar>(R.id.detail_toko_pgbar)
      pgBar.visibility = View.GONE
      Toast.makeText(this, "Koneksi Gagal!", Toast.LENGTH_SHORT).show()
    }
  }

  override fun HasilUpdate(msg: String) {
    if (msg == "sukses") {
      Toast.makeText(this, "Berhasil Menyimpan", Toast.LENGTH_SHORT).show()
      // Mirrors the saved values into this id_client's local profile row, putting the address into
      // ALAMAT and the store name into CABANG. Both values are read back from the fields, not from
      // data.
      db.use {
        update(
          "TABLE_PROFIL",
          "ALAMAT" to findViewById<TextInputEditText>(R.id.detail_toko_alamat).text.toString(),
          "CABANG" to findViewById<TextInputEditText>(R.id.detail_toko_nama).text.toString()
        ).whereSimple("ID_CLIENT = ?", db_profil[0].id_client).exec()

      }

      // Storing "login" changes the status that onCreate checks, so later visits get the back
      // arrow and no warning.
      sharedPreferences = SharedPref(this)
      sharedPreferences.save("status", "login") //sebagai kunci kalau ini sudah login
      startActivity(Intent(this, BaseActivity::class.java))
      finish()

      // This still runs after finish(), since finish() only schedules the activity's end and the
      // view stays reachable here.
      val pgBar = findViewById<ProgressBar>(R.id.detail_toko_pgbar)
      pgBar.visibility = View.GONE

    } else {
      val pgBar = findViewById<ProgressBar>(R.id.detail_toko_pgbar)
      pgBar.visibility = View.GONE
      Toast.makeText(this, "Gagal Menyimpan Data", Toast.LENGTH_SHORT).show()
    }

  }


}
