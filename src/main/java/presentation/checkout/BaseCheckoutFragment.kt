/*
 * Base for checkout screens: it binds a presenter to the fragment's view lifetime and passes
 * refresh requests to the hosting checkout activity.
 */
package presentation.checkout

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import money.rbk.R
import money.rbk.presentation.activity.checkout.CheckoutActivity

abstract class BaseCheckoutFragment<T : CheckoutView> : Fragment(), CheckoutView {

  /**
   * Throws when the host is not a CheckoutActivity, including when the fragment is detached and
   * activity is null.
   */
  val checkoutActivity: CheckoutActivity
    get() = activity as? CheckoutActivity ?: throw IllegalStateException("BaseFragment can be attached only to CheckoutActivity")

  abstract fun createPresenter(): BasePresenter<T>

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    createPresenter().attachView(this as T)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    createPresenter().detachView()
  }

  /** Shows the business-logic message for an error that the presenter has no screen for. */
  fun showError(error: Throwable) {
    checkoutActivity.navigator.showMessage(R.string.rbk_error_busines_logic, true, allPaymentMethods = true)
  }

  @CallSuper
  override fun refresh() {
    checkoutActivity.refresh()
  }
}
