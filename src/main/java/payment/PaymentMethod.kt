/*
 * A closed set of payment inputs that share an email: a prepared Intent or raw card fields.
 */
package payment

import android.content.Intent

sealed class PaymentMethod(val email: String) : Payment() {
    class IntentPayment(email: String, val intent: Intent) : PaymentMethod(email)
    class CardPayment(email: String, val cardNumber: String, val expDate: String, val cvv: String, val cardHolder: String) : PaymentMethod(email)
}
