/*
 * Holds the result handling shared by payment presenters. Each handler first refreshes the
 * attached view. It then turns a checkout state or an error into a message screen, an error on the
 * view, or a retry dialog. Subclasses supply shouldRepeat, whose value becomes the
 * use-another-card flag of failure messages.
 */
package presentation.checkout

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.appcompat.app.AlertDialog
import network.ConnectionException
import message.MessageFragment
import polling.Polling
import money.rbk.R
import navigation.Navigator
import model.CheckoutInfo
import model.PaymentState

abstract class BasePaymentPresenter<T : PaymentView>(navigator: Navigator) : BasePresenter<T>(navigator) {

  /**
   * Holds the retry dialog that is showing, so onViewDetached can dismiss it; each new connection
   * error replaces it.
   */
  var dialog: AlertDialog? = null

  abstract fun shouldRepeat(): Boolean

  @CallSuper
  open fun handleCheckoutInfo(checkoutInfo: CheckoutInfo) {
    // Without an attached view nothing is done, not even navigation.
    val view = view ?: return
    view.refresh()
    val paymentState = checkoutInfo.paymentState
    when (paymentState) {
      is PaymentState.CardPayed -> {
        val message = navigator.activity.getString(
            R.string.rbk_label_payed_by_card_f,
            paymentState.cardNumber,
            paymentState.paymentSystem
        )
        // The paid state uses message state 0 and clears the back stack, so this message becomes
        // the only back-stack entry.
        navigator.replaceFragment(
            MessageFragment().apply {
              arguments = Bundle().apply {
                putInt("state", 0)
                putString("message", message)
              }
            }, true
        )
      }
      is PaymentState.Failed -> if (!checkoutInfo.isHandled) {
        // Shown only for failures not yet marked as handled. repeatAction comes from the state,
        // the card flag from shouldRepeat, and all payment methods are offered.
        navigator.showMessage(
            paymentState.messageRes,
            paymentState.repeatAction,
            shouldRepeat(),
            true
        )
      }
      is PaymentState.Message -> navigator.showMessage(paymentState.messageRes)
      is PaymentState.Alert -> navigator.showTitledMessage(paymentState.titleRes, paymentState.messageRes)
      PaymentState.Idle -> { /*do nothing*/ }
      // Timeout offers a repeat and all payment methods, but not another card.
      PaymentState.Timeout -> navigator.showMessage(R.string.rbk_error_polling_time_exceeded, true, false, true)
      is PaymentState.Failure -> view.showError(paymentState.error)
    }
  }

  @CallSuper
  open fun handlePaymentError(error: Throwable, retryPayment: () -> Unit) {
    val view = view ?: return
    view.refresh()
    when (error) {
      is ConnectionException -> {
        // Retry runs the caller's payment again. Cancel, or dismissing the dialog by back press or
        // outside tap, shows the connection error as a message screen.
        dialog =
            navigator.showConfirmDialog(
                R.string.rbk_label_error, R.string.rbk_error_connection, R.string.rbk_label_retry to { retryPayment.invoke() },
                R.string.rbk_label_cancel to { navigator.showMessage(R.string.rbk_error_connection, true, shouldRepeat(), true) }
            )
      }
      else -> navigator.showMessage(R.string.rbk_error_busines_logic, true, shouldRepeat(), true)
    }
  }

  @CallSuper
  open fun handleError(error: Throwable, retryAction: () -> Unit) {
    val view = view ?: return
    view.refresh()
    when (error) {
      is Polling.TimeoutException -> {
        // A polling timeout gets the same message as PaymentState.Timeout.
        navigator.showMessage(R.string.rbk_error_polling_time_exceeded, true, false, true)
      }
      is ConnectionException -> {
        dialog =
            navigator.showConfirmDialog(
                R.string.rbk_label_error, R.string.rbk_error_connection, R.string.rbk_label_retry to { retryAction.invoke() },
                R.string.rbk_label_cancel to { navigator.showMessage(R.string.rbk_error_connection, true, shouldRepeat(), true) }
            )
      }
      else -> navigator.showMessage(R.string.rbk_error_busines_logic, true, shouldRepeat(), true)
    }
  }

  override fun onViewDetached() {
    super.onViewDetached()
    dialog?.let {
      it.dismiss()
      dialog = null
    }
  }
}
