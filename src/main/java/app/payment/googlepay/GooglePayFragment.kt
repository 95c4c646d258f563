/*
 * Shows the Google Pay screen and connects its presenter to the Android result flow. After the
 * presenter binds a price to the pay button, a click validates the email, fetches payment data,
 * and hands the returned task to AutoResolveHelper. Its outcome comes back through
 * onActivityResult under REQUEST_CODE_GPAY, and a 3-D Secure screen reports back under its own
 * code. showLoading and refresh toggle the button and progress bar around each request.
 */
package app.payment.googlepay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.wallet.AutoResolveHelper
import config.AppConfig
import error.GooglePayException
import kotlinx.android.synthetic.main.rbk_fmt_google_pay.*
import model.BrowserRequest
import money.rbk.R
import money.rbk.presentation.activity.web.Web3DSecureActivity
import navigation.Navigator
import network.ConnectionException
import payment.Price
import presentation.checkout.BaseCheckoutFragment
import threeds.CancelListener
import usecase.CreatePaymentUseCase
import usecase.GpayLoadPaymentDataUseCase
import usecase.GpayPrepareUseCase
import util.setValidationState

class GooglePayFragment : BaseCheckoutFragment<GooglePayView>(), GooglePayView {

    /**
     * Built lazily on first use with fresh use case instances and the hosting activity's
     * navigator.
     */
    private val presenter by lazy {  GooglePayPresenter(
        checkoutActivity.navigator,
        CreatePaymentUseCase(),
        GpayPrepareUseCase(),
        GpayLoadPaymentDataUseCase()
    ) }

    private val defaultEmail = AppConfig.defaultEmail()

    override fun createPresenter() = presenter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rbk_fmt_google_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        edEmail.setText(defaultEmail)
    }

    override fun bindPayButton(gpayLoadPaymentDataInputModel: Price) {
        // Each call replaces the listener, so a click uses the price from the latest prepare
        // result.
        btnPay.setOnClickListener { onPayClicked(gpayLoadPaymentDataInputModel, it) }
    }

    private fun onPayClicked(gpayLoadPaymentDataInputModel: Price, view: View) {
        val email = edEmail.text.toString()
        // An invalid email only marks the field through the presenter; nothing is requested.
        if (presenter.validateEmail(email)) {
            presenter.view?.showLoading()
            // Runs the load directly on the presenter's use case, so the presenter's own error
            // handlers are not involved.
            presenter.gpayLoadPaymentDataUseCase.execute(
                gpayLoadPaymentDataInputModel,
                onSuccess = {
                    val navigator = presenter.navigator
                    // Remember which fragment started the request so the result can be routed back to it
                    Navigator.requestFragmentTags.put(
                        REQUEST_CODE_GPAY,
                        navigator.activity.supportFragmentManager.findFragmentById(R.id.container)?.tag
                    )
                    AutoResolveHelper.resolveTask(
                        it.task,
                        navigator.activity,
                        REQUEST_CODE_GPAY
                    )
                },
                onError = {
                    presenter.view?.let { checkoutView ->
                        checkoutView.refresh()
                        // Errors surface only while a view is attached. The view is refreshed
                        // first to reset the button and progress bar. Connection failures get
                        // their own message, and anything else gets the business-logic one.
                        if (it is ConnectionException) {
                            presenter.navigator.showMessage(R.string.rbk_error_connection, true, allPaymentMethods = true)
                        } else {
                            presenter.navigator.showMessage(R.string.rbk_error_busines_logic, true, allPaymentMethods = true)
                        }
                    }
                }
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Re-enabled first for every result, including codes passed on to super.
        btnPay.isClickable = true
        when (requestCode) {
            REQUEST_CODE_GPAY -> {
                // The email is read from the field at result time rather than captured at click
                // time.
                val email = edEmail.text.toString()
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // A successful result without data is treated like a cancel.
                        if (intent != null) {
                            presenter.startGooglePay(intent, email)
                        } else {
                            presenter.view?.refresh()
                        }
                    }
                    Activity.RESULT_CANCELED -> {
                        presenter.view?.refresh()
                    }

                    // Shows the business-logic message without refreshing the view.
                    AutoResolveHelper.RESULT_ERROR -> {
                        GooglePayException.Status(AutoResolveHelper.getStatusFromIntent(intent))
                        presenter.navigator.showMessage(R.string.rbk_error_busines_logic, true, false, true)
                    }
                }
            }
            REQUEST_CODE_WEB_3DS_SECURE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // A passed 3-D Secure check reloads Google Pay with refresh set to true.
                        presenter.loadGooglePay(true)
                    }
                    Activity.RESULT_CANCELED -> {
                        // Cancelling 3-D Secure finishes the checkout as cancelled.
                        presenter.navigator.finishWithCancel()
                    }
                    CancelListener.RESULT_ERROR -> {
                        presenter.navigator.showMessage(R.string.rbk_error_connection, true, false, true)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun setEmailEnabled(enabled: Boolean) {
        edEmail.setValidationState(enabled)
    }

    override fun openThreeDSecure(
        request: BrowserRequest
    ) {
        // Uses this fragment's startActivityForResult so the result arrives in its own
        // onActivityResult under REQUEST_CODE_WEB_3DS_SECURE.
        startActivityForResult(
            Web3DSecureActivity.createIntent(activity!!, request),
            REQUEST_CODE_WEB_3DS_SECURE
        )
    }

    override fun showLoading() {
        // Disabling clicks blocks a second pay request while one is running.
        btnPay.isClickable = false
        pbLoading.visibility = View.VISIBLE
    }

    override fun refresh() {
        // Asks the checkout activity to refresh before resetting the button and progress bar.
        checkoutActivity.refresh()
        btnPay.isClickable = true
        pbLoading.visibility = View.GONE
    }

    companion object {
        /**
         * The two codes must differ so onActivityResult can route each result to its branch.
         */
        private const val REQUEST_CODE_GPAY = 123
        private const val REQUEST_CODE_WEB_3DS_SECURE = 647
    }
}
