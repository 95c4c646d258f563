/*
 * What one checkout shares: the shop, the invoice's API client, the buyer's email and the wallet.
 * CheckoutActivity sets the instance when it starts.
 */
package app

import android.content.Context
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import config.AppConfig
import network.CheckoutApi
import java.util.concurrent.atomic.AtomicReference

class AppContainer(
    val context: Context,
    val shopName: String,
    invoiceId: String,
    invoiceAccessToken: String,
    val email: String?
) {

    val api = CheckoutApi(AppConfig.apiUrl(), invoiceId, invoiceAccessToken)

    val paymentsClient: PaymentsClient by lazy { Wallet.getPaymentsClient(context) }

    companion object {
        val instance = AtomicReference<AppContainer>()
    }
}
