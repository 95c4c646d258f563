/*
 * Pairs a price string with its currency as a Payment.
 */
package payment

import money.rbk.domain.entity.Currency

class Price(val price: String, val currency: Currency) : Payment()
