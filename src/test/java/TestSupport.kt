/*
 * Test helpers: a checkout started as a merchant app starts it, and waits on the main looper.
 */
import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import money.rbk.R
import money.rbk.presentation.activity.checkout.CheckoutActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.PaymentServer

/**
 * Adds one unpaid invoice of 125000 minor units by default and returns the checkout after full
 * setup. An email of null is passed through to createIntent.
 */
fun startCheckout(server: PaymentServer, status: String = "unpaid", email: String? = "buyer@example.com"): CheckoutActivity {
    server.addInvoice("invoice-1", "token-1", 125000, "RUB", "Coffee beans", status)
    // This is set before CheckoutActivity is built. The property is JVM-wide, so it keeps the last
    // server's url for later tests in the same JVM.
    System.setProperty("checkout.api.url", server.url)
    // The merchant activity is set up so that createIntent gets a live context.
    val merchant = Robolectric.buildActivity(Activity::class.java).setup().get()
    val intent = CheckoutActivity.createIntent(merchant, "invoice-1", "token-1", "Coffee shop", email)
    return Robolectric.buildActivity(CheckoutActivity::class.java, intent).setup().get()
}

/**
 * The condition is checked after each drain of the main looper. The 10 ms sleeps let other
 * threads, such as the server's, post results back. It gives up after 10 seconds with an
 * AssertionError that fails the test.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    do {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    } while (System.currentTimeMillis() < end)
    throw AssertionError("Timed out")
}

/** Presses a button of the dialog on top: android.R.id.button1 is the positive one. */
fun pressDialogButton(id: Int) {
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    // Idling runs whatever the click posted to the main looper before the caller checks.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * This is the fragment currently in R.id.container. It throws ClassCastException on any other
 * activity.
 */
fun Activity.screen() = (this as CheckoutActivity).supportFragmentManager.findFragmentById(R.id.container)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/**
 * Gives false both for a view that is missing and for one that isn't visible.
 */
fun Activity.shows(id: Int) = findViewById<View>(id)?.visibility == View.VISIBLE

/**
 * A fixed main-frame GET with no gesture, redirect or headers, for code that takes a
 * WebResourceRequest.
 */
fun webRequest(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
