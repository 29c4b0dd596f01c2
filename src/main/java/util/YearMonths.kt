/*
 * Extension giving the year and month a LocalDate falls in.
 */
package util

import java.time.LocalDate
import java.time.YearMonth

fun LocalDate.toYearMonth(): YearMonth = YearMonth.from(this)
