/*
 * The checkout's jobs, each from the start as a user does them, against the stand-in server.
 */
import android.app.Activity
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.payment.card.CardFragment
import app.payment.googlepay.GooglePayFragment
import app.payment.googlepay.GooglePayPresenter
import error.GooglePayException
import home.HomeFragment
import message.MessageFragment
import model.BrowserRequest
import model.PaymentState
import money.rbk.R
import money.rbk.presentation.activity.checkout.CheckoutActivity
import money.rbk.presentation.activity.web.Web3DSecureActivity
import network.CheckoutApi
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.PaymentServer
import usecase.CreatePaymentUseCase
import usecase.GpayLoadPaymentDataUseCase
import usecase.GpayPrepareUseCase
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    /**
     * Each test gets its own server, which is closed after the test by stop.
     */
    private val server = PaymentServer()

    @After
    fun stop() = server.close()

    /**
     * The helper waits for the checkout info to load before touching the form. It picks the
     * current month with the picker's positive button and leaves the email as given at start.
     */
    private fun CheckoutActivity.openCard(number: String, cvv: String = "123") {
        click(R.id.btnCard)
        waitUntil { screen() is CardFragment && !shows(R.id.pbLoading) }
        click(R.id.edExpiry)
        pressDialogButton(android.R.id.button1) // the month picker's current month
        listOf(R.id.edCardNumber to number, R.id.edCvv to cvv, R.id.edCardHolder to "IVAN PETROV").forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
    }

    /**
     * The card payment ends on a message screen, whether it succeeds or fails.
     */
    private fun CheckoutActivity.payByCard(number: String) {
        openCard(number)
        click(R.id.btnPay)
        waitUntil { screen() is MessageFragment }
    }

    private fun Activity.message() = findViewById<TextView>(R.id.tvMessage).text.toString()

    /**
     * Checks both the result handed back to the caller and that the activity is closing.
     */
    private fun Activity.assertFinished(resultCode: Int) {
        assertEquals(resultCode, shadowOf(this).resultCode)
        assertTrue(isFinishing)
    }

    @Test
    fun startShowsTheShopAndThePaymentMethodsAndNeedsItsExtras() {
        val checkout = startCheckout(server)
        assertEquals("Coffee shop", checkout.findViewById<TextView>(R.id.tvShopName).text)
        assertTrue(checkout.screen() is HomeFragment && checkout.shows(R.id.btnGooglePay))
        // With invoice_id removed, the activity's start must fail and the error must name the
        // missing key.
        val start = CheckoutActivity.createIntent(checkout, "invoice-1", "token-1", "Shop").apply { removeExtra("invoice_id") }
        val error = assertThrows(IllegalArgumentException::class.java) { Robolectric.buildActivity(CheckoutActivity::class.java, start).setup() }
        assertTrue(error.message!!.contains("invoice_id"))
    }

    @Test
    fun paidCardShowsTheCardAndDoneFinishesWithOk() {
        val checkout = startCheckout(server)
        // The number is typed with spaces to show that the mask and unmask still send the plain
        // digits.
        checkout.payByCard("4111 1111 1111 1111")
        assertEquals("Paid by card 411111******1111 (VISA)", checkout.message())
        checkout.click(R.id.btnDone)
        checkout.assertFinished(Activity.RESULT_OK)
    }

    @Test
    fun declinedCardOffersRepeatAndAnotherCard() {
        val checkout = startCheckout(server)
        // The server is expected to decline this number with InvalidPaymentTool, which allows
        // Repeat.
        checkout.payByCard("4111111111111112")
        assertEquals(checkout.getString(R.string.rbk_error_invalid_payment_tool), checkout.message())
        assertTrue(listOf(R.id.btnRepeat, R.id.btnUseAnotherCard, R.id.btnAllPaymentMethods).all { checkout.shows(it) })
        // Repeat returns to the filled card form, so Pay sends the same fields again without
        // retyping.
        checkout.click(R.id.btnRepeat)
        waitUntil { checkout.screen() is CardFragment && !checkout.shows(R.id.pbLoading) }
        checkout.click(R.id.btnPay)
        waitUntil { checkout.screen() is MessageFragment }
        // Another card opens a new form, which is why the number field is empty.
        checkout.click(R.id.btnUseAnotherCard)
        waitUntil { checkout.screen() is CardFragment }
        assertEquals("", checkout.findViewById<EditText>(R.id.edCardNumber).text.toString())
    }

    @Test
    fun invalidFieldsAreMarkedAndNothingIsSent() {
        // "buyer@" fails Patterns.EMAIL_ADDRESS; cvv "12" is expected to fail, while the picked
        // expiry passes.
        val checkout = startCheckout(server, email = "buyer@")
        checkout.openCard("4111111111111111", cvv = "12")
        checkout.click(R.id.btnPay)
        val errors = listOf(R.id.edEmail, R.id.edCvv, R.id.edExpiry).map { checkout.findViewById<EditText>(it).error != null }
        // The list order follows email, cvv, expiry as read above.
        assertEquals(listOf(true, true, false), errors)
        assertEquals("VISA", checkout.findViewById<TextView>(R.id.tvCardType).text)
        assertTrue(checkout.screen() is CardFragment)
        // Still Idle means no payment was created; the direct API call returns at once, because
        // Idle needs no polling.
        assertEquals(PaymentState.Idle, CheckoutApi(server.url, "invoice-1", "token-1").checkoutInfo(true).paymentState)
    }

    @Test
    fun connectionErrorOffersRetryThenTheMessage() {
        val checkout = startCheckout(server)
        // With the server closed, the first request raises ConnectionException, which should offer
        // Retry.
        server.close()
        checkout.click(R.id.btnCard)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val first = ShadowDialog.getLatestDialog()
        pressDialogButton(android.R.id.button1) // Retry: the request runs again and fails again
        // Retry must lead to a new dialog instance, not the one already shown.
        waitUntil { ShadowDialog.getLatestDialog() !== first }
        // The negative button gives up and leads to the connection message with the other payment
        // methods.
        pressDialogButton(android.R.id.button2)
        waitUntil { checkout.screen() is MessageFragment }
        assertEquals(checkout.getString(R.string.rbk_error_connection), checkout.message())
        checkout.click(R.id.btnAllPaymentMethods)
        waitUntil { checkout.screen() is HomeFragment }
    }

    @Test
    fun cancelledInvoiceShowsATitledMessageAndCloseCancels() {
        // A cancelled invoice maps to an Alert, which is shown as the titled message state.
        val checkout = startCheckout(server, status = "cancelled")
        checkout.click(R.id.btnCard)
        waitUntil { checkout.screen() is MessageFragment }
        assertTrue(checkout.shows(R.id.tvTitle) && !checkout.shows(R.id.btnRepeat))
        checkout.click(R.id.btnClose)
        // Close must hand RESULT_CANCELED back to the caller.
        checkout.assertFinished(Activity.RESULT_CANCELED)
    }

    @Test
    fun googlePayPassesThreeDSecureToThePaidMessage() {
        val checkout = startCheckout(server)
        checkout.click(R.id.btnGooglePay)
        waitUntil { checkout.screen() is GooglePayFragment && !checkout.shows(R.id.pbLoading) }
        checkout.click(R.id.btnPay)
        // The first activity started for a result is the wallet's sheet.
        waitUntil { shadowOf(checkout).peekNextStartedActivityForResult() != null }
        val sheet = shadowOf(checkout).nextStartedActivityForResult.intent
        // The sheet's own intent is passed back as the result data.
        shadowOf(checkout).receiveResult(sheet, Activity.RESULT_OK, sheet) // the wallet's sheet answers
        waitUntil { shadowOf(checkout).peekNextStartedActivityForResult() != null }
        // The next activity started for a result is the 3-D Secure screen, whose extras carry the
        // page URL and the form body.
        val threeDSecure = shadowOf(checkout).nextStartedActivityForResult.intent
        val web = Robolectric.buildActivity(Web3DSecureActivity::class.java, threeDSecure).setup().get()
        // The web view posts the page and is redirected to the termination URL.
        val page = URL(threeDSecure.getStringExtra("url")).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 303 and its Location header can be read here.
        page.instanceFollowRedirects = false
        page.doOutput = true
        page.outputStream.use { it.write(threeDSecure.getByteArrayExtra("body")!!) }
        assertEquals(303, page.responseCode)
        val webView = web.findViewById<WebView>(R.id.webView)
        // The Location is handed to the client as if the web view were navigating to it, and the
        // presenter finishes when the URL starts with the termination URL.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, webRequest(page.getHeaderField("Location")))
        web.assertFinished(Activity.RESULT_OK)
        // Passing RESULT_OK back makes the checkout reload the invoice, which is now paid.
        shadowOf(checkout).receiveResult(threeDSecure, Activity.RESULT_OK, null)
        waitUntil { checkout.screen() is MessageFragment }
        // The card mask comes from the server's Google Pay payment, not from the typed card
        // number.
        assertEquals("Paid by card ************1111 (VISA)", checkout.message())
    }

    @Test
    fun threeDSecureScreenRetriesCancelsAndCloses() {
        val checkout = startCheckout(server)
        val url = "${server.url}/3ds/1"
        val start = Web3DSecureActivity.createIntent(checkout, BrowserRequest(true, url, ByteArray(0)))
        val web = Robolectric.buildActivity(Web3DSecureActivity::class.java, start).setup().get()
        val webView = web.findViewById<WebView>(R.id.webView)
        val client = shadowOf(webView).webViewClient
        // The page counts as loaded before the error arrives, so the retry must show the loader
        // again.
        client.onPageFinished(webView, url)
        client.onReceivedError(webView, webRequest(url), null)
        // The positive button runs RetryListener, which calls loadContent again.
        pressDialogButton(android.R.id.button1)
        assertTrue(web.shows(R.id.lLoader)) // loading again
        client.onReceivedError(webView, webRequest(url), null)
        // The negative button runs CancelListener, which closes the screen with result code 2
        // (RESULT_ERROR).
        pressDialogButton(android.R.id.button2)
        web.assertFinished(2)
        val closed = Robolectric.buildActivity(Web3DSecureActivity::class.java, start).setup().get()
        // A second 3-D Secure screen is opened to check that its close button cancels.
        closed.click(R.id.ibtnClose)
        closed.assertFinished(Activity.RESULT_CANCELED)
    }

    @Test
    fun googlePayNotReadyShowsTheInitializationMessage() {
        val checkout = startCheckout(server)
        // The presenter is built directly so that handleError can be tested without a wallet that
        // reports not ready.
        GooglePayPresenter(checkout.navigator, CreatePaymentUseCase(), GpayPrepareUseCase(), GpayLoadPaymentDataUseCase())
            .handleError(GooglePayException.Initialization()) {}
        waitUntil { checkout.screen() is MessageFragment }
        assertEquals(checkout.getString(R.string.rbk_error_gpay_initialization), checkout.message())
    }
}
