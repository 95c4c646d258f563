/*
 * The start, as a merchant app would do it, against the stand-in payment server:
 * mvn -q test -Dtest=CheckoutExample prints what the checkout's first screen shows.
 */
import android.widget.TextView
import money.rbk.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.PaymentServer

@RunWith(RobolectricTestRunner::class)
class CheckoutExample {
    @Test
    fun start() {
        PaymentServer().use { server ->
            val checkout = startCheckout(server)
            waitUntil { checkout.findViewById<TextView>(R.id.btnCard) != null }
            val shows = listOf(R.id.tvShopName, R.id.btnCard, R.id.btnGooglePay).map { checkout.findViewById<TextView>(it).text }
            println("Checkout shows: $shows")
        }
    }
}
