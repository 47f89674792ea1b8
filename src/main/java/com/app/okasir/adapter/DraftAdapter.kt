/*
 * Shows saved DB_CartDraft entries in a RecyclerView and lets the user reopen or delete each one.
 * Tapping a row calls loadPesanan with that draft's id. When it returns true, the row click sets
 * TransaksiFragmentBaru.loadtransaksi and finishes the hosting activity, so the context passed in
 * must be a DraftTransaksi. The delete area opens a confirmation dialog that calls removePesanan,
 * removes the same entry from the shared draft list and notifies the adapter so the row
 * disappears.
 */
package com.app.okasir.adapter

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.activity.DraftTransaksi
import com.app.okasir.db.db
import com.app.okasir.db.loadPesanan
import com.app.okasir.db.removePesanan
import com.app.okasir.fragment.TransaksiFragmentBaru
import com.app.okasir.model.DB_CartDraft
import com.rilixtech.materialfancybutton.MaterialFancyButton

/**
 * The adapter keeps a reference to the caller's list rather than a copy, so deletions made here
 * also change that list.
 */
class DraftAdapter(context: Context?, data: MutableList<DB_CartDraft>) : RecyclerView.Adapter<DraftAdapter.MyHolder>() {
    var mContext: Context?
    var draft: MutableList<DB_CartDraft>? = data

    init {
        mContext=context
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_draft_transaksi, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        // This throws if draft is later set to null; the constructor always supplies a non-null
        // list.
        return draft!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.pNamaDraft?.text = draft?.get(position)?.nama
        holder.pKet?.text = draft?.get(position)?.keterangan

        holder.tLayout?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
               // The flag is set and the activity is closed only when loadPesanan reports success;
               // otherwise the list stays open.
               if (loadPesanan(mContext, draft!![position].id!!)) {
                   TransaksiFragmentBaru.loadtransaksi = true
                   (mContext as DraftTransaksi).finish()
               }
            }
        })

        holder.tHapus?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The id comes from the position captured at bind time, while the removal index is
                // the holder's current adapter position.
                hapusDialog(draft!![position].id!!, holder.adapterPosition)
            }
        })


    }

    /**
     * The dialog has no title and is not cancelable, so back presses and outside taps do nothing;
     * only its two buttons close it.
     */
    private fun hapusDialog(id: Long, posAdapter : Int) {
        val d = Dialog(mContext!!)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setCancelable(false)
        d.setContentView(R.layout.dialog_hapus)

        // Dialog takes 90% of the screen width
        val width = mContext?.resources?.displayMetrics?.widthPixels?.times(0.90)
        // On a screen 1080 px wide this gives a dialog 972 px wide, and its height wraps the
        // content.
        if (width != null) {
            d.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        val hapusBarang : MaterialFancyButton = d.findViewById(R.id.dialog_barang_hapus)
        val batalHapus : MaterialFancyButton = d.findViewById(R.id.dialog_barang_batal)

        hapusBarang.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The database removal runs first, and the list and views are updated only after
                // it returns.
                mContext?.db?.use {
                    removePesanan(mContext,id)
                }
                // The index into draft and the adapter position must agree for the deleted
                // record's row to be the one that disappears.
                draft?.removeAt(posAdapter)
                notifyItemRemoved(posAdapter)
                // Rebinding the rows after the removed one refreshes the positions captured by
                // their click listeners.
                draft?.let { notifyItemRangeChanged(posAdapter, it.size) }
                notifyDataSetChanged()
                d.dismiss()
            }
        })

        batalHapus.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                d.dismiss()            }
        })

        d.show()
    }

    /**
     * Each row view is looked up once per holder, and a field stays null if the layout lacks that
     * id.
     */
    class MyHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var pNamaDraft: TextView? = null
        var pKet: TextView? = null
        var tLayout: LinearLayout? = null
        var tHapus: LinearLayout? = null

        init {
            pNamaDraft = itemView.findViewById(R.id.draft_item_nama)
            pKet = itemView.findViewById(R.id.draft_item)
            tLayout = itemView.findViewById(R.id.draft_item_layout)
            tHapus = itemView.findViewById(R.id.trans_draft_hapus)
        }
    }
}
