package com.zenvavio.hijri.scene.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference

/** The manual Hijri day offset; SettingsFragment shows its dialog. */
class HijriAdjustmentPreference(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs) {
    var offset: Int
        get() = getPersistedInt(0)
        set(value) {
            persistInt(value)
        }
}
