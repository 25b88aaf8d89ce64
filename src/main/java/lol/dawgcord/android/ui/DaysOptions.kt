/*
 * Draws one radio row for each expiry choice, all bound to days.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t

@Composable
fun ColumnScope.DaysOptions(days: MutableState<Int?>) {
    // Null stands for Forever, so addViolation leaves out expires_in_days.
    listOf(30, 90, 180, 365, null).forEach { value ->
        val label = if (value != null) plural(value, "%d day", "%d days") else t("Forever")
        DRadioRow(label, days.value == value) { days.value = value }
    }
}
