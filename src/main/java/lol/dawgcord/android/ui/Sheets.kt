/*
 * Hosts the app's bottom sheets. Each sheet has a target: one of the three global Compose states
 * below or a field on the view model. Sheets composes every sheet on each pass, and each one
 * returns before drawing unless its target is set, so opening a sheet means setting its target and
 * closing means clearing it. The sheets read live view-model data such as permissions,
 * notification settings, messages and relationships. They act through its REST client and launch,
 * and show failures as toasts. Most keep their local state keyed to their target, so that state
 * starts fresh when a different target opens.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddReaction
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.data.User
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/** The message whose action sheet is open (a long press on a message). */
var messageSheet by mutableStateOf<Message?>(null)

/** The channel whose action sheet is open (a long press on a channel row). */
var channelSheet by mutableStateOf<Channel?>(null)

/** The message whose Apps sheet is open. */
var messageApps by mutableStateOf<Message?>(null)

/** Every bottom sheet drawn over the app; each shows only while its target is set. */
@Composable
fun Sheets(vm: AppViewModel) {
    MessageSheet(vm)
    ChannelSheet(vm)
    ServerSheet(vm)
    InviteSheet(vm)
    ReactionsSheet(vm)
    ReportSheet(vm)
    StatusSheet(vm)
    // The Apps sheet is the only one gated here rather than inside itself, and its close callback
    // clears messageApps.
    messageApps?.let { m -> MessageAppsSheet(vm, m) { messageApps = null } }
    ForwardSheet(vm)
    ReactionPickerSheet(vm)
    CreateThreadSheet(vm)
    CreatePostSheet(vm)
    AddToFolderSheet(vm)
    FolderSettingsSheet(vm)
    AccountSwitcherSheet(vm)
    WhatsNewHost(vm)
}

/**
 * Title is bold and cut to one line with an ellipsis. The muted subtitle line is drawn only when
 * sub is non-null.
 */
@Composable
private fun SheetTitle(text: String, sub: String? = null) {
    val p = DC.p
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(text, color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (sub != null) Text(sub, color = p.muted, fontSize = 13.sp)
    }
}

// ── Message ───────────────────────────────────────────────────────────────────

@Composable
private fun MessageSheet(vm: AppViewModel) {
    val msg = messageSheet ?: return
    // Channel may be null when it isn't cached. canSend and manage are then both false, so only
    // actions that need no channel permission remain.
    val channel = vm.channelById(msg.channelId)
    val close = { messageSheet = null }
    // False while the current user isn't loaded, because me?.id is then null.
    val own = msg.author.id == vm.me?.id
    // 8192 manages messages, 2048 sends them; DMs need no permission to send.
    val manage = channel?.guildId != null && vm.can(channel, Perm.MANAGE_MESSAGES)
    // DMs (no guild id) allow sending outright, while guild channels need the send permission.
    val canSend = channel != null && (channel.guildId == null || vm.can(channel, Perm.SEND_MESSAGES))
    DSheet(onDismiss = close) {
        // The sheet closes before emojiPickerFor is set, so the picker replaces it rather than
        // stacking with it.
        if (canSend) SheetAction(t("Add Reaction"), Icons.Filled.AddReaction, { close(); vm.emojiPickerFor = msg })
        // System messages get no forward action.
        if (!msg.isSystem) with(MessageSheetForwardAction(close, msg)) { Content() }
        // The remaining actions come as a function value applied to the sheet's column scope, and
        // they receive the flags worked out above.
        MessageSheetContent(canSend, msg, vm, close, own, channel, manage, vm.developerMode).invoke(this)
    }
}

// ── Channel ───────────────────────────────────────────────────────────────────

@Composable
private fun ChannelSheet(vm: AppViewModel) {
    val channel = channelSheet ?: return
    val close = { channelSheet = null }
    // Keyed to the channel id, so opening the sheet for another channel starts on the action list
    // and not the notification page.
    val notificationPage = remember(channel.id) { mutableStateOf(false) }
    DSheet(onDismiss = close) {
        // DMs show their title, categories their bare name, and every other channel "#" plus its
        // name.
        SheetTitle(if (channel.isDm) channel.title else if (channel.isCategory) channel.name.orEmpty() else "#" + channel.name.orEmpty())
        if (notificationPage.value) {
            // Looks the channel up inside its guild's settings; when either level is missing,
            // level is null and is treated as 3 below.
            val level = vm.notifySettings[channel.guildId]?.channelLevel?.get(channel.id)
            // 3 (or nothing stored) follows the category or server default.
            listOf(3 to t("Use Category Default"), 0 to t("All Messages"), 1 to t("Only @mentions"), 2 to t("Nothing")).forEach { (v, label) ->
                RadioRow(label, (level ?: 3) == v, { vm.setChannelLevel(channel, v) })
            }
        } else {
            // The action list receives notificationPage so that one of its actions can switch this
            // sheet to the level picker.
            ChannelActions(channel, vm, close, vm.isChannelMuted(channel), notificationPage, vm.developerMode)
        }
    }
}

// ── Server ────────────────────────────────────────────────────────────────────

@Composable
private fun ServerSheet(vm: AppViewModel) {
    // The sheet stays closed when no guild id is set or when that id no longer resolves to a
    // guild.
    val g = vm.serverSheetGuildId?.let { vm.guildById(it) } ?: return
    val close = { vm.serverSheetGuildId = null }
    // The rail's "Notifications" entry opens the sheet straight on its notification page.
    var notifyPage by remember(g.id) { mutableStateOf(RailUi.openNotify) }
    // Clears the rail flag once per guild after it has seeded notifyPage, so a later ordinary open
    // starts on the action list.
    LaunchedEffect(g.id) { RailUi.openNotify = false }
    val notify = vm.notifySettings[g.id]
    DSheet(onDismiss = close) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            GuildIcon(vm, g, 48.dp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(g.name, color = DC.p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The member line is shown only when the count is known, and plural picks "Member"
                // or "Members" from it.
                g.memberCount?.let { Text(plural(it, "%d Member", "%d Members"), color = DC.p.muted, fontSize = 13.sp) }
            }
        }
        // The notification page replaces the actions below the header, and the guild header stays
        // in place.
        if (notifyPage) ServerNotifications(vm, g, notify)
        else {
            ServerSheetReadActions(vm, g, close)
            // Invite closes this sheet, clears any channel left from an earlier invite, then opens
            // the invite sheet for this guild.
            if (vm.canGuild(g.id, Perm.CREATE_INSTANT_INVITE)) SheetAction(t("Invite People"), Icons.Filled.PersonAdd, { close(); vm.inviteChannel = null; vm.inviteSheetFor = g.id })
            // Notifications flips the page in place instead of closing the sheet.
            SheetAction(t("Notifications"), Icons.Filled.Notifications, { notifyPage = true })
            SheetAction(t("Events"), Icons.Filled.Event, { close(); vm.nav.push(Route.Events(g.id)) })
            SheetAction(t("Settings"), Icons.Filled.Settings, { close(); vm.nav.push(Route.ServerSettings(g.id)) })
            // The create actions appear only with the manage-channels permission.
            if (vm.canGuild(g.id, Perm.MANAGE_CHANNELS)) ServerSheetCreateActions(close, vm, g)
            ServerSheetProfileActions(close, vm, g, notify)
            ServerSheetDangerActions(vm.developerMode, vm, g, close)
        }
        Spacer(Modifier.height(12.dp))
    }
}

@Composable
private fun ColumnScope.ServerNotifications(vm: AppViewModel, g: Guild, n: NotifySettings?) {
    // Sends a one-key patch, for example set("mobile_push", false) sends {"mobile_push":false}.
    fun set(key: String, v: Boolean) = vm.updateNotify(g.id, buildJsonObject { put(key, v) })
    Group(title = t("Server Notification Settings")) {
        // Muting goes through muteGuild instead of a settings patch.
        SwitchRow(t("Mute %s", g.name), n?.muted == true, { vm.muteGuild(g.id, it) })
    }
    Group(title = t("Default Notification Settings")) {
        // 3 means "not set", which follows the server's own default.
        val level = n?.level?.takeIf { it != 3 } ?: g.defaultNotifications
        // Example: a stored 3 or no settings with a guild default of 1 selects "Only @mentions".
        listOf(0 to t("All Messages"), 1 to t("Only @mentions"), 2 to t("Nothing")).forEach { (v, label) ->
            RadioRow(label, level == v, { vm.updateNotify(g.id, buildJsonObject { put("message_notifications", v) }) })
        }
    }
    Group {
        SwitchRow(t("Suppress @everyone and @here"), n?.suppressEveryone == true, { set("suppress_everyone", it) })
        SwitchRow(t("Suppress All Role @mentions"), n?.suppressRoles == true, { set("suppress_roles", it) })
        SwitchRow(t("Mute New Events"), n?.muteEvents == true, { set("mute_scheduled_events", it) })
        // Push stays on unless the setting is explicitly false, so missing settings show the
        // switch on.
        SwitchRow(t("Mobile Push Notifications"), n?.mobilePush != false, { set("mobile_push", it) })
    }
}

// ── Invite ────────────────────────────────────────────────────────────────────

@Composable
private fun InviteSheet(vm: AppViewModel) {
    val g = vm.inviteSheetFor?.let { vm.guildById(it) } ?: return
    val p = DC.p
    val context = LocalContext.current
    // Closing clears both the guild and the channel, so the next invite starts without a leftover
    // channel.
    val close = { vm.inviteSheetFor = null; vm.inviteChannel = null }
    // All draft state is keyed to the guild: expiry starts at 604_800 and uses at 0, and the text
    // below treats 0 as no expiry or no use limit.
    val maxAge = remember(g.id) { mutableStateOf(604_800) }
    val maxUses = remember(g.id) { mutableStateOf(0) }
    var editing by remember(g.id) { mutableStateOf(false) }
    // A null link means creation is still pending; invite buttons stay disabled and the row shows
    // a placeholder.
    var link by remember(g.id) { mutableStateOf<String?>(null) }
    // Holds the ids of users already invited while this sheet is open for this guild.
    val sent = remember(g.id) { mutableStateListOf<String>() }
    // A new link is made whenever its expiry or use limit changes.
    LaunchedEffect(g.id, maxAge.value, maxUses.value) {
        // Drops the old link first so it is neither shown nor sent while the replacement is made.
        link = null
        vm.createInvite(g.id, vm.inviteChannel, maxAge.value, maxUses.value) { link = it }
    }
    DSheet(onDismiss = close) {
        SheetTitle(t("Invite friends to %s", g.name))
        if (editing) {
            Group(title = t("Expire After")) { with(InviteSheetMaxAgeRows(maxAge)) { Content() } }
            Group(title = t("Max Number of Uses")) { with(InviteSheetMaxUsesRows(maxUses)) { Content() } }
            DButton(t("Done"), { editing = false }, Modifier.fillMaxWidth().padding(16.dp))
            // Ends the sheet content early so that the editing page replaces everything below it.
            return@DSheet
        }
        // Only relationships of type 1 that carry a user object are listed, which also lets the
        // later user!! hold.
        val friends = vm.relationships.values.filter { it.type == 1 && it.user != null }
        if (friends.isNotEmpty()) LazyColumn(Modifier.fillMaxWidth().heightIn(max = 320.dp)) {
            items(friends.size, { friends[it].userId }) { i ->
                val u = friends[i].user!!
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    UserAvatar(vm, u.id, 36.dp, user = u)
                    Spacer(Modifier.width(12.dp))
                    Text(vm.nameIn(null, u.id), Modifier.weight(1f), color = p.header, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The click handler captures this snapshot of the link rather than reading the
                    // state later.
                    val l = link
                    // The user is marked as sent before the send is launched, and the button stays
                    // disabled once sent or while no link exists.
                    DButton(if (u.id in sent) t("Sent") else t("Invite"), { if (l != null) { sent += u.id; sendInvite(vm, u.id, l) } },
                        kind = ButtonKind.SECONDARY, small = true, enabled = l != null && u.id !in sent)
                }
            }
        }
        SectionLabel(t("Invite Link"), Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
        Row(
            Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(p.input).padding(start = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(link ?: t("Creating an invite…"), Modifier.weight(1f), color = p.text, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The link actions appear only once a link exists.
            link?.let { InviteActions(p, vm, it, context).Content() }
        }
        val age = if (maxAge.value == 0) t("Your invite link never expires.") else t("Your invite link expires in %s.", expiryLabel(maxAge.value))
        // Example: 5 uses appends " Your invite link can be used 5 times.", while 0 appends
        // nothing.
        val uses = if (maxUses.value == 0) "" else " " + plural(maxUses.value, "Your invite link can be used %d time.", "Your invite link can be used %d times.")
        Text(age + uses, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = p.muted, fontSize = 13.sp)
        SheetAction(t("Edit invite link"), Icons.Filled.Edit, { editing = true })
        Spacer(Modifier.height(12.dp))
    }
}

/** Sends [link] to [userId] in their DM, opening one if needed. */
private fun sendInvite(vm: AppViewModel, userId: String, link: String) = vm.launch {
    // A failure at any step, including opening the DM, ends up as a toast.
    runCatching {
        // Reuses an existing one-to-one DM (type 1 with that single recipient) before asking the
        // server to open one; a null from openDm raises an error whose message becomes the toast.
        val dm = vm.dms.firstOrNull { it.type == 1 && it.recipients.singleOrNull()?.id == userId }
            ?: vm.rest.openDm(listOf(userId)) ?: error(t("Couldn't open the DM"))
        // The content is the bare link with a nonce from Snowflake.now(), and no attachments are
        // sent.
        vm.rest.sendMessage(dm.id, buildJsonObject { put("content", link); put("nonce", Snowflake.now()) }, emptyList())
    }.onFailure { vm.toast = errorText(it) }
}

// ── Reactions ─────────────────────────────────────────────────────────────────

@Composable
private fun ReactionsSheet(vm: AppViewModel) {
    // The target pairs a message snapshot with the reaction key to select first, which may be
    // null.
    val (stale, first) = vm.reactionsSheet ?: return
    // The message as it is now, so counts follow live reaction changes.
    val msg = vm.messages[stale.channelId]?.firstOrNull { it.id == stale.id } ?: stale
    val p = DC.p
    // When no key was given, selection falls back to the first reaction's key. It is kept per
    // message.
    val selected = remember(msg.id) { mutableStateOf(first ?: msg.reactions.firstOrNull()?.key) }
    // Null when the selected key no longer exists on the live message.
    val reaction = msg.reactions.firstOrNull { it.key == selected.value }
    // Caches fetched users per reaction key while the same message stays open.
    val users = remember(msg.id) { mutableStateMapOf<String, List<User>>() }
    // Refetches when the selection changes or the selected reaction's count changes, so the list
    // follows live reactions.
    LaunchedEffect(msg.id, reaction?.key, reaction?.count) {
        val r = reaction ?: return@LaunchedEffect
        runCatching { vm.rest.reactionUsers(msg.channelId, msg.id, r.emojiId, r.emojiName) }
            .onSuccess { users[r.key] = it }.onFailure { if (it is CancellationException) throw it; vm.toast = errorText(it) }
    }
    DSheet(onDismiss = { vm.reactionsSheet = null }) {
        SheetTitle(t("Reactions"))
        val pills = ReactionItem(msg.reactions, p, selected, vm)
        LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp)) {
            // Pills are keyed by reaction key, and the pill function draws each index in its item
            // scope.
            items(msg.reactions.size, { msg.reactions[it].key }) { pills(this, it) }
        }
        val list = reaction?.let { users[it.key] }
        // List is null while the first fetch runs and also when no reaction is selected.
        if (list == null) Loading()
        else {
            val rows = ReactionItemContent(list, vm, msg, p, reaction)
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp).padding(top = 8.dp)) {
                items(list.size, { list[it].id }) { with(rows) { Item(it) } }
            }
        }
        Spacer(Modifier.height(12.dp))
    }
}

// ── Report ────────────────────────────────────────────────────────────────────

@Composable
private fun ReportSheet(vm: AppViewModel) {
    val target = vm.reportTarget ?: return
    val p = DC.p
    val close = { vm.reportTarget = null }
    // All report state is keyed to the target, so a new target reloads the form and restarts the
    // path.
    var schema by remember(target) { mutableStateOf<JsonObject?>(null) }
    var failed by remember(target) { mutableStateOf(false) }
    val nodeId = remember(target) { mutableStateOf(0) }
    val path = remember(target) { mutableStateListOf<Int>() }
    val sent = remember(target) { mutableStateOf(false) }
    val busy = remember(target) { mutableStateOf(false) }
    LaunchedEffect(target) {
        runCatching { vm.rest.reportMenu(target.type) }
            .onSuccess { s -> schema = s; nodeId.value = s.int("root_node_id") ?: 1; path.add(nodeId.value) }
            .onFailure { failed = true }
    }
    DSheet(onDismiss = close) {
        val s = schema
        // Branch order matters: a sent report wins over a load failure, which wins over the
        // loading state.
        when {
            sent.value -> {
                SheetTitle(t("Thanks for your report"), t("Instance staff can now review it."))
                DButton(t("Done"), close, Modifier.fillMaxWidth().padding(16.dp))
            }
            failed -> EmptyState(t("Couldn't load the report form"))
            s == null -> Loading()
            else -> {
                // Nodes are looked up by their numeric id written as a string key.
                val node = s.obj("nodes")?.obj(nodeId.value.toString())
                SheetTitle(node?.str("header") ?: t("Report"), node?.str("description") ?: node?.str("subheader"))
                // Children are [name, id] pairs, for example ["Other", "7"] becomes "Other" to 7.
                // Entries that aren't arrays, or that lack a name or an integer id, are dropped.
                val children = node?.arr("children").orEmpty().mapNotNull { c ->
                    val pair = c as? JsonArray ?: return@mapNotNull null
                    val name = (pair.getOrNull(0) as? JsonPrimitive)?.content ?: return@mapNotNull null
                    val id = (pair.getOrNull(1) as? JsonPrimitive)?.content?.toIntOrNull() ?: return@mapNotNull null
                    name to id
                }
                // The child rows receive nodeId and path so that choosing one moves deeper into
                // the form.
                Group { ReportSheetChildren(children, nodeId, path).invoke(this) }
                // Submitting is offered only on nodes whose button type is "submit".
                if (node?.obj("button")?.str("type") == "submit") DButton(
                    t("Submit Report"),
                    { busy.value = true; vm.launch { sendReport(vm, target, s, path, sent, busy) } },
                    Modifier.fillMaxWidth().padding(16.dp), kind = ButtonKind.DANGER, loading = busy.value,
                )
                // Back appears only past the root: it pops the last node and shows the new last
                // one, for example [1, 4, 9] becomes [1, 4] with node 4.
                if (path.size > 1) DButton(t("Back"), { path.removeAt(path.lastIndex); nodeId.value = path.last() },
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp), kind = ButtonKind.SECONDARY)
            }
        }
        Spacer(Modifier.height(12.dp))
    }
}

// ── Status ────────────────────────────────────────────────────────────────────

@Composable
private fun StatusSheet(vm: AppViewModel) {
    // Unlike the other sheets, this one is gated by a plain boolean flag.
    if (!vm.statusSheet) return
    val close = { vm.statusSheet = false }
    DSheet(onDismiss = close) {
        SheetTitle(t("Change Online Status"))
        Group { ProfileStatusSheetItems(vm, DC.p).invoke(this) }
        Group {
            // Closes the sheet, then pushes the Set Custom Status screen.
            SettingsRow(t("Set Custom Status"), icon = Icons.Filled.Edit, onClick = { close(); vm.nav.push(Route.SetStatus) })
        }
        Spacer(Modifier.height(12.dp))
    }
}
