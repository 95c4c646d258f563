/*
 * Stand-in for Google Pay's readiness request (the wallet is not served).
 */
package com.google.android.gms.wallet

class IsReadyToPayRequest private constructor(val json: String) {
    companion object {
        fun fromJson(json: String) = IsReadyToPayRequest(json)
    }
}
