/*
 * Marks a form field as valid (no error) or invalid (an error text).
 */
package util

import android.widget.EditText
import money.rbk.R

fun EditText.setValidationState(isValid: Boolean) {
    error = if (isValid) null else context.getString(R.string.rbk_error_invalid_field)
}
