/*
 * WebClient with the older callbacks that WebView calls below API 23.
 */
package threeds

import android.webkit.WebView

/**
 * The constructor passes all four callbacks straight to WebClient, so older devices report to the
 * same screen code.
 */
class LegacyWebClient(
    onError: (String) -> Unit,
    onRequest: (String) -> Unit,
    onPageStarted: () -> Unit,
    onPageFinished: () -> Unit
) : WebClient(onError, onRequest, onPageStarted, onPageFinished) {

    /**
     * Returning false lets the WebView load the URL itself after the presenter has seen it.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        onRequest(url)
        return false
    }

    /**
     * Only the failing URL reaches onError, the same value that WebClient's newer callback passes
     * on.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String) {
        onError(failingUrl)
    }
}
