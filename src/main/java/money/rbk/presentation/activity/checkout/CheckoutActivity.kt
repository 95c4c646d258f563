/*
 * The library's start (createIntent, started for result): the shop's header over the payment
 * screens. Results of requests that a fragment started through the activity go to that fragment.
 */
package money.rbk.presentation.activity.checkout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.AppContainer
import money.rbk.R
import navigation.Navigator
import util.ExtrasUtils

/**
 * The activity shares its navigator with its fragments, and rebuilds the shared AppContainer every
 * time it is created.
 */
class CheckoutActivity : AppCompatActivity() {

    companion object {
        /**
         * The email extra may be null. getStringExtra then reads it back as null, and the email
         * field starts empty.
         */
        fun createIntent(activity: Activity, invoiceId: String, invoiceAccessToken: String, shopName: String, email: String? = null): Intent =
            Intent(activity, CheckoutActivity::class.java)
                .putExtra("invoice_id", invoiceId)
                .putExtra("invoice_access_token", invoiceAccessToken)
                .putExtra("shop_name", shopName)
                .putExtra("email", email)
    }

    val navigator: Navigator by lazy { Navigator(this, R.id.container) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init fails with IllegalArgumentException when the activity was started with no extras at
        // all; each getString then fails with a message naming the missing key, such as
        // invoice_id.
        ExtrasUtils.init(this)
        val shopName = ExtrasUtils.getString(this, "shop_name")
        val invoiceId = ExtrasUtils.getString(this, "invoice_id")
        val token = ExtrasUtils.getString(this, "invoice_access_token")
        // The container must be set before any fragment is made, because the use cases and
        // AppConfig.defaultEmail read it. Every onCreate, including one after the activity is
        // recreated, replaces it with a new one.
        AppContainer.instance.set(AppContainer(applicationContext, shopName, invoiceId, token, intent.getStringExtra("email")))
        setContentView(R.layout.rbk_ac_checkout)
        findViewById<TextView>(R.id.tvShopName).text = shopName
        findViewById<ImageButton>(R.id.ibtnClose).setOnClickListener { navigator.finishWithCancel() }
        // This runs after setContentView, because the navigator places screens into
        // R.id.container, which only exists once the layout is set.
        navigator.navigateHomeIfEmpty()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code is looked up in the navigator's table of tags. When there is no tag, or
        // no fragment has that tag any more, the result goes to the default handling instead.
        val fragment = Navigator.requestFragmentTags[requestCode]?.let { supportFragmentManager.findFragmentByTag(it) }
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /** Hides the soft keyboard once a request is done. */
    fun refresh() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }
}
