/*
 * Loads the invoice's checkout info; unless refresh is asked, an earlier failure counts as handled.
 */
package usecase

import app.AppContainer
import async.AsyncRunner
import model.CheckoutInfo
import payment.StartPaymentInput

class InvoiceEventsUseCase : AsyncRunner<StartPaymentInput, CheckoutInfo>() {

    override fun execute(request: StartPaymentInput, onSuccess: (CheckoutInfo) -> Unit, onError: (Throwable) -> Unit) =
        runSafely(onError) {
            val checkoutInfo = AppContainer.instance.get().api.checkoutInfo(!request.refresh)
            postToMain { onSuccess(checkoutInfo) }
        }
}
