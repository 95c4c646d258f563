/*
 * Asks for the invoice's checkout info; refresh shows failures of earlier payments again.
 */
package payment

class StartPaymentInput(val refresh: Boolean) : Payment()
