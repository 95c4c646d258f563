/*
 * A checkout screen that shows progress while a payment request runs and can show an error.
 */
package presentation.checkout

interface PaymentView : CheckoutView {
  fun showLoading()
  fun showError(error: Throwable)
}
