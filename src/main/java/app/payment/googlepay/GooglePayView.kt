/*
 * The Google Pay screen as its presenter sees it.
 */
package app.payment.googlepay

import model.BrowserRequest
import payment.Price
import presentation.checkout.PaymentView

interface GooglePayView : PaymentView {
    fun bindPayButton(gpayLoadPaymentDataInputModel: Price)
    fun setEmailEnabled(enabled: Boolean)
    fun openThreeDSecure(request: BrowserRequest)
}
