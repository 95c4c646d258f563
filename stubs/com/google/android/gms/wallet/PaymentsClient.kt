/*
 * Stand-in for Google Pay's payments client (the wallet is not served): it is ready when the
 * request allows cards, and pays with a card of the first network the request allows.
 */
package com.google.android.gms.wallet

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject

class PaymentsClient {

    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(cardNetworks(request.json) != null)

    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> {
        val network = cardNetworks(request.json)?.optString(0)
            ?: return Tasks.forException(IllegalArgumentException("No card payment method allowed"))
        val token = JSONObject().put("network", network).put("last4", CARD_LAST_FOUR)
        val method = JSONObject().put("type", "CARD").put("tokenizationData", JSONObject().put("token", token.toString()))
        return Tasks.forResult(PaymentData(JSONObject().put("apiVersion", 2).put("paymentMethodData", method).toString()))
    }

    private fun cardNetworks(json: String): JSONArray? {
        val methods = JSONObject(json).optJSONArray("allowedPaymentMethods") ?: return null
        return (0 until methods.length()).map { methods.getJSONObject(it) }
            .firstOrNull { it.optString("type") == "CARD" }
            ?.optJSONObject("parameters")?.optJSONArray("allowedCardNetworks")
    }

    private companion object {
        /** The card that the stand-in wallet holds. */
        const val CARD_LAST_FOUR = "1111"
    }
}
