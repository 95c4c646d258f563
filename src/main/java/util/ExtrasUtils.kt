/*
 * Reads an activity's start extras, failing with the missing key's name.
 */
package util

import android.app.Activity

object ExtrasUtils {

    fun init(activity: Activity) {
        requireNotNull(activity.intent?.extras) { "${activity.javaClass.simpleName} was started without extras" }
    }

    fun getString(activity: Activity, key: String): String =
        requireNotNull(activity.intent.getStringExtra(key)) { "Missing extra $key" }

    fun getBoolean(activity: Activity, key: String): Boolean = activity.intent.getBooleanExtra(key, false)
}
