/*
 * Lists one Gregorian month's days with their Hijri dates and binds the toolbar, list, buttons and
 * ad and upgrade visibility to a CalendarViewModel built from four injected services. LiveData
 * from the view model drives the screen, and clicks call back into it or navigate to settings.
 * After the view is created, a coroutine loads month data, checks premium and then applies the
 * Hijri correction, in that order.
 */
package com.zenvavio.hijri.scene.calendar

import android.os.Bundle
import android.view.View
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.zenvavio.hijri.R
import dagger.hilt.android.AndroidEntryPoint
import format.formatHijriDate
import javax.inject.Inject
import kotlinx.coroutines.*
import premium.PremiumUpgradeService
import service.*

@AndroidEntryPoint(Fragment::class)
class CalendarFragment : Hilt_CalendarFragment(R.layout.calendar) {

    @Inject lateinit var hijriCalculator: HijriCalculator
    @Inject lateinit var hijriCorrectionService: HijriCorrectionService
    @Inject lateinit var hijriSettingsRepository: HijriSettingsRepository
    @Inject lateinit var premiumUpgradeService: PremiumUpgradeService

    // Lazy, since the injected fields and the context exist only after the fragment is attached.
    private val viewModel by lazy {
        CalendarViewModel(requireContext().applicationContext, hijriCalculator, hijriCorrectionService,
            hijriSettingsRepository, premiumUpgradeService)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(viewModel) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val days = view.findViewById<ListView>(R.id.days)
        val owner = viewLifecycleOwner
        var shown = currentYearMonth
        title.observe(owner, toolbar::setTitle)
        subtitle.observe(owner, toolbar::setSubtitle)
        monthData.observe(owner) { showMonth(shown) }
        // shown is the month on screen. A different month goes through showMonth first, and the
        // same month arriving again rebuilds the list with one row per day, e.g. 29 rows for
        // February 2024.
        calendarState.observe(owner) { month ->
            // showMonth posts calendarState again
            if (month != shown) showMonth(month).also { shown = month }
            else days.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1,
                (1..month.lengthOfMonth()).map { "$it: ${hijriDate(month.atDay(it))}" })
        }
        // List positions start at 0, so position 4 selects day 5 of the shown month.
        days.setOnItemClickListener { _, _, position, _ -> selectDate(shown.atDay(position + 1), true) }
        selectedDate.observe(owner) { view.findViewById<TextView>(R.id.selected).text = hijriDate(it) }
        for ((id, visible) in mapOf(R.id.ad to adsVisible, R.id.upgrade to upgradeVisible)) {
            visible.observe(owner) { view.findViewById<View>(id).visibility = if (it) View.VISIBLE else View.GONE }
        }
        for ((id, action) in mapOf(R.id.previous to ::previousMonth, R.id.next to ::nextMonth,
            R.id.settings to { findNavController().navigate(R.id.settings) },
            R.id.upgrade to { purchasePremium(activity as AppCompatActivity) })) {
            view.findViewById<View>(id).setOnClickListener { action() }
        }
        CoroutineScope(Dispatchers.Main).launch {
            loadMonthData()
            checkPremium()
            applyHijriCorrection()
        }
        Unit
    }

    override fun onResume() {
        super.onResume()
        // Rechecks premium on every resume, so ad and upgrade visibility follows changes made
        // while the fragment was paused.
        CoroutineScope(Dispatchers.Main).launch { viewModel.refreshPremiumState() }
    }

    // Looks the day up by the date's ISO string, the same key form HijriCalculator uses, and
    // formats its corrected Hijri date.
    private fun hijriDate(date: Any) = formatHijriDate(requireContext(), viewModel.getDayByDate("$date").hijriDate)
}
