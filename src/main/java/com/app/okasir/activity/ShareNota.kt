/*
 * Builds a receipt screen from string extras and a shared item list, draws it off-screen into a
 * bitmap, writes that bitmap as a PNG into the app cache and hands its content URI to another app
 * through a send intent. All of this runs inside onCreate: the views are filled, rendered, saved
 * and shared, and share then finishes the activity, so the screen only passes through.
 */
package com.app.okasir.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.adapter.ShareAdapter
import kotlinx.android.synthetic.main.activity_share_nota.*
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

@Suppress("DEPRECATION")
class ShareNota : AppCompatActivity() {

    private var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_nota)

        val toko = intent.getStringExtra("toko")
        val alamat = intent.getStringExtra("alamat")
        val nota = intent.getStringExtra("nota")
        val tanggal = intent.getStringExtra("tanggal")
        intent.getStringExtra("pelanggan")
        val kasir = intent.getStringExtra("kasir")
        val subtotal = intent.getStringExtra("subtotal")
        val diskon = intent.getStringExtra("diskon")
        val total = intent.getStringExtra("total")

        share_toko.text = toko
        share_jalan.text = alamat
        share_nota.text = nota
        share_tgl.text = tanggal
        share_kasir.text = kasir
        share_subtotal.text = subtotal
        share_diskon.text = diskon
        share_total.text = total

        recyclerView = findViewById(R.id.rv_screenshare)
        // Rows come from DetailTransaksi.db_trans_share, a list held on another class, so it must
        // already hold the items when this activity starts.
        var adapter = ShareAdapter(this, DetailTransaksi.db_trans_share)
        var layoutManager = LinearLayoutManager(this)

        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = layoutManager
        adapter.notifyDataSetChanged()

        // render the receipt layout off-screen into a bitmap
        bgShareLayout.isDrawingCacheEnabled = true
        // UNSPECIFIED specs let the layout take its natural size rather than the screen size, and
        // layout at 0,0 gives it the bounds the drawing cache needs; a view never measured and
        // laid out has zero size to draw.
        bgShareLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        bgShareLayout.layout(0, 0, bgShareLayout.measuredWidth, bgShareLayout.measuredHeight)
        bgShareLayout.buildDrawingCache(true)
        // The cache is copied before caching is switched off, so the bitmap outlives the cache.
        val bitmap = Bitmap.createBitmap(bgShareLayout.drawingCache)
        bgShareLayout.isDrawingCacheEnabled = false

        // Changed after the capture, so this background is not part of the shared image.
        bgShareLayout.setBackground(resources.getDrawable(R.drawable.tes_screen2));

        saveAndShare(bitmap)



    }



    private fun saveAndShare(b:Bitmap):Boolean {
        val state = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == state) {
            try {
                val screenDir = File(cacheDir, "images")
                screenDir.mkdirs()
                // A fixed name means each share overwrites the previous image.
                val f = File(screenDir, "okasir_struk.png")

                val outStream2 = FileOutputStream(f)
                // PNG is lossless, so the quality value 90 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 90, outStream2)
                outStream2.flush()
                outStream2.close()

                // The authority string must match a FileProvider declared for the app whose paths
                // cover the images folder under cacheDir, or this call throws.
                val photoURL = FileProvider.getUriForFile(this, "com.app.okasir.fileprovider", f)
                share(photoURL)

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return true
        }
        return false
    }

    private fun share(uri: Uri){
        var share = Intent(Intent.ACTION_SEND)
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without any storage permission.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.type = "image/png"
        startActivity(share)
        finish()
    }
}
