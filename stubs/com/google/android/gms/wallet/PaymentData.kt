/*
 * Stand-in for Google Pay's payment data (the wallet is not served): the JSON answer that the
 * wallet's sheet returns in its result intent.
 */
package com.google.android.gms.wallet

import android.content.Intent

class PaymentData(private val json: String) {

    fun toJson() = json

    companion object {
        const val EXTRA = "com.google.android.gms.wallet.PaymentData"

        fun getFromIntent(intent: Intent): PaymentData? = intent.getStringExtra(EXTRA)?.let { PaymentData(it) }
    }
}
