/*
 * The first screen: the payment methods, each opening its screen.
 */
package home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.payment.card.CardFragment
import app.payment.googlepay.GooglePayFragment
import kotlinx.android.synthetic.main.rbk_fmt_home.*
import money.rbk.R
import money.rbk.presentation.activity.checkout.CheckoutActivity

/**
 * Each button hands a new screen to the activity's navigator, which replaces the current one.
 */
class HomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.rbk_fmt_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // CheckoutActivity.
        val navigator = (activity as CheckoutActivity).navigator
        // A new CardFragment is made on every click, so the form always opens empty.
        btnCard.setOnClickListener { navigator.replaceFragment(CardFragment()) }
        btnGooglePay.setOnClickListener { navigator.replaceFragment(GooglePayFragment()) }
    }
}
