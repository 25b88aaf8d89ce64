/*
 * Shows a single Community Settings row whose tap calls the supplied navigation callback with the
 * key "community"; the click lambda is remembered per callback, so recompositions reuse it.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t

class ServerSettingsCommunitySection(
    private val go: (String) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        SettingsRow(t("Community Settings"), icon = Icons.Filled.ManageAccounts, onClick = remember(go) { { go("community") } })
    }
}
