/*
 * The wallet's task that yields the user's payment data.
 */
package model

import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.PaymentData

class GooglePayLoadResult(val task: Task<PaymentData>) : BrowserResult()
