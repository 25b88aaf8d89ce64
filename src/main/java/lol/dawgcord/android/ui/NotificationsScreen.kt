/*
 * Shows pending friend requests (relationships of type 3, newest first) above the user's recent
 * mentions, fetched 25 at a time through page. The two switch states drive a reload: changing
 * either clears the list to null and fetches the first page again. Older pages are requested
 * through nextBefore, which the last visible mention sets when it is composed, and page appends
 * them.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** The inbox: incoming friend requests, then recent mentions (role and @everyone mentions as the
 *  header's switches choose), paging further back as the end comes into view. */
@Composable
fun NotificationsScreen(vm: AppViewModel) {
    val p = DC.p
    val showRoles = rememberSaveable { mutableStateOf(true) }
    val showIndirect = rememberSaveable { mutableStateOf(true) }
    // Null means the first page hasn't arrived and a loading row is shown; an empty list means
    // nothing was found.
    var mentions by remember { mutableStateOf<List<Message>?>(null) }
    var more by remember { mutableStateOf(true) }
    var loading by remember { mutableStateOf(false) }
    // since is compared as a string, and requests without one sort last.
    val requests = vm.relationships.values.filter { it.type == 3 }.sortedByDescending { it.since.orEmpty() }
    suspend fun page(before: String?) {
        val roles = showRoles.value
        val indirect = showIndirect.value
        loading = true
        val result = runCatching { vm.rest.mentions(25, before, roles, indirect) }
        // If a switch changed while the request ran, this result belongs to the old settings and
        // is dropped; the reload keyed on the new settings fills the list instead.
        if (roles != showRoles.value || indirect != showIndirect.value) return
        result
            .onSuccess { raw ->
                val list = raw.mapNotNull { Message.parse(it) }
                list.forEach { vm.rememberUser(it.author) }
                vm.scheduleDecrypt(list)
                // A first page replaces the list; later pages append, and distinctBy drops a
                // mention that shows up on two pages.
                mentions = (if (before == null) list else mentions.orEmpty() + list).distinctBy { it.id }
                // Based on the raw count before parsing: 25 items may mean more, while 17 ends
                // paging.
                more = raw.size >= 25
            }
            .onFailure { if (it is CancellationException) throw it; if (before == null) mentions = emptyList(); vm.toast = errorText(it) }
        loading = false
    }
    LaunchedEffect(showRoles.value, showIndirect.value) { mentions = null; page(null) }
    val last = mentions?.lastOrNull()?.id
    var nextBefore by remember { mutableStateOf<String?>(null) }
    // Keyed on the id, so the same last mention never fetches its page twice.
    LaunchedEffect(nextBefore) { nextBefore?.let { page(it) } }
    Column(Modifier.fillMaxSize().background(p.surface)) {
        TopBar(t("Notifications"), onBack = { vm.nav.pop() })
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
            item("header") { NotificationsHeaderItem(vm, showRoles, showIndirect).invoke(this) }
            if (requests.isNotEmpty()) {
                item("requestsLabel", content = ComposableSingletonsHomeKt.friendRequestsHeader)
                items(requests.size, { requests[it].userId }, NotificationsContentTypeLookup(NotificationsNullContentType, requests)) { i ->
                    NotificationsRequestItem(requests, vm, p).invoke(this, i)
                }
            }
            val list = mentions
            when {
                list == null -> item("loading", content = ComposableSingletonsHomeKt.loadingItem)
                list.isEmpty() && requests.isEmpty() -> item("empty", content = ComposableSingletonsHomeKt.emptyState)
                list.isNotEmpty() -> {
                    item("activityLabel", content = ComposableSingletonsHomeKt.recentActivityHeader)
                    items(list, key = { it.id }) { m ->
                        ResultMessage(vm, m)
                        // Only the last mention, while more remain and no load runs, asks for the
                        // page before it.
                        if (m.id == last && more && !loading) LaunchedEffect(m.id) { nextBefore = m.id }
                    }
                }
            }
        }
    }
}
