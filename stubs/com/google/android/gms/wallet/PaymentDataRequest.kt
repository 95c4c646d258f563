/*
 * Stand-in for Google Pay's payment data request (the wallet is not served).
 */
package com.google.android.gms.wallet

class PaymentDataRequest private constructor(val json: String) {
    companion object {
        fun fromJson(json: String) = PaymentDataRequest(json)
    }
}
