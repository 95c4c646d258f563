/*
 * Drives a card payment form: it loads checkout info once the view attaches, validates each field,
 * and submits the card payment. Both requests show loading first, then send results to
 * handleCheckoutInfo and failures to the base error handlers, with a retry that repeats the same
 * call.
 */
package app.payment.card

import async.AsyncRunner
import com.whiteelephant.monthpicker.MonthPickerDialog
import model.CheckoutInfo
import navigation.Navigator
import payment.PaymentMethod
import payment.StartPaymentInput
import presentation.checkout.BasePaymentPresenter
import util.Validators
import java.util.Calendar

class CardPresenter(
    navigator: Navigator,
    private val paymentUseCase: AsyncRunner<PaymentMethod, CheckoutInfo>,
    private val invoiceEventsUseCase: AsyncRunner<StartPaymentInput, CheckoutInfo>
) :
    BasePaymentPresenter<CardView>(navigator), MonthPickerDialog.OnDateSetListener {

    override fun shouldRepeat() = true


    /**
     * The picker month is zero-based like Calendar.MONTH, so month 2 displays as "03" but is
     * validated as 2.
     */
    override fun onDateSet(month: Int, year: Int) {
        view?.showExpiry("${(month + 1).toString().padStart(2, '0')}/${year % 100}")
        validateMonthYear(month, year)
    }

    fun validateEmail(email: String): Boolean {
        val isValid = Validators.isEmailValid(email)
        view?.setEmailValid(isValid)
        return isValid
    }

    fun validateName(name: String): Boolean {
        val isValid = name.isNotEmpty()
        view?.setNameValid(isValid)
        return isValid
    }

    fun validateCvv(cvv: String): Boolean {
        val isValid = cvv.length == 3
        view?.setCvvValid(isValid)
        return isValid
    }

    override fun handleCheckoutInfo(checkoutInfo: CheckoutInfo) {
        super.handleCheckoutInfo(checkoutInfo)
        view?.showAmount(checkoutInfo.title)
    }

    /**
     * Loads checkout info without forcing a refresh as soon as a view is attached.
     */
    override fun onViewAttached(view: CardView) {
        startPayment(false)
    }

    // Expects the expiry in the form "MM/YY"
    fun validateExpiry(yearMonth: String): Boolean {
        // Rejects anything that is not exactly five characters before splitting on "/" into month
        // and year parts.
        val isValid = if (yearMonth.isBlank() || yearMonth.length != 5) {
            false
        } else {
            val (parsedMonth, parsedYear) = yearMonth.split("/")
            // Shifted to zero-based to compare with Calendar.MONTH; a non-numeric month becomes -1
            // and fails the month >= 0 check.
            val month = (parsedMonth.toIntOrNull() ?: 0) - 1
            // A non-numeric year becomes 1999, which falls outside the range checked below.
            val year = (parsedYear.toIntOrNull() ?: -1) + 2000
            val today = Calendar.getInstance()

            // Valid when the year is between now and 30 years ahead and, within the current year,
            // the month is not before today's. With today in March, "02" of this year gives month
            // 1 and fails, while "03" passes.
            today.get(Calendar.YEAR) <= year && today.get(Calendar.YEAR) + 30 >= year
                    && (today.get(Calendar.YEAR) != year || month >= today.get(Calendar.MONTH))
                    && month >= 0
                    && month < 12
        }
        view?.setExpiryValid(isValid)
        return isValid
    }

    /**
     * Applies the same range rules as validateExpiry, but to zero-based values already parsed by
     * the month picker.
     */
    fun validateMonthYear(month: Int, year: Int): Boolean {
        val today = Calendar.getInstance()
        val isValid = (today.get(Calendar.YEAR) <= year && today.get(Calendar.YEAR) + 30 >= year
                        && (today.get(Calendar.YEAR) != year || month >= today.get(Calendar.MONTH)))
                        && month >= 0
                        && month < 12
        view?.setExpiryValid(isValid)
        return isValid
    }

    fun startPayment(refresh: Boolean) {
        view?.showLoading()
        invoiceEventsUseCase.execute(
            StartPaymentInput(refresh),
            onSuccess = { handleCheckoutInfo(it) },
            onError = { handleError(it) { startPayment(refresh) } }
        )
    }

    fun startCardPayment(paymentMethod: PaymentMethod) {
        view?.showLoading()
        paymentUseCase.execute(
            paymentMethod,
            onSuccess = { handleCheckoutInfo(it) },
            onError = { handlePaymentError(it) { startCardPayment(paymentMethod) } }
        )
    }
}
