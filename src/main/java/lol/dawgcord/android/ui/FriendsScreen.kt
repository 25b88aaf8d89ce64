package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/** Friends by tab (online, all, pending requests, blocked), searchable, with Add Friend. */
@Composable
fun FriendsScreen(vm: AppViewModel) {
    val p = DC.p
    val tab = rememberSaveable { mutableStateOf(0) }
    val query = rememberSaveable { mutableStateOf("") }
    val join = rememberVoiceJoin(vm)
    val q = query.value.trim()
    val all = vm.relationships.values
        .filter { q.isEmpty() || vm.nameIn(null, it.userId).contains(q, true) || it.user?.username?.contains(q, true) == true }
        .sortedBy { vm.nameIn(null, it.userId).lowercase() }
    val friends = all.filter { it.type == 1 }
    // Relationship types: 1 friend, 2 blocked, 3 incoming request, 4 outgoing request.
    val lists = listOf(
        friends.filter { vm.statusOf(it.userId) != "offline" },
        friends,
        all.filter { it.type == 3 || it.type == 4 }.sortedBy { it.type },
        all.filter { it.type == 2 },
    )
    val labels = listOf(t("Online"), t("All"), t("Pending"), t("Blocked"))
    val empty = listOf(t("No one's around to play with Wumpus."), t("Wumpus is waiting on friends."),
        t("There are no pending friend requests."), t("You can't unblock the Wumpus."))
    // A friend's voice channel opens straight into the call.
    val joinVoice = { _: String, channelId: String ->
        vm.channelById(channelId)?.let { join(it, false); vm.nav.push(Route.Voice(it.id)) }
        Unit
    }
    Column(Modifier.fillMaxSize().background(p.surface)) {
        TopBar(t("Friends"), onBack = { vm.nav.pop() }, actions = {
            IconButton({ vm.nav.push(Route.AddFriend) }) { Icon(Icons.Filled.PersonAdd, t("Add Friend"), tint = p.iconStrong) }
        })
        SearchField(query.value, { query.value = it }, t("Search friends"), Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(labels.size) { i -> FriendsTabChip(labels, lists, tab, i) }
        }
        val shown = lists[tab.value]
        LazyColumn(Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(bottom = 16.dp)) {
            if (shown.isEmpty()) item("empty") {
                if (q.isNotEmpty()) SocialEmptyItem()
                else EmptyState(title = empty[tab.value], icon = Icons.Filled.People)
            }
            friendRows(shown, vm, joinVoice)
        }
    }
}
