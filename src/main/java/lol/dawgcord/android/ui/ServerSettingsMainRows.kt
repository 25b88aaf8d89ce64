/*
 * Builds the server settings main menu from the caller's permission bits. Each gated row tests one
 * or two Perm flags through serverSettingsMainHas and, when tapped, hands a section key to go,
 * which the caller maps to a screen. The Notifications row is the only one without a gate, and it
 * does not call go.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.StickyNote2
import androidx.compose.material.icons.filled.Tag
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t

/**
 * Rows of the server settings menu; each gated row is shown only when [bits] holds the given permission flag.
 */
@Composable
fun ColumnScope.ServerSettingsMainRows(go: (String) -> Unit, guild: Guild, vm: AppViewModel, bits: Long) {
    // The Overview, Server Profile, Server Tag and Server Template rows all require MANAGE_GUILD.
    if (serverSettingsMainHas(bits, Perm.MANAGE_GUILD)) SettingsRow(t("Overview"), icon = Icons.Filled.Info, onClick = { go("overview") })
    if (serverSettingsMainHas(bits, Perm.MANAGE_GUILD)) SettingsRow(t("Server Profile"), icon = Icons.Filled.Badge, onClick = { go("profile") })
    if (serverSettingsMainHas(bits, Perm.MANAGE_GUILD)) SettingsRow(t("Server Tag"), icon = Icons.Filled.Tag, onClick = { go("tag") })
    if (serverSettingsMainHas(bits, Perm.MANAGE_CHANNELS)) SettingsRow(t("Channels"), icon = Icons.Filled.Forum, onClick = { go("channels") })
    // Either expression flag is enough, so a user with only CREATE_EXPRESSIONS still sees Emoji
    // and Stickers.
    if (serverSettingsMainHas(bits, Perm.MANAGE_EXPRESSIONS) || serverSettingsMainHas(bits, Perm.CREATE_EXPRESSIONS)) {
        // The value shown is the number of emojis in the guild object passed in.
        SettingsRow(t("Emoji"), icon = Icons.Filled.EmojiEmotions, value = guild.emojis.size.toString(), onClick = { go("emoji") })
    }
    if (serverSettingsMainHas(bits, Perm.MANAGE_EXPRESSIONS) || serverSettingsMainHas(bits, Perm.CREATE_EXPRESSIONS)) {
        SettingsRow(t("Stickers"), icon = Icons.Filled.StickyNote2, onClick = { go("stickers") })
    }
    // This row is always shown. Its click pops the current screen first, then sets
    // serverSheetGuildId so a guild sheet for this guild can open instead of a settings section.
    SettingsRow(t("Notifications"), icon = Icons.Filled.Notifications, onClick = {
        vm.nav.pop(); vm.serverSheetGuildId = guild.id
    })
    // Either MANAGE_WEBHOOKS or MANAGE_GUILD unlocks Integrations.
    if (serverSettingsMainHas(bits, Perm.MANAGE_WEBHOOKS) || serverSettingsMainHas(bits, Perm.MANAGE_GUILD)) {
        SettingsRow(t("Integrations"), icon = Icons.Filled.Extension, onClick = { go("integrations") })
    }
    if (serverSettingsMainHas(bits, Perm.MANAGE_GUILD)) SettingsRow(t("Server Template"), icon = Icons.Filled.Dns, onClick = { go("template") })
}
