/*
 * Runs the Google Pay checkout. When the view attaches, it prepares the payment and binds the pay
 * button to the returned price and currency. Later it turns the wallet result intent plus an email
 * into a payment. The load-payment-data runner is public because the fragment calls it directly.
 */
package app.payment.googlepay

import android.content.Intent
import async.AsyncRunner
import error.GooglePayException
import model.CheckoutInfo
import model.GooglePayLoadResult
import model.GooglePayPrepareResult
import money.rbk.R
import navigation.Navigator
import payment.PaymentMethod
import payment.Price
import payment.StartPaymentInput
import presentation.checkout.BasePaymentPresenter
import util.Validators

class GooglePayPresenter(
    navigator: Navigator,
    private val createPaymentUseCase: AsyncRunner<PaymentMethod, CheckoutInfo>,
    private val gpayPrepareUseCase: AsyncRunner<StartPaymentInput, GooglePayPrepareResult>,
    val gpayLoadPaymentDataUseCase: AsyncRunner<Price, GooglePayLoadResult>
) : BasePaymentPresenter<GooglePayView>(navigator) {

    override fun shouldRepeat() = false

    override fun onViewAttached(view: GooglePayView) {
        loadGooglePay(false)
    }

    fun loadGooglePay(refresh: Boolean) {
        view?.showLoading()
        // On success the button is bound with this response's price before the base checkout
        // handling runs.
        gpayPrepareUseCase.execute(
            StartPaymentInput(refresh),
            onSuccess = {
               view?.bindPayButton(Price(it.checkoutInfo.price, it.checkoutInfo.currency))
               handleCheckoutInfo(it.checkoutInfo)
            },
            onError = { handleError(it) { loadGooglePay(refresh) } }
        )
    }

    override fun handleError(error: Throwable, retryAction: () -> Unit) {
        // Initialization failures only show a message and offer no retry; all other errors go to
        // the base handler with the retry lambda.
        if (error is GooglePayException.Initialization) {
            navigator.showMessage(R.string.rbk_error_gpay_initialization, true, allPaymentMethods = true)
        } else {
            super.handleError(error, retryAction)
        }
    }

    fun startGooglePay(intent: Intent, email: String) {
        view?.showLoading()
        // A retry resends the same intent and email.
        createPaymentUseCase.execute(
            PaymentMethod.IntentPayment(email, intent),
            // A payment that asks for 3-D Secure opens its page; any other result is handled here.
            onSuccess = {
                val request = it.browserRequest
                if (request != null) view?.openThreeDSecure(request) else handleCheckoutInfo(it)
            },
            onError = { handlePaymentError(it) { startGooglePay(intent, email) } }
        )
    }

    fun validateEmail(email: String): Boolean {
        val isValid = Validators.isEmailValid(email)
        view?.setEmailEnabled(isValid)
        return isValid
    }
}
