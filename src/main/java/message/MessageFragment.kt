/*
 * Shows a message by its "state" argument: 0, paid, with Done; 1, a failure, with the actions its
 * flags allow; 2, a titled message with Close.
 */
package message

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.payment.card.CardFragment
import home.HomeFragment
import kotlinx.android.synthetic.main.rbk_fmt_message.*
import money.rbk.R
import money.rbk.presentation.activity.checkout.CheckoutActivity

class MessageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.rbk_fmt_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = requireArguments()
        // Bundle.getInt returns 0 for a missing key, so a message without a "state" argument shows
        // the paid layout with Done.
        val state = arguments.getInt("state")
        val activity = activity as CheckoutActivity
        val navigator = activity.navigator
        tvTitle.text = arguments.getString("title")
        tvMessage.text = arguments.getString("message")
        // Only state 2 (for example a cancelled invoice) shows the title; the other states show
        // the message text alone.
        tvTitle.visibility = if (state == 2) View.VISIBLE else View.GONE
        // Done hands RESULT_OK back to the merchant app that started the checkout and closes it.
        show(btnDone, state == 0) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
        // A missing flag reads as false and hides its button. Repeat pops the back stack, going
        // back to the screen that was shown before this message, with its fields still filled.
        show(btnRepeat, state == 1 && arguments.getBoolean("repeat_action")) { requireFragmentManager().popBackStack() }
        show(btnUseAnotherCard, state == 1 && arguments.getBoolean("use_another_card")) {
            // Opens a new, empty card form.
            navigator.replaceFragment(CardFragment(), popByName = true)
        }
        show(btnAllPaymentMethods, state == 1 && arguments.getBoolean("all_payment_methods")) {
            // Goes back to the list of payment methods.
            navigator.replaceFragment(HomeFragment(), popAll = true)
        }
        show(btnClose, state == 2) { navigator.finishWithCancel() }
    }

    /**
     * The listener is set even when the view is hidden; a hidden view gets no taps, so the
     * listener does nothing there.
     */
    private fun show(view: View, visible: Boolean, onClick: () -> Unit) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
        view.setOnClickListener { onClick() }
    }
}
