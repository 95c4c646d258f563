/*
 * Stand-in for Google Pay's wallet library, which is not served: hands out the payments client.
 */
package com.google.android.gms.wallet

import android.content.Context

object Wallet {

    class WalletOptions private constructor() {
        class Builder {
            fun build() = WalletOptions()
        }
    }

    @JvmStatic
    fun getPaymentsClient(context: Context, options: WalletOptions) = PaymentsClient()
}
