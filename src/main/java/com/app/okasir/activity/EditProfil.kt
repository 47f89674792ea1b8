/*
 * Lets the signed-in owner or employee edit their profile. onCreate hides the form and shows a
 * progress bar, then loadFromDB reads the cached profile rows. The status of the first row picks
 * the owner or the employee path, and the presenter is asked for that profile. The presenter
 * answers through the ViewProfil callbacks, which fill the form and reveal it. Saving builds a
 * fresh Pemilik or Pegawai from the fields plus the cached ids and an optional Base64 image chosen
 * through the picker flow, and the update callbacks either close the screen or re-enable the form.
 */
package com.app.okasir.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.okasir.R
import com.app.okasir.db.db
import com.app.okasir.init.Server
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Pegawai
import com.app.okasir.model.Pemilik
import com.app.okasir.presenter.PresenterProfil
import com.app.okasir.utils.visible
import com.app.okasir.view.ViewProfil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputEditText
import com.rilixtech.materialfancybutton.MaterialFancyButton

import java.io.ByteArrayOutputStream
import java.io.IOException

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class EditProfil : AppCompatActivity(),ViewProfil {

    /**
     * Rebuilt from the form fields on every save in updateData and then handed to the presenter.
     */
    private var pemilik:Pemilik?=null
    private var pegawai:Pegawai?=null

    // PRESENTER
    private var presenter:PresenterProfil?=null

    // DATABASE LOKAL
    private var db_profil:MutableList<DB_Profile> = mutableListOf()

    //PILIH GAMBAR
    private val IMG_REQ = 777
    /**
     * Last image decoded in onActivityResult; imageToString compresses this bitmap.
     */
    private var bitmap: Bitmap?=null
    /**
     * Base64 JPEG of the picked image, sent as logo or foto on save. It keeps its previous value
     * if decoding a new pick throws.
     */
    private var imgnya = ""
    private lateinit var v_edit_profil_img:ImageView

    private var status = ""
    /**
     * Request code that onRequestPermissionsResult matches before opening the picker.
     */
    private val PERMISSION_CODE = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profil)

        //TOOLBAR
        val toolbar: androidx.appcompat.widget.Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val titlex:TextView = findViewById(R.id.titlex)
        titlex.text = getString(R.string.edit_profil)
        // The toolbar was set as the action bar just above, so supportActionBar is not null here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
          finish()
        }

        // SETUP AWAL
        findViewById<ScrollView>(R.id.profil_konten).visibility = View.GONE
        // The form stays hidden until a fetch callback succeeds and initViewPemilik or
        // initViewPegawai reveals it.
        findViewById<ProgressBar>(R.id.edit_profil_pgBar).visibility = View.VISIBLE

        // LOAD CACHE
        loadFromDB()

        // SAIMPAN PERUBAHAN
        findViewById<MaterialFancyButton>(R.id.edit_profil_simpan).setOnClickListener {
            // The button is disabled so a second save cannot be sent while one is pending. Only
            // the failure branches of the update callbacks enable it again.
            findViewById<ProgressBar>(R.id.edit_profil_pgBar).visible()
            findViewById<MaterialFancyButton>(R.id.edit_profil_simpan).isEnabled = false
            updateData()
        }

        // PILIH GAMBAR
        findViewById<ImageButton>(R.id.edit_profil_img_btn).setOnClickListener {
            // Cek OS Marshmallow ke atas?
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                // Below API 23 storage permission is granted at install time, so the picker opens
                // directly. Otherwise a denied check asks for the permission first, and the picker
                // opens later from onRequestPermissionsResult.
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_DENIED){
                    // Dapatkan Permissionnya
                    var perm = arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE)
                    requestPermissions(perm,PERMISSION_CODE)
                }else{
                    // Ambil gambar profilnya
                    selectImage()
                }
            }else{
                // Ambil gambar profilnya
                selectImage()
            }
        }

        // Tapping the image itself runs the same permission and picker flow as the image button.
        v_edit_profil_img = findViewById<ImageView>(R.id.edit_profil_img)
        v_edit_profil_img.setOnClickListener {
            // Cek OS Marshmallow ke atas?
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_DENIED){
                    // Dapatkan Permissionnya
                    var perm = arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE)
                    requestPermissions(perm,PERMISSION_CODE)
                }else{
                    // Ambil gambar profilnya
                    selectImage()
                }
            }else{
                // Ambil gambar profilnya
                selectImage()
            }
        }

    }

    // AMBIL CACHE
    private fun loadFromDB(){
        // Rows are appended to db_profil, and every later step reads only the first one.
        db.use {
            val result = select("TABLE_PROFIL")
            val profil = result.parseList(classParser<DB_Profile>())
            db_profil.addAll(profil)
        }
        // The code expects at least one cached row. get(0) on an empty list throws
        // IndexOutOfBoundsException before any branch runs.
        Log.d("dev_efitprofil",db_profil.get(0).status)
        // An exact, case-sensitive match on "Pemilik" selects the owner fetch, keyed by id_client
        // alone. Any other status fetches an employee by idUser together with id_client.
        if (db_profil.get(0).status=="Pemilik"){
            // AMBIL DATA PEMILIK
            presenter = PresenterProfil(this,this)
            presenter?.getProfilPemilik(id = db_profil.get(0).id_client)
        }else{
            // AMBIL DATA PEGAWAI
            presenter = PresenterProfil(this,this)
            presenter?.getProfilPegawai(id = db_profil.get(0).idUser,id_client = db_profil.get(0).id_client)
        }
    }

    // UPDATE DATA
    private fun updateData(){
        // The same status check as loadFromDB decides which model is built and which presenter
        // update is called.
        if (db_profil.get(0).status=="Pemilik"){
            pemilik = Pemilik()
            pemilik?.nama = findViewById<TextInputEditText>(R.id.edit_profil_nama).text.toString()
            pemilik?.email = findViewById<TextInputEditText>(R.id.edit_profil_email).text.toString()
            pemilik?.telepon = findViewById<TextInputEditText>(R.id.edit_profil_telp).text.toString()
            pemilik?.alamat = findViewById<TextInputEditText>(R.id.edit_profil_alamat).text.toString()
            pemilik?.password = findViewById<TextInputEditText>(R.id.edit_profil_pass).text.toString()
            pemilik?.username = findViewById<TextInputEditText>(R.id.edit_profil_username).text.toString()
            // The row id comes from the cached profile, not from the form, so the user cannot
            // change it here.
            pemilik?.id = db_profil.get(0).idUser
            // logo is the Base64 string from the picker, or an empty string when no image was
            // picked while this screen was open.
            if(imgnya!=""){
                pemilik?.logo = imgnya
            }else{
                pemilik?.logo = ""
            }

            presenter = PresenterProfil(this,this)
            pemilik?.let { presenter?.updateProfilPemilik(it) }

        }else{

            pegawai = Pegawai()
            pegawai?.namaLengkap = findViewById<TextInputEditText>(R.id.edit_profil_nama).text.toString()
            pegawai?.email = findViewById<TextInputEditText>(R.id.edit_profil_email).text.toString()
            pegawai?.telepon = findViewById<TextInputEditText>(R.id.edit_profil_telp).text.toString()
            pegawai?.password = findViewById<TextInputEditText>(R.id.edit_profil_pass).text.toString()
            pegawai?.username = findViewById<TextInputEditText>(R.id.edit_profil_username).text.toString()
            pegawai?.alamat = findViewById<TextInputEditText>(R.id.edit_profil_alamat).text.toString()
            // Employee updates also carry the cached client and branch ids, which the owner model
            // does not set.
            pegawai?.id = db_profil.get(0).idUser
            pegawai?.idClient = db_profil.get(0).id_client
            pegawai?.idCabang = db_profil.get(0).idCabang
            if(imgnya!=""){
                pegawai?.foto = imgnya
            }else{
                pegawai?.foto = ""
            }

            presenter = PresenterProfil(this,this)
            pegawai?.let { presenter?.updateProfilPegawai(it) }
        }
    }

    // TAMPILKAN VIEW
    private fun initViewPemilik(data:List<Pemilik>?){
        // Only the first entry of data is shown. A null list leaves each field empty because of
        // the safe calls.
        findViewById<TextInputEditText>(R.id.edit_profil_nama).setText(data?.get(0)?.nama)
        findViewById<TextInputEditText>(R.id.edit_profil_alamat).setText(data?.get(0)?.alamat)
        findViewById<TextInputEditText>(R.id.edit_profil_email).setText(data?.get(0)?.email)
        findViewById<TextInputEditText>(R.id.edit_profil_telp).setText(data?.get(0)?.telepon)
        findViewById<TextInputEditText>(R.id.edit_profil_username).setText(data?.get(0)?.username)

        // The photo filename comes from the cached row's logo field, not from the fetched data,
        // and is appended to the owner upload folder under Server.URL. Glide shows the person icon
        // while loading and when the load fails.
        var gambar = db_profil.get(0).logo
        Glide.with(this)
            .load(Server.URL + "resources/back/upload_/server_app/"+gambar)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.ic_person_circle)
                    .error(R.drawable.ic_person_circle))
            .into(v_edit_profil_img)
        // Revealing the content and the save button, and hiding the spinner, happens only after
        // the fields are filled.
        findViewById<ScrollView>(R.id.profil_konten).visibility = View.VISIBLE
        findViewById<MaterialFancyButton>(R.id.edit_profil_simpan).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.edit_profil_pgBar).visibility = View.GONE
    }

    private fun initViewPegawai(data:List<Pegawai>?){
        findViewById<TextInputEditText>(R.id.edit_profil_nama).setText(data?.get(0)?.namaLengkap)
        findViewById<TextInputEditText>(R.id.edit_profil_alamat).setText(data?.get(0)?.alamat)
        findViewById<TextInputEditText>(R.id.edit_profil_email).setText(data?.get(0)?.email)
        findViewById<TextInputEditText>(R.id.edit_profil_telp).setText(data?.get(0)?.telepon)
        findViewById<TextInputEditText>(R.id.edit_profil_username).setText(data?.get(0)?.username)
        // Employees use the same cached logo field but load from the profil_pegawai upload folder.
        var gambar = db_profil.get(0).logo
        Glide.with(this)
            .load(Server.URL + "resources/back/upload_/profil_pegawai/"+gambar)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.ic_person_circle)
                    .error(R.drawable.ic_person_circle))
            .into(v_edit_profil_img)
        findViewById<ScrollView>(R.id.profil_konten).visibility = View.VISIBLE
        findViewById<MaterialFancyButton>(R.id.edit_profil_simpan).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.edit_profil_pgBar).visibility = View.GONE
    }

    // INTERFACE VIEWPROFIL
    override fun HasilnyaPemilik(msg: String, data: List<Pemilik>?) {
        // Only the exact string "sukses" counts as success. On failure the content stays hidden
        // and the spinner keeps showing, so the form cannot be edited.
        if (msg=="sukses"){
            initViewPemilik(data)
        }else{
            Toast.makeText(this,"Gagal Mengambil Data",Toast.LENGTH_SHORT).show()
            findViewById<ScrollView>(R.id.profil_konten).visibility = View.GONE
            findViewById<ProgressBar>(R.id.edit_profil_pgBar).visibility = View.VISIBLE
        }
    }

    override fun HasilUpdatePemilik(msg: String) {
        // On success the screen closes. On failure the progress bar is hidden and the form stays
        // open with the save button enabled again.
        if (msg=="sukses"){
            Toast.makeText(this,"Berhasil Menyimpan",Toast.LENGTH_SHORT).show()
            finish()
            findViewById<ProgressBar>(R.id.edit_profil_pgBar).visibility = View.GONE
        }else{
            findViewById<ProgressBar>(R.id.edit_profil_pgBar).visibility = View.GONE
            findViewById<MaterialFancyButton>(R.id.edit_profil_simpan).isEnabled = true
            Toast.makeText(this,"Gagal Menyimpan Data",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Mirrors HasilnyaPemilik for employee data.
     */
    override fun HasilnyaPegawai(msg: String, data: List<Pegawai>?) {
        if (msg=="sukses"){
            initViewPegawai(data)
        }else{
            Toast.makeText(this,"Gagal Mengambil Data",Toast.LENGTH_SHORT).show()
            findViewById<ScrollView>(R.id.profil_konten).visibility = View.GONE
            findViewById<ProgressBar>(R.id.edit_profil_pgBar).visibility = View.VISIBLE
        }
    }

    /**
     * Mirrors HasilUpdatePemilik. Success closes the screen, and failure hides the spinner and
     * enables save again.
     */
    override fun HasilUpdatePegawai(msg: String) {
        if (msg=="sukses"){
            Toast.makeText(this,"Berhasil Menyimpan",Toast.LENGTH_SHORT).show()
            finish()
            findViewById<ProgressBar>(R.id.edit_profil_pgBar).visibility = View.GONE
        }else{

            findViewById<ProgressBar>(R.id.edit_profil_pgBar).visibility = View.GONE
            findViewById<MaterialFancyButton>(R.id.edit_profil_simpan).isEnabled = true
            Toast.makeText(this,"Gagal Menyimpan Data",Toast.LENGTH_SHORT).show()
        }
    }



    // fungsi pilih gambar
    private fun selectImage(){
        var intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intent,IMG_REQ)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is used only when the request code is IMG_REQ, the picker returned RESULT_OK
        // and an Intent came back. Cancelling leaves bitmap and imgnya as they were.
        if (requestCode == IMG_REQ && resultCode == RESULT_OK && data != null){
            var path = data.data
            if (path!=null){
                // Source Versi P ke atas karena deprecated
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                    try {
                        // If decoding throws IOException, the preview and imgnya are not updated,
                        // and the previous pick, if any, is still what gets saved.
                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver,path)
                        v_edit_profil_img.setImageBitmap(bitmap)
                        imgnya = imageToString()
                    }catch (exc:IOException){
                        exc.printStackTrace()
                    }
                }else{
                    try {
                        bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver,path))
                        v_edit_profil_img.setImageBitmap(bitmap)
                        imgnya = imageToString()
                    }catch (exc:IOException){
                        exc.printStackTrace()
                    }
                }
            }
        }
    }

    // fungsi convert image jadi String
    private fun imageToString(): String {
        val stream = ByteArrayOutputStream()
        // The image is compressed as JPEG at quality 70 to keep the uploaded string smaller.
        bitmap?.compress(Bitmap.CompressFormat.JPEG,70,stream)
        var bytes  = stream.toByteArray()
        // NO_WRAP leaves out line breaks, so the result is one continuous Base64 line.
        return Base64.encodeToString(bytes,Base64.NO_WRAP)
    }


    // fungsi permission
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode){
            PERMISSION_CODE ->{
                // grantResults can be empty when the request is interrupted. Only one permission
                // was requested, so only index 0 is checked.
                if (grantResults.isNotEmpty() && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    selectImage()
                }else{
                    Toast.makeText(this,"Permission denied",Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
