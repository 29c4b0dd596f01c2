/*
 * Drives a Hijri calendar screen by loading a window of Gregorian days mapped to Hijri days,
 * caching each month's first and last Hijri dates, and publishing titles, the selected date, month
 * navigation and ad or upgrade visibility through LiveData. loadMonthData fills monthData and
 * monthCache, and showMonth and getDayByDate read monthData, so they need a completed load first.
 * applyHijriCorrection triggers a reload when the correction changes. The navigation methods share
 * currentYearMonth and report every change through calendarState.
 */
package com.zenvavio.hijri.scene.calendar

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LifecycleObserver
import billing.PurchaseResult
import core.R
import format.formatHijriMonth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.SingleLiveEvent
import model.CorrectionMethod
import model.HijriDay
import months.CalendarMonth
import premium.PremiumUpgradeService
import service.HijriCalculator
import service.HijriCorrectionService
import service.HijriSettingsRepository
import util.HijriLog
import util.toYearMonth
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/**
 * The context is cast to Application, so passing any other kind of Context throws
 * ClassCastException at construction.
 */
class CalendarViewModel(
    context: Context,
    private val hijriCalculator: HijriCalculator,
    private val hijriCorrectionService: HijriCorrectionService,
    private val hijriSettingsRepository: HijriSettingsRepository,
    private val premiumUpgradeService: PremiumUpgradeService
) : AndroidViewModel(context as Application), LifecycleObserver {

    /**
     * Written by selectDate to record whether the latest selection came from the user.
     */
    var manualSelection = false
    var hasLoaded = false

    /**
     * Keys are LocalDate.toString() strings such as "2024-03-01", and lookups elsewhere build keys
     * the same way.
     */
    val monthData = MutableLiveData<Map<String, HijriDay>>()

    val adjustments = MutableLiveData<Any>()

    /**
     * Keyed by YearMonth.toString(), for example "2024-03".
     */
    val monthCache = mutableMapOf<String, CalendarMonth>()

    val title = MutableLiveData<String>()

    val subtitle = MutableLiveData<String>()

    val today: LocalDate = LocalDate.now()

    /**
     * Exposed as read-only LiveData but cast back to MutableLiveData inside this class to post
     * values.
     */
    val selectedDate: LiveData<LocalDate> = MutableLiveData()

    val adsVisible: LiveData<Boolean> = MutableLiveData(false)

    val upgradeVisible: LiveData<Boolean> = MutableLiveData(true)

    private var startLabelRes = R.color.start_label
    private var endLabelRes = R.color.end_label

    var currentYearMonth: YearMonth = YearMonth.now()

    val calendarState = SingleLiveEvent<YearMonth>()

    /**
     * Both flags always get the same value: premium hides ads and the upgrade prompt, otherwise
     * both are shown.
     */
    suspend fun checkPremium() {
        val isUpgraded = premiumUpgradeService.isPremium()
        if (isUpgraded) {
            (adsVisible as MutableLiveData<Boolean>).postValue(false)
            (upgradeVisible as MutableLiveData<Boolean>).postValue(false)
        } else {
            (adsVisible as MutableLiveData<Boolean>).postValue(true)
            (upgradeVisible as MutableLiveData<Boolean>).postValue(true)
        }
    }

    /**
     * Only emits the new month, and title and subtitle stay as they were until showMonth runs.
     */
    fun nextMonth() {
        currentYearMonth = currentYearMonth.plusMonths(1)
        calendarState.postValue(currentYearMonth)
    }

    /**
     * Needs monthData loaded and holding both the first and last day of yearMonth, otherwise the
     * !! lookups throw.
     */
    fun showMonth(yearMonth: YearMonth) {
        val context = getApplication<Application>().applicationContext
        // "MMMM" gives the full month name in the default locale.
        val monthFormatter = DateTimeFormatter.ofPattern("MMMM")
        val formattedMonth = monthFormatter.format(yearMonth)
        val year = yearMonth.year
        title.postValue(context.getString(R.string.month_year_title, formattedMonth, year))

        val startDate = monthData.value!![yearMonth.atDay(1).toString()]!!
        val startLabelFormat = formatHijriMonth(context, startDate.hijriDate)
        val endDate = monthData.value!![yearMonth.atEndOfMonth().toString()]!!
        val endLabelFormat = formatHijriMonth(context, endDate.hijriDate)
        subtitle.postValue(context.getString(R.string.hijri_month_range, startLabelFormat, endLabelFormat))

        currentYearMonth = yearMonth
        calendarState.postValue(currentYearMonth)
    }

    fun previousMonth() {
        currentYearMonth = currentYearMonth.minusMonths(1)
        calendarState.postValue(currentYearMonth)
    }

    fun purchasePremium(
        activity: AppCompatActivity
    ) {
        // Runs in a standalone IO scope. A successful purchase hides ads only, and upgradeVisible
        // is left unchanged.
        CoroutineScope(Dispatchers.IO).launch {
            val result = premiumUpgradeService.purchase(activity)
            if (result == PurchaseResult.PURCHASED) {
                (adsVisible as MutableLiveData<Boolean>).postValue(false)
            }
        }
    }

    /**
     * Reads the status before and after refresh and re-posts visibility only when it changed.
     */
    suspend fun refreshPremiumState() {
        val previous = premiumUpgradeService.isPremium()
        premiumUpgradeService.refresh()
        val next = premiumUpgradeService.isPremium()
        if (previous == next) return
        checkPremium()
    }

    fun selectDate(date: LocalDate, manual: Boolean) {
        manualSelection = manual

        (selectedDate as MutableLiveData<LocalDate>).postValue(date)
    }

    /**
     * Throws if the key is absent from the loaded window or nothing has been loaded yet.
     */
    fun getDayByDate(gregorianDateStr: String): HijriDay {
        return monthData.value!![gregorianDateStr]!!
    }

    suspend fun loadMonthData() {
        withContext(Dispatchers.IO) {
            // Covers 14 months back through 15 months ahead, as whole months
            val currentMonthBefore = LocalDate.now().minusMonths(14).withDayOfMonth(1)
            val nextMonthAfter = LocalDate.now().plusMonths(15)
            // Continuing the example, 2025-09-15 is moved to its last day, 2025-09-30.
            val currentDateAfter = nextMonthAfter.withDayOfMonth(nextMonthAfter.lengthOfMonth())

            val hijriCalendar = hijriCalculator.calculate(currentMonthBefore, currentDateAfter)

            var month: YearMonth = currentMonthBefore.toYearMonth()
            val monthAfterYearMonth = currentDateAfter.toYearMonth()

            // Comparing against the month after the end makes the last month inclusive, so 2023-04
            // through 2025-09 gives 30 iterations.
            while (month.isBefore(monthAfterYearMonth.plusMonths(1))) {
                // The window spans whole months, so each month's first and last day are expected
                // in the calculated days.
                val newStartHijriMonth = hijriCalendar.days[month.atDay(1).toString()]!!.hijriDate
                val newEndHijriMonth = hijriCalendar.days[month.atEndOfMonth().toString()]!!.hijriDate
                val monthModel = CalendarMonth(month, newStartHijriMonth, newEndHijriMonth)
                monthCache[month.toString()] = monthModel

                month = month.plusMonths(1)
            }

            // Assigning value on the main thread makes the data visible immediately to callers
            // that read it right after loadMonthData returns.
            withContext(Dispatchers.Main) {
                monthData.value = hijriCalendar.days
                monthData.postValue(hijriCalendar.days)

                adjustments.value = hijriCalendar.adjustments
                adjustments.postValue(hijriCalendar.adjustments)
            }
        }
    }

    /**
     * The MANUAL method is never updated automatically, and other methods reload the calendar only
     * when the service reports a change.
     */
    suspend fun applyHijriCorrection() {
        withContext(Dispatchers.IO) {
            val correctionMethod = hijriSettingsRepository.getCorrectionMethod()
            if (correctionMethod == CorrectionMethod.MANUAL) {
                return@withContext
            }

            val isUpdated = hijriCorrectionService.updateCorrection(correctionMethod)
            if (isUpdated) {
                HijriLog.info("Hijri correction updated")
                loadMonthData()
            } else HijriLog.info("Hijri correction not updated")
        }
    }
}
