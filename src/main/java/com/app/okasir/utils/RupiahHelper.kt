/*
 * Formats whole amounts as rupiah text grouped in thousands, and each method builds a new
 * DecimalFormat on every call.
 */
package com.app.okasir.utils

import java.math.BigInteger
import java.text.DecimalFormat
import java.text.NumberFormat

class RupiahHelper {

    companion object{
        /**
         * Example: 1500000 formats to "1,500,000" when the default locale groups with commas, and
         * this returns "Rp 1.500.000".
         */
        fun rupiah(nominal : Int?) : String{
            val rupiah_format : NumberFormat = DecimalFormat("#,###")
            val sdf = StringBuilder("Rp ")
            sdf.append(rupiah_format.format(nominal))
            // Use dots as thousands separators
            return sdf.toString().replace(',', '.')
        }

        /**
         * Same grouping as rupiah but without the "Rp " prefix, so 1500000 gives "1.500.000".
         */
        fun rupiahx(nominal : Int?) : String{
            val rupiah_format : NumberFormat = DecimalFormat("#,###")
            return rupiah_format.format(nominal).toString().replace(',', '.')
        }

        /**
         * Same output as rupiah, for amounts held as BigInteger.
         */
        fun rupiahBig(nominal : BigInteger) : String{
            val rupiah_format : NumberFormat = DecimalFormat("#,###")
            val sdf = StringBuilder("Rp ")
            sdf.append(rupiah_format.format(nominal))
            // Use dots as thousands separators
            return sdf.toString().replace(',', '.')
        }



    }

}
