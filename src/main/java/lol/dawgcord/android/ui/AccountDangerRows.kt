/*
 * Renders two rows into the caller's column; tapping either only sets the shared editing state to
 * "disable" or "delete", and whatever reads that state decides what opens next.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

// Rows to disable or delete the account.
internal class AccountDangerRows(
    private val editing: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope): Unit = with(scope) {
        SettingsRow(label = t("Disable Account"), icon = Icons.Filled.Block, chevron = false) { editing.value = "disable" }
        RowDivider()
        // Only this row is flagged as danger.
        SettingsRow(label = t("Delete Account"), icon = Icons.Filled.Delete, danger = true, chevron = false) { editing.value = "delete" }
    }
}
