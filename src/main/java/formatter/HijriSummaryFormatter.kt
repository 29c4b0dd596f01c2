/*
 * Gives a sync mode's label from sync_mode_labels, indexed by the enum's ordinal, so AUTO reads
 * entry 0.
 */
package formatter

import android.content.Context
import com.zenvavio.hijri.R
import model.HijriSyncMode

object HijriSummaryFormatter {
    fun format(context: Context, mode: HijriSyncMode): String =
        context.resources.getStringArray(R.array.sync_mode_labels)[mode.ordinal]
}
