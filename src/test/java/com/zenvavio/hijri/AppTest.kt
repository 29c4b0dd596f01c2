package com.zenvavio.hijri

import android.os.Looper.getMainLooper
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.preference.*
import backend.CorrectionsBackend
import com.zenvavio.hijri.scene.calendar.CalendarFragment
import com.zenvavio.hijri.scene.settings.SettingsFragment
import format.*
import java.io.File
import java.time.*
import java.time.chrono.HijrahDate
import java.time.format.DateTimeFormatter.ofPattern
import java.time.temporal.ChronoField.*
import java.time.temporal.ChronoUnit.DAYS
import kotlin.io.path.createTempDirectory
import model.CorrectionMethod.AUTO
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog

fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

fun start(): MainActivity = launch().get().also { idleUntil { it.days().isNotEmpty() } }

fun idleUntil(done: () -> Boolean) = assertTrue((1..500).any {
    shadowOf(getMainLooper()).idle()
    runCatching(done).getOrDefault(false) || Thread.sleep(10) != Unit
})

fun MainActivity.screen() = supportFragmentManager.fragments[0].childFragmentManager.primaryNavigationFragment

fun MainActivity.toolbar() = findViewById<Toolbar>(R.id.toolbar)

fun MainActivity.days() = findViewById<ListView>(R.id.days).adapter.run { (0 until count).map { "${getItem(it)}" } }

/** Starts the app (see README) with the stand-in backend serving stubs/, and prints the calendar screen. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val backend = CorrectionsBackend.start(File("stubs"))
        val activity = start()
        Thread.sleep(500)
        idleUntil { true }
        println("${activity.toolbar().title}\n${activity.toolbar().subtitle}\n${activity.days().joinToString("\n")}")
        listOf(R.id.previous, R.id.next, R.id.settings, R.id.ad, R.id.upgrade).map { activity.findViewById<TextView>(it) }
            .forEach { if (it.isShown) println("[${it.text}]") }
        backend.stop(0)
    }
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val month = YearMonth.now()
    private val today = LocalDate.now()
    private lateinit var activity: MainActivity

    private fun hijri(date: LocalDate, shift: Long = 0) = formatHijriDate(activity, HijrahDate.from(date).plus(shift, DAYS))
    private fun shows(date: LocalDate, shift: Long = 0) = activity.days()[date.dayOfMonth - 1] == "${date.dayOfMonth}: ${hijri(date, shift)}"
    private fun titled(month: YearMonth) = activity.toolbar().title == ofPattern("MMMM yyyy").format(month)
    private fun click(id: Int) = activity.findViewById<TextView>(id).performClick()
    private fun adAndUpgradeShown() = listOf(R.id.ad, R.id.upgrade).map { activity.findViewById<TextView>(it).isShown }

    /** The stand-in backend, serving +1 day for this Hijri month. */
    private fun serve() = createTempDirectory().toFile().let {
        val hijri = HijrahDate.now()
        File(it, "AUTO.json").writeText("""[{"year":${hijri[YEAR]},"month":${hijri[MONTH_OF_YEAR]},"correction":1}]""")
        CorrectionsBackend.start(it)
    }

    private fun settings(): SettingsFragment {
        activity = start()
        click(R.id.settings)
        idleUntil { activity.screen() is SettingsFragment }
        return activity.screen() as SettingsFragment
    }

    private val SettingsFragment.sync get() = findPreference<ListPreference>("hijri_sync")!!
    private val SettingsFragment.adjustment get() = findPreference<Preference>("hijri_adjustment")!!

    @Test
    fun opensCurrentMonth() {
        activity = start()
        assertTrue(titled(month))
        val range = listOf(month.atDay(1), month.atEndOfMonth()).joinToString(" – ") { formatHijriMonth(activity, HijrahDate.from(it)) }
        assertEquals(range, activity.toolbar().subtitle)
        assertTrue((1..month.lengthOfMonth()).all { shows(month.atDay(it)) })
    }

    @Test
    fun movesBetweenMonths() {
        activity = start()
        click(R.id.next)
        idleUntil { titled(month.plusMonths(1)) && shows(month.plusMonths(1).atDay(1)) }
        click(R.id.previous)
        idleUntil { titled(month) && shows(month.atDay(1)) }
    }

    @Test
    fun picksDay() {
        activity = start()
        activity.findViewById<ListView>(R.id.days).performItemClick(null, 14, 0)
        idleUntil { activity.findViewById<TextView>(R.id.selected).text == hijri(month.atDay(15)) }
    }

    @Test
    fun premiumHidesAdAndUpgradeOnResume() {
        val controller = launch()
        activity = controller.get()
        idleUntil { adAndUpgradeShown() == listOf(true, true) }
        (activity.screen() as CalendarFragment).premiumUpgradeService.storePremium = true
        controller.pause().resume()
        idleUntil { adAndUpgradeShown() == listOf(false, false) }
    }

    @Test
    fun unpaidUpgradeKeepsAd() {
        activity = start()
        idleUntil { adAndUpgradeShown() == listOf(true, true) }
        click(R.id.upgrade)
        Thread.sleep(300)
        idleUntil { true }
        assertEquals(listOf(true, true), adAndUpgradeShown())
    }

    @Test
    fun appliesBackendCorrectionOnStart() {
        activity = start()
        val calendar = activity.screen() as CalendarFragment
        assertFalse(calendar.hijriCorrectionService.updateCorrection(AUTO))
        assertTrue(shows(today))
        val backend = serve()
        activity = start()
        idleUntil { shows(today, 1) }
        backend.stop(0)
        val later = today.plusMonths(2)
        assertEquals(HijrahDate.from(later), calendar.hijriCalculator.calculate(later, later).days["$later"]!!.hijriDate)
    }

    @Test
    fun settingsShowModeAndLeadBack() {
        val settings = settings()
        assertEquals("Settings", activity.toolbar().title)
        assertEquals("Synced from the server" to false, settings.sync.summary to settings.adjustment.isVisible)
        activity.toolbar().run { (0 until childCount).map(::getChildAt).first { it is ImageButton } }.performClick()
        idleUntil { activity.screen() is CalendarFragment }
    }

    @Test
    fun changingModeUpdatesSettingsAndSyncs() {
        val settings = settings()
        settings.sync.value = "MANUAL"
        assertEquals("Manual" to true, settings.sync.summary to settings.adjustment.isVisible)
        val backend = serve()
        settings.sync.value = "AUTO"
        idleUntil { settings.hijriSettingsRepository.getCorrections().isNotEmpty() }
        backend.stop(0)
    }

    @Test
    fun manualOffsetShiftsCalendar() {
        val settings = settings()
        settings.sync.value = "MANUAL"
        settings.adjustment.performClick()
        idleUntil { getLatestDialog() != null }
        (getLatestDialog() as AlertDialog).run {
            listView.performItemClick(null, 3, 0)
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        activity.onBackPressed()
        idleUntil { shows(today, 1) }
    }
}
