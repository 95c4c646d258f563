/*
 * Tells tablets from phones by the smallest screen width.
 */
package util

import android.content.Context

object DeviceUtils {
    fun isTablet(context: Context) = context.resources.configuration.smallestScreenWidthDp >= 600
}
