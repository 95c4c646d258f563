/*
 * Checks of the form fields.
 */
package util

import android.util.Patterns

object Validators {
    fun isEmailValid(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** The digits of a masked text. */
    fun unmask(text: String) = text.filter { it.isDigit() }
}
