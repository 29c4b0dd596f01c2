/*
 * Robolectric tests that start MainActivity and read the screen as text lines: toolbar title and
 * subtitle, each day row, then each visible button as "[text]". Checks poll with idleUntil, and a
 * backend script serving a folder supplies correction lists. The tests cover month navigation, day
 * selection, ads around premium, correction sync at start-up and manual adjustment.
 */
package com.zenvavio.hijri

import android.os.Looper.getMainLooper
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.preference.*
import com.zenvavio.hijri.scene.calendar.CalendarFragment
import com.zenvavio.hijri.scene.settings.SettingsFragment
import format.*
import java.io.File
import java.time.*
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField.*
import kotlin.io.path.createTempDirectory
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowDialog.getLatestDialog

/**
 * More than two lines means a day row or a button is on screen beyond the title and subtitle.
 */
fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().apply { idleUntil { get().shown().size > 2 } }

/**
 * Makes up to 500 tries, each idling the main looper and checking done, with exceptions counting
 * as not done.
 */
fun idleUntil(done: () -> Boolean) = assertTrue((1..500).any {
    Shadows.shadowOf(getMainLooper()).idle()
    // Thread.sleep returns Unit, so this side sleeps 10 ms and is always false; 500 misses take at
    // least 5 seconds.
    runCatching(done).getOrDefault(false) || Thread.sleep(10) != Unit
})

/**
 * Blocks until the script writes its first byte to standard output, and fails if the output ends
 * first.
 */
fun serve(folder: Any) = ProcessBuilder("stubs/backend.sh", "$folder").start().apply { assertNotEquals(-1, inputStream.read()) }

fun MainActivity.toolbar() = findViewById<Toolbar>(R.id.toolbar)!!

fun MainActivity.shown() = findViewById<ListView>(R.id.days)!!.adapter.run {
    with(toolbar()) { listOf("$title", "$subtitle") } + (0 until count).map { "${getItem(it)}" } +
        listOf(R.id.previous, R.id.next, R.id.settings, R.id.ad, R.id.upgrade).map { findViewById<TextView>(it)!! }
            .filter { it.isShown }.map { "[${it.text}]" }
}

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() = serve("stubs").run {
        val activity = start().get()
        Thread.sleep(500)
        idleUntil { true }
        println(activity.shown().joinToString("\n"))
        destroy()
    }
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private var controller = start()
    private var backend: Process? = null
    private val activity get() = controller.get()
    private val today = LocalDate.now()
    /**
     * The first fragment hosts navigation, and its primary navigation fragment is the screen now
     * shown.
     */
    private val screen get() = activity.supportFragmentManager.fragments[0].childFragmentManager.primaryNavigationFragment
    private val calendar get() = screen as CalendarFragment
    private val settings get() = screen as SettingsFragment
    private val sync get() = settings.findPreference<ListPreference>("hijri_sync")!!
    private val adjustment get() = settings.findPreference<Preference>("hijri_adjustment")!!

    private fun hijri(date: LocalDate) = formatHijriDate(activity, HijrahDate.from(date))
    private fun shows(vararg lines: String) = idleUntil { activity.shown().containsAll(lines.asList()) }
    private fun showsToday(shift: Long) = shows("${today.dayOfMonth}: ${hijri(today.plusDays(shift))}")
    /**
     * Expects the month as a title such as "March 2024" and, as the subtitle, the Hijri months of
     * its first and last day joined by a dash.
     */
    private fun showsMonth(month: YearMonth) = shows(java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy").format(month),
        listOf(month.atDay(1), month.atEndOfMonth()).joinToString(" – ") { formatHijriMonth(activity, HijrahDate.from(it)) })
    private fun click(id: Int) = activity.findViewById<TextView>(id)!!.performClick()

    /**
     * Writes a +1 correction for today's Hijri month into a file named AUTO, the mode name that
     * updateCorrection appends to the URL, and serves that folder.
     */
    private fun serveCorrection() = createTempDirectory().let {
        val hijri = HijrahDate.now()
        File("$it/AUTO").writeText("""[{"year":${hijri[YEAR]},"month":${hijri[MONTH_OF_YEAR]},"correction":1}]""")
        backend = serve(it)
    }

    @After
    fun stopBackend() {
        // Waits for the process to end, so the next test can start its own backend.
        backend?.run { destroy(); waitFor() }
    }

    private fun openSettings() {
        click(R.id.settings)
        idleUntil { screen is SettingsFragment }
    }

    @Test
    fun opensMonthPicksDayAndMoves() {
        val month = YearMonth.now()
        showsMonth(month)
        showsToday(0)
        activity.findViewById<ListView>(R.id.days)!!.performItemClick(null, today.dayOfMonth - 1, 0)
        idleUntil { activity.findViewById<TextView>(R.id.selected)!!.text == hijri(today) }
        click(R.id.next)
        showsMonth(month.plusMonths(1))
        click(R.id.previous)
        showsMonth(month)
    }

    @Test
    fun unpaidUpgradeKeepsAdUntilPremium() {
        shows("[Ad]", "[Upgrade]")
        click(R.id.upgrade)
        Thread.sleep(300)
        shows("[Ad]", "[Upgrade]")
        calendar.premiumUpgradeService.storePremium = true
        // Pausing and resuming runs onResume, which refreshes premium from storePremium and hides
        // both views.
        controller.pause().resume()
        idleUntil { activity.shown().none { it == "[Ad]" || it == "[Upgrade]" } }
    }

    @Test
    fun syncsCorrectionOnStart() {
        // Before any backend is served here, the update gets no new list and returns false.
        assertFalse(calendar.hijriCorrectionService.updateCorrection(model.CorrectionMethod.AUTO))
        serveCorrection()
        controller = start()
        showsToday(1)
    }

    @Test
    fun settingsShowAndChangeMode() {
        openSettings()
        assertEquals(listOf("Settings", "Synced", false), listOf(activity.toolbar().title, sync.summary, adjustment.isVisible))
        sync.value = "MANUAL"
        assertEquals("Manual" to true, sync.summary to adjustment.isVisible)
        serveCorrection()
        sync.value = "AUTO"
        idleUntil { settings.hijriSettingsRepository.getCorrections().any() }
    }

    @Test
    fun adjustsByHand() {
        openSettings()
        sync.value = "MANUAL"
        adjustment.performClick()
        idleUntil { getLatestDialog() != null }
        (getLatestDialog() as AlertDialog).run {
            // Item 3 is +1, given the dialog's mapping of index minus two.
            listView.performItemClick(null, 3, 0)
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Clicks the toolbar's first image button to return to the calendar, which should then
        // show today moved by one day.
        activity.toolbar().run { (0 until childCount).map(::getChildAt).first { it is ImageButton } }.performClick()
        showsToday(1)
    }
}
