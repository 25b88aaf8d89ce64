/*
 * Runs message search over a server, a channel or all DMs and shows the hits by tab. SearchScreen
 * keeps the typed text apart from the submitted query. A LaunchedEffect keyed on query, filters,
 * tab and page builds parameters with searchParams, fetches through searchMessages and appends new
 * hits to found, using the current hit count as the offset. The filter menu, chips, date dialog
 * and FilterPicker all replace the single filters state, while the People tab and the DM home load
 * on their own instead of through found.
 */
package lol.dawgcord.android.ui

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.data.int
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/** Searches a server, a channel, or (with no scope) every DM: messages, people, media, pins,
 *  links and files, narrowed by the filter chips. */
@Composable
fun SearchScreen(vm: AppViewModel, route: Route.Search) {
    val p = DC.p
    val ctx = LocalContext.current
    // No guild and no channel means DM-wide search, which changes the request path, the people
    // sources and the home view.
    val dmMode = route.guildId == null && route.channelId == null
    // text is what is typed; query changes only on submit or when the field is cleared.
    var text by rememberSaveable { mutableStateOf("") }
    var query by rememberSaveable { mutableStateOf("") }
    var tab by rememberSaveable { mutableStateOf(SearchTab.RECENT) }
    val filters = remember { mutableStateOf(SearchFilters()) }
    val filterMenu = remember { mutableStateOf(false) }
    val picker = remember { mutableStateOf<String?>(null) }
    val found = remember { mutableStateListOf<Message>() }
    val total = remember { mutableIntStateOf(0) }
    var loading by remember { mutableStateOf(false) }
    // Keyed on the filters value, so any filter set that differs from the last recreates page at
    // 0.
    var page by remember(filters.value) { mutableIntStateOf(0) }
    // The Pins tab searches even with no query or filters.
    val searching = query.isNotBlank() || filters.value.any || tab == SearchTab.PINS
    // Every change of query, filters or tab starts again from the first page.
    LaunchedEffect(query, filters.value, tab, page) {
        // The People tab gets its results from PeopleResults, so found is emptied rather than
        // fetched.
        if (!searching || tab == SearchTab.PEOPLE) { found.clear(); return@LaunchedEffect }
        if (page == 0) found.clear()
        loading = true
        // The offset is the number of hits already held: after a first page of 25 the next request
        // asks from 25.
        val (hits, count) = searchMessages(vm, route, searchParams(query, filters.value, tab, found.size))
        // Skips hits already in the list, so overlapping pages don't duplicate rows.
        found += hits.filter { h -> found.none { it.id == h.id } }
        total.intValue = count
        loading = false
    }
    // Asks for another page only when idle and short of the total: 25 found of 60 advances page,
    // 60 of 60 does nothing.
    val loadMore = { if (!loading && found.size < total.intValue) page++ }
    val jump = { m: Message -> openChannelById(vm, m.channelId, m.id) }
    // Resubmitting the same query with page already 0 changes no effect key, so no new request is
    // made.
    val submit = { query = text.trim(); page = 0 }

    Column(Modifier.fillMaxSize().background(p.surface)) {
        TopBar(onBack = { vm.nav.pop() }, leading = null, title = "", actions = {
            Box(Modifier.weight(1f)) {
                // Clearing the field also clears the query, returning to the home or empty view
                // without a submit.
                SearchField(text, { text = it; if (it.isBlank()) { query = ""; page = 0 } },
                    if (dmMode) t("Search") else t("Search %s", scopeName(vm, route)), autoFocus = true)
            }
            IconButton(submit) { Icon(Icons.Filled.Search, t("Search"), tint = p.iconStrong) }
            Box {
                IconButton({ filterMenu.value = true }) { Icon(Icons.Filled.FilterList, t("Filters"), tint = p.iconStrong) }
                DropdownMenu(filterMenu.value, { filterMenu.value = false }) {
                    SearchFilterMenuContent(p, route, dmMode, ctx, filterMenu, picker, filters)
                }
            }
        })
        FilterChips(vm, filters)
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Pins is offered only when the search is scoped to one channel.
            items(SearchTab.entries.filter { !(it == SearchTab.PINS && route.channelId == null) }) { tb ->
                Chip(t(tb.label), tab == tb, { tab = tb; page = 0 })
            }
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when {
                // Tapping a person filters messages by them and switches back to the Recent tab so
                // the hits show.
                tab == SearchTab.PEOPLE -> PeopleResults(vm, route, dmMode, query) { id -> filters.value = filters.value.copy(authorId = id); tab = SearchTab.RECENT }
                !searching && dmMode -> DmSearchHome(vm) { id -> filters.value = filters.value.copy(authorId = id) }
                !searching -> EmptyState(t("Search for messages"), t("Find messages by their text."), Icons.Filled.Search)
                // The People tab and the idle views are matched before any check of found, so a
                // stale found never shows there.
                found.isEmpty() && loading -> Loading()
                found.isEmpty() -> EmptyState(t("No results"), t("We searched far and wide. Unfortunately, no results were found."), Icons.Filled.Search)
                tab == SearchTab.MEDIA -> MediaResults(vm, found, total, loadMore, jump)
                tab == SearchTab.FILES -> FileResults(vm, found, loadMore, jump)
                tab == SearchTab.LINKS -> LinkResults(vm, found, loadMore, jump)
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
                    item("total") { MessageResultsHeader(p, total).invoke() }
                    items(found.size, { found[it].id }) { i -> MessageResultsItem(found, found, loadMore, vm).invoke(this, i) }
                }
            }
        }
    }
    // picker holds the filter kind chosen in the menu; the picker sheet sets it back to null when
    // it closes.
    picker.value?.let { kind -> FilterPicker(vm, route, dmMode, kind, filters) { picker.value = null } }
    (vm.plainSheet as? AppViewModel.SearchFrom)?.let { from ->
        val close = { vm.showPlainSheet(null) }
        // Shown while the view model's plain sheet is a SearchFrom for a user, offering a from
        // filter or removal from search history.
        DSheet(onDismiss = close) {
            Text(vm.nameIn(null, from.userId), Modifier.padding(16.dp, 8.dp), color = p.header, fontSize = 18.sp)
            SheetAction(t("Messages from them"), Icons.Filled.Search, { close(); filters.value = filters.value.copy(authorId = from.userId) })
            SheetAction(t("Remove"), Icons.Filled.Close, { close(); SearchHistory.remove(vm, from.userId) }, danger = true)
        }
    }
}

/**
 * A DM channel shows its title, any other channel #name; with no known channel it falls back to
 * the server's name, or an empty string.
 */
private fun scopeName(vm: AppViewModel, route: Route.Search): String =
    route.channelId?.let { vm.channelById(it) }?.let { if (it.isDm) it.title else "#" + it.name.orEmpty() }
        ?: vm.guildById(route.guildId)?.name.orEmpty()

/** The query parameters of a search request; dates become snowflake bounds. */
private fun searchParams(query: String, f: SearchFilters, tab: SearchTab, offset: Int): List<Pair<String, String>> = buildList {
    // Turns a time in ms into the lowest snowflake of that ms by shifting the time since
    // Snowflake.EPOCH left 22 bits: EPOCH + 1000 gives 1000 shl 22 = 4194304000.
    fun id(ms: Long) = ((ms - Snowflake.EPOCH) shl 22).toString()
    if (query.isNotBlank()) add("content" to query)
    f.authorId?.let { add("author_id" to it) }
    f.mentionsId?.let { add("mentions" to it) }
    f.channelId?.let { add("channel_id" to it) }
    // Before becomes max_id and after becomes min_id.
    f.before?.let { add("max_id" to id(it)) }
    f.after?.let { add("min_id" to id(it)) }
    // A single day spans from its midnight to 86,400,000 ms (24 hours) later; pickDate clears
    // before and after when on is set, so these bounds are the only ones.
    f.on?.let { add("min_id" to id(it)); add("max_id" to id(it + 86_400_000L)) }
    when (tab) {
        // Media sends has twice, once per kind.
        SearchTab.MEDIA -> { add("has" to "image"); add("has" to "video") }
        SearchTab.PINS -> add("pinned" to "true")
        SearchTab.LINKS -> add("has" to "link")
        SearchTab.FILES -> add("has" to "file")
        else -> {}
    }
    // The first page sends no offset.
    if (offset > 0) add("offset" to offset.toString())
}

/** One page of hits and the total count, from the server, channel or DM search. */
private suspend fun searchMessages(vm: AppViewModel, route: Route.Search, params: List<Pair<String, String>>): Pair<List<Message>, Int> {
    // Any failure but cancellation shows a toast and yields no hits and a total of 0, which the
    // screen shows as no results.
    val raw: JsonObject = runCatching {
        when {
            // DM search takes a JSON body plus a separate list of channel ids pulled out of the
            // parameters; scoped search sends the parameter list as it is.
            route.guildId == null && route.channelId == null -> vm.rest.searchDms(
                // A key given more than once (the Media tab's two "has") goes as an array of its values.
                buildJsonObject { params.filter { it.first != "channel_id" }.groupBy({ it.first }, { it.second }).forEach { (k, v) -> if (v.size == 1) put(k, v[0]) else put(k, JsonArray(v.map { JsonPrimitive(it) })) } },
                params.filter { it.first == "channel_id" }.map { it.second },
            )
            else -> vm.rest.searchRaw(route.guildId, route.channelId, params)
        }
    }.getOrElse { if (it is CancellationException) throw it; vm.setToast(t("Search failed: %s", errorText(it))); return emptyList<Message>() to 0 }
    // Each entry of messages is itself an array whose first element is the hit; entries in any
    // other shape, or that don't parse, are dropped.
    val hits = (raw["messages"] as? JsonArray)?.mapNotNull { h -> ((h as? JsonArray)?.firstOrNull() as? JsonObject)?.let { Message.parse(it) } }.orEmpty()
    hits.forEach { vm.remember(it) }
    vm.scheduleDecrypt(hits)
    // Falls back to the page size when the response has no total_results.
    return hits to (raw.int("total_results") ?: hits.size)
}

/** The active filters as removable chips. */
@Composable
private fun FilterChips(vm: AppViewModel, filters: MutableState<SearchFilters>) {
    val f = filters.value
    // Nothing is shown when no filter is set.
    if (!f.any) return
    // Each chip pairs its label with the filters minus that one field, so tapping the chip clears
    // exactly that value.
    val chips = buildList {
        f.authorId?.let { add(t("From: %s", vm.nameIn(null, it)) to f.copy(authorId = null)) }
        f.mentionsId?.let { add(t("Mentions: %s", vm.nameIn(null, it)) to f.copy(mentionsId = null)) }
        f.channelId?.let { id -> add(t("In: %s", vm.channelById(id)?.let { if (it.isDm) it.title else "#" + it.name.orEmpty() } ?: id) to f.copy(channelId = null)) }
        f.on?.let { add(t("On: %s", formatDate(it)) to f.copy(on = null)) }
        f.before?.let { add(t("Before: %s", formatDate(it)) to f.copy(before = null)) }
        f.after?.let { add(t("After: %s", formatDate(it)) to f.copy(after = null)) }
    }
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        items(chips) { (label, without) -> Chip(label, true, { filters.value = without }, icon = Icons.Filled.Close) }
    }
}

/** Opens a date picker and stores the picked day (local midnight) under [key]. */
internal fun pickDate(ctx: Context, filters: MutableState<SearchFilters>, key: String) {
    // The dialog opens on today's date.
    val c = Calendar.getInstance()
    DatePickerDialog(ctx, { _, y, m, d ->
        val ms = Calendar.getInstance().apply { clear(); set(y, m, d) }.timeInMillis
        // A day filter clears before and after, and either bound clears the day; any key other
        // than on and before sets after.
        filters.value = when (key) {
            "on" -> filters.value.copy(on = ms, before = null, after = null)
            "before" -> filters.value.copy(before = ms, on = null)
            else -> filters.value.copy(after = ms, on = null)
        }
    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
}

/** Picks the person ("from", "mentions") or conversation ("in") of a filter. */
@Composable
private fun FilterPicker(vm: AppViewModel, route: Route.Search, dmMode: Boolean, kind: String, filters: MutableState<SearchFilters>, close: () -> Unit) {
    // The search text resets when the picker switches kind.
    var q by remember(kind) { mutableStateOf("") }
    DSheet(onDismiss = close) {
        SearchField(q, { q = it }, t("Search"), Modifier.padding(16.dp, 8.dp))
        Column(Modifier.heightIn(max = 460.dp).verticalScroll(rememberScrollState())) {
            if (kind == "in") {
                // DMs in DM mode; otherwise the server's messageable channels that canSee allows.
                val channels = if (dmMode) vm.dms else vm.guildById(route.guildId)?.channels.orEmpty().filter { it.isMessageable && vm.canSee(it) }
                // Matches on title, ignoring case, and lists at most 50.
                channels.filter { (it.title).contains(q, true) }.take(50).forEach { c ->
                    SettingsRow(if (c.isDm) c.title else "#" + c.name.orEmpty(), onClick = { filters.value = filters.value.copy(channelId = c.id); close() })
                }
            } else {
                personHits(vm, route, dmMode, q).take(50).forEach { (id, name) ->
                    SettingsRow(name, leading = { UserAvatar(vm, id, 32.dp, guildId = route.guildId, showStatus = false) }, onClick = {
                        filters.value = if (kind == "from") filters.value.copy(authorId = id) else filters.value.copy(mentionsId = id)
                        close()
                    })
                }
            }
        }
    }
}

/** People to match: the server's members in a server, otherwise friends and DM partners. */
private fun personHits(vm: AppViewModel, route: Route.Search, dmMode: Boolean, q: String): List<Pair<String, String>> {
    // In a server, the ids of the members held for it; otherwise friends (type 1) plus DM
    // recipients, made unique by the set.
    val ids = if (!dmMode && route.guildId != null) vm.guildMembers[route.guildId]?.keys.orEmpty()
    else (vm.relationships.values.filter { it.type == 1 }.map { it.userId } + vm.dms.flatMap { c -> c.recipients.map { it.id } }).toSet()
    // Names come from nameIn for the server (null in DM mode), are matched ignoring case and are
    // sorted by lowercase name.
    return ids.map { it to vm.nameIn(route.guildId, it) }.filter { q.isBlank() || it.second.contains(q, true) }.sortedBy { it.second.lowercase() }
}

/** The People tab: matching people (tap filters messages by them) and, for DMs, group chats. */
@Composable
private fun PeopleResults(vm: AppViewModel, route: Route.Search, dmMode: Boolean, query: String, onFilter: (String) -> Unit) {
    val p = DC.p
    // Reset to null for each new query so a stale list isn't shown while the next one loads.
    var members by remember(query) { mutableStateOf<List<Pair<String, String>>?>(null) }
    LaunchedEffect(query) {
        // Only a server search with typed text asks the server for members; otherwise the local
        // personHits list is used.
        members = if (!dmMode && route.guildId != null && query.isNotBlank())
            vm.searchGuildMembers(route.guildId, query).map { it.userId to vm.nameIn(route.guildId, it.userId) }
        else personHits(vm, route, dmMode, query)
    }
    // Shows the loading view and skips the list until members arrive.
    val hits = members ?: run { Loading(); return }
    val section = if (query.isBlank()) t("Suggested") else t("Results")
    val people = hits.map { (id, name) -> PersonHit(id, name, vm.userById(id)?.handle.orEmpty(), section) }
    // Group DMs (type 3) are listed only in DM mode, matched by title.
    val groups = if (dmMode) vm.dms.filter { it.type == 3 && (query.isBlank() || it.title.contains(query, true)) } else emptyList()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
        if (people.isEmpty() && groups.isEmpty()) item { EmptyState(t("No one found")) }
        // One label for the whole list, taken from the first person's section.
        if (people.isNotEmpty()) item("label") { PeopleResultsSectionLabel(people.first()).invoke(this) }
        items(people, key = { it.id }) { hit -> PeopleResultsPersonRow(vm, route, hit, dmMode, onFilter).invoke(this) }
        if (groups.isNotEmpty()) {
            item("groups", content = groupDmsHeader)
            items(groups.size, { groups[it].id }, itemContent = { idx -> PeopleResultsItemContent(groups, vm, p)(this, idx) })
        }
    }
}

/** DM search before anything is typed: the people searched before. */
@Composable
private fun DmSearchHome(vm: AppViewModel, onFrom: (String) -> Unit) {
    val p = DC.p
    // The history is read once when first composed and held in state that is also passed to the
    // header.
    val history = remember { mutableStateOf(SearchHistory.all(vm)) }
    LazyColumn(Modifier.fillMaxSize()) {
        if (history.value.isEmpty()) item("empty", content = searchEmptyState)
        else {
            item("header") { with(DmHistoryHeader(p, vm, history)) { invoke() } }
            // Tapping an entry records the person in search history again and sets the from
            // filter.
            items(history.value.size, { history.value[it] }, itemContent = { idx -> DmSearchHomeItemContent(history.value, { SearchHistory.add(vm, it); onFrom(it) }, vm, p)(this, idx) })
        }
    }
}

@Composable
private fun MediaResults(vm: AppViewModel, found: List<Message>, total: MutableState<Int>, loadMore: () -> Unit, jump: (Message) -> Unit) {
    val p = DC.p
    // One cell per image or video attachment: a message with 3 images gives 3 cells, each keyed by
    // attachment id.
    val media = found.flatMap { m -> m.attachments.filter { it.isImage || it.isVideo }.map { Triple(m, it, null) } }
    LazyVerticalGrid(GridCells.Adaptive(104.dp), Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The total header spans the whole grid row.
        item(span = { GridItemSpan(maxLineSpan) }, content = { MessageResultsHeader(p, total).invoke() })
        items(media.size, { media[it].second.id }) { i -> with(MediaGridItem(media, media, loadMore, p, jump, vm)) { Content(i) } }
    }
}

@Composable
private fun FileResults(vm: AppViewModel, found: List<Message>, loadMore: () -> Unit, jump: (Message) -> Unit) {
    // Only attachments that are neither image nor video count as files.
    val files = found.flatMap { m -> m.attachments.filter { !it.isImage && !it.isVideo }.map { m to it } }
    // If the messages found carry no files, this view is empty even when found is not.
    if (files.isEmpty()) { EmptyState(t("No results")); return }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
        items(files.size, { files[it].second.id }) { i -> with(FileResultItem(files, files, loadMore, vm, jump)) { Content(i) } }
    }
}

@Composable
private fun LinkResults(vm: AppViewModel, found: List<Message>, loadMore: () -> Unit, jump: (Message) -> Unit) {
    val p = DC.p
    val uri = LocalUriHandler.current
    val links = found.flatMap { m -> Regex("https?://[^\\s<>]+").findAll(vm.contentOf(m)).map { m to it.value }.distinct().toList() }
    if (links.isEmpty()) { EmptyState(t("No results")); return }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
        // The key joins message id and URL, so the same link in two messages gets two rows.
        items(links.size, { links[it].first.id + links[it].second }) { i ->
            val (m, url) = links[i]
            // Composing the last row asks loadMore for the next page; loadMore ignores the call
            // while loading or once all hits are in.
            if (i == links.lastIndex) LaunchedEffect(m.id) { loadMore() }
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
                // A tap opens the link, and a long press jumps to the message.
                Column(Modifier.weight(1f).pressable(onClick = MessageResults6OpenUri(this@Row, uri, url), onLongClick = MessageResults6Jump(jump, m)).padding(8.dp)) {
                    Text(url, color = p.link, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Text(vm.nameIn(m.guildId, m.author.id) + " · " + formatDate(m.time), color = p.muted, fontSize = 12.sp)
                }
            }
        }
    }
}
