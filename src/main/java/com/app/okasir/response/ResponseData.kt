/*
 * Gson maps a server JSON reply onto this one shared holder class. Every field is nullable and
 * stays null unless its key is in the reply, so one class serves all endpoints and each caller
 * reads only the fields its endpoint fills. Lists come back as model lists. Totals and counts come
 * back as strings.
 */
package com.app.okasir.response

import com.app.okasir.model.Account
import com.app.okasir.model.Barang
import com.app.okasir.model.Billing
import com.app.okasir.model.Cabang
import com.app.okasir.model.DetailHistory
import com.app.okasir.model.Diskon
import com.app.okasir.model.HargaLangganan
import com.app.okasir.model.HistoryBarang
import com.app.okasir.model.HistoryBarangDetail
import com.app.okasir.model.HistoryPembelian
import com.app.okasir.model.HistoryTransaksi
import com.app.okasir.model.Pegawai
import com.app.okasir.model.Pelanggan
import com.app.okasir.model.Pemilik
import com.app.okasir.model.Satuan
import com.app.okasir.model.Suplier
import com.app.okasir.model.Transaksi
import com.app.okasir.model.top_selling
import com.google.gson.annotations.SerializedName

class ResponseData {
    /**
     * Gson fills this from the "status" key, not from a key named after the field.
     */
    @SerializedName("status")
    var msg: String? = null

    @SerializedName("token")
    var token: String? = null

    @SerializedName("data_profil")
    var dataAccount : List<Account>? = null

    /**
     * The "datapegawai" key fills this list. The "data_list_pegawai" key fills dataAllPegawai with
     * the same Pegawai type, so callers must read whichever field their endpoint's key fills.
     */
    @SerializedName("datapegawai")
    var dataPegawai : List<Pegawai>? = null

    @SerializedName("datapemilik")
    var dataPemilik : List<Pemilik>? = null

    @SerializedName("data_semua_cabang")
    var dataAllCabang : List<Cabang>? = null

    @SerializedName("data_item_transaksi")
    var dataItemTrans : List<Transaksi>? = null

    @SerializedName("data_list_billing")
    var dataAllBilling : List<Billing>? = null

    @SerializedName("data_list_history")
    var datahistory : List<HistoryTransaksi>? = null

    @SerializedName("data_list_history2")
    var dataDetailHistory : List<DetailHistory>? = null

    @SerializedName("data_list_diskon")
    var dataAllDiskon: List<Diskon>? = null

    @SerializedName("data_list_satuan")
    var dataAllSatuan : List<Satuan>? = null

    @SerializedName("data_list_supplier")
    var dataAllSuplier : List<Suplier>? = null

    @SerializedName("data_list_lapbarang")
    var dataBarangHistory : List<HistoryBarang>? = null

    @SerializedName("data_list_detailbarang")
    var dataBarangHistoryDetail : List<HistoryBarangDetail>? = null

    @SerializedName("data_list_paket")
    var dataHargaLangganan : List<HargaLangganan>? = null

    @SerializedName("data_list_pelanggan")
    var dataAllPelanggan : List<Pelanggan>? = null

    @SerializedName("data_list_pegawai")
    var dataAllPegawai : List<Pegawai>? = null

    @SerializedName("data_list_pembelian")
    var dataHistoryPembelian : List<HistoryPembelian>? = null

    @SerializedName("data_list_barang")
    var dataAllBarang : List<Barang>? = null

    /**
     * This and the other summary figures are kept as strings, so callers must parse them before
     * doing any arithmetic.
     */
    @SerializedName("total_pengeluaran")
    var dataPengeluaran : String? = null

    /**
     * This field holds the value sent under "penjualan_bersih", whatever the field name suggests.
     */
    @SerializedName("penjualan_bersih")
    var dataPenjualanKotor : String? = null

    @SerializedName("jumlah_barang")
    var dataJumlahPenjualan : String? = null

    @SerializedName("jumlah_transaksi")
    var dataJumlahTransaksi : String? = null

    /**
     * This field is filled from the "keuntungan" key.
     */
    @SerializedName("keuntungan")
    var dataPendapatan : String? = null

    /**
     * The list elements use the top_selling model type.
     */
    @SerializedName("data_top_selling")
    var dataTopSelling : List<top_selling>? = null

    @SerializedName("data_today_uang")
    var dataTodayUang: String? = null

    @SerializedName("data_today_produk")
    var dataTodayProduk: String? = null

    @SerializedName("data_month_uang")
    var dataMonthUang: String? = null

    @SerializedName("data_month_produk")
    var dataMonthProduk: String? = null
}
