/*
 * Loads the 3-D Secure page again after a load error.
 */
package threeds

class RetryListener(private val presenter: Web3DSecurePresenter) : () -> Unit {
    override fun invoke() {
        presenter.view?.loadContent()
    }
}
