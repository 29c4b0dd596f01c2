package model

import java.time.LocalDate
import java.time.chrono.HijrahDate

data class HijriDay(val date: LocalDate, val hijriDate: HijrahDate)
