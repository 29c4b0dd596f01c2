/*
 * Holds a Gregorian month with a start and an end Hijri date.
 */
package months

import java.time.YearMonth
import java.time.chrono.HijrahDate

data class CalendarMonth(val yearMonth: YearMonth, val startHijri: HijrahDate, val endHijri: HijrahDate)
