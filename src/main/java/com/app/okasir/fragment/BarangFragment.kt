/*
 * Lists the products of the logged-in profile's client and branch, shown as a list or a grid and
 * narrowed by a search field. Loading starts in onActivityCreated, in onResume and on swipe
 * refresh: each shows the loading state and then calls initView, which asks PresenterBarang for
 * the products. The presenter answers through Hasilnya, which copies the data into dbBarang, binds
 * a list adapter, and wires the add button, the two layout toggles and the filter. The toggles and
 * the filter share dbBarang and gridmode, so they always rebuild from the full product set in the
 * current layout.
 */
package com.app.okasir.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.app.okasir.R
import com.app.okasir.activity.BaseActivity
import com.app.okasir.activity.EditBarang
import com.app.okasir.adapter.BarangAdapter
import com.app.okasir.adapter.BarangAdapterGrid
import com.app.okasir.model.Barang
import com.app.okasir.model.Satuan
import com.app.okasir.presenter.PresenterBarang
import com.app.okasir.utils.isTablet
import com.app.okasir.view.ViewBarang
import com.facebook.shimmer.ShimmerFrameLayout
import com.rilixtech.materialfancybutton.MaterialFancyButton

import java.util.Locale

class BarangFragment : Fragment(), ViewBarang {

    /**
     * Looked up again on each initView call, so it follows the fragment's current view.
     */
    private var recyclerView: RecyclerView? = null
    private var adapter: BarangAdapter? = null

    /**
     * Rebuilt whenever grid mode is entered or the filter runs in grid mode.
     */
    private var adapterGrid: BarangAdapterGrid? = null

    /**
     * 1 means grid. Any other value, including the initial null, is treated as list by the filter.
     */
    private var gridmode: Int? = null

    private var presenter: PresenterBarang? = null
    /**
     * Holds the full last successful result. The filter and both layout toggles read from it, so
     * filtered lists never replace it.
     */
    private var dbBarang: MutableList<Barang> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_barang, container, false)
    }

    /**
     * The refresh listener hides the product area before reloading; only a successful result makes
     * it visible again.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.barang_swipe).setOnRefreshListener {
            requireView().findViewById<RelativeLayout>(R.id.barang_layout).visibility =
                View.GONE
            initView()
        }
        showLoading()
        initView()

    }

    /**
     * Sends the request for the first entry of BaseActivity.db_profil, so that list must hold at
     * least one profile or indexing throws; the reply comes back asynchronously through Hasilnya.
     */
    private fun initView() {
        recyclerView = view?.findViewById(R.id.rv_item_barang)
        presenter = PresenterBarang(this, context)
        presenter?.tampilAllBarang(
            BaseActivity.db_profil[0].id_client,
            BaseActivity.db_profil[0].idCabang.toString()
        )
    }

    /**
     * Handles the presenter's reply. Only "sukses" wires the controls and shows data. "invalid"
     * and any other message only end the loading state and show a toast, so the product area stays
     * hidden.
     */
    override fun Hasilnya(msg: String, data: List<Barang>?) {
        if (msg == "sukses") {
            requireView().findViewById<MaterialFancyButton>(R.id.barang_add_btn).visibility =
                View.VISIBLE

            requireView().findViewById<MaterialFancyButton>(R.id.barang_add_btn)
                .setOnClickListener {
                    val intent = Intent(context, EditBarang::class.java)
                    intent.putExtra("status", "baru")
                    startActivity(intent)
                }

            // Switching to grid uses 5 columns on a tablet and 2 otherwise, so a phone with 7
            // products shows 4 rows.
            requireView().findViewById<ImageView>(R.id.barang_grid_mode).setOnClickListener {
                gridmode = 1

                adapterGrid = BarangAdapterGrid(context, dbBarang)
                val linearLayoutManager = if (isTablet(context!!)) {
                GridLayoutManager(context, 5)
                } else {
                    GridLayoutManager(context, 2)
                }
                recyclerView?.adapter = adapterGrid
                recyclerView?.layoutManager = linearLayoutManager
                adapterGrid?.notifyDataSetChanged()

                requireView().findViewById<ImageView>(R.id.barang_grid_mode).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.barang_list_mode).visibility = View.VISIBLE


            }

            // Switching back to list builds a fresh single-column adapter over the same dbBarang
            // and swaps which toggle icon is visible.
            requireView().findViewById<ImageView>(R.id.barang_list_mode).setOnClickListener {
                gridmode = 0
                adapter = BarangAdapter(context, dbBarang)
                val linearLayoutManager = LinearLayoutManager(context)
                recyclerView?.adapter = adapter
                recyclerView?.layoutManager = linearLayoutManager
                adapter?.notifyDataSetChanged()

                requireView().findViewById<ImageView>(R.id.barang_grid_mode).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.barang_list_mode).visibility = View.GONE
            }

            // A non-empty result replaces dbBarang and always binds list mode. An empty one leaves
            // dbBarang untouched and shows the empty-state layout instead of the products.
            if (data!!.isNotEmpty()) {
                dbBarang.clear()
                dbBarang.addAll(data)

                adapter = BarangAdapter(context, dbBarang)
                val linearLayoutManager = LinearLayoutManager(context)
                recyclerView?.adapter = adapter
                recyclerView?.layoutManager = linearLayoutManager
                adapter?.notifyDataSetChanged()
                requireView().findViewById<RelativeLayout>(R.id.barang_layout).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.produk_kosong).visibility =
                    View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.barang_layout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.produk_kosong).visibility =
                    View.VISIBLE
            }
            requireView().findViewById<EditText>(R.id.edit_barang_filter)
                .addTextChangedListener(object : TextWatcher {
                    // Filters the full dbBarang on every keystroke, so deleting characters widens
                    // the result again. The name match ignores case, so "kop" finds "Kopi". The
                    // barcode match is case-sensitive, so "899" finds "8991234".
                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Match on product name (case-insensitive) or barcode
                        val result = dbBarang.filter { c ->
                                c.namaProduk!!.lowercase(Locale.getDefault())
                                    .contains(s.toString().lowercase(Locale.getDefault()))
                                        ||c.kodeBarcode!!.contains(s.toString())
                        }

                        // Rebuilds the adapter in whichever layout gridmode records, using the
                        // same 5-or-2 column rule as the grid toggle.
                        if (gridmode != 1) {
                            adapter = BarangAdapter(context, result.toMutableList())
                            val linearLayoutManager = LinearLayoutManager(context)
                            recyclerView?.adapter = adapter
                            recyclerView?.layoutManager = linearLayoutManager
                        }else{
                            adapterGrid = BarangAdapterGrid(context, result.toMutableList())
                            var layoutManager = GridLayoutManager(context,2)
                            if (isTablet(context!!)) {
                                layoutManager = GridLayoutManager(context, 5)
                            }
                            recyclerView?.adapter = adapterGrid
                            recyclerView?.layoutManager = layoutManager
                        }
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

            // Stops the shimmer, and the swipe spinner is cleared so a pull-to-refresh finishes.
            hideLoading()
            requireView().findViewById<SwipeRefreshLayout>(R.id.barang_swipe).isRefreshing = false

        } else if (msg == "invalid") {

            hideLoading()
            requireView().findViewById<SwipeRefreshLayout>(R.id.barang_swipe).isRefreshing = false
            Toast.makeText(context, "Error #911 : Silahkan Login Kembali!", Toast.LENGTH_SHORT)
                .show()
        } else {
            hideLoading()
            requireView().findViewById<SwipeRefreshLayout>(R.id.barang_swipe).isRefreshing = false
            Toast.makeText(context, "Gagal Mengambil Data", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Left empty because this screen requests only the product list.
     */
    override fun Satuan(msg: String, data: List<Satuan>?) {

    }

    /**
     * Reloads each time the fragment resumes, so products added in EditBarang appear on return.
     */
    override fun onResume() {
        super.onResume()
        showLoading()
        initView()
    }

    /**
     * Hides the product area while the shimmer runs. hideLoading does not restore it; Hasilnya
     * decides its visibility.
     */
    private fun showLoading() {
        requireView().findViewById<RelativeLayout>(R.id.barang_layout).visibility = View.GONE
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout)?.startShimmerAnimation()
    }

    private fun hideLoading() {
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout)?.stopShimmerAnimation()
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout)?.visibility = View.GONE
    }

}
