/*
 * The invoice currencies, by ISO code.
 */
package money.rbk.domain.entity

enum class Currency { RUB, USD, EUR }
