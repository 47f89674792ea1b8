/*
 * Shows a four-slide introduction built with the AppIntro library and, when the user leaves it,
 * records that it was seen and opens ActivityAwal. onCreate styles the progress indicator and
 * buttons in one green and adds the slides in order, each with the same white, green and gray
 * colors. Skip and Done end the same way: both store "done" under the key "intro" through
 * SharedPref, start ActivityAwal and finish this activity. The lateinit sharedPreferences field is
 * only assigned inside those two handlers, so reading it before either has run throws.
 */
package com.app.okasir.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.app.okasir.R
import com.app.okasir.utils.SharedPref
import com.github.appintro.AppIntro
import com.github.appintro.AppIntroFragment

/** Slide pengenalan aplikasi */
class CustomAppIntro : AppIntro() {

    // variabel
    private lateinit var sharedPreferences : SharedPref

// --------------------------------------------------------------------------------------------------------------------------------------------- //
    // Saat activity ini pertama kali di jalankan
    override fun onCreate(savedInstanceState: Bundle?) {
        // Bawaan
        super.onCreate(savedInstanceState)
        // tipe progress indicator
        setProgressIndicator()
        // warna progress indikator
        setIndicatorColor(Color.parseColor("#27ae60"),Color.parseColor("#27ae60"))
        // warna tombol selanjutnya
        setNextArrowColor(Color.parseColor("#27ae60"))
        // warna tombol lewat
        setColorSkipButton(Color.parseColor("#27ae60"))
        // warna tombol selesai
        setColorDoneText(Color.parseColor("#27ae60"))
        // slide 1
        addSlide(AppIntroFragment.newInstance(
            "Selamat Datang",
            "Okasir memiliki fitur penyelesaian belanja yang fleksibel dan managemen ritel terdepan untuk memenuhi segala kebutuhan bisnis kamu.",
            R.drawable.ic_undraw_finance,
            Color.parseColor("#ffffff"),
            Color.parseColor("#27ae60"),
            Color.parseColor("#485460")
        ))
        // slide 2
        addSlide(AppIntroFragment.newInstance(
            "Keep Simple",
            "Tampilan yang sederhana dan elegan membuat transaksi lebih mudah",
            R.drawable.ic_undraw_tampilan_simpel,
            Color.parseColor("#ffffff"),
            Color.parseColor("#27ae60"),
            Color.parseColor("#485460")
        ))
        // slide 3
        addSlide(AppIntroFragment.newInstance(
            "We Have PPOB",
            "Tambah penghasilan kamu dengan menjadi agen Pulsa, PLN, PDAM, dll",
            R.drawable.ic_undraw_tambah_penghasilan,
            Color.parseColor("#ffffff"),
            Color.parseColor("#27ae60"),
            Color.parseColor("#485460")
        ))
        // slide 4
        addSlide(AppIntroFragment.newInstance(
            "Just For You!",
            "Ayo! daftar sekarang dan nikmati fitur premium GRATIS selama 14 hari",
            R.drawable.ic_undraw_super_for_you,
            Color.parseColor("#ffffff"),
            Color.parseColor("#27ae60"),
            Color.parseColor("#485460")
        ))
    }

// --------------------------------------------------------------------------------------------------------------------------------------------- //
    // saat melewati slide
    override fun onSkipPressed(currentFragment: Fragment?) {
        // Bawawan
        super.onSkipPressed(currentFragment)

        // Simpan Data
        sharedPreferences     = SharedPref(this)
        // Writes the pair "intro" = "done" through a SharedPref built on this activity;
        // onDonePressed writes the identical pair, so skipping and finishing leave the same stored
        // state.
        sharedPreferences.save("intro", "done")
        // pindah ke activity utama
        startActivity(Intent(this, ActivityAwal::class.java))
        // finish() after startActivity takes the intro off the back stack, so pressing Back in
        // ActivityAwal does not return to the slides.
        finish()
    }

    // saat menyelesaikan slide
    override fun onDonePressed(currentFragment: Fragment?) {
        // Bawawan
        super.onDonePressed(currentFragment)

        // Simpan Data
        sharedPreferences     = SharedPref(this)
        // Same key and value as onSkipPressed; a change to the stored flag has to be made in both
        // handlers to keep them consistent.
        sharedPreferences.save("intro", "done")
        // pindah ke activity utama
        startActivity(Intent(this, ActivityAwal::class.java))
        // As in onSkipPressed, finishing here leaves ActivityAwal as the screen the user returns
        // to.
        finish()
    }
}
