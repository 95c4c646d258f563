/*
 * A checkout screen that its presenter can ask to refresh after each request.
 */
package presentation.checkout

interface CheckoutView {
  fun refresh()
}
