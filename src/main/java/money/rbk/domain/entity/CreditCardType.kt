/*
 * Card payment systems, told apart by the number's prefix.
 */
package money.rbk.domain.entity

enum class CreditCardType {
    VISA, MASTERCARD, MIR;

    companion object {
        /** Null while the digits typed so far match no system. */
        fun suggestCardType(number: String): CreditCardType? {
            val prefix = number.padEnd(4, '-').take(4).toIntOrNull() ?: 0
            return when {
                number.startsWith("4") -> VISA
                (number.take(2).toIntOrNull() ?: 0) in 51..55 || prefix in 2221..2720 -> MASTERCARD
                prefix in 2200..2204 -> MIR
                else -> null
            }
        }
    }
}
