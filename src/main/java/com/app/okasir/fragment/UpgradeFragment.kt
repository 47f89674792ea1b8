/*
 * Shows the user's membership status. The view offers two buttons that open the membership history
 * and membership choice screens. Once the activity exists, stored profile rows are read from the
 * local database and the first row's client id is sent to the remote profile service. A successful
 * reply hides the spinner, reveals the status layout and fills it with premium or trial text plus
 * the account's expiry date in Indonesian long form.
 */
package com.app.okasir.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.app.okasir.R
import com.app.okasir.activity.HistoryMembership
import com.app.okasir.activity.PilihMembership
import com.app.okasir.db.db
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.DB_Profile
import com.rilixtech.materialfancybutton.MaterialFancyButton
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class UpgradeFragment : Fragment() {

    private lateinit var upgrade : MaterialFancyButton
    private lateinit var history : MaterialFancyButton

    /**
     * Profile rows appended by loadFromDB. getProfil uses only index 0, so repeated loads add rows
     * but never change which row is used.
     */
    var db_profil: MutableList<DB_Profile> = ArrayList()

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_upgrade, container, false)

        history = v.findViewById(R.id.history)
        upgrade = v.findViewById(R.id.up_btn)

        history.setOnClickListener {
            startActivity(Intent(context, HistoryMembership::class.java))
        }

        upgrade.setOnClickListener {
            startActivity(Intent(context, PilihMembership::class.java))
        }
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view is non-null here because onCreateView has already returned it. The spinner
        // stays visible until a successful reply hides it.
        val pbar = getView()!!.findViewById(R.id.pgbar_langganan) as ProgressBar
        pbar.visibility = View.VISIBLE
        loadFromDB()
    }

    private fun loadFromDB() {
        activity?.db?.use {

            // This local val shadows the field of the same name, which is why the next lines name
            // the fragment's list explicitly.
            val db_profil = select("TABLE_PROFIL")
            val profil = db_profil.parseList(classParser<DB_Profile>())
            this@UpgradeFragment.db_profil.addAll(profil)

        }
        // Runs after the rows are added, because getProfil reads db_profil[0]. It also runs when
        // activity or db is null.
        getProfil()
    }

    private fun getProfil() {
        val init = InitRetrofit()
        val initInstance = init.getInitInstance(context!!)
        // The network call runs on the IO dispatcher. All view changes are switched to Main below,
        // because views may only be touched on that thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // If the table has no rows, get(0) throws and the catch below handles it, leaving
                // only the spinner on screen.
                val j_profil =
                    db_profil.get(0)
                val response = initInstance.get_profil(
                    j_profil.id_client
                )
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val layout_langganan = view!!.findViewById(R.id.layout_langganan) as LinearLayout
                        layout_langganan.visibility = View.VISIBLE
                        val pbar = view!!.findViewById(R.id.pgbar_langganan) as ProgressBar
                        pbar.visibility = View.GONE
                        // Status is null when the body or its account list is missing, and null is
                        // not "1", so that case falls into the trial branch.
                        val status = response.body()?.dataAccount?.get(0)?.status

                        if (status == "1") {
                            val member_text =
                                view!!.findViewById(R.id.member_text) as TextView
                            member_text.text = "Member Premium"

                            val tanggal = response.body()!!.dataAccount!![0].tanggalExp
                            // The expected input is yyyy-MM-dd. The output pattern writes the day
                            // without padding, the full Indonesian month name and the four-digit
                            // year.
                            val parse = SimpleDateFormat("yyyy-MM-dd").parse(tanggal)
                            val formatter =
                                SimpleDateFormat("d MMMM yyyy", Locale("id", "ID"))
                            val formatedTanggal = formatter.format(parse)

                            val time_text =
                                view!!.findViewById(R.id.time_text) as TextView
                            time_text.text = "Masa berlaku hingga " + formatedTanggal
                            val up_btn =
                                view!!.findViewById(R.id.up_btn) as MaterialFancyButton
                            // Only the premium branch relabels the upgrade button. In the trial
                            // branch it keeps its layout text.
                            up_btn.setText("Perpanjang")
                        } else {
                            val member_text =
                                view!!.findViewById(R.id.member_text) as TextView
                            member_text.text = "Member Premium (Trial)"
                            val tanggal_trial = response.body()?.dataAccount?.get(0)?.tanggalExp
                            // A null tanggal_trial makes parse throw, and the catch below swallows
                            // it before the date text is set.
                            val parse = SimpleDateFormat("yyyy-MM-dd").parse(tanggal_trial)
                            //pattern with locales for Indonesia
                            val formatter =
                                SimpleDateFormat("d MMMM yyyy", Locale("id", "ID"))
                            val formatedTanggal_trial = formatter.format(parse)
                            val time_text =
                                view!!.findViewById(R.id.time_text) as TextView
                            time_text.text =  "Masa berlaku hingga " + formatedTanggal_trial

                        }
                    } else {
                        // A non-2xx reply only shows its HTTP code. The status layout stays hidden
                        // and the spinner keeps spinning.
                        Toast.makeText(
                            context,
                            "Error: " + response.code(),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                // Any failure lands here and is only printed: an empty list, a network error, a
                // bad date, or view!! throwing because the view is gone.
                println("Exception caught " + e.localizedMessage+" jdoe")
            }
        }
    }
}
