/*
 * Gives up the 3-D Secure check after a load error: the screen closes with RESULT_ERROR.
 */
package threeds

class CancelListener(private val presenter: Web3DSecurePresenter) : () -> Unit {
    override fun invoke() {
        presenter.navigator.activity.setResult(RESULT_ERROR)
        presenter.navigator.activity.finish()
    }

    companion object {
        /** The 3-D Secure screen's error result, read by GooglePayFragment. */
        const val RESULT_ERROR = 2
    }
}
