/*
 * Presents a menu of report entries and routes each tap to its own screen. The layout is inflated
 * in onCreateView, and click listeners are attached only later, in onActivityCreated, because
 * requireView() throws until a view exists. Three entries each start a separate activity through
 * an explicit Intent built from the fragment's context, while the fourth only shows a short toast.
 */
package com.app.okasir.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.app.okasir.R
import com.app.okasir.activity.BaseLaporanBarang
import com.app.okasir.activity.BaseLaporanPembelian
import com.app.okasir.activity.BaseLaporanTransaksi

class LaporanFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_laporan, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each id must exist in fragment_laporan as a LinearLayout, because the whole row is the
        // click target; a missing id makes the listener call fail.
        requireView().findViewById<LinearLayout>(R.id.laporan_transaksi_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(getContext(), BaseLaporanTransaksi::class.java)
                    startActivity(intent)
                }

            })

        requireView().findViewById<LinearLayout>(R.id.laporan_barang_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(getContext(), BaseLaporanBarang::class.java)
                    startActivity(intent)
                }

            })

        requireView().findViewById<LinearLayout>(R.id.laporan_labarugi_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // This entry starts no activity and only shows a short toast.
                    Toast.makeText(getContext(), "Cooming Soon!", Toast.LENGTH_SHORT).show()
                }

            })

        requireView().findViewById<LinearLayout>(R.id.laporan_pembelian_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(getContext(), BaseLaporanPembelian::class.java)
                    startActivity(intent)
                }

            })
    }

}
