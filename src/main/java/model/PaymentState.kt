/*
 * Where the invoice's payment stands; BasePaymentPresenter turns each state into a screen.
 */
package model

import androidx.annotation.StringRes

sealed class PaymentState {
    class CardPayed(val cardNumber: String, val paymentSystem: String) : PaymentState()
    class Failed(@StringRes val messageRes: Int, val repeatAction: Boolean) : PaymentState()
    class Message(@StringRes val messageRes: Int) : PaymentState()
    class Alert(@StringRes val titleRes: Int, @StringRes val messageRes: Int) : PaymentState()
    object Idle : PaymentState()
    object Timeout : PaymentState()
    class Failure(val error: Throwable) : PaymentState()
}
