/*
 * Keeps Hijri settings in default shared preferences, downloads per-month corrections and computes
 * corrected Hijri dates over a range of days. HijriCorrectionService saves a fetched list through
 * the repository only when it has changed, and HijriCalculator reads the mode, the manual offset
 * and that list to shift each day.
 */
package service

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.zenvavio.hijri.R
import com.zenvavio.prayertime.module.hijri.backend.dto.HijriCorrectionDto
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.net.URL
import java.time.LocalDate
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField.*
import java.time.temporal.ChronoUnit.DAYS
import javax.inject.Inject
import model.*

private fun parseCorrections(json: String?) = Gson().fromJson(json, Array<HijriCorrectionDto>::class.java).toList()

class HijriSettingsRepository @Inject constructor(@ApplicationContext private val context: Context) {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    // The mode is stored by its enum name, and with no stored value it falls back to AUTO.
    fun getSyncMode() =
        HijriSyncMode.valueOf(preferences.getString(context.getString(R.string.hijri_sync_pref_key), null) ?: "AUTO")

    fun getCorrectionMethod(): CorrectionMethod = getSyncMode()

    fun getManualOffset() = preferences.getInt("hijri_adjustment", 0)

    // Defaults to "[]", so with nothing saved the list is empty.
    fun getCorrections() = parseCorrections(preferences.getString("hijri_corrections", "[]"))

    fun setCorrections(corrections: List<HijriCorrectionDto>) =
        preferences.edit().putString("hijri_corrections", Gson().toJson(corrections)).apply()
}

class HijriCorrectionService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val hijriSettingsRepository: HijriSettingsRepository
) {

    /**
     * Returns true only when a fetched list differs from the saved one and replaces it; a failed
     * download or an equal list returns false with nothing saved.
     */
    fun updateCorrection(method: CorrectionMethod): Boolean {
        val corrections = try {
            parseCorrections(URL(context.getString(R.string.corrections_url) + method).readText())
        } catch (e: IOException) {
            return false
        }
        if (corrections == hijriSettingsRepository.getCorrections()) return false
        hijriSettingsRepository.setCorrections(corrections)
        return true
    }

    fun correct(mode: HijriSyncMode) = updateCorrection(mode)
}

class HijriCalculator @Inject constructor(private val hijriSettingsRepository: HijriSettingsRepository) {

    class HijriCalendar(val days: MutableMap<String, HijriDay>, val adjustments: MutableSet<HijriCorrectionDto>)

    /**
     * Covers both ends of the range, so 1 to 31 March gives 31 days, and an end before the start
     * gives none.
     */
    fun calculate(from: LocalDate, to: LocalDate) = HijriCalendar(LinkedHashMap(), LinkedHashSet()).apply {
        val manual = hijriSettingsRepository.getSyncMode() == HijriSyncMode.MANUAL
        val offset = hijriSettingsRepository.getManualOffset()
        val corrections = hijriSettingsRepository.getCorrections()
        for (day in 0..DAYS.between(from, to)) {
            val date = from.plusDays(day)
            val hijri = HijrahDate.from(date)
            val (year, month) = hijri[YEAR] to hijri[MONTH_OF_YEAR]
            // Manual mode shifts every day by the one offset; otherwise the saved correction for
            // the uncorrected Hijri year and month applies, or 0 when there is none.
            val correction = if (manual) offset else corrections.find { it.year == year && it.month == month }?.correction ?: 0
            if (correction != 0) adjustments += HijriCorrectionDto(year, month, correction)
            // Keyed by the ISO date string, such as "2024-03-01"; a correction of +1 moves the
            // entry to the next Hijri day.
            days["$date"] = HijriDay(date, hijri.plus(correction.toLong(), DAYS))
        }
    }
}
