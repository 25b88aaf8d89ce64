/*
 * Shows a guild's member list with a search box. On entering, it starts loading the guild's
 * members. Each query or loaded-count change waits 200 ms, then refills the visible list with the
 * model's search results, sorted.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * Reading the state's value inside composition subscribes the caller to query changes.
 */
private fun membersQuery(state: MutableState<String>): String = state.value

@Composable internal fun MembersPage(model: AppViewModel, guild: Guild) {
    val p = DC.p
    val query = rememberSaveable { mutableStateOf("") }
    // A snapshot list, so the LazyColumn recomposes when refresh replaces its contents.
    val visible = remember { androidx.compose.runtime.mutableStateListOf<Member>() }
    // Keyed on the guild id, so switching guilds starts a new load.
    LaunchedEffect(guild.id) { loadMembers(model, guild.id) }
    suspend fun refresh() {
        visible.clear()
        visible.addAll(model.searchGuildMembers(guild.id, membersQuery(query)).sortedWith(membersComparator(model, guild)))
    }
    // Null until the guild's members are loaded; as an effect key, a changed count reruns the
    // current search.
    val total = model.guildMembers[guild.id]?.size
    // Debounce the search input before querying members
    LaunchedEffect(membersQuery(query), total) { kotlinx.coroutines.delay(200); refresh() }
    Column(Modifier.fillMaxSize().background(p.surface)) {
        TopBar(t("Members"), { model.nav.pop() }, subtitle = guild.memberCount?.let { plural(it, "%d Member", "%d Members") })
        SearchField(membersQuery(query), { setMembersQuery(query, it) }, t("Search members"), Modifier.padding(horizontal = 16.dp))
        Spacer(Modifier.height(8.dp))
        LazyColumn(Modifier.fillMaxSize()) {
            // Keying by user id keeps each row tied to its member when sorting reorders the list.
            items(visible, key = { it.userId }) { MemberItem(model, it.userId, guild.id, ownerId = guild.ownerId) }
        }
    }
}
