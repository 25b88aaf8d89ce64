/*
 * Lets the user tick friends and then start a conversation with them: a one-to-one DM for one
 * pick, a new group DM for several, or an addition to the existing group named by the route. The
 * picked user ids live in a state list. The rows toggle that list, and the top-bar button reads it
 * through start. The search text only narrows which friends are listed and never touches the picks
 * already made.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/** Picks friends for a new DM or group, or (with [Route.NewDm.addTo]) for an existing group. */
@Composable
fun NewDmScreen(vm: AppViewModel, route: Route.NewDm) {
    val p = DC.p
    // Null when the route has no addTo or the channel isn't known; every group check below then
    // falls to the new-message path.
    val group = route.addTo?.let { vm.channelById(it) }
    // Keyed on the route, so opening the screen for another target starts with no picks.
    val picked = remember(route) { mutableStateListOf<String>() }
    val query = rememberSaveable { mutableStateOf("") }
    // A group holds ten people, this user included.
    val room = 9 - (group?.recipients?.size ?: 0)
    val q = query.value.trim()
    // Only relationships of type 1 are listed. The != false test is true when there is no group
    // (null != false) and otherwise drops anyone already in it. The query matches the display name
    // or username, ignoring case; a blank query keeps everyone.
    val friends = vm.relationships.values
        .filter { it.type == 1 && group?.recipients?.none { u -> u.id == it.userId } != false }
        .filter { q.isEmpty() || vm.nameIn(null, it.userId).contains(q, true) || it.user?.username?.contains(q, true) == true }
        .sortedBy { vm.nameIn(null, it.userId).lowercase() }
    // Reads the picks once. When a group is set, any non-empty pick takes the add path, whatever
    // the count. Otherwise one id pops this screen and opens that DM, and several create a group
    // through openDm.
    val start: () -> Unit = {
        val ids = picked.toList()
        when {
            ids.isEmpty() -> {}
            group != null -> vm.launch { addGroupRecipients(picked, vm, group) }
            ids.size == 1 -> { vm.nav.popImmediately(); openDm(vm, ids[0]) }
            else -> vm.launch {
                // A null channel from the server ends quietly. Otherwise the screen is popped, the
                // channel is added to the sorted DM list only if it is absent, and then it is
                // opened.
                runCatching { vm.rest.openDm(ids) }
                    .onSuccess { c -> c ?: return@onSuccess; vm.nav.popImmediately(); if (vm.dms.none { it.id == c.id }) vm.setDms(vm.sortedDms(vm.dms + c)); vm.openChannel(c) }
                    .onFailure { vm.setToast(t("Couldn't create the group: %s", errorText(it))) }
            }
        }
    }
    Column(Modifier.fillMaxSize().background(p.surface)) {
        TopBar(if (group != null) t("Add Friends") else t("New Message"), onBack = { vm.nav.pop() }, actions = {
            TextButton(start, enabled = picked.isNotEmpty()) { NewDmTextButtonLabel(group, picked, p) }
        })
        SearchField(query.value, { query.value = it }, t("Search friends"), Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
        // Counts down as picks grow: room 9 with 3 picked shows 6.
        Text(
            if (room <= 0) t("This group is full (%d members).", 10) else t("You can add up to %d friends to a group.", room - picked.size),
            Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = p.muted, fontSize = 13.sp,
        )
        LazyColumn(Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(bottom = 16.dp)) {
            if (friends.isEmpty()) item { EmptyState(text = t("No friends found"), icon = Icons.Filled.People) }
            // Keyed by user id so each row keeps its identity while the query reshapes the list.
            items(friends, key = { it.userId }) { r ->
                val on = r.userId in picked
                Row(
                    Modifier.fillMaxWidth().pressable { toggleNewDmMember(on, picked, r, room, vm) }.padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    UserAvatar(vm, r.userId, 40.dp, user = r.user)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(vm.nameIn(null, r.userId), color = p.header, fontSize = 15.sp)
                        r.user?.username?.let { Text(it, color = p.muted, fontSize = 13.sp) }
                    }
                    CheckBox(on)
                }
            }
        }
    }
}
