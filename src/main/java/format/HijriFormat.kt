/*
 * Formats Hijri dates as "day month year" text, taking month names from a resource array indexed
 * by month minus one, so month 1 reads entry 0.
 */
package format

import android.content.Context
import com.zenvavio.hijri.R
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField.*

fun formatHijriMonth(context: Context, date: HijrahDate) =
    context.resources.getStringArray(R.array.hijri_months)[date[MONTH_OF_YEAR] - 1] + " " + date[YEAR]

fun formatHijriDate(context: Context, date: HijrahDate) =
    "${date[DAY_OF_MONTH]} ${formatHijriMonth(context, date)}"
