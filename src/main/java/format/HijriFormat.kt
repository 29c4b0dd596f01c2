package format

import android.content.Context
import com.zenvavio.hijri.R
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField

/** E.g. "Ramadan 1445". */
fun formatHijriMonth(context: Context, hijriDate: HijrahDate) =
    context.resources.getStringArray(R.array.hijri_months)[hijriDate[ChronoField.MONTH_OF_YEAR] - 1] + " " + hijriDate[ChronoField.YEAR]

/** E.g. "1 Ramadan 1445". */
fun formatHijriDate(context: Context, hijriDate: HijrahDate) =
    context.getString(R.string.hijri_date, hijriDate[ChronoField.DAY_OF_MONTH], formatHijriMonth(context, hijriDate))
