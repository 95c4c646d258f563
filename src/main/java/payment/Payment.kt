/*
 * Base of every request that a payment runner takes.
 */
package payment

abstract class Payment
