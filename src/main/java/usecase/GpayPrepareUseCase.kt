/*
 * Asks the wallet whether it can pay by card, then loads the invoice's checkout info.
 */
package usecase

import app.AppContainer
import async.AsyncRunner
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wallet.IsReadyToPayRequest
import error.GooglePayException
import model.GooglePayPrepareResult
import payment.StartPaymentInput

class GpayPrepareUseCase : AsyncRunner<StartPaymentInput, GooglePayPrepareResult>() {

    override fun execute(request: StartPaymentInput, onSuccess: (GooglePayPrepareResult) -> Unit, onError: (Throwable) -> Unit) =
        runSafely(onError) {
            val container = AppContainer.instance.get()
            if (!Tasks.await(container.paymentsClient.isReadyToPay(IsReadyToPayRequest.fromJson(CARD_PAYMENTS)))) {
                throw GooglePayException.Initialization()
            }
            val checkoutInfo = container.api.checkoutInfo(!request.refresh)
            postToMain { onSuccess(GooglePayPrepareResult(checkoutInfo)) }
        }

    companion object {
        /** The Google Pay request part that allows cards of the networks taken. */
        const val CARD_PAYMENTS = """{"apiVersion":2,"apiVersionMinor":0,"allowedPaymentMethods":[{"type":"CARD",
            "parameters":{"allowedCardNetworks":["VISA","MASTERCARD"]}}]}"""
    }
}
