/*
 * Lists the threads under one parent channel and creates new ones. ThreadsListScreen fetches
 * active and archived threads over REST, falls back to the guild's cached channels when the active
 * fetch fails, and merges in cached visible threads before drawing each one with ThreadRow. The
 * Create Thread button only sets ThreadUi.createIn. CreateThreadSheet reads that value, or
 * ThreadUi.fromMessage for a message-seeded thread, and renders nothing when both are null. Its
 * close() clears both values, and a successful submit opens the new thread.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

// Threads: the #parent thread list (Active / Older) and the create-thread
// sheet.

// Channel types 0 (text) and 5 (announcement); permission bits 1 shl 35
// (create public threads) and 1 shl 36 (create private threads).
fun AppViewModel.canCreateThreads(channel: Channel): Boolean =
    channel.guildId != null && !channel.isThread &&
        (channel.type == Channel.TEXT || channel.type == Channel.NEWS) &&
        (can(channel, Perm.CREATE_PUBLIC_THREADS) || can(channel, Perm.CREATE_PRIVATE_THREADS))

@Composable
fun ThreadsListScreen(vm: AppViewModel, route: Route.Threads) {
    val p = DC.p
    val parent = vm.channelById(route.channelId)
    // A null value means the first active fetch has not finished yet. Keying on channelId resets
    // both lists when the screen moves to another parent.
    var active by remember(route.channelId) { mutableStateOf<List<Channel>?>(null) }
    var archived by remember(route.channelId) { mutableStateOf<List<Channel>>(emptyList()) }
    // Unlike the lists, the tab is not keyed to the channel, and it is saved across configuration
    // changes.
    var tab by rememberSaveable { mutableStateOf(0) } // 0 Active, 1 Older
    // Reading createIn here makes it an effect key. The lists reload whenever the value seen at
    // recomposition changes, including when the sheet's close() sets it back to null after a
    // create.
    val lastCreate = ThreadUi.createIn

    // If the REST call fails or yields null, active falls back to cached unarchived children of
    // this parent. When the guild is unknown, orEmpty still gives an empty list rather than null,
    // so loading ends. A failed archived fetch shows as an empty Older tab.
    LaunchedEffect(route.channelId, lastCreate) {
        active = runCatching { vm.rest.activeThreads(route.channelId) }.getOrNull()
            ?: vm.guildById(parent?.guildId)?.channels
                ?.filter { it.isThread && it.parentId == route.channelId && !it.archived }
                .orEmpty()
        archived = runCatching { vm.rest.archivedThreads(route.channelId) }.getOrDefault(emptyList())
    }
    // Threads known from the guild's channel list are merged in alongside the REST result.
    val guild = vm.guildById(parent?.guildId)
    // These cached threads also pass the canSee check, which the fallback above does not apply.
    val gateThreads = guild?.channels
        ?.filter { it.isThread && it.parentId == route.channelId && !it.archived && vm.canSee(it) }
        .orEmpty()
    // distinctBy keeps the first copy, so a thread returned by REST wins over its cached
    // duplicate. Threads are sorted by last message id, or by their own id when none exists,
    // parsed as Long, newest first. For example, a last message "300" sorts above an id "250".
    // Unparseable ids become null and sort last.
    val shown = if (tab == 0) {
        (active.orEmpty() + gateThreads)
            .distinctBy { it.id }
            .sortedByDescending { (it.lastMessageId ?: it.id).toLongOrNull() }
    } else {
        archived
    }

    Column(Modifier.fillMaxSize().background(p.surface)) {
        TopBar(t("Threads"), onBack = { vm.nav.pop() }, subtitle = parent?.name?.let { "#$it" })
        if (parent != null && vm.canCreateThreads(parent)) {
            DButton(
                t("Create Thread"), { ThreadUi.createIn = parent.id },
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                icon = Icons.Filled.Add,
            )
        }
        PillTabs(
            listOf(t("Active"), t("Older")), tab, { tab = it },
            Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
        )
        // The spinner shows only while the first fetch is pending and no cached thread is
        // available. Cached threads appear at once, even before REST answers.
        if (active == null && tab == 0 && shown.isEmpty()) {
            Loading()
        } else if (shown.isEmpty()) {
            EmptyState(t("There are no threads."), t("Stay focused on a conversation with a thread — a temporary text channel."), Icons.Filled.Forum)
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                items(shown, key = { it.id }) { ThreadRow(vm, it) }
            }
        }
    }
}

/**
 * Each row shows the thread's icon, name and a metadata line, and tapping the row opens the thread
 * through openChannel.
 */
@Composable
internal fun ThreadRow(model: AppViewModel, c: Channel) {
    val p = DC.p
    Row(
        Modifier.fillMaxWidth().pressable { openChannel(model, c) }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(p.modSubtle),
            contentAlignment = Alignment.Center,
        ) {
            // Type 12 is a private thread.
            Icon(
                if (c.type == 12) Icons.Filled.Lock else Icons.Filled.Forum,
                null, Modifier.size(20.dp), tint = p.icon,
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                c.name ?: "", color = p.header, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // The count, age and archived tag are joined with " · " after dropping the missing
            // parts. A thread with no count and no decodable timestamp gets an empty second line.
            val count = c.messageCount?.let { plural(it, "%d message", "%d messages") }
            // Without a last message, the age comes from the thread's own snowflake, which is its
            // creation time.
            val age = Snowflake.timeMillis(c.lastMessageId ?: c.id)?.let { shortAge(it) }
            val tag = if (c.archived) t("Archived") else null
            Text(
                listOfNotNull(count, age, tag).joinToString(" · "),
                color = p.muted, fontSize = 12.sp,
            )
        }
    }
}

/** Create-thread sheet: name, starter message (message-seeded mode skips it),
 *  and — when the viewer holds Create Private Threads — a public/private choice. */
@Composable
fun CreateThreadSheet(vm: AppViewModel) {
    // There are two entry modes. A seed message starts a thread from that message, and createIn
    // starts a plain one. createIn takes precedence as the parent, and with neither set the sheet
    // is not shown.
    val seedId = ThreadUi.fromMessage
    val parentId = ThreadUi.createIn ?: seedId?.channelId ?: return
    val parent = vm.channelById(parentId) ?: return
    val p = DC.p
    fun close() { ThreadUi.createIn = null; ThreadUi.fromMessage = null }
    // In seeded mode the name is prefilled with the first 40 characters of the message, or left
    // empty if those are blank. Keying on the seed id re-prefills the name when a different
    // message is chosen.
    val name = remember(parentId, seedId?.id) {
        mutableStateOf(seedId?.let { m -> vm.contentOf(m).take(40).takeIf { it.isNotBlank() } }.orEmpty())
    }
    val starter = remember(parentId) { mutableStateOf("") }
    val privacy = remember(parentId) { mutableStateOf(false) } // false = public
    // The busy flag drives the button's loading state. It is cleared after the request either way.
    val busy = remember { mutableStateOf(false) }
    val canPrivate = vm.can(parent, Perm.CREATE_PRIVATE_THREADS)
    DSheet(onDismiss = ::close) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text(
                t("New Thread"), color = p.header, fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(vertical = 8.dp),
            )
            Text(t("in #%s", parent.name ?: ""), color = p.muted, fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))
            // Names are capped at 100 characters and starter messages at 2000; longer input is cut
            // on entry.
            DTextField(
                name.value, { name.value = it.take(100) }, label = t("Thread Name"),
                placeholder = t("Give it a name"),
            )
            // The starter message and the privacy choice exist only in plain mode. A seeded thread
            // is created from just the parent, the message id and the name.
            if (seedId == null) {
                Spacer(Modifier.height(10.dp))
                DTextField(
                    starter.value, { starter.value = it.take(2000) }, label = t("Starter Message"),
                    placeholder = t("Say something to get it going"), singleLine = false, maxLines = 2,
                )
                if (canPrivate) {
                    Spacer(Modifier.height(10.dp))
                    Group {
                        SettingRow(Icons.Filled.Tag, t("Public")) { RadioDot(!privacy.value) { privacy.value = false } }
                        SettingRow(Icons.Filled.AlternateEmail, t("Private Threads")) { RadioDot(privacy.value) { privacy.value = true } }
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            // The button stays disabled while the name is blank. The name is trimmed before
            // sending, and an empty trimmed starter is sent as null.
            DButton(
                t("Create Thread"),
                {
                    busy.value = true
                    vm.launch {
                        // A thrown error skips close() and navigation, so the sheet stays open
                        // with its input for a retry. If the call returns null, the sheet still
                        // closes but nothing opens.
                        runCatching {
                            val thread = if (seedId != null) {
                                vm.rest.createThreadFromMessage(parentId, seedId.id, name.value.trim())
                            } else {
                                vm.rest.createThread(
                                    parentId, name.value.trim(),
                                    private = privacy.value,
                                    firstMessage = starter.value.trim().takeIf { it.isNotEmpty() },
                                )
                            }
                            close()
                            thread?.let { openChannel(vm, it) }
                        }
                        // This runs after success or failure alike, so the button never stays
                        // stuck in its loading state.
                        busy.value = false
                    }
                }, Modifier.fillMaxWidth(), enabled = name.value.isNotBlank(),
                loading = busy.value,
            )
            Spacer(Modifier.height(16.dp))
        }
    }
}
