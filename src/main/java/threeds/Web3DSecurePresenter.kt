/*
 * Watches the 3-D Secure page's URLs: the termination URL ends the check with RESULT_OK.
 */
package threeds

import android.app.Activity
import config.AppConfig
import navigation.Navigator

class Web3DSecurePresenter(val navigator: Navigator) {

    var view: Web3DSecureView? = null

    fun attach(view: Web3DSecureView) {
        this.view = view
    }

    fun detach() {
        view = null
    }

    /** True when the URL ends the check and the screen closes. */
    fun handleUrl(url: String): Boolean {
        if (!url.startsWith(AppConfig.TERMINATION_URL)) return false
        navigator.activity.setResult(Activity.RESULT_OK)
        navigator.activity.finish()
        return true
    }
}
