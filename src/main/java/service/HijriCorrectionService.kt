package service

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.zenvavio.hijri.R
import com.zenvavio.prayertime.module.hijri.backend.dto.HijriCorrectionDto
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.net.URL
import javax.inject.Inject
import model.CorrectionMethod
import model.HijriSyncMode

class HijriCorrectionService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val hijriSettingsRepository: HijriSettingsRepository
) {

    /** Fetches the method's corrections from the backend and stores them; true when they changed. */
    fun updateCorrection(method: CorrectionMethod): Boolean {
        val corrections = try {
            URL(context.getString(R.string.corrections_url) + method).readText()
        } catch (e: IOException) {
            Log.w("HijriCorrectionService", "Hijri corrections not fetched", e)
            return false
        }.let { Gson().fromJson(it, Array<HijriCorrectionDto>::class.java).toList() }
        if (corrections == hijriSettingsRepository.getCorrections()) return false
        hijriSettingsRepository.setCorrections(corrections)
        return true
    }

    fun correct(mode: HijriSyncMode) = updateCorrection(mode)
}
