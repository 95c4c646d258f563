/*
 * Asks the wallet for the user's payment data for the price.
 */
package usecase

import app.AppContainer
import async.AsyncRunner
import com.google.android.gms.wallet.PaymentDataRequest
import model.GooglePayLoadResult
import org.json.JSONObject
import payment.Price

/**
 * The use case starts the wallet request and hands back its Task without waiting for the user's
 * answer.
 */
class GpayLoadPaymentDataUseCase : AsyncRunner<Price, GooglePayLoadResult>() {

    override fun execute(request: Price, onSuccess: (GooglePayLoadResult) -> Unit, onError: (Throwable) -> Unit) =
        runSafely(onError) {
            val container = AppContainer.instance.get()
            // It starts from the same card-networks JSON as the readiness check in
            // GpayPrepareUseCase, so the sheet allows exactly the networks that were checked.
            val json = JSONObject(GpayPrepareUseCase.CARD_PAYMENTS)
                .put("transactionInfo", JSONObject().put("totalPriceStatus", "FINAL")
                    .put("totalPrice", request.price).put("currencyCode", request.currency.name))
                .put("merchantInfo", JSONObject().put("merchantName", container.shopName))
            // The returned Task finishes only when the wallet's sheet answers; the caller receives
            // it on the main thread.
            val task = container.paymentsClient.loadPaymentData(PaymentDataRequest.fromJson(json.toString()))
            postToMain { onSuccess(GooglePayLoadResult(task)) }
        }
}
