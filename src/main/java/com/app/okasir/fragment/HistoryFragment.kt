/*
 * Shows the logged-in user's transaction history, searchable by receipt number. onActivityCreated
 * shows a progress bar, then loadFromDB reads TABLE_PROFIL from the local database into db_profil
 * and calls initView. initView passes the first profile's client, status, branch and user to
 * PresenterTransView, which replies through Hasilnya. Hasilnya stores the transactions in dbtrans,
 * binds them in reversed order, and attaches a search watcher that filters dbtrans.
 */
package com.app.okasir.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.okasir.R
import com.app.okasir.adapter.HistoryAdapter
import com.app.okasir.db.db
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.DetailHistory
import com.app.okasir.model.HistoryTransaksi
import com.app.okasir.presenter.PresenterTransView
import com.app.okasir.view.ViewTransHistory

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class HistoryFragment : Fragment(), ViewTransHistory {
    private var recyclerView: RecyclerView? = null
    private var adapter: HistoryAdapter? = null

    /**
     * Filled only from TABLE_PROFIL. initView reads just its first row.
     */
    private var db_profil: MutableList<DB_Profile> = mutableListOf()
    private var presenter: PresenterTransView? = null
    /**
     * Full last successful result and the source for every search.
     */
    private var dbtrans: MutableList<HistoryTransaksi> = mutableListOf()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<ProgressBar>(R.id.history_pgBar).visibility = View.VISIBLE

        loadFromDB()
    }

    /**
     * Appends rows without clearing, and runs inside use so the database is released before
     * initView sends the network request.
     */
    private fun loadFromDB() {
        activity?.db?.use {
            var dbTemp = this
                .select("TABLE_PROFIL").parseList(classParser<DB_Profile>())

            db_profil.addAll(dbTemp)
        }
        initView()
    }

    private fun initView() {
        recyclerView = view?.findViewById(R.id.rv_item_history)

        presenter = PresenterTransView(this, context)

        // With no profile row, indexing throws. A null idCabang skips the request and leaves the
        // progress bar showing. A non-numeric idCabang makes toInt throw.
        db_profil[0].idCabang?.toInt()?.let {
            presenter?.tampilAllHistory(
                db_profil[0].id_client, db_profil[0].status,
                it,db_profil[0].idUser
            )
        }

    }

    /**
     * The count, income and gross-sales values are ignored here. A null list or any message other
     * than "sukses" only hides the progress bar, with no message.
     */
    override fun Hasilnya(
        msg: String,
        data: List<HistoryTransaksi>?,
        jumlahTransaksi: String,
        pendapatan: String,
        penjualanKotor: String
    ) {
        if (msg == "sukses" && data != null) {
            dbtrans.clear()
            dbtrans.addAll(data)

            // asReversed gives a live reversed view of dbtrans, so the first item received is
            // shown last.
            adapter = HistoryAdapter(context, dbtrans.asReversed())
            val linearLayoutManager = LinearLayoutManager(context)
            requireView().findViewById<EditText>(R.id.history_search).addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Matches any substring of the receipt number, so "12" finds 1205 and 3412.
                    // Results keep dbtrans order, not the reversed order, and clearing the field
                    // lists everything in that order.
                    val result = dbtrans.filter { c ->
                        c.nomorNota.toString().contains(s.toString())
                    }
                    adapter = HistoryAdapter(context, result.toMutableList())
                    val linearLayoutManager = LinearLayoutManager(context)
                    recyclerView?.adapter = adapter
                    recyclerView?.layoutManager = linearLayoutManager
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
            recyclerView?.adapter = adapter
            recyclerView?.layoutManager = linearLayoutManager
            requireView().findViewById<ProgressBar>(R.id.history_pgBar).visibility = View.GONE
        } else {
            requireView().findViewById<ProgressBar>(R.id.history_pgBar).visibility = View.GONE
        }
    }

    /**
     * Left empty because this screen requests only the history list, not transaction details.
     */
    override fun HasilnyaDetail(msg: String, data: List<DetailHistory>?) {

    }

}
