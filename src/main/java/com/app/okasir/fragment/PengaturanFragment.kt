/*
 * Builds the settings screen in onCreateView and wires two buttons to explicit Intents that open
 * the store-settings and printer-settings activities. Lookups go through the freshly inflated
 * root, not requireView(), because the fragment's view is only set after this method returns.
 */
package com.app.okasir.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.app.okasir.R
import com.app.okasir.activity.PengaturanToko
import com.app.okasir.activity.SettingPrinter

class PengaturanFragment : Fragment() {

    private lateinit var laporan_transaksi_btn : Button
    private lateinit var pengaturan_toko: Button
    private lateinit var setting_printer: Button
    private lateinit var riwayat_pembelian: Button


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_pengaturan, container, false)

        // Both ids must resolve to Button views in fragment_pengaturan, since the lateinit fields
        // they fill are typed Button.
        pengaturan_toko = root.findViewById(R.id.pengaturan_toko)
        setting_printer = root.findViewById(R.id.setting_printer)


        pengaturan_toko.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(getContext(), PengaturanToko::class.java)
                startActivity(intent)
            }

        })

        setting_printer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(getContext(), SettingPrinter::class.java)
                startActivity(intent)
            }

        })

        // The returned root becomes the fragment's view.
        return root
    }
    
}
