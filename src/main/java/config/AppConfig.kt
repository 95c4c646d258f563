/*
 * Settings of the checkout: the payment API's address (system property checkout.api.url), the
 * email given at start, and the URL that ends a 3-D Secure check.
 */
package config

import app.AppContainer

object AppConfig {

    /** The 3-D Secure page redirects here when it is done; the web screen watches for it and never loads it. */
    const val TERMINATION_URL = "https://checkout.invalid/3ds/done"

    fun apiUrl(): String = System.getProperty("checkout.api.url", "http://localhost:8022")

    fun defaultEmail(): String = AppContainer.instance.get()?.email.orEmpty()
}
