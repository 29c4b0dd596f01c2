/*
 * Dialog preference whose offset is an integer persisted under its key, and 0 when nothing is
 * stored yet.
 */
package com.zenvavio.hijri.scene.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference

class HijriAdjustmentPreference(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs) {
    var offset: Int
        get() = getPersistedInt(0)
        set(value) { persistInt(value) }
}
