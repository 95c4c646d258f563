/*
 * The checkout info found once Google Pay is known to be ready.
 */
package model

class GooglePayPrepareResult(val checkoutInfo: CheckoutInfo) : BrowserResult()
