/*
 * Lists the repeat choices as radio rows, with a first row meaning no repeat, and turns rule
 * strings into readable labels; picking a row stores its rule and closes the sheet.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

@Composable
internal fun ColumnScope.RepeatOptions(repeat: MutableState<String?>, repeatSheet: MutableState<Boolean>) {
    // null stands for "Does not repeat"; the strings are the rules saveEvent sends and
    // recurrenceLabel reads.
    listOf(null, "daily", "weekly", "biweekly", "monthly", "yearly").forEach { r ->
        RadioRow(r?.let { recurrenceLabel(r) } ?: t("Does not repeat"), repeat.value == r, {
            repeat.value = r; repeatSheet.value = false
        })
    }
}

/** How an event's repeat rule ("daily", "weekly", …) reads. */
internal fun recurrenceLabel(rule: String): String = when (rule) {
    "daily" -> t("Every day")
    "weekly" -> t("Every week")
    "biweekly" -> t("Every other week")
    "monthly" -> t("Every month")
    "yearly" -> t("Every year")
    else -> t("Repeats")
}
