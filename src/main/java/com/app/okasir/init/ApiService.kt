/*
 * Declares the backend's HTTP endpoints as a Retrofit interface that InitRetrofit turns into a
 * working client. Every call is a suspending POST that returns the raw Retrofit Response around a
 * ResponseData. An HTTP error status therefore comes back as a Response to check with
 * isSuccessful, while network failures are thrown from the call. @Query values are appended to the
 * URL even on POST, and @Body objects become JSON through the Gson converter. Only postTrans is
 * form-encoded: each list whose field name ends in [] is expanded into one repeated field per
 * element, in list order, and null fields are omitted.
 */
package com.app.okasir.init

import com.app.okasir.model.Barang
import com.app.okasir.model.Billing
import com.app.okasir.model.Cabang
import com.app.okasir.model.Diskon
import com.app.okasir.model.Pegawai
import com.app.okasir.model.Pelanggan
import com.app.okasir.model.Pembelian
import com.app.okasir.model.Pemilik
import com.app.okasir.model.Satuan
import com.app.okasir.model.Suplier
import com.app.okasir.model.report_json_req
import com.app.okasir.response.ResponseData

import java.util.ArrayList

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths have no leading slash, so each resolves beneath the v1/ base URL set in InitRetrofit; a
 * leading slash would resolve from the host root instead. In postTrans, two ids A and B in
 * idBarang are sent as two id_produk[] fields, A first.
 */
interface ApiService {

    @POST("outlet_api/cek_outlet")
    suspend fun get_allCabang(
        @Query("id_client") id_client: String,
    ): Response<ResponseData>

    /**
     * Gson derives the JSON keys from Cabang's fields, so renaming a field there changes what the
     * server receives.
     */
    @POST("outlet_api/tambah_outlet")
    suspend fun insert_cabang(
        @Body cabang: Cabang
    ): Response<ResponseData>

    /**
     * Sends the same Cabang JSON shape as insert_cabang; only the path differs.
     */
    @POST("outlet_api/edit_outlet")
    suspend fun update_cabang(
        @Body cabang: Cabang
    ): Response<ResponseData>

    /**
     * The Kotlin parameter is named id but is sent under the query name id_client.
     */
    @POST("profil_Api/cek_profil")
    suspend fun get_profil(
        @Query("id_client") id: String,
    ): Response<ResponseData>

    @POST("profil_Api/get_pengguna")
    suspend fun get_profil_pegawai(
        @Query("id") id: String,
        @Query("id_client") id_client: String,
    ): Response<ResponseData>

    @POST("profil_Api/update_pengguna")
    suspend fun update_profil_pegawai(
        @Body user: Pegawai
    ): Response<ResponseData>

    /**
     * Posts to the same profil_Api/select_data path as select_data below, but without the key
     * query parameter.
     */
    @POST("profil_Api/select_data")
    suspend fun get_profil_pemilik(
        @Query("id") id: String,
    ): Response<ResponseData>

    @POST("profil_Api/editPemilik")
    suspend fun update_profil_pemilik(
        @Body user: Pemilik
    ): Response<ResponseData>

    /**
     * Takes the same Pemilik body type as update_profil_pemilik but posts to profil_Api/edit
     * instead of profil_Api/editPemilik.
     */
    @POST("profil_Api/edit")
    suspend fun edit_Toko(
        @Body user: Pemilik
    ): Response<ResponseData>

    /**
     * Shares its path with get_profil_pemilik but also sends key; the Kotlin parameter named user
     * is sent as id.
     */
    @POST("profil_Api/select_data")
    suspend fun select_data(
        @Query("id") user: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    /**
     * username, password and key are all encoded into the URL query string rather than into a
     * request body.
     */
    @POST("login_api/login")
    suspend fun req_auth_pemilik(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    /**
     * Every sign-up value goes into the query string; Kotlin names differ from the wire names
     * where telp is sent as telepon and pass as password.
     */
    @POST("apiregist/insert_data")
    suspend fun req_signup_pemilik(
        @Query("username") user: String,
        @Query("kode") kode: String,
        @Query("password") pass: String,
        @Query("nama") nama: String,
        @Query("telepon") telp: String,
        @Query("email") email: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    /**
     * Takes the same three query parameters as req_auth_pemilik but posts to
     * login_api/login_karyawan.
     */
    @POST("login_api/login_karyawan")
    suspend fun req_auth_pegawai(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    @POST("produk_api/simpan_produk")
    suspend fun simnpan_produk(
        @Body barang: Barang
    ): Response<ResponseData>

    @POST("produk_api/update_produk")
    suspend fun update_produk(
        @Body barang: Barang
    ): Response<ResponseData>

    /**
     * Deletion sends the whole Barang as its body rather than an identifier alone, so every
     * serialized field of the object is included.
     */
    @POST("produk_api/del_produk")
    suspend fun hapus_produk(
        @Body barang: Barang
    ): Response<ResponseData>

    //All Barang =============================================================================================================
    @POST("all_barang_api/barang_tampil")
    suspend fun get_allBarang(
        @Query("id_client") id_client: String,
        @Query("cabang") cabang: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    /**
     * stok is an Int sent as its decimal text, so 5 becomes stok=5. idBarang, idClient, idUser,
     * idCabang and ket are sent as id_produk, id_client, id_user, id_cabang and keterangan.
     */
    @POST("all_barang_api/tambah_stok")
    suspend fun add_stok(
        @Query("stok") stok: Int,
        @Query("id_produk") idBarang: String,
        @Query("id_client") idClient: String,
        @Query("id_user") idUser: String,
        @Query("id_cabang") idCabang: String,
        @Query("keterangan") ket: String,
    ): Response<ResponseData>

    /**
     * Mirrors add_stok's six query parameters exactly and differs only in the path.
     */
    @POST("all_barang_api/kurangi_stok")
    suspend fun min_stok(
        @Query("stok") stok: Int,
        @Query("id_produk") idBarang: String,
        @Query("id_client") idClient: String,
        @Query("id_user") idUser: String,
        @Query("id_cabang") idCabang: String,
        @Query("keterangan") ket: String,
    ): Response<ResponseData>

    //karyawan ============================================
    @POST("karyawan_api/get_pengguna")
    suspend fun get_allPegawai(
        @Query("id_client") id_client: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    @POST("karyawan_api/post_karyawan")
    suspend fun simpan_pegawai(
        @Body pegawai: Pegawai
    ): Response<ResponseData>

    @POST("karyawan_api/update_pengguna")
    suspend fun update_Pegawai(
        @Body pegawai: Pegawai
    ): Response<ResponseData>

    //trancation ============================================================================================================
    @FormUrlEncoded
    @POST("trans_api/insert_trans")
    suspend fun postTrans(
        @Field("id_produk[]") idBarang: ArrayList<String>,
        @Field("jumlah[]") jumlah: ArrayList<Long>,
        @Field("total[]") subtotal: ArrayList<Long>,
        @Field("harga_satuan[]") hargaSatuan: ArrayList<Long>,
        @Field("harga_beli[]") hargaBeli: ArrayList<Long>,
        @Field("nomor_nota") nota: String?,
        @Field("jumlah_barang") jumlahBarang: Int,
        @Field("id_pelanggan") pelanggan: String?,
        @Field("grand_total") grandTotal: Int,
        @Field("bayar") bayar: Long?,
        @Field("jenis_pembayaran") jenisBayar: String?,
        @Field("keterangan_lain") ket: String?,
        @Field("id_client") idClient: String?,
        @Field("id_user") idUser: String?,
        @Field("status") status: String?,
        @Field("id_diskon") idDiskon: String?,
        @Field("id_cabang") idCabang: String?,
    ): Response<ResponseData>

    /**
     * cabang is an Int here and is converted to text for the query string, while get_trans_items
     * takes it as a nullable String.
     */
    @POST("report_api/laptransaksi")
    suspend fun get_HistoryBy(
        @Query("id_client") id: String,
        @Query("status") status: String,
        @Query("cabang") cabang: Int,
        @Query("id_user") id_user: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    /**
     * Uses the same five query parameters as get_HistoryBy; only the report path differs.
     */
    @POST("report_api/lap_pembelian")
    suspend fun get_HistoryPembelian(
        @Query("id_client") id: String,
        @Query("status") status: String,
        @Query("cabang") cabang: Int,
        @Query("id_user") id_user: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    @POST("report_api/lapbarang")
    suspend fun get_HistoryBarangBy(
        @Query("id_client") id: String,
        @Query("status") status: String,
        @Query("cabang") cabang: Int,
        @Query("id_user") id_user: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    @POST("report_api/lapdetailbarang")
    suspend fun get_HistoryBarangDetail(
        @Query("id_client") id: String,
        @Query("status") status: String,
        @Query("id_produk") idProduk: String,
        @Query("cabang") cabang: Int,
        @Query("id_user") id_user: String,
    ): Response<ResponseData>

    /**
     * cabang is nullable, and when it is null Retrofit leaves the cabang parameter out of the URL
     * entirely.
     */
    @POST("trans_api/get_data")
    suspend fun get_trans_items(
        @Query("id_client") id: String,
        @Query("status") status: String,
        @Query("cabang") cabang: String?,
        @Query("key") key: String,
    ): Response<ResponseData>

    @POST("trans_api/get_history")
    suspend fun get_allHistory(
        @Query("id_client") id: String,
        @Query("status") status: String,
        @Query("cabang") cabang: Int,
        @Query("id_user") id_user: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    @POST("trans_api/get_history2")
    suspend fun get_itemHistory(
        @Query("id_client") id_client: String,
        @Query("id") id: String,
        @Query("status") status: String,
        @Query("cabang") cabang: Int,
        @Query("key") key: String,
    ): Response<ResponseData>

    /**
     * Takes no parameters, so the request carries only the path plus whatever the client's
     * interceptor adds.
     */
    @POST("pembayaran/get_paket")
    suspend fun HargaLangganan(): Response<ResponseData>

    @POST("pembayaran/get_pembayaran")
    suspend fun get_billing(
        @Query("id_client") id: String,
    ): Response<ResponseData>

    @POST("pembayaran/insert_pembayaran")
    suspend fun insert_billing(
        @Body biling: Billing
    ): Response<ResponseData>

    @POST("report_api/get_data_report_anu")
    suspend fun get_data_anu(
        @Body json: report_json_req
    ): Response<ResponseData>

    /**
     * get_data_anu and this call both send a report_json_req as the JSON body, so a change to that
     * class affects both requests.
     */
    @POST("report_api/get_top_selling")
    suspend fun get_Top_Selling(
        @Body json: report_json_req
    ): Response<ResponseData>

    //pembelian ============================================
    @POST("Pembelian_api/insert_pembelian")
    suspend fun add_pembelian(
        @Body pembelian: Pembelian,
        @Query("status") status: String,
        @Query("harga_update") harga: String,
    ): Response<ResponseData>

    //pelanggan ============================================
    @POST("pelanggan_api/get_pelanggan")
    suspend fun get_allPelanggan(
        @Query("id_client") id_client: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    @POST("pelanggan_api/insert_data")
    suspend fun insert_Pelanggan(
        @Body pelanggan: Pelanggan
    ): Response<ResponseData>

    @POST("pelanggan_api/update_pelanggan")
    suspend fun update_Pelanggan(
        @Body pelanggan: Pelanggan
    ): Response<ResponseData>

    //SUPLLIER ============================================
    @POST("Supplier_api/get_Supplier")
    suspend fun get_allSuplier(
        @Query("id_client") id_client: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    @POST("Supplier_api/insert_data")
    suspend fun insert_Suplier(
        @Body suplier: Suplier
    ): Response<ResponseData>

    /**
     * Deletion sends only id and id_client as query values, whereas the insert and update calls
     * send a whole Suplier body.
     */
    @POST("Supplier_api/del_supplier")
    suspend fun hapus_Suplier(
        @Query("id") id: String,
        @Query("id_client") id_client: String,
    ): Response<ResponseData>

    @POST("Supplier_api/update_supplier")
    suspend fun update_Suplier(
        @Body suplier: Suplier
    ): Response<ResponseData>

    //Diskon =====================================================
    @POST("Diskon_api/get_diskon")
    suspend fun get_allDiskon(
        @Query("id_client") id_client: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    @POST("Diskon_api/post_diskon")
    suspend fun insert_Diskon(
        @Body diskon: Diskon
    ): Response<ResponseData>

    @POST("Diskon_api/put_diskon")
    suspend fun update_Diskon(
        @Body diskon: Diskon
    ): Response<ResponseData>

    //satuan =====================================================
    @POST("satuan_api/get_satuan")
    suspend fun get_allSatuan(
        @Query("id_client") id_client: String,
        @Query("key") key: String,
    ): Response<ResponseData>

    @POST("satuan_api/insert_satuan")
    suspend fun insert_Satuan(
        @Body satuan: Satuan
    ): Response<ResponseData>

    @POST("satuan_api/edit_satuan")
    suspend fun update_Satuan(
        @Body satuan: Satuan
    ): Response<ResponseData>
}
