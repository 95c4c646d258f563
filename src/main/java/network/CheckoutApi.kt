/*
 * Client of the payment API for one invoice: loads the invoice as CheckoutInfo and creates
 * payments. An unreachable server gives ConnectionException; an HTTP error, the server's message.
 */
package network

import config.AppConfig
import model.BrowserRequest
import model.CheckoutInfo
import model.PaymentState
import money.rbk.R
import money.rbk.domain.entity.Currency
import org.json.JSONObject
import polling.Polling
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Every request carries the invoice token as a Bearer authorization header; the container builds
 * one client for each checkout.
 */
class CheckoutApi(private val baseUrl: String, private val invoiceId: String, private val token: String) {

    /** Waits while the last payment is pending with nothing for the user to do. */
    fun checkoutInfo(isHandled: Boolean): CheckoutInfo =
        Polling.poll(1000, 60_000) { toCheckoutInfo(request("GET", "/invoices/$invoiceId"), isHandled) }

    /**
     * A successful POST gives only the new payment's id. The callers then poll checkoutInfo to
     * learn how the payment ended.
     */
    fun createPayment(payment: JSONObject): String = request("POST", "/invoices/$invoiceId/payments", payment).getString("id")

    /**
     * Returning null means "not settled yet", so Polling.poll tries again one second later.
     */
    private fun toCheckoutInfo(invoice: JSONObject, isHandled: Boolean): CheckoutInfo? {
        val amount = invoice.getLong("amount")
        // The amount is in minor units: 123456 becomes "1234.56", and 5 becomes "0.05".
        val price = "${amount / 100}.${"%02d".format(amount % 100)}"
        // A currency code outside RUB, USD or EUR throws IllegalArgumentException from valueOf.
        val currency = Currency.valueOf(invoice.getString("currency"))
        val status = invoice.getString("status")
        // When there is no payment, an empty object stands in, so the opt calls below give "" or
        // null instead of throwing.
        val payment = invoice.optJSONObject("payment") ?: JSONObject()
        val interaction = payment.optJSONObject("userInteraction")
        val state = when {
            // The branches are tried in order, so the invoice's own status (paid or cancelled)
            // wins over whatever the payment says.
            status == "paid" -> PaymentState.CardPayed(payment.optString("cardMask"), payment.optString("paymentSystem"))
            status == "cancelled" -> PaymentState.Alert(R.string.rbk_label_invoice_cancelled, R.string.rbk_error_invoice_cancelled)
            // Every failure offers Repeat; InvalidPaymentTool gets its own message, and every
            // other error gets the business-logic message.
            payment.optString("status") == "failed" -> PaymentState.Failed(
                if (payment.optString("error") == "InvalidPaymentTool") R.string.rbk_error_invalid_payment_tool else R.string.rbk_error_busines_logic,
                true
            )
            // A pending payment with no user step keeps polling, for up to 60 seconds before
            // TimeoutException. One that does have a step returns Idle, carrying the 3-D Secure
            // page in browserRequest.
            payment.optString("status") == "pending" -> if (interaction == null) return null else PaymentState.Idle
            // An unpaid invoice with no payment yet is Idle, ready for a new payment.
            status == "unpaid" && payment.length() == 0 -> PaymentState.Idle
            else -> PaymentState.Failure(IllegalStateException(status))
        }
        // For example, an amount of 123456 in RUB gives the title "1234.56 RUB".
        return CheckoutInfo(state, isHandled, price, currency, "$price $currency", interaction?.let { browserRequest(it) })
    }

    /** Posts the page's form fields and the URL that it returns to when the check is done. */
    private fun browserRequest(interaction: JSONObject): BrowserRequest {
        // put changes the form object inside the interaction, and adds TermUrl next to the page's
        // own fields.
        val form = interaction.getJSONObject("form").put("TermUrl", AppConfig.TERMINATION_URL)
        // Only the values are URL-encoded, so {"MD":"a b"} becomes "MD=a+b", followed by TermUrl
        // with its ':' and '/' percent-encoded.
        val body = form.keys().asSequence().joinToString("&") { "$it=${URLEncoder.encode(form.getString(it), "UTF-8")}" }
        return BrowserRequest(true, interaction.getString("url"), body.toByteArray())
    }

    private fun request(method: String, path: String, body: JSONObject? = null): JSONObject = try {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        // For 4xx and 5xx responses the body is read from errorStream, because inputStream throws
        // for these codes.
        val failed = connection.responseCode >= 400
        val text = (if (failed) connection.errorStream else connection.inputStream).bufferedReader().use { it.readText() }
        // The server's "message" becomes the error text. A body that is not JSON throws
        // JSONException instead, which is not wrapped as ConnectionException.
        if (failed) throw IllegalStateException(JSONObject(text).optString("message"))
        JSONObject(text)
    } catch (e: IOException) {
        // Any IOException here, such as a refused connection or a failed responseCode read,
        // becomes ConnectionException.
        throw ConnectionException(e)
    }
}
