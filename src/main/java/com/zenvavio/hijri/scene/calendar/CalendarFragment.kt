package com.zenvavio.hijri.scene.calendar

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.zenvavio.hijri.R
import dagger.hilt.android.AndroidEntryPoint
import format.formatHijriDate
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import premium.PremiumUpgradeService
import service.HijriCalculator
import service.HijriCorrectionService
import service.HijriSettingsRepository

@AndroidEntryPoint(Fragment::class)
class CalendarFragment : Hilt_CalendarFragment(R.layout.calendar), ViewModelProvider.Factory {

    @Inject lateinit var hijriCalculator: HijriCalculator
    @Inject lateinit var hijriCorrectionService: HijriCorrectionService
    @Inject lateinit var hijriSettingsRepository: HijriSettingsRepository
    @Inject lateinit var premiumUpgradeService: PremiumUpgradeService

    private val viewModel by lazy { ViewModelProvider(this, this).get(CalendarViewModel::class.java) }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) = CalendarViewModel(requireActivity().application,
        hijriCalculator, hijriCorrectionService, hijriSettingsRepository, premiumUpgradeService) as T

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val days = view.findViewById<ListView>(R.id.days)
        // The month last passed to showMonth, which posts calendarState again: then only the list is filled.
        var shown = viewModel.currentYearMonth
        viewModel.title.observe(viewLifecycleOwner) { toolbar.title = it }
        viewModel.subtitle.observe(viewLifecycleOwner) { toolbar.subtitle = it }
        viewModel.monthData.observe(viewLifecycleOwner) { viewModel.showMonth(shown) }
        viewModel.calendarState.observe(viewLifecycleOwner) { month ->
            if (month != shown) viewModel.showMonth(month).also { shown = month }
            else days.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1,
                (1..month.lengthOfMonth()).map { getString(R.string.day_label, it, hijriDate("${month.atDay(it)}")) })
        }
        days.setOnItemClickListener { _, _, position, _ -> viewModel.selectDate(shown.atDay(position + 1), true) }
        viewModel.selectedDate.observe(viewLifecycleOwner) { view.findViewById<TextView>(R.id.selected).text = hijriDate("$it") }
        mapOf(R.id.ad to viewModel.adsVisible, R.id.upgrade to viewModel.upgradeVisible).forEach { (id, visible) ->
            visible.observe(viewLifecycleOwner) { view.findViewById<View>(id).visibility = if (it) View.VISIBLE else View.GONE }
        }
        view.findViewById<View>(R.id.previous).setOnClickListener { viewModel.previousMonth() }
        view.findViewById<View>(R.id.next).setOnClickListener { viewModel.nextMonth() }
        view.findViewById<View>(R.id.settings).setOnClickListener { findNavController().navigate(R.id.settings) }
        view.findViewById<View>(R.id.upgrade).setOnClickListener { viewModel.purchasePremium(activity as AppCompatActivity) }
        CoroutineScope(Dispatchers.Main).launch {
            viewModel.loadMonthData()
            viewModel.checkPremium()
            viewModel.applyHijriCorrection()
        }
    }

    override fun onResume() {
        super.onResume()
        CoroutineScope(Dispatchers.Main).launch { viewModel.refreshPremiumState() }
    }

    private fun hijriDate(date: String) = formatHijriDate(requireContext(), viewModel.getDayByDate(date).hijriDate)
}
