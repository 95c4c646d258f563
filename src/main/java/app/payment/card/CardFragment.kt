/*
 * The card payment screen: email, card number with its suggested type, expiry (picked or typed as
 * MM/YY), cvv and card holder. Pay checks every field and, when all pass, sends the payment.
 */
package app.payment.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.whiteelephant.monthpicker.MonthPickerDialog
import config.AppConfig
import kotlinx.android.synthetic.main.rbk_fmt_card.*
import money.rbk.R
import payment.PaymentMethod
import presentation.checkout.BaseCheckoutFragment
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.slots.PredefinedSlots
import ru.tinkoff.decoro.watchers.MaskFormatWatcher
import usecase.CreatePaymentUseCase
import usecase.InvoiceEventsUseCase
import util.Validators
import util.setValidationState
import java.util.Calendar

/**
 * The fragment is its own CardView, so CardPresenter calls back into these overrides to mark
 * fields, set the picked expiry, show the amount and toggle loading.
 */
class CardFragment : BaseCheckoutFragment<CardView>(), CardView {

    /**
     * Built lazily because it reads checkoutActivity's navigator, which is only there once the
     * fragment is attached; the same instance is handed to the month picker, which reports the
     * chosen month to it.
     */
    private val presenter by lazy { CardPresenter(checkoutActivity.navigator, CreatePaymentUseCase(), InvoiceEventsUseCase()) }

    override fun createPresenter() = presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.rbk_fmt_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prefilled from the email given at start; AppConfig.defaultEmail gives an empty field
        // when none was given or no container is set.
        edEmail.setText(AppConfig.defaultEmail())
        // The mask groups the typed digits into the standard card-number slots. When the listener
        // passes null, the type label is set to an empty string rather than left with a stale
        // name.
        MaskFormatWatcher(MaskImpl.createTerminated(PredefinedSlots.CARD_NUMBER_STANDARD)).apply {
            setCallback(CardFormatListener { tvCardType.text = it?.name.orEmpty() })
            installOn(edCardNumber)
        }
        edExpiry.setOnClickListener {
            val today = Calendar.getInstance()
            // The picker opens on today's year and month; Calendar.MONTH counts from 0, so January
            // is 0.
            MonthPickerDialog(requireContext(), presenter, today.get(Calendar.YEAR), today.get(Calendar.MONTH)).show()
        }
        btnPay.setOnClickListener { onPayClicked() }
    }

    private fun onPayClicked() {
        // The card number is read on its own below, because it needs unmasking before it is sent.
        val (email, expiry, cvv, cardHolder) = listOf(edEmail, edExpiry, edCvv, edCardHolder).map { it.text.toString() }
        // Every field is checked, so each invalid one is marked.
        val validations = listOf(
            presenter.validateEmail(email), presenter.validateExpiry(expiry), presenter.validateCvv(cvv), presenter.validateName(cardHolder)
        )
        // All four checks have already run above, so a single failing field blocks the payment.
        // The card number goes out as digits only, so "4111 1111 1111 1111" is sent as
        // "4111111111111111".
        if (validations.all { it }) {
            presenter.startCardPayment(PaymentMethod.CardPayment(email, Validators.unmask(edCardNumber.text.toString()), expiry, cvv, cardHolder))
        }
    }

    override fun showExpiry(expiry: String) = edExpiry.setText(expiry)

    override fun setEmailValid(isValid: Boolean) = edEmail.setValidationState(isValid)

    override fun setNameValid(isValid: Boolean) = edCardHolder.setValidationState(isValid)

    override fun setCvvValid(isValid: Boolean) = edCvv.setValidationState(isValid)

    override fun setExpiryValid(isValid: Boolean) = edExpiry.setValidationState(isValid)

    override fun showAmount(amount: String) {
        btnPay.text = getString(R.string.rbk_label_pay_f, amount)
    }

    override fun showLoading() {
        // Tapping Pay again has no effect while a request runs, which stops a second payment;
        // refresh turns clicks back on.
        btnPay.isClickable = false
        pbLoading.visibility = View.VISIBLE
    }

    /**
     * The base refresh runs first, then the button and progress bar go back to their idle state
     * after every request, whether it succeeded or failed.
     */
    override fun refresh() {
        super.refresh()
        btnPay.isClickable = true
        pbLoading.visibility = View.GONE
    }
}
