/*
 * Stand-in for the payment server, which can't be had here: the checkout's payment API, in memory,
 * on 127.0.0.1 at a free port; the merchant's side adds invoices. A card payment is processed when
 * the number passes the Luhn check and the expiry is not past, else it fails. A Google Pay payment
 * waits until its 3-D Secure page is posted, which redirects to the form's TermUrl.
 */
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import money.rbk.domain.entity.CreditCardType
import org.json.JSONException
import org.json.JSONObject
import java.io.Closeable
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.YearMonth
import java.time.format.DateTimeFormatter

class PaymentServer : Closeable {

    /** Invoices by id, with their access tokens. */
    private val invoices = HashMap<String, Pair<String, JSONObject>>()

    private var lastPaymentId = 0

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url get() = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } finally {
                exchange.close()
            }
        }
        http.start()
    }

    /** An invoice of amount minor units. */
    fun addInvoice(id: String, token: String, amount: Long, currency: String, product: String, status: String = "unpaid") =
        synchronized(this) {
            invoices[id] = token to JSONObject().put("amount", amount).put("currency", currency).put("product", product)
                .put("status", status).put("payment", JSONObject.NULL)
        }

    override fun close() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.split("/").drop(1)
        val body = String(exchange.requestBody.readBytes())
        val post = exchange.requestMethod == "POST"
        if (path[0] == "3ds" && post) return secure(exchange, path[1], body)
        val (token, invoice) = invoices[path.getOrNull(1)] ?: ("" to null)
        val (code, answer) = when {
            path[0] != "invoices" || invoice == null -> 404 to message("No such invoice")
            exchange.requestHeaders.getFirst("Authorization") != "Bearer $token" -> 401 to message("Wrong invoice access token")
            path.size == 2 && !post -> 200 to invoice
            path.getOrNull(2) == "payments" && post -> try {
                pay(invoice, JSONObject(body))
            } catch (e: JSONException) {
                400 to message("Bad payment: ${e.message}")
            }
            else -> 404 to message("No such request")
        }
        val bytes = answer.toString().toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun pay(invoice: JSONObject, request: JSONObject): Pair<Int, JSONObject> {
        val card = request.optJSONObject("card")
        val token = request.optString("googlePayToken")
        val id = "${++lastPaymentId}"
        val payment = JSONObject().put("id", id).put("error", JSONObject.NULL).put("userInteraction", JSONObject.NULL)
        if (card != null) {
            val number = card.getString("number")
            payment.put("cardMask", number.take(6) + "*".repeat(maxOf(0, number.length - 10)) + number.takeLast(4))
                .put("paymentSystem", CreditCardType.suggestCardType(number)?.name ?: "UNKNOWN")
            if (luhn(number) && notPast(card.getString("expDate"))) process(invoice, payment)
            else payment.put("status", "failed").put("error", "InvalidPaymentTool")
        } else if (token.isNotEmpty()) {
            val walletCard = JSONObject(token)
            payment.put("status", "pending").put("cardMask", "*".repeat(12) + walletCard.getString("last4"))
                .put("paymentSystem", walletCard.getString("network"))
                .put("userInteraction", JSONObject().put("url", "$url/3ds/$id").put("form", JSONObject().put("MD", id)))
        } else {
            return 400 to message("No card or googlePayToken")
        }
        invoice.put("payment", payment)
        return 201 to JSONObject().put("id", id)
    }

    /** The posted 3-D Secure page: the check passes and the browser is sent back to TermUrl. */
    private fun secure(exchange: HttpExchange, paymentId: String, body: String) {
        val invoice = invoices.values.map { it.second }.firstOrNull { it.optJSONObject("payment")?.optString("id") == paymentId }
        val payment = invoice?.getJSONObject("payment")?.takeIf { it.optString("status") == "pending" }
            ?: return exchange.sendResponseHeaders(404, -1)
        process(invoice, payment.put("userInteraction", JSONObject.NULL))
        val form = body.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        exchange.responseHeaders.add("Location", form["TermUrl"])
        exchange.sendResponseHeaders(303, -1)
    }

    private fun process(invoice: JSONObject, payment: JSONObject) {
        payment.put("status", "processed")
        invoice.put("status", "paid")
    }

    private fun luhn(number: String) = number.length in 12..19 && number.all { it.isDigit() } &&
        number.reversed().mapIndexed { i, c -> (c - '0') * (i % 2 + 1) }.sumOf { it / 10 + it % 10 } % 10 == 0

    private fun notPast(expDate: String) =
        runCatching { !YearMonth.parse(expDate, DateTimeFormatter.ofPattern("MM/yy")).isBefore(YearMonth.now()) }.getOrDefault(false)

    private fun message(text: String) = JSONObject().put("message", text)
}
