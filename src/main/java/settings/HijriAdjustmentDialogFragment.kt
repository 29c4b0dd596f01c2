/*
 * Dialog for the Hijri adjustment preference: it offers offsets -2 to +2 as single choices and
 * saves the choice only on a positive close.
 */
package settings

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceDialogFragmentCompat
import com.zenvavio.hijri.scene.settings.HijriAdjustmentPreference

class HijriAdjustmentDialogFragment : PreferenceDialogFragmentCompat() {
    private var offset = 0

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        offset = (preference as HijriAdjustmentPreference).offset
        // The item index is the offset plus 2, so offset -2 is item 0 and +1 is item 3.
        builder.setSingleChoiceItems(arrayOf("-2", "-1", "0", "+1", "+2"), offset + 2) { _, which -> offset = which - 2 }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) (preference as HijriAdjustmentPreference).offset = offset
    }

    companion object {
        /**
         * The key stored under ARG_KEY lets the base class find its preference.
         */
        fun newInstance(key: String) = HijriAdjustmentDialogFragment().apply { arguments = Bundle().apply { putString(ARG_KEY, key) } }
    }
}
