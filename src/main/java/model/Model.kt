/*
 * Pairs a Gregorian day with its Hijri date; CorrectionMethod is simply another name for
 * HijriSyncMode.
 */
package model

import java.time.LocalDate
import java.time.chrono.HijrahDate

data class HijriDay(val date: LocalDate, val hijriDate: HijrahDate)

enum class HijriSyncMode { AUTO, MANUAL }

typealias CorrectionMethod = HijriSyncMode
