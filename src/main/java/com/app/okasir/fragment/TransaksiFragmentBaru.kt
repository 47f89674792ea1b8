/*
 * Drives the sale screen: it lists products from BaseActivity.dbtrans, filters them by typed text
 * or a scanned barcode, and shows the cart's count and total. Phones get a checkout button to
 * CheckoutActivity and a list/grid toggle. Tablets show a side cart (check_rv) with customer and
 * discount buttons and a checkout to PaymentActivity. Each list refresh runs showLoading, then
 * loadData, which builds a new TransaksiAdapter, then hideLoading, which picks the list or the
 * empty state. initView wires the controls and is run again after cart changes, and onResume reads
 * the public companion fields to reset or redraw.
 */
package com.app.okasir.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.okasir.R
import com.app.okasir.activity.BaseActivity
import com.app.okasir.activity.CheckoutActivity
import com.app.okasir.activity.CustomScanner
import com.app.okasir.activity.DiskonActivity
import com.app.okasir.activity.DraftTransaksi
import com.app.okasir.activity.PaymentActivity
import com.app.okasir.activity.PelangganActivity
import com.app.okasir.adapter.CheckoutAdapter
import com.app.okasir.adapter.TransaksiAdapter
import com.app.okasir.db.simpanPesanan
import com.app.okasir.init.Server
import com.app.okasir.model.DB_Trans
import com.app.okasir.utils.RupiahHelper
import com.app.okasir.utils.getCartSize
import com.app.okasir.utils.disable
import com.app.okasir.utils.enable
import com.app.okasir.utils.hapusItems
import com.app.okasir.utils.inVisible
import com.app.okasir.utils.isTablet
import com.app.okasir.utils.tambahItems
import com.app.okasir.utils.getTotalHarga
import com.app.okasir.utils.visible
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.rilixtech.materialfancybutton.MaterialFancyButton
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class TransaksiFragmentBaru : Fragment() {

    /**
     * Static fields shared by every instance and writable by any code; onResume acts on them each
     * time the fragment resumes. A zero id means nothing is chosen: tPelanggan or tDiskonId at 0L
     * leaves the add buttons in place.
     */
    companion object {
        /**
         * When true, the next onResume reloads the full product list, re-runs initView and sets
         * this back to false.
         */
        var loadtransaksi = false
        /**
         * Only the value "selesai" is acted on: onResume then clears it, clears the customer and
         * discount fields, and reloads.
         */
        var statusTransaksi = ""
        var tPelanggan = 0L
        var tDiskonId = 0L
        /**
         * Subtracted from the cart total on the tablet panel and sent to PaymentActivity as
         * diskonJumlah; a total of 50,000 with a discount of 5,000 shows 45,000.
         */
        var tJumlahDiskon = 0L
        var tNamaPelanggan = ""
        var tNamaDiskon = ""
    }

    /**
     * Replaced by a new TransaksiAdapter on every loadData call; it is lateinit, so it must not be
     * read before the first load has run.
     */
    private lateinit var dataAdapter: TransaksiAdapter
    /**
     * Cart total as an Int, sent as the "total" extra by the tablet checkout button;
     * updateCartForTablet sets it from getTotalHarga before any discount.
     */
    private var totalHarga = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_transaksi_baru, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showLoading()
        // Products load one second later while the shimmer runs, unless the view is gone by then;
        // `initView` runs at once, so buttons and totals are wired before the list appears.
        Handler().postDelayed({
            if (view != null) loadData(0, BaseActivity.dbtrans)
        }, 1000)
        initView()
    }

    /**
     * Wires the controls for the current device type and refreshes the totals. It runs again after
     * clearing, after the cart dialog saves or deletes, and from onResume, so each call must leave
     * the screen matching the current cart. Click listeners are replaced on each call.
     */
    private fun initView() {

        // Disables checkout and save while the cart is empty.
        checkBtnCheckout()
        // aksi tablet
        if (isTablet(requireContext())) {
            // Both expand_total_layout and the expand_total icon toggle the same detail block; the
            // ?. calls make a view that is absent from the layout a no-op.
            requireView().findViewById<LinearLayout>(R.id.expand_total_layout)?.setOnClickListener {
                if (requireView().findViewById<LinearLayout>(R.id.layout_detail_total)?.visibility == View.VISIBLE) {

                    requireView().findViewById<LinearLayout>(R.id.layout_detail_total)?.inVisible()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layout_detail_total)?.visible()
                }
            }
            requireView().findViewById<ImageView>(R.id.expand_total)?.setOnClickListener {
                if (requireView().findViewById<LinearLayout>(R.id.layout_detail_total)?.visibility == View.VISIBLE) {

                    requireView().findViewById<LinearLayout>(R.id.layout_detail_total)?.inVisible()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layout_detail_total)?.visible()
                }
            }
            // aksi button pelanggan
            requireView().findViewById<MaterialFancyButton>(R.id.check_tambah_pelanggan)
                ?.setOnClickListener {
                    // The "kondisi" extra selects PelangganActivity's picking mode; onResume later
                    // shows whatever customer tPelanggan and tNamaPelanggan hold.
                    val intent = Intent(requireContext(), PelangganActivity::class.java)
                    intent.putExtra("kondisi", "pilihPelanggan")
                    startActivity(intent)
                }
            requireView().findViewById<MaterialFancyButton>(R.id.check_pelanggan_btn)
                ?.setOnClickListener {
                    val intent = Intent(requireContext(), PelangganActivity::class.java)
                    intent.putExtra("kondisi", "pilihPelanggan")
                    startActivity(intent)
                }
            // aksi button diskon
            requireView().findViewById<MaterialFancyButton>(R.id.check_tambah_diskon)
                ?.setOnClickListener {
                    // Same pattern for discounts; onResume shows whatever tDiskonId, tNamaDiskon
                    // and tJumlahDiskon hold.
                    val intent = Intent(requireContext(), DiskonActivity::class.java)
                    intent.putExtra("kondisi", "pilihDiskon")
                    startActivity(intent)
                }
            requireView().findViewById<MaterialFancyButton>(R.id.check_diskon)
                ?.setOnClickListener {
                    val intent = Intent(requireContext(), DiskonActivity::class.java)
                    intent.putExtra("kondisi", "pilihDiskon")
                    startActivity(intent)
                }
            requireView().findViewById<MaterialFancyButton>(R.id.trans_checkout_btn)
                .setOnClickListener {
                    // Sends totalHarga, which updateCartForTablet last set to the pre-discount
                    // total, with the discount id and amount as separate extras.
                    val intent = Intent(requireContext(), PaymentActivity::class.java)
                    intent.putExtra("total", totalHarga)
                    intent.putExtra("pelanggan", tPelanggan)
                    intent.putExtra("namaPelanggan", tNamaPelanggan)
                    intent.putExtra("diskonId", tDiskonId)
                    intent.putExtra("diskonJumlah", tJumlahDiskon)
                    startActivity(intent)
                }
            // Fills the side cart, subtotal and total each time the controls are wired.
            updateCartForTablet()
        } else {
            requireView().findViewById<MaterialFancyButton>(R.id.trans_checkout_btn)
                .setOnClickListener {
                    // Phones open CheckoutActivity with no extras, unlike the tablet path.
                    val intent = Intent(context, CheckoutActivity::class.java)
                    startActivity(intent)
                }
            requireView().findViewById<TextView>(R.id.trans_checkout_count)
                ?.setText("${getCartSize()} Items")
            requireView().findViewById<TextView>(R.id.trans_checkout_total_price)
                ?.setText("${RupiahHelper.rupiahBig(getTotalHarga().toBigInteger())}")
            requireView().findViewById<RelativeLayout>(R.id.trans_setting_btn)?.setOnClickListener {
                // Only a GONE menu is shown; any other visibility takes the hide branch.
                if (requireView().findViewById<LinearLayout>(R.id.trans_menu_tambahan)?.visibility == View.GONE) {
                    requireView().findViewById<LinearLayout>(R.id.trans_menu_tambahan)
                        ?.visible()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.trans_menu_tambahan)
                        ?.inVisible()
                }
            }
            // Switches to a two-column grid (loadData mode 1) and swaps which toggle icon shows;
            // trans_list_mode switches back to mode 0.
            requireView().findViewById<ImageView>(R.id.trans_grid_mode).setOnClickListener {
                showLoading()
                loadData(1, BaseActivity.dbtrans)
                requireView().findViewById<ImageView>(R.id.trans_grid_mode)
                    .inVisible()
                requireView().findViewById<ImageView>(R.id.trans_list_mode)
                    .visible()
            }
            requireView().findViewById<ImageView>(R.id.trans_list_mode).setOnClickListener {
                showLoading()
                loadData(0, BaseActivity.dbtrans)
                requireView().findViewById<ImageView>(R.id.trans_grid_mode)
                    .visible()
                requireView().findViewById<ImageView>(R.id.trans_list_mode)
                    .inVisible()
            }
        }

        // Resets the shared lists through BaseActivity.resetListnya, reloads the full product list
        // and re-runs initView so the buttons and totals match the reset state.
        requireView().findViewById<MaterialFancyButton>(R.id.trans_clear_btn).setOnClickListener {
            showLoading()
            BaseActivity.resetListnya(requireContext())
            loadData(0, BaseActivity.dbtrans)
            initView()
        }
        requireView().findViewById<MaterialFancyButton>(R.id.trans_draft_btn).setOnClickListener {
            val intent = Intent(context, DraftTransaksi::class.java)
            startActivity(intent)
        }
        // Save is enabled only while the cart is not empty (see checkBtnCheckout).
        requireView().findViewById<MaterialFancyButton>(R.id.trans_simpan_btn).setOnClickListener {
            saveDialog()
        }
        requireView().findViewById<ImageView>(R.id.barcodeScanBtn)?.setOnClickListener {
            // forSupportFragment starts the scan from this fragment, so the result arrives in this
            // fragment's onActivityResult; orientation is left unlocked.
            IntentIntegrator.forSupportFragment(this).setOrientationLocked(false).setCaptureActivity(
                CustomScanner::class.java).initiateScan()
        }
        requireView().findViewById<EditText>(R.id.trans_search).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text of 4 to 12 characters filters the list. Shorter or longer text reloads the
                // full product list in mode 0, so "ab" shows every product while "teh" filters.
                if (!(4 <= s.toString().length && 12 >= s.toString().length))
                {
                    if (s.toString().length == 12 )
                    {
                        var index = BaseActivity.dbtrans.indexOfFirst {
                            it.kodeBarcode.equals(s.toString())
                        }
                        Log.d("dev",index.toString())

                        requireView().findViewById<RecyclerView>(R.id.rv_itemTrans)?.findViewHolderForAdapterPosition(index)?.itemView?.performClick()

                    }else
                    {
                        loadData(0, BaseActivity.dbtrans)
                    }
                }
                else
                {
                    // Names and the typed text are lowercased before matching.
                    // Barcodes are matched as substrings, so a partial code also hits.
                    val toSearch = BaseActivity.dbtrans.filter {
                        it.namaBarang.lowercase(Locale.getDefault())
                            .contains(s.toString().lowercase(Locale.getDefault())) || it.kodeBarcode.contains(
                            s.toString()
                        )
                    }.toMutableList()
                    Log.d("devtransakssi", toSearch.size.toString())
                    // Mode 0 is always used, so a grid picked with trans_grid_mode reverts to the
                    // device default while typing. hideLoading still checks the full dbtrans, so a
                    // search with no hits shows an empty list, not the produk_kosong block.
                    loadData(0,toSearch)

                }

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Only starts the animation; hideLoading stops it and hides the shimmer view.
     */
    private fun showLoading() {

        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).startShimmerAnimation()
    }

    /**
     * Called at the end of each loadData run. It shows trans_layout when dbtrans has products and
     * the produk_kosong placeholder otherwise, then sets the shimmer to GONE.
     */
    fun hideLoading() {
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).stopShimmerAnimation()
        if (BaseActivity.dbtrans.isNotEmpty())
        {
            requireView().findViewById<RelativeLayout>(R.id.trans_layout).visible()
            requireView().findViewById<LinearLayout>(R.id.produk_kosong).inVisible()
        } else
        {
            requireView().findViewById<RelativeLayout>(R.id.trans_layout).inVisible()
            requireView().findViewById<LinearLayout>(R.id.produk_kosong).visible()
        }


        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).visibility = View.GONE
    }

    /**
     * Rebuilds the product adapter on the main thread. Mode 0 gives a one-column list on phones
     * and a four-column grid on tablets, and mode 1 gives a two-column grid. Any other mode keeps
     * the current layout manager and passes listMode 0.
     */
    private fun loadData(layout: Int, data : MutableList<DB_Trans>) = CoroutineScope(Dispatchers.Main).launch {
        // Ends as 1 whenever a grid manager is set and 0 for the linear list.
        var listMode = 0
        when(layout) {
            0 -> {
                if (!isTablet(context)) {
                    requireView().findViewById<RecyclerView>(R.id.rv_itemTrans).layoutManager =
                        LinearLayoutManager(context)
                    listMode = 0
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rv_itemTrans).layoutManager =
                        GridLayoutManager(context, 4)
                    listMode = 1
                }
            }
            1 -> {
                requireView().findViewById<RecyclerView>(R.id.rv_itemTrans)
                    .layoutManager = GridLayoutManager(context, 2)
                listMode = 1
            }
        }

        dataAdapter =
            TransaksiAdapter(
                context,
                data,
                listMode
            ) {
                // Callback handed to the adapter: it refreshes whichever totals this device shows,
                // then re-evaluates the checkout and save buttons.
                if (isTablet(requireContext())) {
                    requireView().findViewById<TextView>(R.id.check_total_transaksi)
                        ?.setText(RupiahHelper.rupiahBig(getTotalHarga().toBigInteger()))
                    updateCartForTablet()
                }else
                {
                    requireView().findViewById<TextView>(R.id.trans_checkout_count)
                        ?.setText("${getCartSize()} Items")
                    requireView().findViewById<TextView>(R.id.trans_checkout_total_price)
                        ?.setText("${RupiahHelper.rupiahBig(getTotalHarga().toBigInteger())}")
                }

                checkBtnCheckout()
            }
        // inisialisasi adapter rv_itemTrans
        requireView().findViewById<RecyclerView>(R.id.rv_itemTrans).adapter = dataAdapter
        // update
        dataAdapter.notifyDataSetChanged()
        // Hidden only after the new adapter is attached, so the list appears already filled.
        hideLoading()
    }

    /**
     * Rebuilds the tablet side cart from BaseActivity.dbcart with a new CheckoutAdapter on each
     * call, and a tap on a cart row opens aksiDialog for that item. Subtotal shows getTotalHarga
     * and total shows it minus tJumlahDiskon, so 120,000 with a 20,000 discount shows 100,000.
     */
    fun updateCartForTablet() {

        totalHarga = getTotalHarga().toInt()
        val cartAdapter = CheckoutAdapter(
            requireContext(),
            BaseActivity.dbcart,
            1
        ) { item: DB_Trans ->
            aksiDialog(item)
        }
        val layout: LinearLayoutManager = LinearLayoutManager(requireContext())
        // The ?. calls make this a no-op on layouts without check_rv; onResume calls it whenever a
        // discount is set, on any device.
        requireView().findViewById<RecyclerView>(R.id.check_rv)?.adapter = cartAdapter
        requireView().findViewById<RecyclerView>(R.id.check_rv)?.layoutManager = layout

        requireView().findViewById<TextView>(R.id.check_subtotal_transaksi)
            ?.setText(RupiahHelper.rupiahBig(getTotalHarga().toBigInteger()))
        requireView().findViewById<TextView>(R.id.check_total_transaksi)
            ?.setText(RupiahHelper.rupiahBig((totalHarga.toBigInteger() - tJumlahDiskon.toBigInteger())))
    }

    /**
     * Compares the string form, so a count of 0 of any numeric type gives "0" and disables
     * checkout and save; a count of 1 or more enables both.
     */
    fun checkBtnCheckout() {
        if (getCartSize().toString() == "0") {
            requireView().findViewById<MaterialFancyButton>(R.id.trans_checkout_btn).disable()
            requireView().findViewById<MaterialFancyButton>(R.id.trans_simpan_btn).disable()
           } else {
            requireView().findViewById<MaterialFancyButton>(R.id.trans_checkout_btn).enable()
            requireView().findViewById<MaterialFancyButton>(R.id.trans_simpan_btn).enable()
        }
    }

    /**
     * Non-cancelable, so only Simpan or Batal closes it. Simpan passes the name and note exactly
     * as typed, empty text included, to simpanPesanan; the product list and buttons are not
     * refreshed here.
     */
    private fun saveDialog() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_save_transaksi)
        // Transparent window background so only the layout's own background shows; WRAP_CONTENT
        // sizes the window to the layout.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT)
        val btnSimpan = dialog.findViewById<MaterialFancyButton>(R.id.dialog_draft_simpan)
        val btnBatal = dialog.findViewById<MaterialFancyButton>(R.id.dialog_draft_batal)
        val nama = dialog.findViewById<TextInputEditText>(R.id.edit_nama_draft)
        val ket = dialog.findViewById<TextInputEditText>(R.id.edit_keterangan_draft)

        btnSimpan.setOnClickListener {
            simpanPesanan(nama.text.toString(), ket.text.toString(), context)
            dialog.dismiss()
        }

        btnBatal.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Edits one cart item from the tablet panel. It shows the item's name, price, stock and photo,
     * keeps the quantity between 0 and totalStok, and either saves with tambahItems or removes
     * with hapusItems. Both actions re-run initView so the side cart and totals redraw.
     */
    private fun aksiDialog(item: DB_Trans) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_aksi_cart)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT)

        val btnSimpan = dialog.findViewById<MaterialFancyButton>(R.id.btn_simpan)
        val btnHapus = dialog.findViewById<MaterialFancyButton>(R.id.btn_hapus)
        val etJumlah = dialog.findViewById<TextInputEditText>(R.id.edit_text_jumlah)
        val btnPlus = dialog.findViewById<MaterialFancyButton>(R.id.btn_increase)
        val btnMinus = dialog.findViewById<MaterialFancyButton>(R.id.btn_decrease)
        val tvStok = dialog.findViewById<TextView>(R.id.tv_sisa_stok)
        val tvNama = dialog.findViewById<TextView>(R.id.tv_nama_barang)
        val tvHarga = dialog.findViewById<TextView>(R.id.tv_harga)
        val tvImg = dialog.findViewById<ImageView>(R.id.img_barang)

        etJumlah.setText(item.jumlah.toString())
        tvNama.setText(item.namaBarang)
        tvHarga.setText(item.hargaJual?.let { RupiahHelper.rupiahBig(it.toBigInteger()) })
        tvStok.setText(item.totalStok.toString())
        // The URL is Server.URL plus the product upload path and item.foto; on failure the
        // launcher icon shows, and fit() scales the image to the ImageView.
        Picasso.get()
            .load(Server.URL + "resources/back/upload_/produk/"+item.foto.toString())
            .error(R.mipmap.ic_launcher)
            .fit()
            .into(tvImg)

        etJumlah.addTextChangedListener(object :TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Keeps the quantity in range: empty text becomes "0", and a number above
                // totalStok is cut back to totalStok with a toast, so stock 5 and a typed 7 gives
                // 5. Setting text here re-runs this watcher, which then accepts the corrected
                // value.
                if (s.toString() != "" && s.toString().toInt() >= 0) {
                    if (s.toString()
                            .toInt() > item.totalStok!!.toInt()
                    ) {
                        etJumlah.setText(item.totalStok.toString())
                        Toast.makeText(requireContext(), "Stok habis!", Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    // Also reached for negative numbers: pressing minus at 0 writes "-1", which is
                    // replaced with "0".
                    etJumlah.setText("0")
                }

            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Plus has no cap of its own; the watcher cuts anything above stock back.
        btnPlus.setOnClickListener {
            val jumlahs = etJumlah.text.toString().toInt()
            etJumlah.setText((jumlahs.plus(1)).toString())
        }

        btnMinus.setOnClickListener {
            val jumlahs = etJumlah.text.toString().toInt()
            etJumlah.setText((jumlahs.minus(1)).toString())
        }

        btnSimpan.setOnClickListener {
            // The line price is recomputed from hargaJual, so 3 units at 12,000 give a jumlahHarga
            // of 36,000, before the item goes to tambahItems.
            item.jumlah = etJumlah.text.toString().toLong()
            item.jumlahHarga = item.hargaJual!! * etJumlah.text.toString().toLong()
            tambahItems(item)
            initView()
            dialog.dismiss()
        }

        btnHapus.setOnClickListener {
            hapusItems(item)
            initView()
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Receives the scan started by barcodeScanBtn. A result with contents selects a product;
     * otherwise originalIntent separates a plain cancel from a missing camera permission.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result: IntentResult = IntentIntegrator.parseActivityResult(resultCode, data)
        if (result.contents != null) {
            // The first product in the shown (maybe filtered) list whose barcode equals the scan is
            // clicked, only if its row is bound.
            val rv = requireView().findViewById<RecyclerView>(R.id.rv_itemTrans)
            var index = (rv?.adapter as? TransaksiAdapter)?.data.orEmpty().indexOfFirst {
                it.kodeBarcode.equals(result.contents)
            }

            // With no match indexOfFirst gives -1, for which no view holder is found, so nothing
            // is clicked.
            rv?.findViewHolderForAdapterPosition(index)?.itemView?.performClick()
        } else {
            val intent = result.originalIntent

            if (intent == null) {
                Log.d("MainActivity", "Cancelled scan")
            } else if (intent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                Log.d("MainActivity", "Cancelled scan due to missing camera permission")
                Toast.makeText(context,
                    "Cancelled due to missing camera permission",
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Runs on each return to this screen and applies the companion state in order. A finished
     * transaction ("selesai") is handled first and clears the customer and discount, so the two
     * checks below see 0L and skip. Otherwise a chosen customer or discount replaces its add
     * button with one labelled by its name.
     */
    override fun onResume() {
        super.onResume()
        if (statusTransaksi == "selesai") {
            statusTransaksi = ""
            showLoading()
            loadData(0, BaseActivity.dbtrans)
            tPelanggan = 0L
            tNamaPelanggan = ""
            tDiskonId = 0L
            tJumlahDiskon = 0L
            tNamaDiskon = ""
            requireView().findViewById<MaterialFancyButton>(R.id.check_diskon)?.inVisible()
            requireView().findViewById<MaterialFancyButton>(R.id.check_tambah_diskon)?.visible()
            requireView().findViewById<MaterialFancyButton>(R.id.check_tambah_pelanggan)?.visible()
            requireView().findViewById<MaterialFancyButton>(R.id.check_pelanggan_btn)?.inVisible()
            requireView().findViewById<TextView>(R.id.check_diskon_transaksi)
                ?.setText("0")
            initView()
        }
        if (tPelanggan != 0L) {
            requireView().findViewById<MaterialFancyButton>(R.id.check_tambah_pelanggan)
                ?.inVisible()
            requireView().findViewById<MaterialFancyButton>(R.id.check_pelanggan_btn)
                ?.visible()
            requireView().findViewById<MaterialFancyButton>(R.id.check_tambah_pelanggan)
                ?.inVisible()
            requireView().findViewById<MaterialFancyButton>(R.id.check_pelanggan_btn)
                ?.visible()
            requireView().findViewById<MaterialFancyButton>(R.id.check_pelanggan_btn)
                ?.setText(tNamaPelanggan)
        }
        if (tDiskonId != 0L) {
            requireView().findViewById<MaterialFancyButton>(R.id.check_tambah_diskon)
                ?.inVisible()
            requireView().findViewById<MaterialFancyButton>(R.id.check_diskon)
                ?.visible()
            requireView().findViewById<TextView>(R.id.check_diskon_transaksi)
                ?.setText("${RupiahHelper.rupiahBig(tJumlahDiskon.toInt().toBigInteger())}")
            requireView().findViewById<MaterialFancyButton>(R.id.check_diskon)
                ?.setText(tNamaDiskon)
            totalHarga = getTotalHarga().toInt() - tJumlahDiskon.toInt()
            updateCartForTablet()
        }
        // Checked last, so a reload requested here also follows a finished transaction's reset;
        // the flag is cleared afterwards so the reload runs once.
        if (loadtransaksi) {
            showLoading()
            loadData(0, BaseActivity.dbtrans)
            initView()
            loadtransaksi = false
        }
    }

}
