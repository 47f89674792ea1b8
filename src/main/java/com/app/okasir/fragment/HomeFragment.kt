/*
 * Runs the home dashboard. It wires four buttons that swap other fragments into nav_host_fragment
 * and reads the locally stored profile rows. It asks PresenterHome for top-selling and summary
 * figures, which come back through top_Selling and data_summary to fill a pie chart and four text
 * fields. It also fetches the account profile over Retrofit to show the remaining trial days, or
 * to open LanggananActivity once the trial has expired. The content layout stays hidden behind a
 * shimmer until that profile request's main-thread block reveals it.
 */
package com.app.okasir.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.app.okasir.R
import com.app.okasir.activity.LanggananActivity
import com.app.okasir.db.db
import com.app.okasir.init.InitRetrofit
import com.app.okasir.model.DB_Profile
import com.app.okasir.model.HistoryTransaksi
import com.app.okasir.model.top_selling
import com.app.okasir.presenter.PresenterHome
import com.app.okasir.utils.RupiahHelper
import com.app.okasir.view.ViewHome
import com.facebook.shimmer.ShimmerFrameLayout
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SliceValue
import lecho.lib.hellocharts.util.ChartUtils
import lecho.lib.hellocharts.view.PieChartView
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class HomeFragment : Fragment(), ViewHome {

    private var presenter: PresenterHome? = null
    /**
     * Filled by loadFromDB. Every later use reads only element 0, so the profile table must hold
     * at least one row before initView or getProfil run.
     */
    internal var db_profil: MutableList<DB_Profile> = ArrayList()
    private var dbtrans: MutableList<HistoryTransaksi> = ArrayList()
    private var chart: PieChartView? = null
    /**
     * Holds the last pie data built by generateDefaultData.
     */
    private var data: PieChartData? = null
    private var detail: LinearLayout? = null

    val days = arrayOf("Sen", "Sel", "Rab", "Kam", "Jum", "Sab", "Min")

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The shimmer starts here and the layout stays hidden until getProfil hides the shimmer
        // and shows the layout again.
        showLoading()
        val layout = requireView().findViewById(R.id.layout_home) as LinearLayout
        layout.visibility = View.GONE
        val trans = requireView().findViewById<View>(R.id.transaksi) as ImageButton
        // Each button replaces the content of nav_host_fragment with a new fragment under a tag.
        // No transaction is added to the back stack, so Back does not return to this screen.
        trans.setOnClickListener {
            val baru = TransaksiFragmentBaru()
            requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.nav_host_fragment, baru, "Pesanan")
                    .commit()
        }

        val brg = requireView().findViewById<View>(R.id.barang) as ImageButton
        brg.setOnClickListener {
            val baru = BarangFragment()
            requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.nav_host_fragment, baru,"Kelola Produk")
                    .commit()
        }

        val history = requireView().findViewById<View>(R.id.laporan) as ImageButton
        history.setOnClickListener {
            val baru = LaporanFragment()
            requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.nav_host_fragment, baru,"History")
                    .commit()
        }

        val setting = requireView().findViewById<View>(R.id.setting) as ImageButton
        setting.setOnClickListener {
            val baru = PengaturanFragment()
            requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.nav_host_fragment, baru,"History")
                    .commit()
        }

        // loadFromDB must come first because initView and getProfil both index db_profil[0].
        // loadChart only looks up the chart view; the presenter callbacks fill it in later.
        loadFromDB()
        loadChart()
        getProfil()
    }

    private fun loadFromDB() {
        activity?.let {
            // Selects every row of TABLE_PROFIL and appends it. The list is never cleared, so
            // running this again would add the rows twice.
            it.db?.use {
                val result = select("TABLE_PROFIL")
                val profil = result.parseList(classParser<DB_Profile>())
                db_profil.addAll(profil)
            }
        }

        initView()
    }

    private fun initView() {
        presenter = PresenterHome(this, context)
        // Each presenter request is sent only when idCabang is non-null, using the first profile's
        // id_client and status.
        db_profil[0].idCabang?.let {
            presenter?.get_top_selling(db_profil[0].id_client,db_profil[0].status, it)
        }
        db_profil[0].idCabang?.let {
            presenter?.get_data_summary(db_profil[0].id_client,db_profil[0].status, it)
        }
    }

    private fun loadChart() {
        // If the view does not exist yet this stays null, and generateDefaultData then builds data
        // without attaching it to any chart.
        chart = view?.findViewById(R.id.chart)
    }

    private fun generateDefaultData(topSelling: List<top_selling>) {
        val numColumns = topSelling.size
        // At most 10 slices are shown
        var values: MutableList<SliceValue> = ArrayList()
        // The break after index 9 caps the chart at ten slices. With 14 items, only items 0
        // through 9 are shown. Each label is the product name followed by the count, such as "Kopi
        // (5)". A null jumlah throws here.
        for (i in 0 until numColumns) {
            values.add(SliceValue(topSelling[i].jumlah!!.toFloat(), ChartUtils.pickColor()).setLabel(topSelling[i].nama_produk + " ("+topSelling[i].jumlah+")"))

            if (i == 9)
                break
        }

        data = PieChartData(values)
        data!!.setHasLabels(true)
        data!!.setHasLabelsOnlyForSelected(false)
        data!!.setHasCenterCircle(true)
        data!!.setCenterText1("")
        chart?.pieChartData = data
    }

    override fun top_Selling(msg: String, data: List<top_selling>?) {
        // Only the message "sukses" updates the chart; any other message is ignored.
        if (msg == "sukses") {
            data?.let { generateDefaultData(it) }
        }
    }

    override fun data_summary(msg: String, data_today_produk: String?, data_month_produk: String?, data_today_uang: String?, data_month_uang: String?) {
        if (msg == "sukses") {
            data_today_produk?.let {
                val tv = requireView().findViewById<View>(R.id.todayproduk) as TextView
                tv.text = it
            }

            data_month_produk?.let {
                val tv = requireView().findViewById<View>(R.id.monthproduk) as TextView
                tv.text = it
            }

            data_today_uang?.let {
                val tv = requireView().findViewById<View>(R.id.todayuang) as TextView
                // The value must be a decimal string that fits in an Int. For example, "12500" is
                // parsed and then formatted by RupiahHelper; anything else throws
                // NumberFormatException.
                tv.text = RupiahHelper.rupiah(Integer.parseInt(it))
            }

            data_month_uang?.let {
                val tv = requireView().findViewById<View>(R.id.monthuang) as TextView
                tv.text = RupiahHelper.rupiah(Integer.parseInt(it))
            }
        }
    }

    private fun getProfil() {
        val api = InitRetrofit().getInitInstance(context!!)

        // The request runs on the IO dispatcher, and all view work is switched to Main. Any
        // exception from the network, parsing or indexing is only printed, which leaves the
        // shimmer running and the layout hidden.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = api.get_profil(db_profil[0].id_client)
                withContext(Dispatchers.Main) {
                    if (request.isSuccessful) {
                        val datas = request.body()
                        // Status "1" hides the trial label and "0" computes the remaining days.
                        // Any other status skips both branches, so the label keeps its layout
                        // default.
                        if (datas?.dataAccount?.get(0)?.status == "1") {
                            val tvtrial = requireView().findViewById<TextView>(R.id.trialmode)
                            tvtrial?.visibility = View.GONE
                        } else if (datas?.dataAccount?.get(0)?.status == "0") {
                            val dateformat = SimpleDateFormat("yyyy-MM-dd")
                            // tanggalExp must match yyyy-MM-dd. The parsed Date is local midnight
                            // of that day, and a parse failure falls through to the outer catch.
                            val d1: Date = dateformat.parse(datas!!.dataAccount!![0].tanggalExp)
                            val d2: Date = Date(System.currentTimeMillis())

                            // in milliseconds
                            val diff: Long = d1.getTime() - d2.getTime()
                            // Milliseconds divided by one day gives whole days, truncated toward
                            // zero, even though the name says hours. An expiry 2.5 days ahead
                            // gives 2. An expiry 10 hours past gives 0, not -1, so the redirect
                            // below fires only once a full day has passed.
                            val diffHours: Long = diff / (24 * 60 * 60 * 1000)

                            // Opens the subscription screen with the expiry date and finishes the
                            // host activity. The code still goes on to set the trial label
                            // afterward.
                            if (diffHours < 0) {
                                val i = Intent(requireContext(),LanggananActivity::class.java)
                                i.putExtra("status", "entek")
                                i.putExtra("tgl", datas.dataAccount!![0].tanggalExp)
                                startActivity(i)
                                activity?.finish()
                            }

                            val tvtrial = requireView().findViewById<TextView>(R.id.trialmode)
                            tvtrial?.setText("MODE TRIAL! Tersisa $diffHours hari")

                            val tvtrials = requireView().findViewById<TextView>(R.id.trialmode)
                            tvtrials?.visibility = View.VISIBLE

                        }

                    } else {
                        // Retrofit's body() is null for an unsuccessful response, so this toast
                        // usually reads "Error: null".
                        Toast.makeText(requireContext(), "Error: ${request.body()}", Toast.LENGTH_SHORT).show()
                    }

                    // Reached for both successful and failed responses, but not when an exception
                    // is thrown.
                    hideLoading()
                    val layout = requireView().findViewById(R.id.layout_home) as LinearLayout
                    layout.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                println("Exception caught " + e.localizedMessage + " zeno")
            }
        }

    }

    private fun showLoading() {
        val shimmer = requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout)
        shimmer?.startShimmerAnimation()
    }

    /**
     * Stops the animation and also removes the shimmer view, so the loading state does not come
     * back without setting it visible again.
     */
    private fun hideLoading() {
        val shimmer = requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout)
        shimmer?.stopShimmerAnimation()
        shimmer?.visibility = View.GONE
    }
}
