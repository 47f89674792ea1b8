/*
 * Shows a form to add or edit one employee, prefilled from intent extras, and sends the result
 * through PresenterPegawai. onCreate loads the local profile rows and wires the save button
 * according to the "status" extra. It then calls loadFromDB, which fills the form through initView
 * and reveals it. Saving builds a Pegawai from the typed fields, the shared companion picks, and
 * either fixed defaults or the passed extras; the outcome arrives in Hasilnya. Job and branch
 * choices travel through the companion fields: picker screens are started from here, and onResume
 * copies any picked name into the read-only fields.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.okasir.R
import com.app.okasir.db.db
import com.app.okasir.init.Server
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Pegawai
import com.app.okasir.presenter.PresenterPegawai
import com.app.okasir.view.ViewPegawai
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_edit_karyawan.*
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

/**
 * Receives the presenter's save or update outcome through the ViewPegawai callback Hasilnya.
 */
class EditKaryawan : AppCompatActivity(),
    ViewPegawai {
    /**
     * Value of the "status" extra: "baru" makes the save button add a new employee, and anything
     * else, null included, makes it update.
     */
    private var status: String? = null
    private var presenter : PresenterPegawai? = null
    /**
     * Rebuilt on each save click from the current form, so no values from an earlier attempt carry
     * into the next request.
     */
    private var pegawai: Pegawai? = null
    /**
     * Rows from the local TABLE_PROFIL; saveData takes the client id from the first entry, so
     * adding needs at least one row or the index lookup throws.
     */
    private var db_profil: MutableList<DB_Profile?> = mutableListOf()


    /**
     * These are shared across instances and outlive this screen, so every exit path here sets them
     * back to null; onResume shows the names, while the saves send the ids.
     */
    companion object{
        var jabatanIdBaru : String? = null
        var jabatanNamaBaru : String? = null

        var cabangNamaBaru : String? = null
        var cabangIdBaru : String? = null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_karyawan)


        this@EditKaryawan.db.use {
            val db_profile_temp = this
                .select("TABLE_PROFIL")
                .parseList(classParser<DB_Profile>())
            db_profil.addAll(db_profile_temp)
        }


        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The form and save button stay hidden behind the progress bar until initView has filled
        // them.
        karyawan_konten.visibility = View.GONE
        edit_karyawan_simpan.visibility = View.GONE
        edit_pegawai_pgBar.visibility = View.VISIBLE


        // Job and branch text can change only through the picker screens, not by typing.
        edit_jabatanx.isEnabled = false
        edit_cabangx.isEnabled = false


        status = intent.getStringExtra("status")


        //AKSI SIMPAN
        if (status == "baru"){
            titlex.text = "Tambah Karyawan"
            edit_karyawan_simpan.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?){
                    edit_pegawai_pgBar.visibility = View.VISIBLE
                    saveData()
                }

            })
        }else{
            titlex.text = "Edit Karyawan"
            edit_karyawan_simpan.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?){
                    edit_pegawai_pgBar.visibility = View.VISIBLE
                    updateData()
                }

            })

        }

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The back arrow drops any picks, so the next form opened neither shows nor saves them.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                jabatanNamaBaru = null
                jabatanIdBaru = null

                cabangNamaBaru = null
                cabangIdBaru = null

                finish()
            }
        })

        // Opens the job list in picking mode; this screen reads a choice only from the companion
        // fields, in onResume.
        edit_jabatan_btn_jabatan.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@EditKaryawan, ActivityJabatan::class.java)
                intent.putExtra("kondisi", "pilihjabatan")
                startActivity(intent)
            }
        })

        edit_cabang_btn_cabang.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@EditKaryawan, CabangActivity::class.java)
                intent.putExtra("kondisi", "pilihcabang")
                startActivity(intent)
            }
        })

        // Runs after all listeners are set, so the form initView reveals already has working
        // buttons.
        loadFromDB()
    }

    private fun loadFromDB(){
        this@EditKaryawan.db.use {
            val db_profile_temp = this
                .select("TABLE_PROFIL")
                .parseList(classParser<DB_Profile>())
            db_profil.addAll(db_profile_temp)
        }
        initView()
    }

    private fun saveData() {
        this.pegawai = Pegawai()
        // A new employee gets "0" for id, cabang, foto and pin. Branch and level come from the
        // shared picks, so they stay null unless a picker or initView set them.
        pegawai?.id = "0"
        pegawai?.idCabang = cabangIdBaru
        pegawai?.idClient = db_profil[0]?.id_client
        pegawai?.namaLengkap = edit_karyawan_nama.text.toString()
        pegawai?.username = edit_karyawan_username.text.toString()
        pegawai?.alamat = edit_karyawan_alamat.text.toString()
        pegawai?.cabang = "0"
        pegawai?.email = edit_karyawan_email.text.toString()
        pegawai?.foto = "0"
        pegawai?.level = jabatanIdBaru
        pegawai?.password = edit_karyawan_pass.text.toString()
        pegawai?.pin = "0"
        pegawai?.telepon = edit_karyawan_telp.text.toString()
        prosesSimpan()


    }

    private fun prosesSimpan(){
        // A fresh presenter is made for each save, and its result arrives in Hasilnya.
        this.presenter = PresenterPegawai(this, this)
        if (pegawai!= null && presenter !=null){
            presenter?.simpanPegawai(pegawai!!)
        }
    }

    private fun updateData(){
        this.pegawai = Pegawai()
        // Values the form doesn't show (id, client, branch name, photo, pin) are copied unchanged
        // from the extras the screen was opened with.
        pegawai?.id = intent.getStringExtra("id")
        pegawai?.idCabang = cabangIdBaru
        pegawai?.idClient = intent.getStringExtra("idClient")
        pegawai?.namaLengkap = edit_karyawan_nama.text.toString()
        pegawai?.username = edit_karyawan_username.text.toString()
        pegawai?.alamat = edit_karyawan_alamat.text.toString()
        pegawai?.cabang = intent.getStringExtra("cabang")
        pegawai?.email = edit_karyawan_email.text.toString()
        pegawai?.foto = intent.getStringExtra("foto")
        pegawai?.level = jabatanIdBaru
        pegawai?.password = edit_karyawan_pass.text.toString()
        pegawai?.pin = intent.getStringExtra("pin")
        pegawai?.telepon = edit_karyawan_telp.text.toString()
        prosesUpdate()
    }

    private fun prosesUpdate(){
        this.presenter = PresenterPegawai(this, this)
        if (pegawai!= null && presenter !=null){
            presenter?.updatePegawai(pegawai!!)
        }
    }

    /**
     * Only the exact message "sukses" counts as success: it clears the picks and closes the
     * screen. Any other message keeps the form open for another try.
     */
    override fun Hasilnya(msg: String, data: List<Pegawai>?) {
        if (msg == "sukses"){
            Toast.makeText(this, "Berhasil Menyimpan", Toast.LENGTH_SHORT).show()
            jabatanNamaBaru = null
            jabatanIdBaru = null
            cabangNamaBaru = null
            cabangIdBaru = null
            finish()
            edit_pegawai_pgBar.visibility = View.GONE
        }else{
            edit_pegawai_pgBar.visibility = View.GONE
            Toast.makeText(this, "Gagal Menyimpan Data", Toast.LENGTH_SHORT).show()
        }

    }

    private fun initView(){
        edit_karyawan_nama.setText(intent.getStringExtra("namaLengkap"))
        edit_karyawan_alamat.setText(intent.getStringExtra("alamat"))
        edit_karyawan_email.setText(intent.getStringExtra("email"))
        // Maps the level extra to a label: "1" gives Kasir, "2" gives Staff, and anything else, or
        // a missing extra, gives "-".
        var jabatan = if (intent.getStringExtra("level") == "1"){
            "Kasir"
        }else if (intent.getStringExtra("level") == "2"){
            "Staff"
        }else{
            "-"
        }

        // The id "999999999" shows the label Pusat; any other id shows the passed branch name.
        var cabang = if (intent.getStringExtra("idCabang") == "999999999"){
            "Pusat"
        }else{
            intent.getStringExtra("cabang")
        }
        edit_jabatanx.setText(jabatan)
        // Seeds the shared pick with the passed level so an unchanged selection saves the original
        // value; with no extra it becomes null. A name left by an earlier form is cleared.
        jabatanIdBaru = intent.getStringExtra("level")
        jabatanNamaBaru = null

        edit_cabangx.setText(cabang)
        cabangIdBaru = intent.getStringExtra("idCabang")
        cabangNamaBaru = null

        edit_karyawan_telp.setText(intent.getStringExtra("telepon"))
        edit_karyawan_username.setText(intent.getStringExtra("username"))

        var foto = intent.getStringExtra("foto")
        var options = RequestOptions()
            .placeholder(R.drawable.ic_person_circle)
            .error(R.drawable.ic_person_circle)

        // Loads the photo by file name from the server's profile folder; the person icon shows
        // while loading and if the load fails.
        Glide.with(this)
            .load(Server.URL + "resources/back/upload_/profil_pegawai/$foto")
            .apply(options)
            .into(edit_karyawan_img)

        karyawan_konten.visibility = View.VISIBLE
        edit_karyawan_simpan.visibility = View.VISIBLE
        edit_pegawai_pgBar.visibility = View.GONE
    }

    /**
     * On return from a picker, a non-null name replaces the label. Ids aren't touched here, since
     * the saves read them straight from the companion fields.
     */
    override fun onResume() {
        super.onResume()
        if (cabangNamaBaru!=null){
            edit_cabangx.setText(cabangNamaBaru)
        }
        if (jabatanNamaBaru!= null){
            edit_jabatanx.setText(jabatanNamaBaru)
        }
    }
}
