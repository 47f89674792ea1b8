/*
 * Runs the login screen, which lets either a shop owner (Pemilik) or an employee (Pegawai) sign in
 * through one of two toggled forms. A login click disables the button, shows pgBar and passes the
 * credentials to a new PresenterLogin. PresenterLogin then reports back through the ViewLogin
 * callbacks HasilPemilik or HasilPegawai. On success the first returned record is written as a row
 * in TABLE_PROFIL, a "status" flag is saved to SharedPref, and the next screen is opened before
 * this one finishes. Each failure path has to re-enable the pressed button and hide pgBar, or the
 * user cannot retry.
 */
package com.app.okasir.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.okasir.R
import com.app.okasir.db.db
import com.app.okasir.model.Pegawai
import com.app.okasir.model.Pemilik
import com.app.okasir.presenter.PresenterLogin
import com.app.okasir.utils.SharedPref
import com.app.okasir.utils.disable
import com.app.okasir.utils.enable
import com.app.okasir.utils.hideSoftKeyboard
import com.app.okasir.view.ViewLogin

import android.database.SQLException

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.db.insert

class LoginActivity : AppCompatActivity(),ViewLogin {
    /**
     * A new presenter is built on every login click, so it is null until the first attempt.
     */
    private var presenter: PresenterLogin? = null
    /**
     * Set in onCreate before any listener exists, so every callback can use it.
     */
    private lateinit var sharedPreferences: SharedPref



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        sharedPreferences = SharedPref(this)

        // Switches to employee mode: hides the owner fields, swaps which toggle and which submit
        // button is visible, and hides the forgot-password button, which is offered only in owner
        // mode.
        btn_item_login_pegawai.setOnClickListener {
            form_user_pemilik.visibility = View.GONE
            form_pass_pemilik.visibility = View.GONE

            form_user_pegawai.visibility = View.VISIBLE
            form_pass_pegawai.visibility = View.VISIBLE

            btn_item_login_pemilik.visibility = View.VISIBLE
            btn_item_login_pegawai.visibility = View.GONE

            btn_login_pegawai.visibility = View.VISIBLE
            btn_login_pemilik.visibility = View.GONE

            btn_lupa_password.visibility = View.GONE

            text_signin_login.text = "Login Pegawai"
        }

        // Mirror of the employee toggle that restores owner mode, including the forgot-password
        // button.
        btn_item_login_pemilik.setOnClickListener {
            form_user_pemilik.visibility = View.VISIBLE
            form_pass_pemilik.visibility = View.VISIBLE

            form_user_pegawai.visibility = View.GONE
            form_pass_pegawai.visibility = View.GONE

            btn_item_login_pemilik.visibility = View.GONE
            btn_item_login_pegawai.visibility = View.VISIBLE

            btn_login_pegawai.visibility = View.GONE
            btn_login_pemilik.visibility = View.VISIBLE

            btn_lupa_password.visibility = View.VISIBLE

            text_signin_login.text = "Login Pemilik"
        }

        btn_login_pemilik.setOnClickListener { v ->
            v.disable()
            // The button stays disabled until HasilPemilik re-enables it on failure, which blocks
            // duplicate submissions while a request is pending.
            this@LoginActivity.hideSoftKeyboard()
            pgBar.visibility = View.VISIBLE
            presenter = PresenterLogin(this@LoginActivity, this)
            presenter?.AuthPemilik("${userLogin.text}", "${passLogin.text}")
        }

        btn_login_pegawai.setOnClickListener { v ->
            v.disable()
            this@LoginActivity.hideSoftKeyboard()
            pgBar.visibility = View.VISIBLE
            presenter = PresenterLogin(this@LoginActivity, this)
            presenter?.AuthPegawai(usrLoginPegawai.text.toString(), passLoginPegawai.text.toString())
        }

        btn_lupa_password.setOnClickListener {
            startActivity(Intent(this@LoginActivity, ActivityLalipw::class.java))
        }


    }

    /**
     * msg "failed2" is reported as a connection problem. The branch fields are then derived from
     * the first record, and only "sukses" stores it.
     */
    override fun HasilPegawai(msg: String, data: List<Pegawai>?) {
        if(msg == "failed2"){
            Toast.makeText(this, "Login Gagal! Periksa Koneksi Internet Anda", Toast.LENGTH_SHORT).show()
            pgBar.visibility = View.GONE
            btn_login_pegawai.enable()
        }else{
            var status: String? = ""
            var nama_usaha: String? = ""
            var id_cabang: String? = ""

            // Compares the rendered text, so a null record gives "null" and falls to the else
            // branch. For "999999999", ID_CABANG is stored as "0" and CABANG takes namaUsaha. For
            // any other value, such as "12", ID_CABANG is "12" and CABANG takes the cabang name.
            if("${data?.get(0)?.idCabang}" == "999999999") {
                id_cabang = "0"
                nama_usaha = data?.get(0)?.namaUsaha
                // Only level "1" maps to Kasir. Any other value, null included, maps to Staff.
                status = if (data?.get(0)?.level == "1") {
                    "Kasir"
                } else {
                    "Staff"

                }
            }else {
                id_cabang = "${data?.get(0)?.idCabang}"
                nama_usaha = data?.get(0)?.cabang
                status = if (data?.get(0)?.level == "1") {
                    "Kasir"
                } else {
                    "Staff"

                }
            }

            // Any msg other than "failed2" or "sukses" is shown as wrong credentials.
            if (msg == "sukses") {
                try {
                    db.use {

                        // The string templates turn null fields into the text "null", while
                        // NAMA_USAHA is passed as the raw value and may be null.
                        insert(
                            "TABLE_PROFIL",
                            "NAMA_LENGKAP" to "${data?.get(0)?.namaLengkap}",
                            "USERNAME" to "${data?.get(0)?.username}",
                            "EMAIL" to "${data?.get(0)?.email}",
                            "ID_CLIENT" to "${data?.get(0)?.idClient}",
                            "LOGO" to "${data?.get(0)?.foto}",
                            "STATUS" to "$status",
                            "ID_USER" to "${data?.get(0)?.id}",
                            "ALAMAT" to "${data?.get(0)?.alamat}",
                            "PIN_STATUS" to "${data?.get(0)?.pinStatus}",
                            "ID_CABANG" to "$id_cabang",
                            "CABANG" to "$nama_usaha",
                            "NAMA_USAHA" to data?.get(0)?.namaUsaha
                        )
                    }

                    Toast.makeText(this, "Berhasil Login!", Toast.LENGTH_SHORT).show()
                    // The flag is saved only after the insert has returned.
                    sharedPreferences.save("status", "login")

                    //setelah Berhasil Login Pindah Ke Menu Utama
                    startActivity(Intent(this@LoginActivity, BaseActivity::class.java))
                    // Finishing removes the login screen from the back stack, so Back does not
                    // return to it.
                    finish()

                } catch (e: SQLException) {
                    // On SQLException the button and pgBar are restored and the exception's
                    // message is shown.
                    btn_login_pegawai.enable()
                    Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    pgBar.visibility = View.GONE
                }

            } else {
                btn_login_pegawai.enable()
                Toast.makeText(this, "Login Gagal! username/password salah", Toast.LENGTH_SHORT).show()
                pgBar.visibility = View.GONE
            }

        }
    }

    /**
     * Three outcomes: "sukses" stores the profile and navigates, "down" reports that the server is
     * unreachable, and any other msg is treated as wrong credentials.
     */
    override fun HasilPemilik(msg: String, data: List<Pemilik>?) {
        if (msg == "sukses") {
            try {
                db.use {

                    // Owner rows always use STATUS "Pemilik" and ID_CABANG "0", and the same
                    // idAccount fills both ID_CLIENT and ID_USER.
                    insert(
                        "TABLE_PROFIL",
                        "NAMA_LENGKAP" to "${data?.get(0)?.nama}",
                        "USERNAME" to "${data?.get(0)?.username}",
                        "EMAIL" to "${data?.get(0)?.email}",
                        "ID_CLIENT" to "${data?.get(0)?.idAccount}",
                        "LOGO" to "${data?.get(0)?.logo}",
                        "STATUS" to "Pemilik",
                        "ID_USER" to "${data?.get(0)?.idAccount}",
                        "ALAMAT" to "${data?.get(0)?.alamat}",
                        "PIN_STATUS" to "${data?.get(0)?.pinStatus}",
                        "ID_CABANG" to "0",
                        "CABANG" to "${data?.get(0)?.nama_usaha}",
                        "NAMA_USAHA" to data?.get(0)?.nama_usaha
                    )
                }

                // if udah terdaftar nama_usaha dan alamat langusung ke halaman utama sebagai pemilik
                if(!data?.get(0)?.nama_usaha.isNullOrEmpty() && !data?.get(0)?.alamat.isNullOrEmpty()){
                    // A missing or empty nama_usaha or alamat sends the owner to DetailTokoActivity.
                    sharedPreferences.save("status", "login")
                    startActivity(Intent(this@LoginActivity, BaseActivity::class.java))
                }else {
                    // else ke halaman registrasi nama_usaha
                    sharedPreferences.save("status", "anyaran")
                    // The "anyaran" flag is saved here instead of "login", which marks that the
                    // shop details are still incomplete.
                    startActivity(Intent(this@LoginActivity, DetailTokoActivity::class.java))
                }

                // Runs after either navigation branch.
                finish()

            } catch (e: SQLException) {
                btn_login_pemilik.enable()
                Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
                pgBar.visibility = View.GONE
            }

        } else if (msg == "down") {
            btn_login_pemilik.enable()
            Toast.makeText(this, "Gagal Terhubung Ke Server", Toast.LENGTH_SHORT).show()
            pgBar.visibility = View.GONE
        } else {
            btn_login_pemilik.enable()
            Toast.makeText(this, "Gagal Login! username/password salah", Toast.LENGTH_SHORT).show()
            pgBar.visibility = View.GONE
        }
    }

    override fun Hasildaftar(msg: String) {

    }

}
