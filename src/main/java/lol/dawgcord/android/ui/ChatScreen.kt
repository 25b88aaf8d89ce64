/*
 * Draws a channel's conversation screen in Compose. ChatScreen looks the channel up in the view
 * model and hands forums to ForumScreen. For other channels it builds the timeline with chatRows,
 * which turns the cached messages, oldest first, into day dividers, an unread line and grouped
 * message rows. It then reverses them for a reversed LazyColumn, so index 0 is the newest row.
 * LaunchedEffects keyed on the channel, row count or scroll position load the latest, older and
 * newer pages, mark the channel read and scroll to jump targets. ChatHeader and TypingLine draw
 * the title bar and the typing notice, with the composer and expression picker below.
 */
package lol.dawgcord.android.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/** A channel's conversation: header, the message timeline (newest at the bottom, older pages
 *  loading on scroll), typing line, composer and expression picker. Forums show their post list. */
@Composable
fun ChatScreen(vm: AppViewModel, route: Route.Chat) {
    val p = DC.p
    val channel = vm.channelById(route.channelId)
    // No DM or server channel has this id, so the screen shows only a bare top bar and a spinner;
    // back still closes the channel.
    if (channel == null) {
        Column(Modifier.fillMaxSize().background(p.chat)) {
            TopBar("", onBack = { closeChannel(vm) })
            Loading()
        }
        return
    }
    if (channel.isForum) { ForumScreen(vm, channel); return }
    val scope = rememberCoroutineScope()
    val focus = remember { FocusRequester() }
    // Keyed on channel.id, so switching channels closes the picker and clears any pending emoji
    // insert.
    var pickerOpen by remember(channel.id) { mutableStateOf(false) }
    // Each emoji pick bumps the counter paired with the emoji, so the value changes even when the
    // same emoji is picked twice in a row.
    var insertTick by remember(channel.id) { mutableStateOf<Pair<Int, String>?>(null) }
    // Stays null until the channel has a cached page. This tells "not loaded" apart from "loaded
    // and empty", which msgs alone cannot do.
    val live = vm.messages[channel.id]
    val msgs = live.orEmpty()
    // The read marker as it stood when the channel opened, so the "new" line stays put meanwhile.
    val lastRead = remember(channel.id) { vm.readStates[channel.id] }
    val rows = remember(msgs, lastRead) { chatRows(msgs, lastRead, vm.me?.id) }
    // Starts at the index and offset stored in chatScroll for this channel, or at 0. In the
    // reversed layout, 0 is the newest row.
    val state = rememberLazyListState(vm.chatScroll[channel.id]?.first ?: 0, vm.chatScroll[channel.id]?.second ?: 0)
    DisposableEffect(channel.id) { ChatScrollDisposable(vm, channel, state) }

    // Fetches only when nothing is cached for the channel, so going back to a channel reuses its
    // messages.
    LaunchedEffect(channel.id) { if (vm.messages[channel.id] == null) vm.loadLatest(channel.id) }
    // The first page lands above the "loading" row, which the list would keep in view: back to the newest.
    LaunchedEffect(channel.id, live == null) { if (live != null && route.jumpTo == null && vm.chatScroll[channel.id] == null) state.scrollToItem(0) }
    // A new message shows while the list is at the bottom (the list would keep the previous newest in place).
    LaunchedEffect(msgs.lastOrNull()?.id) { if (state.firstVisibleItemIndex <= 2) state.scrollToItem(0) }
    // After a jump into older history, newer pages load as the bottom comes back into view.
    val atBottom = state.firstVisibleItemIndex < 5
    // Keying on msgs.size re-runs the check after each newer page lands. Pages therefore keep
    // loading while the list stays within 5 rows of the bottom and hasNewer is true.
    LaunchedEffect(channel.id, atBottom, vm.hasNewer[channel.id], msgs.size) {
        if (atBottom && vm.hasNewer[channel.id] == true) vm.loadNewer(channel.id)
    }
    // Older history loads as the list nears its top (its end, the list being reversed).
    LaunchedEffect(rows) {
        // Emits the index of the last visible row, which is the oldest one shown. The effect
        // restarts with fresh rows after each page.
        snapshotFlow { state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .distinctUntilChanged().collect(OlderMessagesLoader(rows, vm, channel))
    }
    // Reading the newest message marks the channel read.
    val newest = msgs.lastOrNull()?.id
    // Keying on the boolean rather than the index re-runs this only when the list reaches or
    // leaves the newest row, or a newer message arrives.
    LaunchedEffect(channel.id, newest, state.firstVisibleItemIndex == 0) {
        if (newest != null && state.firstVisibleItemIndex == 0) vm.markRead(channel.id, false)
    }
    // A jump target scrolls into view once it is loaded, and is highlighted.
    LaunchedEffect(route.jumpTo, rows.size) {
        val target = route.jumpTo ?: return@LaunchedEffect
        // Day and New rows never match. If the target is not loaded yet, nothing happens until a
        // later page changes rows.size and the effect runs again.
        val i = rows.indexOfFirst { it is ChatRow.Msg && it.m.id == target }
        if (i >= 0) state.scrollToItem(i)
    }
    // While the picker is open, back closes it instead of leaving the chat.
    BackHandler(pickerOpen) { pickerOpen = false }

    Column(Modifier.fillMaxSize().background(p.chat).imePadding()) {
        ChatHeader(vm, channel)
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // reverseLayout puts index 0 at the bottom, which matches chatRows' newest-first
            // order.
            LazyColumn(Modifier.fillMaxSize(), state, reverseLayout = true, contentPadding = PaddingValues(vertical = 8.dp)) {
                // Stable keys and content types let the list keep its place and reuse row layouts
                // as pages are added at either end.
                items(rows, key = { it.key }, contentType = { it::class }) { row -> MessageRowItem(row, vm, channel).invoke(this) }
                // Emitted after the rows, so it sits at the top of the reversed list. The welcome
                // shows once the channel is loaded and hasMore is false; otherwise a loading row
                // stands there.
                if (live != null && vm.hasMore[channel.id] == false) item("welcome", content = { ChannelWelcomeItem(vm, channel)(this) })
                else item("loading") { Loading() }
            }
            // Appears only when there are saved messages to show and the gateway is not CONNECTED.
            if (vm.connection != Gateway.State.CONNECTED && msgs.isNotEmpty()) Text(
                t("You're offline. Showing saved messages."),
                Modifier.align(Alignment.TopCenter).padding(8.dp).clip(RoundedCornerShape(12.dp))
                    .background(p.surfaceHighest).padding(horizontal = 12.dp, vertical = 6.dp),
                color = p.text, fontSize = 13.sp,
            )
            // Appears when more than 15 rows sit below the viewport, or when newer history has not
            // been loaded.
            if (state.firstVisibleItemIndex > 15 || vm.hasNewer[channel.id] == true) Text(
                t("Jump to Present"),
                Modifier.align(Alignment.BottomCenter).padding(12.dp).clip(RoundedCornerShape(16.dp))
                    .background(p.brand).clickable {
                        // If newer messages are missing, the latest page is reloaded as well as
                        // scrolling to index 0.
                        if (vm.hasNewer[channel.id] == true) vm.loadLatest(channel.id)
                        scope.launch { state.animateScrollToItem(0) }
                    }
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                color = p.brandFg, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            )
        }
        TypingLine(vm, channel)
        Composer(
            vm, channel, focus, pickerOpen, { pickerOpen = !pickerOpen },
            onSent = { scope.launch { state.scrollToItem(0) } }, insertTick = insertTick,
        )
        // Picking an emoji leaves the picker open, while a GIF or a sticker closes it. A GIF is
        // sent as its URL in a plain message.
        if (pickerOpen) ExpressionPicker(
            vm, channel,
            onEmoji = { insertTick = (insertTick?.first ?: 0) + 1 to it },
            modifier = Modifier.fillMaxWidth().height(320.dp).navigationBarsPadding(),
            onGif = { url -> vm.send(url); pickerOpen = false },
            onSticker = { s ->
                pickerOpen = false
                vm.launch {
                    // Stickers bypass the composer: the message carries only sticker_ids and no
                    // files, and a failure shows a toast.
                    runCatching { vm.rest.sendMessage(channel.id, buildJsonObject { putJsonArray("sticker_ids") { add(s.id) } }, emptyList()) }
                        .onFailure { vm.setToast(t("Couldn't send the sticker: %s", errorText(it))) }
                }
            },
        )
    }
}

/** Title bar: channel name or DM partner, with call, threads, search and info actions. */
@Composable
private fun ChatHeader(vm: AppViewModel, channel: Channel) {
    val p = DC.p
    val join = rememberVoiceJoin(vm)
    // Joins this channel's call, with or without video, and then opens the voice screen for the
    // same channel.
    val call = { video: Boolean ->
        join(channel, video)
        vm.nav.push(Route.Voice(channel.id))
    }
    TopBar(
        if (channel.isDm) channel.title else channel.name.orEmpty(),
        onBack = { closeChannel(vm) },
        subtitle = channel.topic?.takeIf { it.isNotBlank() && !channel.isDm },
        leading = {
            if (channel.isDm) CallerAvatar(vm, channel, 32.dp)
            else Icon(Icons.Filled.Tag, null, Modifier.size(22.dp), tint = p.channelIcon)
        },
        actions = {
            if (channel.isDm && DawgcordApp.instance.voice.channelId != channel.id) {
                // Call buttons appear only in DMs, and only while the current voice channel is not
                // this one.
                IconButton({ call(false) }) { ChatHeaderCallIcon(p).invoke() }
                IconButton({ call(true) }) { Icon(DIcons.video, t("Start Video Call"), tint = p.iconStrong) }
            }
            if (vm.canCreateThreads(channel)) IconButton({ vm.nav.push(Route.Threads(channel.id)) }) { Icon(DIcons.threads, t("Threads"), tint = p.iconStrong) }
            IconButton({ vm.nav.push(Route.Search(channel.guildId, channel.id)) }) { Icon(DIcons.search, t("Search"), tint = p.iconStrong) }
            IconButton({ vm.nav.push(Route.ChannelInfo(channel.id)) }) { Icon(DIcons.members, t("Members"), tint = p.iconStrong) }
        },
    )
}

/** "… is typing" under the timeline, from the view model's typing users of this channel. */
@Composable
private fun TypingLine(vm: AppViewModel, channel: Channel) {
    val entries = vm.typing[channel.id].orEmpty()
    // Entries carry their expiry; a tick at the next one drops it from the line.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Restarts whenever the entries change or the tick fires. It sleeps until the earliest future
    // expiry, then updates now, which drops expired names. With no future expiry it returns and no
    // tick is scheduled.
    LaunchedEffect(entries, now) {
        val next = entries.values.filter { it > now }.minOrNull() ?: return@LaunchedEffect
        delay(next - System.currentTimeMillis()); now = System.currentTimeMillis()
    }
    // Leaves out expired entries and our own typing.
    val ids = entries.filter { it.value > now && it.key != vm.me?.id }.keys.toList()
    val names = ids.map { vm.nameIn(channel.guildId, it) }
    val text = when (names.size) {
        // With no one typing, the composable returns early and lays out no text row.
        0 -> return
        1 -> t("%s is typing…", names[0])
        2 -> t("%s and %s are typing…", names[0], names[1])
        3 -> t("%s, %s and %s are typing…", names[0], names[1], names[2])
        else -> t("Several people are typing…")
    }
    Text(text, Modifier.padding(horizontal = 16.dp, vertical = 2.dp), color = DC.p.muted, fontSize = 12.sp, maxLines = 1)
}

/** Timeline rows, newest first: messages, a divider at each new day, and the "new" line after
 *  the last read message. A message joins the one before it when the same author wrote it within
 *  seven minutes. */
internal fun chatRows(msgs: List<Message>, lastRead: String?, me: String?): List<ChatRow> {
    // The spare capacity leaves room for divider rows on top of one row per message.
    val out = ArrayList<ChatRow>(msgs.size + 8)
    val zone = ZoneId.systemDefault()
    var prev: Message? = null
    var newShown = false
    // msgs is oldest first, so prev is always the older neighbour of m.
    for (m in msgs) {
        val day = Instant.ofEpochMilli(m.time).atZone(zone).toLocalDate()
        // Days are compared in the device's zone, so a divider falls at local midnight.
        val newDay = prev == null || Instant.ofEpochMilli(prev.time).atZone(zone).toLocalDate() != day
        // The divider carries the start of that day in epoch milliseconds and is keyed by the
        // day's first message id.
        if (newDay) out += ChatRow.Day(day.atStartOfDay(zone).toInstant().toEpochMilli(), m.id)
        // The New line is added once, above the first message from someone else whose id is past
        // lastRead while prev's id is not. For example, with lastRead 100, prev 100 and m 105, the
        // line shows. It never comes before the first loaded message. If the first message past
        // lastRead is our own, no line shows at all.
        val isNew = !newShown && lastRead != null && prev != null && m.author.id != me &&
            Snowflake.compare(prev.id, lastRead) <= 0 && Snowflake.compare(m.id, lastRead) > 0
        if (isNew) { out += ChatRow.New(m.id); newShown = true }
        // Grouping needs the same author on the same day, no New line between, no system message,
        // no reply, and a gap under 420,000 ms. So 10:00 then 10:06 groups, but 10:00 then 10:07
        // does not.
        val grouped = prev != null && !newDay && !isNew && !m.isSystem && !prev.isSystem &&
            m.referenced == null && prev.author.id == m.author.id && m.time - prev.time < 7 * 60_000
        out += ChatRow.Msg(m, grouped)
        prev = m
    }
    // asReversed returns a reversed view of out rather than a copy, giving the newest-first order
    // the reversed list expects.
    return out.asReversed()
}
