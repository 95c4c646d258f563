/*
 * The 3-D Secure screen as its presenter sees it.
 */
package threeds

interface Web3DSecureView {
    fun loadContent()
    fun showLoader()
    fun hideLoader()
}
