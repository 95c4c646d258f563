/*
 * Stand-in for Google Pay's AutoResolveHelper (the wallet is not served). It opens the wallet's
 * sheet for result with the task's payment data once the task succeeds; the sheet, played by the
 * host, answers RESULT_OK with that intent.
 */
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task

object AutoResolveHelper {

    const val RESULT_ERROR = 1

    fun resolveTask(task: Task<PaymentData>, activity: Activity, requestCode: Int) {
        task.addOnSuccessListener {
            activity.startActivityForResult(Intent("com.google.android.gms.wallet.PAYMENT_SHEET").putExtra(PaymentData.EXTRA, it.toJson()), requestCode)
        }
    }

    fun getStatusFromIntent(intent: Intent?): Status? = intent?.getParcelableExtra("status")
}
