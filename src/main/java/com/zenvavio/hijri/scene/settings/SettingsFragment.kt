/*
 * Shows the app's preference screen and keeps the Hijri sync list's summary and the adjustment
 * entry's visibility in step with the stored sync mode. onCreatePreferences inflates the
 * preferences, reads the sync key and registers this fragment as a shared-preference listener, and
 * onDestroy removes it. onViewCreated sets up the toolbar and the first summary and visibility.
 * Later changes to the sync key repeat that update and, for modes other than MANUAL, start a
 * correction run.
 */
package com.zenvavio.hijri.scene.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.zenvavio.hijri.R
import dagger.hilt.android.AndroidEntryPoint
import formatter.HijriSummaryFormatter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.HijriSyncMode
import service.HijriCorrectionService
import service.HijriSettingsRepository
import settings.HijriAdjustmentDialogFragment

@AndroidEntryPoint(PreferenceFragmentCompat::class)
class SettingsFragment : Hilt_SettingsFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    @Inject
    lateinit var hijriSettingsRepository: HijriSettingsRepository

    @Inject
    lateinit var hijriCorrectionService: HijriCorrectionService

    private lateinit var hijriSyncPrefKey: String

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        // The key is read before the listener is registered because both callbacks compare against
        // this lateinit field and would fail if it were unset.
        hijriSyncPrefKey = getString(R.string.hijri_sync_pref_key)
        val sharedPreferences = preferenceManager.sharedPreferences
        sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroy() {
        // This removes the registration made in onCreatePreferences so that the shared preferences
        // stop calling back into a destroyed fragment.
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity() as AppCompatActivity

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.settings_title)
        activity.setSupportActionBar(toolbar)

        val navController = findNavController()
        // The graph's start destination counts as top level. With no drawer and a fallback that
        // returns false, an up press the controller can't handle is reported as unhandled.
        val appBarConfiguration = AppBarConfiguration.Builder(navController.graph)
            .setDrawerLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration)

        val hijriSyncPreference = findPreference<ListPreference>(hijriSyncPrefKey)
        val currentMode = hijriSettingsRepository.getSyncMode()
        hijriSyncPreference?.summary = HijriSummaryFormatter.format(requireContext(), currentMode)

        val hijriAdjustmentPreference = findPreference<Preference>("hijri_adjustment")
        // The entry is visible only when the stored mode is MANUAL and is hidden for every other
        // mode.
        hijriAdjustmentPreference?.isVisible = currentMode == HijriSyncMode.MANUAL
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        // Adjustment preferences get the custom dialog, built from the preference key and targeted
        // back at this fragment. Every other preference uses the library's default dialog.
        if (preference is HijriAdjustmentPreference) {
            HijriAdjustmentDialogFragment.newInstance(preference.key).apply {
                setTargetFragment(this@SettingsFragment, 8)
                show(this@SettingsFragment.parentFragmentManager, "hijri_adjustment")
            }
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String) {
        // Changes to any other key are ignored.
        if (key == hijriSyncPrefKey) {
            // update summary
            val hijriSyncPreference = findPreference<ListPreference>(hijriSyncPrefKey)
            val currentMode = hijriSettingsRepository.getSyncMode()

            hijriSyncPreference?.summary = HijriSummaryFormatter.format(requireContext(), hijriSettingsRepository.getSyncMode())

            val hijriAdjustmentPreference = findPreference<Preference>("hijri_adjustment")
            hijriAdjustmentPreference?.isVisible = currentMode == HijriSyncMode.MANUAL

            // sync Hijri correction unless sync mode is MANUAL
            if (currentMode != HijriSyncMode.MANUAL) {
                // The correction call runs on the IO dispatcher, which keeps it off the main
                // thread that delivers this callback.
                CoroutineScope(Dispatchers.IO).launch {
                    hijriCorrectionService.correct(currentMode)
                }
            }
        }
    }
}
