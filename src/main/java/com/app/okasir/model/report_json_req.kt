/*
 * Gson serializes these three keys; null properties are left out unless the Gson instance
 * serializes nulls.
 */
package com.app.okasir.model

import com.google.gson.annotations.SerializedName

class report_json_req {
    @SerializedName("id_cabang")
    var id_cabang: String? = null
    @SerializedName("status")
    var status: String? = null
    @SerializedName("id_client")
    var id_client: String? = null

}
