/*
 * Writes info messages to the Android log under the tag Hijri.
 */
package util

import android.util.Log

object HijriLog {
    fun info(message: String) = Log.i("Hijri", message)
}
