/*
 * Stand-in for the payment server, which can't be had here: the checkout's payment API, in memory,
 * on 127.0.0.1 at a free port. The merchant's side adds invoices. A card payment is processed when
 * the number passes the Luhn check and the expiry is not past, else it fails; a Google Pay payment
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
import java.time.format.DateTimeParseException

class PaymentServer : Closeable {

    private class Invoice(val token: String, val json: JSONObject)

    private val invoices = HashMap<String, Invoice>()

    /** Google Pay payments waiting for 3-D Secure, by id, with their invoice. */
    private val pending = HashMap<String, Pair<JSONObject, JSONObject>>()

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

    /** The merchant's side: an invoice of amount minor units. */
    fun addInvoice(id: String, token: String, amount: Long, currency: String, product: String, status: String = "unpaid") {
        synchronized(this) {
            invoices[id] = Invoice(token, JSONObject().put("amount", amount).put("currency", currency)
                .put("product", product).put("status", status).put("payment", JSONObject.NULL))
        }
    }

    override fun close() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.split("/").drop(1)
        val body = String(exchange.requestBody.readBytes())
        if (path.size == 2 && path[0] == "3ds" && exchange.requestMethod == "POST") return secure(exchange, path[1], body)
        val invoice = invoices[path.getOrNull(1)]
        val (code, answer) = when {
            path[0] != "invoices" || invoice == null -> 404 to message("Invoice not found")
            exchange.requestHeaders.getFirst("Authorization") != "Bearer ${invoice.token}" -> 401 to message("Wrong invoice access token")
            path.size == 2 && exchange.requestMethod == "GET" -> 200 to invoice.json
            path.size == 3 && path[2] == "payments" && exchange.requestMethod == "POST" -> try {
                pay(invoice.json, JSONObject(body))
            } catch (e: JSONException) {
                400 to message("Bad payment: ${e.message}")
            }
            else -> 404 to message("Not found")
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun pay(invoice: JSONObject, request: JSONObject): Pair<Int, JSONObject> {
        val card = request.optJSONObject("card")
        val token = request.optString("googlePayToken")
        val id = "${++lastPaymentId}"
        val payment = JSONObject().put("id", id).put("error", JSONObject.NULL).put("userInteraction", JSONObject.NULL)
        when {
            card != null -> {
                val number = card.getString("number")
                payment.put("cardMask", number.take(6) + "*".repeat(maxOf(0, number.length - 10)) + number.takeLast(4))
                    .put("paymentSystem", CreditCardType.suggestCardType(number)?.name ?: "UNKNOWN")
                if (luhn(number) && notPast(card.getString("expDate"))) process(invoice, payment)
                else payment.put("status", "failed").put("error", "InvalidPaymentTool")
            }
            token.isNotEmpty() -> {
                val tokenJson = JSONObject(token)
                payment.put("status", "pending").put("cardMask", "*".repeat(12) + tokenJson.getString("last4"))
                    .put("paymentSystem", tokenJson.getString("network"))
                    .put("userInteraction", JSONObject().put("url", "$url/3ds/$id").put("form", JSONObject().put("MD", id)))
                pending[id] = invoice to payment
            }
            else -> return 400 to message("A payment needs a card or a googlePayToken")
        }
        invoice.put("payment", payment)
        return 201 to JSONObject().put("id", id)
    }

    /** The 3-D Secure page, posted: the check passes and the browser goes back to TermUrl. */
    private fun secure(exchange: HttpExchange, paymentId: String, body: String) {
        val (invoice, payment) = pending.remove(paymentId) ?: return exchange.sendResponseHeaders(404, -1)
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
        number.reversed().mapIndexed { i, c -> if (i % 2 == 0) c - '0' else ((c - '0') * 2).let { if (it > 9) it - 9 else it } }.sum() % 10 == 0

    private fun notPast(expDate: String) = try {
        !YearMonth.parse(expDate, DateTimeFormatter.ofPattern("MM/yy")).isBefore(YearMonth.now())
    } catch (e: DateTimeParseException) {
        false
    }

    private fun message(text: String) = JSONObject().put("message", text)
}
