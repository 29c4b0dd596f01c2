package service

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.zenvavio.hijri.R
import com.zenvavio.prayertime.module.hijri.backend.dto.HijriCorrectionDto
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import model.CorrectionMethod
import model.HijriSyncMode

/** The Hijri settings, in the default shared preferences that the settings screen writes. */
class HijriSettingsRepository @Inject constructor(@ApplicationContext private val context: Context) {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getSyncMode() =
        HijriSyncMode.valueOf(preferences.getString(context.getString(R.string.hijri_sync_pref_key), null) ?: "AUTO")

    fun getCorrectionMethod(): CorrectionMethod = getSyncMode()

    fun getManualOffset() = preferences.getInt("hijri_adjustment", 0)

    fun getCorrections(): List<HijriCorrectionDto> =
        Gson().fromJson(preferences.getString("hijri_corrections", "[]"), Array<HijriCorrectionDto>::class.java).toList()

    fun setCorrections(corrections: List<HijriCorrectionDto>) =
        preferences.edit().putString("hijri_corrections", Gson().toJson(corrections)).apply()
}
