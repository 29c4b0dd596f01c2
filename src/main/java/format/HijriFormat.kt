package format

import android.content.Context
import com.zenvavio.hijri.R
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField

fun formatHijriMonth(context: Context, date: HijrahDate) =
    context.getString(R.string.hijri_months).split("|")[date[ChronoField.MONTH_OF_YEAR] - 1] + " " + date[ChronoField.YEAR]

fun formatHijriDate(context: Context, date: HijrahDate) =
    "${date[ChronoField.DAY_OF_MONTH]} ${formatHijriMonth(context, date)}"
