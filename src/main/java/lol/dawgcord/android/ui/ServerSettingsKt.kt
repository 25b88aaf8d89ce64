/*
 * Shows a guild's bans as a searchable page, fetched through model.rest. The tick counter keys the
 * LaunchedEffect, and the callback handed to model.unban increments it, which reruns the fetch and
 * replaces the list. Search filters the held list in memory on each recomposition without another
 * request.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Ban
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
internal fun BansPage(model: AppViewModel, guild: Guild) {
    val p = DC.p
    // The list is cleared and refilled only when a fetch succeeds, so a failed reload keeps the
    // previous entries.
    val bans = remember { mutableStateListOf<Ban>() }
    // Set false after the first fetch whether it fails or not, and never reset, so later reloads
    // show no spinner.
    var loading by remember { mutableStateOf(true) }
    var tick by remember { mutableStateOf(0) }
    var queryState by remember { mutableStateOf("") }
    // Reloads the ban list whenever tick changes
    LaunchedEffect(tick) { runCatching { model.rest.bans(guild.id) }.onSuccess { bans.clear(); bans.addAll(it) }; loading = false }
    val back = remember(model) { { model.nav.pop() } }
    Page(t("Bans"), back) {
        val query = queryState
        val onQueryChange = remember { { value: String -> queryState = value } }
        SearchField(query, onQueryChange, t("Search bans"), modifier = Modifier.padding(vertical = 8.dp))
        if (loading) Loading()
        // A blank query keeps every ban; otherwise this is a case-insensitive substring match, so
        // "al" matches username "Alice".
        val filteredBans = bans.filter { query.isBlank() || it.user.username.contains(query, ignoreCase = true) || it.user.displayName.contains(query, ignoreCase = true) }
        // This also appears when bans exist but none match the query.
        if (!loading && filteredBans.isEmpty()) EmptyState(t("No bans"), t("Banned members show up here."), icon = Icons.Filled.Block)
        Group {
            // A blank display name falls back to the username for both the title and the avatar
            // label.
            filteredBans.forEach { b ->
                ListRow(b.user.displayName.ifBlank { b.user.username }, subtitle = b.reason.orEmpty().ifBlank { t("No reason") }, leading = { Avatar(model.endpoints.avatar(b.user, 64), b.user.displayName.ifBlank { b.user.username }, 32.dp) },
                    trailing = { TextButton(onClick = { model.unban(guild.id, b.user.id) { tick++ } }) { Text(t("Unban"), color = p.brand) } })
            }
        }
    }
}
