/*
 * Shows a 3-D Secure page in a WebView and loads the URL from the intent extras, either by POST
 * with a byte body or by GET. The web clients pass each request URL and each load error to the
 * presenter, whose handleUrl decides whether it takes the URL. An error it does not take raises a
 * retry-or-cancel alert. The loader overlay is shown before each load and is then toggled by the
 * client's page callbacks. The presenter and the view share one Navigator; the presenter is
 * attached at the end of onCreate and detached in onDestroy.
 */
package money.rbk.presentation.activity.web

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.AppContainer
import model.BrowserRequest
import money.rbk.R
import navigation.Navigator
import threeds.CancelListener
import threeds.LegacyWebClient
import threeds.RetryListener
import threeds.Web3DSecurePresenter
import threeds.Web3DSecureView
import threeds.WebClient
import util.DeviceUtils
import util.ExtrasUtils

class Web3DSecureActivity : AppCompatActivity(), Web3DSecureView {

    companion object {
        /**
         * The keys post, url and body must match the ones read back in onCreate.
         */
        fun createIntent(activity: Activity, browserRequest: BrowserRequest): Intent {
            return Intent(activity, Web3DSecureActivity::class.java)
                    .putExtra("post", browserRequest.usePost)
                    .putExtra("url", browserRequest.url)
                    .putExtra("body", browserRequest.body)
        }
    }

    /**
     * Lazy, so the Navigator is built only once the activity exists; the presenter reuses this
     * same instance.
     */
    private val navigator: Navigator by lazy { Navigator(this, R.id.container) }

    val presenter: Web3DSecurePresenter by lazy { Web3DSecurePresenter(navigator) }

    private var usePost: Boolean = false

    private var postBody: ByteArray? = null

    private lateinit var redirectUrl: String

    override fun onCreate(bundle: Bundle?) {
        // Phones are locked to portrait, while tablets keep the default orientation.
        if (!DeviceUtils.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(bundle)
        setContentView(R.layout.rbk_ac_web_3ds)
        ExtrasUtils.init(this)
        usePost = ExtrasUtils.getBoolean(this, "post")
        redirectUrl = ExtrasUtils.getString(this, "url")
        // Read straight from the intent, so a missing extra leaves postBody null.
        postBody = intent?.getByteArrayExtra("body")
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).settings.databaseEnabled = true
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        val webView = findViewById<WebView>(R.id.webView)
        // Every request URL goes to the presenter, and its Boolean result is ignored here.
        val onRequest: (String) -> Unit = { presenter.handleUrl(it) }
        val onError: (String) -> Unit = { url ->
            // Offer retry or cancel when the presenter does not handle the failed URL
            if (!presenter.handleUrl(url)) {
                presenter.navigator.showConfirmDialog(
                        R.string.rbk_label_error,
                        R.string.rbk_error_connection,
                        R.string.rbk_label_retry to RetryListener(presenter),
                        R.string.rbk_label_cancel to CancelListener(presenter)
                )
            }
        }
        // Below API 23 the legacy client is used; both clients get the same error, request and
        // loader callbacks.
        webView.webViewClient = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LegacyWebClient(onError, onRequest, { showLoader() }, { hideLoader() })
        } else {
            WebClient(onError, onRequest, { showLoader() }, { hideLoader() })
        }
        loadContent()
        findViewById<TextView>(R.id.tvShopName).text = AppContainer.instance.get().shopName
        findViewById<ImageButton>(R.id.ibtnClose).setOnClickListener { presenter.navigator.finishWithCancel() }
        presenter.attach(this)
    }

    override fun loadContent() {
        showLoader()
        if (usePost) {
            val body = postBody
            // With no body, no request is made.
            if (body != null) {
                findViewById<WebView>(R.id.webView).postUrl(redirectUrl, body)
            }
        } else {
            findViewById<WebView>(R.id.webView).loadUrl(redirectUrl)
        }
    }

    override fun onDestroy() {
        // The presenter is detached before the activity's own teardown.
        presenter.detach()
        super.onDestroy()
    }

    override fun showLoader() {
        findViewById<FrameLayout>(R.id.lLoader).visibility = View.VISIBLE
    }

    override fun hideLoader() {
        findViewById<FrameLayout>(R.id.lLoader).visibility = View.GONE
    }
}
