/*
 * Shows the stored profile once the view exists. loadFromDB reads every row of TABLE_PROFIL
 * through Anko into db_profil, then fills the text views from the first row. It picks an image
 * folder under Server.URL by that row's status, loads the photo with Glide and wires the edit
 * button to open EditProfil. Everything after the query reads db_profil[0], so the table must hold
 * at least one row.
 */
package com.app.okasir.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.app.okasir.R
import com.app.okasir.activity.EditProfil
import com.app.okasir.db.db
import com.app.okasir.init.Server
import com.app.okasir.model.DB_Profile
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rilixtech.materialfancybutton.MaterialFancyButton
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class ProfilFragment : Fragment() {
    /**
     * Rows are only appended, never cleared, so on a repeat load the earlier rows stay in front
     * and index 0 still holds the first row read.
     */
    private var db_profil: MutableList<DB_Profile> = mutableListOf()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_profil, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadFromDB()
    }

    private fun loadFromDB() {

        // Nothing is added when the fragment has no activity or db gives null. use closes the
        // database once the query finishes.
        activity?.let {
            it.db?.use {
                db_profil.addAll(
                    this.select("TABLE_PROFIL").parseList(classParser())
                )
            }
        }
        // With an empty table or no activity, db_profil[0] throws IndexOutOfBoundsException here.
        requireView().findViewById<TextView>(R.id.profil_nama).text = db_profil[0].namaLengkap
        requireView().findViewById<TextView>(R.id.profil_alamat).text = db_profil[0].alamat
        requireView().findViewById<TextView>(R.id.profil_email).text = db_profil[0].email
        requireView().findViewById<TextView>(R.id.profil_telp).text = db_profil[0].email

        // Only a status exactly equal to "Pemilik" selects server_app; any other value selects
        // profil_pegawai, and the same check below hides the jabatan row.
        var folderFoto = if (db_profil[0].status == "Pemilik") {
            Server.URL + "resources/back/upload_/server_app/"
        } else {
            Server.URL + "resources/back/upload_/profil_pegawai/"
        }
        if (db_profil[0].status == "Pemilik") {
            val jabatan = requireView().findViewById<LinearLayout>(R.id.jabatan_edit_profil)
            jabatan.visibility = View.GONE
        }
        // The person-circle drawable shows while loading and on failure, so a missing logo still
        // leaves an image.
        val options = RequestOptions()
            .placeholder(R.drawable.ic_person_circle)
            .error(R.drawable.ic_person_circle)

        // Example: status "Pemilik" with logo a.png loads Server.URL +
        // resources/back/upload_/server_app/a.png.
        Glide.with(requireContext())
            .load(folderFoto +db_profil[0].logo)
            .apply(options)
            .into(requireView().findViewById<CircleImageView>(R.id.profil_img))

        requireView().findViewById<MaterialFancyButton>(R.id.edit_profil)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(getContext(), EditProfil::class.java)
                    startActivity(intent)
                }

            })

    }

}
