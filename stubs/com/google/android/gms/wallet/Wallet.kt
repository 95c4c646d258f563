/*
 * Stand-in for Google Pay's wallet library, which is not served: hands out the payments client.
 */
package com.google.android.gms.wallet

import android.content.Context

object Wallet {
    fun getPaymentsClient(context: Context) = PaymentsClient()
}
