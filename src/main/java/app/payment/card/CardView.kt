/*
 * The card form as its presenter sees it: one validity mark for each field, the picked expiry and
 * the amount on the pay button.
 */
package app.payment.card

import presentation.checkout.PaymentView

interface CardView : PaymentView {
    fun showExpiry(expiry: String)
    fun setEmailValid(isValid: Boolean)
    fun setNameValid(isValid: Boolean)
    fun setCvvValid(isValid: Boolean)
    fun setExpiryValid(isValid: Boolean)
    fun showAmount(amount: String)
}
