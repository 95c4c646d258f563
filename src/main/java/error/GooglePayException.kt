/*
 * Google Pay failures: the wallet is not ready to pay, or it answered with an error status.
 */
package error

sealed class GooglePayException : Exception() {
    class Initialization : GooglePayException()
    class Status(val status: com.google.android.gms.common.api.Status?) : GooglePayException()
}
