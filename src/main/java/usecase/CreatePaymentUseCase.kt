/*
 * Pays the invoice with card fields or with the Google Pay token of the wallet's result, then
 * waits until the payment is done or asks for 3-D Secure.
 */
package usecase

import app.AppContainer
import async.AsyncRunner
import com.google.android.gms.wallet.PaymentData
import model.CheckoutInfo
import org.json.JSONObject
import payment.PaymentMethod

class CreatePaymentUseCase : AsyncRunner<PaymentMethod, CheckoutInfo>() {

    override fun execute(request: PaymentMethod, onSuccess: (CheckoutInfo) -> Unit, onError: (Throwable) -> Unit) =
        runSafely(onError) {
            val payment = JSONObject().put("email", request.email)
            when (request) {
                is PaymentMethod.CardPayment -> payment.put(
                    "card", JSONObject().put("number", request.cardNumber).put("expDate", request.expDate)
                        .put("cvv", request.cvv).put("cardHolder", request.cardHolder)
                )
                is PaymentMethod.IntentPayment -> payment.put(
                    "googlePayToken", JSONObject(PaymentData.getFromIntent(request.intent)!!.toJson())
                        .getJSONObject("paymentMethodData").getJSONObject("tokenizationData").getString("token")
                )
            }
            val api = AppContainer.instance.get().api
            api.createPayment(payment)
            val checkoutInfo = api.checkoutInfo(false)
            postToMain { onSuccess(checkoutInfo) }
        }
}
