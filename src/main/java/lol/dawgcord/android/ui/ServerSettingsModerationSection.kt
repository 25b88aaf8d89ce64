/*
 * Renders up to five moderation rows in fixed order, each independently gated by hasPermission on
 * the bits mask and each sending its own key to the navigation callback; with none of the checked
 * permissions held, nothing is drawn.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t

class ServerSettingsModerationSection(
    private val go: (String) -> Unit,
    private val bits: Long,
) {
    @Composable
    fun ColumnScope.Content() {
        // MANAGE_GUILD alone gates Moderation, AutoMod and Security, so those three appear or
        // disappear together.
        if (hasPermission(bits, Perm.MANAGE_GUILD)) SettingsRow(t("Moderation"), icon = Icons.Filled.Gavel, onClick = remember(go) { { go("moderation") } })
        if (hasPermission(bits, Perm.MANAGE_GUILD)) SettingsRow(t("AutoMod"), icon = Icons.Filled.SmartToy, onClick = remember(go) { { go("automod") } })
        // Audit Log and Bans rely on their own permissions and can show even when the MANAGE_GUILD
        // rows are hidden.
        if (hasPermission(bits, Perm.VIEW_AUDIT_LOG)) SettingsRow(t("Audit Log"), icon = Icons.Filled.History, onClick = remember(go) { { go("audit") } })
        if (hasPermission(bits, Perm.BAN_MEMBERS)) SettingsRow(t("Bans"), icon = Icons.Filled.Block, onClick = remember(go) { { go("bans") } })
        if (hasPermission(bits, Perm.MANAGE_GUILD)) SettingsRow(t("Security"), icon = Icons.Filled.Security, onClick = remember(go) { { go("security") } })
    }
}
