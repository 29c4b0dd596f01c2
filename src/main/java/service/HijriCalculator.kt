package service

import com.zenvavio.prayertime.module.hijri.backend.dto.HijriCorrectionDto
import java.time.LocalDate
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField
import java.time.temporal.ChronoUnit
import javax.inject.Inject
import model.HijriDay
import model.HijriSyncMode

class HijriCalculator @Inject constructor(private val hijriSettingsRepository: HijriSettingsRepository) {

    class HijriCalendar(val days: Map<String, HijriDay>, val adjustments: Set<HijriCorrectionDto>)

    /** Each day's Umm al-Qura date, shifted by the offset set in MANUAL mode, else by its Hijri month's correction. */
    fun calculate(from: LocalDate, to: LocalDate): HijriCalendar {
        val manualOffset = hijriSettingsRepository.getManualOffset()
            .takeIf { hijriSettingsRepository.getSyncMode() == HijriSyncMode.MANUAL }
        val corrections = hijriSettingsRepository.getCorrections()
        val days = LinkedHashMap<String, HijriDay>()
        val adjustments = LinkedHashSet<HijriCorrectionDto>()
        for (day in 0..ChronoUnit.DAYS.between(from, to)) {
            val date = from.plusDays(day)
            val hijriDate = HijrahDate.from(date)
            val year = hijriDate[ChronoField.YEAR]
            val month = hijriDate[ChronoField.MONTH_OF_YEAR]
            val correction = manualOffset ?: corrections.find { it.year == year && it.month == month }?.correction ?: 0
            if (correction != 0) adjustments += HijriCorrectionDto(year, month, correction)
            days[date.toString()] = HijriDay(date, hijriDate.plus(correction.toLong(), ChronoUnit.DAYS))
        }
        return HijriCalendar(days, adjustments)
    }
}
