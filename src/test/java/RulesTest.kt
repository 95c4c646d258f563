/*
 * The rules that the jobs rest on: expiry dates, card types, polling and the API's mapping.
 */
import app.payment.card.CardPresenter
import androidx.fragment.app.FragmentActivity
import model.PaymentState
import money.rbk.domain.entity.CreditCardType
import navigation.Navigator
import network.CheckoutApi
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import polling.Polling
import server.PaymentServer
import usecase.CreatePaymentUseCase
import usecase.InvoiceEventsUseCase
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun expiryIsAMonthFromNowToThirtyYearsAhead() {
        // The activity is only created through buildActivity().get(), with no lifecycle calls,
        // which is enough to build the Navigator that CardPresenter takes.
        val navigator = Navigator(Robolectric.buildActivity(FragmentActivity::class.java).get(), 0)
        val presenter = CardPresenter(navigator, CreatePaymentUseCase(), InvoiceEventsUseCase())
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // The text is a zero-padded month, a slash and the last two digits of the year, so month 3
        // with a year ending in 07 gives "03/07".
        fun expiry(month: Int, year: Int) = presenter.validateExpiry("%02d/%02d".format(month, year % 100))
        // Calendar.MONTH counts from zero, so the +1 gives the current month. With December thirty
        // years ahead, this pins both accepted ends of the range.
        assertTrue(expiry(Calendar.getInstance().get(Calendar.MONTH) + 1, year) && expiry(12, year + 30))
        // Each case lies just outside a bound: last December, January thirty-one years ahead, and
        // months 13 and 0.
        assertFalse(expiry(12, year - 1) || expiry(1, year + 31) || expiry(13, year + 1) || expiry(0, year + 1))
        // A month written without its leading zero is rejected.
        assertFalse(presenter.validateExpiry("1/${year % 100 + 1}"))
        // Here the month is zero-based, as the month picker's callback passes it. So 11 is
        // December and 12 is out of range.
        assertTrue(presenter.validateMonthYear(11, year + 1))
        assertFalse(presenter.validateMonthYear(12, year + 1) || presenter.validateMonthYear(-1, year + 1))
    }

    @Test
    fun cardTypeFollowsTheNumberPrefix() {
        // Each case pairs a prefix range's ends with the value just past them. "22" alone is too
        // short to match any type, so null is expected.
        val types = mapOf("4" to CreditCardType.VISA, "51" to CreditCardType.MASTERCARD, "55" to CreditCardType.MASTERCARD,
            "2221" to CreditCardType.MASTERCARD, "2720" to CreditCardType.MASTERCARD, "2200" to CreditCardType.MIR,
            "2204" to CreditCardType.MIR, "56" to null, "2205" to null, "2721" to null, "22" to null)
        // The prefix is the assertion message, so a failure names the case.
        types.forEach { (number, type) -> assertEquals(number, type, CreditCardType.suggestCardType(number)) }
    }

    @Test
    fun pollingRepeatsUntilAResultOrTheTimeout() {
        var attempts = 0
        // The block gives null on its first two calls and 3 on the third, so poll must keep
        // calling until it gets a non-null value and then return that value.
        assertEquals(3, Polling.poll(1, 1000) { (++attempts).takeIf { it == 3 } })
        // A block that never gives a value has to end in TimeoutException instead of looping
        // forever.
        assertThrows(Polling.TimeoutException::class.java) { Polling.poll(10, 50) { null } }
    }

    @Test
    fun apiMapsInvoicesAndErrors() {
        val server = PaymentServer()
        server.addInvoice("paid", "t", 5, "EUR", "Tea", "paid")
        server.addInvoice("refunded", "t", 100, "USD", "Tea", "refunded")
        fun api(id: String, token: String = "t") = CheckoutApi(server.url, id, token)
        // The server holds 5 minor units, and the title shows it with two decimals.
        assertEquals("0.05 EUR", api("paid").checkoutInfo(false).title)
        assertTrue(api("refunded").checkoutInfo(false).paymentState is PaymentState.Failure)
        // The server's 401 body message comes back as the exception's message.
        val wrongToken = assertThrows(IllegalStateException::class.java) { api("paid", "x").checkoutInfo(false) }
        assertEquals("Wrong invoice access token", wrongToken.message)
        // The body has neither card nor googlePayToken, so the server answers 400. The client has
        // to throw on that status.
        assertThrows(IllegalStateException::class.java) { api("refunded").createPayment(JSONObject().put("email", "a@b.c")) }
        server.close()
    }
}
