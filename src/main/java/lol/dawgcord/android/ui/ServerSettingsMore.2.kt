/*
 * Supplies guild channel helpers, a bottom-sheet channel picker built on them, and the server
 * profile visibility page. ChannelPickerSheet lists textChannels and reports the chosen id, or
 * null, through onPick. ServerProfilePage loads the current visibility once per guild id, then
 * shows two radio rows that update local state and call the view model.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// Locale codes with the display names of the selectable community languages.
internal val COMMUNITY_LANGUAGES = listOf(
    "en-US" to "English", "hu" to "Magyar", "de" to "Deutsch", "fr" to "Français", "es-ES" to "Español", "it" to "Italiano", "pl" to "Polski", "pt-BR" to "Português do Brasil", "ro" to "Română", "nl" to "Nederlands", "cs" to "Čeština", "sk" to "Slovenčina", "ru" to "Русский", "uk" to "Українська", "tr" to "Türkçe", "ja" to "日本語", "ko" to "한국어", "zh-CN" to "中文",
)

/**
 * Keeps only channels of type 0 or 5, ordered by position; for example, positions 3 and 1 come out
 * as 1 then 3.
 */
internal fun Guild.textChannels(): List<Channel> =
    channels.filter { it.type == 0 || it.type == 5 }.sortedBy { it.position }

/**
 * Null when no channel has this id or the match has no name; otherwise the name with a # prefix,
 * so general becomes #general.
 */
internal fun Guild.channelName(id: String?): String? =
    channels.firstOrNull { it.id == id }?.name?.let { "#$it" }

@Composable
internal fun ChannelPickerSheet(guild: Guild, selected: String?, noneLabel: String?, onDismiss: () -> Unit, onPick: (String?) -> Unit) {
    DSheet(onDismiss) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Group {
                // Shown only with a label; picking it passes null. Its check mark shows while nothing is selected.
                if (noneLabel != null) DRow(noneLabel, onClick = { onPick(null) }, trailing = { if (selected == null) InfoLabel("✓") })
                // Type 5 channels get the announce prefix instead of #, and a missing name shows
                // as ?.
                guild.textChannels().forEach { c ->
                    DRow((if (c.type == 5) "announce · " else "# ") + (c.name ?: "?"), onClick = { onPick(c.id) }, trailing = { if (selected == c.id) InfoLabel("✓") })
                }
            }
        }
    }
}

@Composable
fun ServerProfilePage(vm: AppViewModel, g: Guild) {
    val p = DC.p
    var loaded by remember { mutableStateOf(false) }
    var priv by remember { mutableStateOf(false) }
    // Reruns only when the guild id changes. A failed fetch is swallowed: priv stays false, so
    // Everyone shows as selected, and loaded still becomes true, so the page leaves the loading
    // state.
    LaunchedEffect(g.id) { runCatching { vm.rest.guildProfile(g.id) }.onSuccess { r -> priv = r.int_("visibility") == 2 }; loaded = true }
    Page(t("Server Profile"), onBack = { vm.nav.pop() }) {
        if (!loaded) { Loading(); return@Page }
        Group(footer = t("When enabled, your server's profile information will only be visible to members who have already joined the server. Members' server tags still show to everyone.")) {
            // Each row sets priv before calling the view model, so the selection changes at once
            // whatever the request's outcome.
            DRadioRow("Everyone", selected = !priv) { priv = false; vm.setServerProfile(g.id, null, false) }
            DRadioRow("Only Joined Members", selected = priv) { priv = true; vm.setServerProfile(g.id, null, true) }
        }
    }
}
