/*
 * Runs one screen that both adds and edits a product, picking the mode from the "status" intent
 * extra. On start it reads the local profile table, asks PresenterBarang for the client's units,
 * and fills the form from intent extras once that request comes back through Satuan. Save and
 * delete build a Barang from the form, the intent extras and the first profile row, then pass it
 * to the presenter; Hasilnya reports the save outcome. A picked gallery image is compressed and
 * Base64-encoded into imgnya, which becomes the product's foto, while the companion fields carry
 * the chosen unit across screens.
 */
package com.app.okasir.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.app.okasir.R
import com.app.okasir.db.db
import com.app.okasir.init.Server
import com.app.okasir.model.Barang
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.Satuan
import com.app.okasir.presenter.PresenterBarang
import com.app.okasir.utils.NominalHelper
import com.app.okasir.utils.inVisible
import com.app.okasir.utils.visible
import com.app.okasir.view.ViewBarang
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputEditText
import com.rilixtech.materialfancybutton.MaterialFancyButton

import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_edit_barang.*

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class EditBarang : AppCompatActivity(), ViewBarang {
    private var db_profil: MutableList<DB_Profile> = mutableListOf()
    private var presenter: PresenterBarang? = null
    /**
     * Only the exact value "baru" selects add mode; any other value, including null when the extra
     * is absent, selects edit mode.
     */
    private var status: String? = ""
    private var barang: Barang? = null
    private var bitmap: Bitmap? = null
    /**
     * Request code passed to startActivityForResult in selectImage, and checked again in
     * onActivityResult to recognise the image-picker reply.
     */
    private val IMG_REQ = 777
    /**
     * Base64 JPEG of the most recently picked image; it stays empty until an image is chosen in
     * this session.
     */
    private var imgnya = ""
    private var idBrang: String? = null
    private var foto: String? = null
    private var simpan: MaterialFancyButton? = null
    private var adapter: ArrayAdapter<String>? = null

    companion object {
        /**
         * Companion (static) fields live as long as the process, so any code can set them while
         * another screen is on top; onResume then shows satuanNamaBaru, and both fields feed
         * idSatuan and namaSatuan on save.
         */
        var satuanIdBaru: String? = null

        var satuanNamaBaru: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_barang)
        val toolbar = findViewById(R.id.toolbar) as Toolbar

        setSupportActionBar(toolbar)

        findViewById<TextView>(R.id.lainnya_btn).setOnClickListener {
            // isShown is false when the layout or any ancestor is not visible, so a click shows
            // the extra section when hidden and hides it otherwise.
            if (!lainnya_layout.isShown) {
                lainnya_layout.visibility = View.VISIBLE
            } else {
                lainnya_layout.visibility = View.GONE
            }
        }

        status = intent.getStringExtra("status")
        // Add mode hides delete and wires save to tambahData; edit mode shows delete behind a
        // confirmation dialog and wires save to updateData.
        if (status == "baru") {
            findViewById<TextView>(R.id.titlex).text = "Tambah Barang"
            barang_hapus.visibility = View.GONE



            findViewById<MaterialFancyButton>(R.id.barang_simpan).setOnClickListener {
                edit_barang_pgBar.visibility = View.VISIBLE
                tambahData()
            }

        } else {
            findViewById<TextView>(R.id.titlex).text = "Edit Barang"
            barang_hapus!!.visibility = View.VISIBLE


            findViewById<MaterialFancyButton>(R.id.barang_hapus)
                    .setOnClickListener {
                        showDialogHapus()
                    }


            findViewById<MaterialFancyButton>(R.id.barang_simpan)
                    .setOnClickListener {
                        edit_barang_pgBar.visibility = View.VISIBLE
                        updateData()
                    }
        }

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            this.finish()
            // The unit fields are cleared only on toolbar navigation, so leaving by another route
            // keeps their values in the companion object.
            satuanNamaBaru = null
            satuanIdBaru = null
        }
        // The unit text field cannot be typed into; its text comes from the intent, or from
        // satuanNamaBaru in onResume.
        edit_barang_satuanx.isEnabled = false
        // The progress bar stays visible until the unit request returns: populateView hides it on
        // success or "kosong", and Satuan hides it on failure.
        edit_barang_pgBar.visibility = View.VISIBLE
        // Must run before anything reads db_profil[0]. The profile table needs at least one row,
        // or every index-0 access in this class throws.
        loadFromDB()

        findViewById<MaterialFancyButton>(R.id.edit_barang_btn_satuan)
                .setOnClickListener {
                    val intent = Intent(this, SatuanActivity::class.java)
                    intent.putExtra("kondisi", "pilihsatuan")
                    startActivity(intent)
                }

        findViewById<ImageView>(R.id.edit_barang_img)
                .setOnClickListener {
                    selectImage()
                }

        findViewById<ImageView>(R.id.edit_barang_img_btn)
                .setOnClickListener {
                    selectImage()
                }


        // Toggles the stock input through the inVisible/visible helpers; tambahData reads the same
        // checkbox to decide the stock values.
        tanpa_stok_btn.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                edit_barang_stok_layout.inVisible()
            } else {
                edit_barang_stok_layout.visible()
            }
        }


        edit_barang_beli.addTextChangedListener(
                NominalHelper(edit_barang_beli)
        )
    }

    private fun hapusData() {
        barang = Barang()

        // Delete needs only the product ids from the intent plus the client and branch from the
        // first profile row.
        barang?.id = intent.getStringExtra("idBarang")
        barang?.idProduk = intent.getStringExtra("idProduk")
        barang?.idClient = db_profil[0].id_client
        barang?.idCabang = db_profil[0].idCabang.toString()


        presenter = PresenterBarang(this, this)
        barang?.let { presenter?.hapusBarang(it) }
    }

    private fun tambahData() {
        barang = Barang()

        barang?.deskripsi = ""
        barang?.diskon = "0"
        barang?.foto = imgnya
        // strip the thousand separators added while typing
        barang?.hargaBeli = edit_barang_beli.text.toString().trim().replace(".", "")
        barang?.hargaJual = edit_barang_jual.text.toString()
        barang?.id = "0"
        barang?.idProduk = "0"
        barang?.idSatuan = satuanIdBaru
        barang?.kategori = edit_barang_category.text.toString()
        barang?.kodeBarcode = edit_barang_barcode.text.toString()
        barang?.merk = ""
        barang?.namaProduk = edit_barang_nama.text.toString()
        barang?.namaSatuan = satuanNamaBaru
        barang?.peringatan = ""
        barang?.tanggalExp = edit_barang_exp.text.toString()
        barang?.tanggalPro = edit_barang_pro.text.toString()
        barang?.idClient = db_profil[0].id_client
        barang?.idCabang = db_profil[0].idCabang.toString()

        // With "tanpa stok" checked, the product is sent with stok_status "1" and stock "0";
        // otherwise stok_status is "0" and the typed stock is used.
        if (tanpa_stok_btn.isChecked) {
            barang?.stok_status = "1"
            barang?.totalStok = "0"
        } else {
            barang?.stok_status = "0"
            barang?.totalStok = edit_barang_stok.text.toString()

        }
        // barang is fully built before this call, and the presenter receives that same instance.
        prosesTambah()
    }

    private fun prosesTambah() {
        presenter = PresenterBarang(this, this)
        barang?.let { presenter?.insertBarang(it) }
    }

    private fun updateData() {
        barang = Barang()

        barang?.deskripsi = intent.getStringExtra("deskripsi")
        barang?.diskon = intent.getStringExtra("diskon")
        // Both branches have the same effect as assigning imgnya, so an edit sends an empty foto
        // unless a new image was picked in this session.
        if (imgnya != "") {
            barang?.foto = imgnya
        } else {
            barang?.foto = ""
        }
        // For example, "1.250.000" typed with separators becomes "1250000".
        barang?.hargaBeli = edit_barang_beli.text.toString().trim().replace(".", "")
        barang?.hargaJual = edit_barang_jual.text.toString()
        barang?.id = intent.getStringExtra("idBarang")
        barang?.idProduk = intent.getStringExtra("idProduk")
        barang?.idSatuan = satuanIdBaru
        barang?.kategori = edit_barang_category.text.toString()
        barang?.kodeBarcode = edit_barang_barcode.text.toString()
        barang?.merk = intent.getStringExtra("merk")
        barang?.namaProduk = edit_barang_nama.text.toString()
        barang?.namaSatuan = satuanNamaBaru
        barang?.peringatan = intent.getStringExtra("peringatan")
        barang?.tanggalExp = edit_barang_exp.text.toString()
        barang?.tanggalPro = edit_barang_pro.text.toString()
        // Stock comes from the original "stok" extra, not the field, because populateView hides
        // the stock input in edit mode.
        barang?.totalStok = intent.getStringExtra("stok")
        // In edit mode the client id comes from the intent, while tambahData and hapusData take it
        // from the profile row.
        barang?.idClient = intent.getStringExtra("idClient")
        barang?.idCabang = db_profil[0].idCabang.toString()

        prosesUpdate()
    }

    private fun prosesUpdate() {
        presenter = PresenterBarang(this, this)
        barang?.let { presenter?.updateBarang(it) }
    }

    private fun loadFromDB() {
        // Reads every TABLE_PROFIL row into db_profil; the rest of the class only ever uses the
        // first one.
        this.db.use {
            val data = select("TABLE_PROFIL")
            val profil = data.parseList(classParser<DB_Profile>())
            db_profil.addAll(profil)
        }
        initView()
    }

    private fun initView() {
        presenter = PresenterBarang(this, this)
        presenter?.tampilAllSatuan(db_profil[0].id_client)
    }

    /**
     * The unit list itself is never used: both "sukses" with a list and "kosong" just go on to
     * fill the form. "sukses" with a null list falls through to the failure toast.
     */
    override fun Satuan(msg: String, data: List<Satuan>?) {
        if (msg == "sukses" && data != null) {
            populateView()
        } else if (msg == "kosong") {
            populateView()
        } else {
            edit_barang_pgBar.visibility = View.GONE
            Toast.makeText(this, "Gagal Mengambil Data", Toast.LENGTH_SHORT).show()
        }
    }

    override fun Hasilnya(msg: String, data: List<Barang>?) {
        // Any message other than "sukses" hides the progress bar and shows both failure toasts.
        if (msg == "sukses") {
            Toast.makeText(this, "Berhasil Menyimpan", Toast.LENGTH_SHORT).show()
            this.finish()
            edit_barang_pgBar.visibility = View.GONE
        } else {
            edit_barang_pgBar.visibility = View.GONE
            Toast.makeText(this, "Gagal Menyimpan Data", Toast.LENGTH_SHORT).show()
            Toast.makeText(this, "Kode Barcode Sudah Digunakan!", Toast.LENGTH_SHORT).show()
        }
    }

    private fun populateView() {
        idBrang = intent.getStringExtra("idBarang")
        foto = intent.getStringExtra("foto")
        // The image URL is built from Server.URL, a fixed upload path and the "foto" extra; the
        // placeholder drawable is shown while loading and on error.
        if (imgnya != null || imgnya != "") {
            val requestOptions = RequestOptions()
                    .placeholder(R.drawable.item_trans_def)
                    .error(R.drawable.item_trans_def)
            Glide.with(this)
                    .load(Server.URL + "resources/back/upload_/produk/" + foto)
                    .apply(requestOptions)
                    .into(edit_barang_img)
        }
        edit_barang_stok.setText(intent.getStringExtra("stok"))
        // In edit mode the stock input and the no-stock toggle are hidden, so stock cannot be
        // changed from this screen.
        if (status != "baru") {
            edit_barang_stok_layout.visibility = View.GONE
            edit_barang_tanpa_stok_layout.inVisible()
        }

        edit_barang_nama.setText(intent.getStringExtra("namaBarang"))
        edit_barang_barcode.setText(intent.getStringExtra("ic_barcode"))
        edit_barang_beli.setText(intent.getStringExtra("beli"))
        edit_barang_jual.setText(intent.getStringExtra("jual"))
        edit_barang_category.setText(intent.getStringExtra("kategori"))
        edit_barang_satuanx.setText(intent.getStringExtra("namaSatuan"))
        // This overwrites any unit chosen earlier, id and name, with the intent values, which are
        // null when the extras are absent, as in the add form.
        satuanIdBaru = intent.getStringExtra("idSatuan")
        satuanNamaBaru = intent.getStringExtra("namaSatuan")
        edit_barang_exp.setText(intent.getStringExtra("exp"))
        edit_barang_pro.setText(intent.getStringExtra("pro"))
        edit_barang_pgBar.visibility = View.GONE
    }


    /**
     * Runs on return from the unit screen as well, so a unit stored in satuanNamaBaru while away
     * replaces the text shown.
     */
    override fun onResume() {
        super.onResume()
        if (satuanNamaBaru != null) {
            edit_barang_satuanx.setText(satuanNamaBaru)
        }
    }


    private fun selectImage() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intent, IMG_REQ)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes, a cancelled picker and a reply with no data; a null URI is
        // also skipped below.
        if (requestCode == IMG_REQ && resultCode == Activity.RESULT_OK && data != null) {
            val path = data.data
            if (path != null) {
                try {
                    // Below API 28 the bitmap is read with MediaStore.getBitmap, otherwise with
                    // ImageDecoder. Both paths then swap the preview views and encode the image
                    // the same way.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        bitmap = MediaStore.Images.Media.getBitmap(
                                contentResolver,
                                path
                        )
                        edit_barang_img_add.setImageBitmap(bitmap)
                        edit_barang_img_add.visibility = View.VISIBLE
                        edit_barang_img.visibility = View.GONE
                        imgnya = imageToString()
                    } else {
                        val source = ImageDecoder.createSource(contentResolver,
                                path
                        )
                        bitmap = ImageDecoder.decodeBitmap(source)
                        edit_barang_img_add.setImageBitmap(bitmap)
                        edit_barang_img_add.visibility = View.VISIBLE
                        edit_barang_img.visibility = View.GONE
                        imgnya = imageToString()
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

        }
    }

    private fun imageToString(): String {
        val outputStream = ByteArrayOutputStream()
        // JPEG at quality 70. If bitmap is null, nothing is written and the encoded result is
        // empty.
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
        val imageBytes = outputStream.toByteArray()

        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside it.
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP)
    }


    private fun showDialogHapus() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.layoutInflater
        // Not cancelable, so only the two buttons close the dialog.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_hapus)
        // The dialog takes 90% of the screen width, for example 1080 px wide gives 972 px.
        val wid: Double = resources.displayMetrics.widthPixels.toDouble() * 0.9
        val window = dialog.window
        window?.setLayout(wid.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        val btn_hapus = dialog.findViewById<View>(R.id.dialog_barang_hapus) as MaterialFancyButton
        val btn_batal = dialog.findViewById<View>(R.id.dialog_barang_batal) as MaterialFancyButton

        btn_hapus.setOnClickListener {
            // The delete request is sent before the dialog is dismissed; the outcome arrives later
            // through the presenter.
            hapusData()
            dialog.dismiss()
        }
        btn_batal.setOnClickListener {
            dialog.dismiss()
        }


        dialog.show()
    }
}
