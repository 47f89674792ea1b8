/*
 * Collects owner sign-up details and submits them through PresenterLogin, receiving the outcome
 * via the ViewLogin callbacks. The click handler checks the five fields in order. While a request
 * runs, the progress bar is shown and the button is disabled. Hasildaftar hides the progress bar,
 * enables the button again and reacts to the result text.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.app.okasir.R
import com.app.okasir.model.Pegawai
import com.app.okasir.model.Pemilik
import com.app.okasir.presenter.PresenterLogin
import com.app.okasir.utils.disable
import com.app.okasir.utils.enable
import com.app.okasir.view.ViewLogin
import com.rilixtech.materialfancybutton.MaterialFancyButton

@Suppress("DEPRECATION")
class ActivitySignup : AppCompatActivity(), ViewLogin{

    private var presenter: PresenterLogin? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        // The checks run in this order: name, email, phone, username, password. The first empty
        // field shows its toast and stops the submit. Only isEmpty is checked, so a field of
        // spaces passes.
        findViewById<MaterialFancyButton>(R.id.btn_signup).setOnClickListener {
            val nama = findViewById<EditText>(R.id.namaSignup)
            if (nama.text.isEmpty()){
                Toast.makeText(this, "Nama Tidak Boleh Kosong!", Toast.LENGTH_SHORT).show()
            }else{
                val email = findViewById<EditText>(R.id.emailSignup)
                if (email.text.isEmpty()){
                    Toast.makeText(this, "Email Tidak Boleh Kosong!", Toast.LENGTH_SHORT).show()
                }else{
                    val telp = findViewById<EditText>(R.id.telpSignup)
                    if (telp.text.isEmpty()){
                        Toast.makeText(this, "Telepon Tidak Boleh Kosong!", Toast.LENGTH_SHORT).show()
                    }else{
                        val usersignup = findViewById<EditText>(R.id.userSignup)
                        if (usersignup.text.isEmpty()){
                            Toast.makeText(this, "Username Tidak Boleh Kosong!", Toast.LENGTH_SHORT).show()
                        }else{
                            val passwordsignup = findViewById<EditText>(R.id.passSignup)
                            if (passwordsignup.text.isEmpty()){
                                Toast.makeText(this, "Password Tidak Boleh Kosong!", Toast.LENGTH_SHORT).show()
                            }else{
                                // Showing progress and disabling the button before the call blocks
                                // a second tap from sending a duplicate request until Hasildaftar
                                // runs.
                                findViewById<ProgressBar>(R.id.pgBarSignup).visibility = View.VISIBLE
                                val btnsignup = findViewById<MaterialFancyButton>(R.id.btn_signup)
                                btnsignup.disable()
                                // A new presenter is built on each submit, with this activity as
                                // both the context and the ViewLogin that receives results.
                                presenter = PresenterLogin(this, this)
                                presenter?.DaftarPemilik(usersignup.text.toString(), "null", passwordsignup.text.toString(),
                                    nama.text.toString(), email.text.toString(), telp.text.toString())
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Sign-up only reacts through Hasildaftar, so the owner and employee result callbacks do
     * nothing here.
     */
    override fun HasilPemilik(msg: String, data: List<Pemilik>?) {

    }

    override fun HasilPegawai(msg: String, data: List<Pegawai>?) {
    }

    /**
     * The UI is restored before the branch, so every outcome leaves the form usable again.
     */
    override fun Hasildaftar(msg: String) {
        findViewById<ProgressBar>(R.id.pgBarSignup).visibility = View.GONE
        findViewById<MaterialFancyButton>(R.id.btn_signup).enable()
        when(msg) {
            "sukses" -> {
                Toast.makeText(this, "Pendaftaran Berhasil!", Toast.LENGTH_SHORT).show()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            "exist" -> {
                Toast.makeText(this, "Email Sudah Terdaftar",Toast.LENGTH_SHORT).show()
            }
            else ->{
                Toast.makeText(this, "Pendaftaran Gagal!",Toast.LENGTH_SHORT).show()
                Toast.makeText(this, "Cek Koneksi Anda!",Toast.LENGTH_SHORT).show()
            }
        }
    }


}
