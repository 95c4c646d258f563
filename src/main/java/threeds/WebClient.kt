/*
 * Passes the 3-D Secure page's request URLs, main-frame load errors and page start and finish
 * to the screen's callbacks (API 23 and later).
 */
package threeds

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

open class WebClient(
    protected val onError: (String) -> Unit,
    protected val onRequest: (String) -> Unit,
    private val onPageStarted: () -> Unit,
    private val onPageFinished: () -> Unit
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        onRequest(request.url.toString())
        return false
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError?) {
        if (request.isForMainFrame) onError(request.url.toString())
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        onPageStarted()
    }

    override fun onPageFinished(view: WebView, url: String) {
        onPageFinished()
    }
}
