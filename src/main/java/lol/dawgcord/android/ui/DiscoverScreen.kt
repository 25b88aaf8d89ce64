/*
 * Shows the servers the API offers for discovery, filtered by a search box and a category chip,
 * and lets the user join one or open it. Categories are fetched once; every change of query or
 * category waits 300 ms and then refetches the server list. The result is grouped by each server's
 * primary category, with one header per group. Tapping a card stores that server in local state,
 * which opens a sheet over the list; the sheet's button either opens an already joined server or
 * starts a join.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.str
import lol.dawgcord.android.data.strings
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Explores discoverable servers by search and category, grouped under category headers; a tap
 *  shows the server with a Join button. */
@Composable
fun DiscoverScreen(vm: AppViewModel) {
    val p = DC.p
    // Query and chosen category are saveable, so they survive recreation; the fetched lists below
    // use plain remember and are loaded again.
    val query = rememberSaveable { mutableStateOf("") }
    val category = rememberSaveable { mutableStateOf<Int?>(null) }
    // Stays empty if the request fails, so no chips show and every group gets an empty category
    // object.
    var categories by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    // Null means a request is due or running (the loading row), while an empty list means the
    // search found nothing.
    var guilds by remember { mutableStateOf<List<JsonObject>?>(null) }
    var open by remember { mutableStateOf<JsonObject?>(null) }
    LaunchedEffect(Unit) { categories = runCatching { vm.rest.discoveryCategories() }.getOrDefault(emptyList()) }
    // Compose cancels the running effect when either key changes, so the delay acts as a debounce:
    // typing three letters quickly sends one request, 300 ms after the last.
    LaunchedEffect(query.value, category.value) {
        delay(300)
        // Reset only after the wait, so the previous results stay on screen until a request is
        // really about to go out.
        guilds = null
        // runCatching would also catch the cancellation of a superseded run, so it is rethrown;
        // otherwise that run would show a toast and overwrite the list with an empty one.
        guilds = runCatching { vm.rest.discoverGuilds(query.value.trim(), category.value) }
            .onFailure { if (it is CancellationException) throw it; vm.toast = errorText(it) }.getOrDefault(emptyList())
    }
    // Id 0 and categories without an id get no chip, and a missing name becomes "": [{id:0},
    // {id:5, name:"Gaming"}] gives [(5, "Gaming")].
    val chips = categories.filter { it.int("id") != 0 }.mapNotNull { c -> c.int("id")?.let { it to (c.str("name") ?: "") } }
    // Each shown category with its servers, in the order the categories come.
    val shown = guilds.orEmpty().groupBy { it.int("primary_category_id") }
        .map { (id, list) -> (categories.firstOrNull { it.int("id") == id } ?: JsonObject(emptyMap())) to list }
    Column(Modifier.fillMaxSize().background(p.surface)) {
        TopBar(t("Discover"), onBack = { vm.nav.pop() })
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
            item("search") { Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) { DiscoverSearchItem(query).invoke(this@item) } }
            if (chips.isNotEmpty()) item("chips") {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The "all" chip always comes first; each category chip is selected when its
                    // id equals the chosen category.
                    item("all") { CategoryAllChip(category).invoke(this) }
                    items(chips, key = { it.first }) { (id, name) -> Chip(name, category.value == id, CategoryToggle(id, category)) }
                }
            }
            // Copied to a local value so the null and empty checks below can smart-cast the
            // delegated state.
            val list = guilds
            when {
                list == null -> item("loading", content = ComposableSingletonsDiscoveryKt.loadingItem)
                list.isEmpty() -> item("empty") {
                    EmptyState(t("No servers found"), t("Try another search, or ask a server owner to make their server discoverable."), Icons.Filled.Explore)
                }
                else -> for ((cat, inCat) in shown) {
                    // Keyed by the servers' category id: before the categories load, every group's cat is the same empty object.
                    item("c:" + inCat.first().int("primary_category_id")) { CategorySection(cat, shown) }
                    // groupBy keeps the order in which each category first appears among the
                    // servers, and each server keeps its order within its group.
                    items(inCat, key = { it.str("id").orEmpty() }) { g -> DiscoverGuildCard(vm, g) { open = g } }
                }
            }
        }
    }
    // Drawn after the column, so the sheet sits above the list; dismissing it clears the opened
    // server.
    open?.let { g -> DiscoverGuildSheet(vm, g) { open = null } }
}

/** A category's name above its servers; with only one category shown, the count too. */
@Composable
internal fun CategoryHeader(cat: JsonObject, single: Boolean) {
    // A category object without a name, including the empty one used before categories load, is
    // labelled "Other".
    val name = cat.str("name") ?: t("Other")
    SectionLabel(name, Modifier.padding(start = 16.dp, top = 14.dp, bottom = 4.dp))
}

/**
 * Prefers the discovery splash over the ordinary splash, both at size 480; for id "1" and
 * discovery splash "abc" it gives "<cdn>/discovery-splashes/1/abc.jpg?size=480", and null when the
 * id or both hashes are missing.
 */
private fun splashOf(vm: AppViewModel, g: JsonObject): String? {
    val id = g.str("id") ?: return null
    return g.str("discovery_splash")?.let { "${vm.endpoints.cdn}/discovery-splashes/$id/$it.jpg?size=480" }
        ?: g.str("splash")?.let { "${vm.endpoints.cdn}/splashes/$id/$it.jpg?size=480" }
}

/**
 * Null unless the server has both an id and an icon hash.
 */
private fun iconOf(vm: AppViewModel, g: JsonObject): String? =
    g.str("id")?.let { id -> g.str("icon")?.let { vm.endpoints.guildIcon(id, it) } }

@Composable
private fun DiscoverGuildCard(vm: AppViewModel, g: JsonObject, onClick: () -> Unit) {
    val p = DC.p
    Column(Modifier.padding(horizontal = 16.dp, vertical = 6.dp).fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(p.card).pressable(onClick = onClick)) {
        // The tinted 96 dp band shows on its own when a server has no splash.
        Box(Modifier.fillMaxWidth().height(96.dp).background(p.modSubtle)) {
            splashOf(vm, g)?.let { AsyncImage(it, null, Modifier.matchParentSize(), contentScale = ContentScale.Crop) }
        }
        GuildSummary(vm, g)
    }
}

/**
 * Shared by the card and the sheet, so both show the same name, badges, description and counts.
 */
@Composable
private fun GuildSummary(vm: AppViewModel, g: JsonObject) {
    val p = DC.p
    Column(Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Avatar(iconOf(vm, g), g.str("name").orEmpty(), 40.dp, RoundedCornerShape(12.dp))
            Spacer(Modifier.width(10.dp))
            Text(g.str("name").orEmpty(), Modifier.weight(1f), color = p.header, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A server without features gets an empty list, and a missing premium tier counts as
            // 0.
            GuildBadges(g.arr("features")?.strings().orEmpty(), g.int("premium_tier") ?: 0, compact = true)
        }
        g.str("description")?.let { Text(it, Modifier.padding(top = 6.dp), color = p.text, fontSize = 14.sp, maxLines = 3, overflow = TextOverflow.Ellipsis) }
        val online = g.int("approximate_presence_count")
        val members = g.int("approximate_member_count")
        // Each count is shown only if the server sent it, joined with " · ": 12 online and 340
        // members give "12 Online · 340 Members", and neither gives an empty line.
        Text(listOfNotNull(online?.let { plural(it, "%d Online", "%d Online") }, members?.let { plural(it, "%d Member", "%d Members") }).joinToString(" · "),
            Modifier.padding(top = 6.dp), color = p.muted, fontSize = 12.sp)
    }
}

/** A discoverable server's card with Join (or, once joined, a way to open it). */
@Composable
private fun DiscoverGuildSheet(vm: AppViewModel, g: JsonObject, close: () -> Unit) {
    // Without an id the sheet draws nothing.
    val id = g.str("id") ?: return
    // Keyed on the server id, so opening another server starts without the loading state.
    val joining = remember(id) { mutableStateOf(false) }
    // Read on every recomposition, so once the joined server appears in the view model the button
    // switches to Open Chat.
    val member = vm.guildById(id) != null
    DSheet(onDismiss = close) {
        GuildSummary(vm, g)
        DButton(if (member) t("Open Chat") else t("Join Server"), {
            // A member closes the sheet before navigating; otherwise the button shows loading and
            // hands the sheet's close action and the joining flag to the join coroutine.
            if (member) { close(); goToGuild(vm, id) }
            else { joining.value = true; vm.launch { joinDiscoverableGuild(vm, id, close, joining) } }
        }, Modifier.fillMaxWidth().padding(16.dp), loading = joining.value)
    }
}
