/*
 * The invoice as the screens show it: its payment state, its price and a title made of both.
 * isHandled marks a failure the user has already seen.
 */
package model

import money.rbk.domain.entity.Currency

class CheckoutInfo(
    val paymentState: PaymentState,
    val isHandled: Boolean,
    val price: String,
    val currency: Currency,
    val title: String,
    browserRequest: BrowserRequest?
) : BrowserResult(browserRequest)
