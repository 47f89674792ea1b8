/*
 * Holds one billing record as Gson maps it to and from JSON: each property takes the key named in
 * its SerializedName annotation, and a key absent from the input leaves the property null.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class Billing {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("id_client")
    var idClient: String? = null

    @SerializedName("id_paket")
    var idPaket: String? = null

    @SerializedName("bank")
    var bank: String? = null

    @SerializedName("total")
    var total: String? = null

    @SerializedName("status")
    var status: String? = null

    @SerializedName("transaction_id")
    var transactionId: String? = null

    @SerializedName("payment_type")
    var paymentType: String? = null

    @SerializedName("transaction_time")
    var transactionTime: String? = null

    @SerializedName("kode")
    var kode: String? = null

    /**
     * The Kotlin name keeps the key's underscore, unlike most properties here.
     */
    @SerializedName("limit_date")
    var limit_date: String? = null

    @SerializedName("nomorva")
    var nomorva: String? = null

}
