/*
 * Builds one flat list of section headers, custom emoji and Unicode emoji, then draws it as a lazy
 * grid in which each header spans a full row. With a query, the list holds only search matches.
 * Without one, it holds recents, then guild sections, then Unicode categories. The jump bar below
 * the grid reuses the same list indices, so `items` and `gridState` tie the tabs to grid
 * positions. Every pick is logged as recent and then passed to `onInsert`.
 */
package lol.dawgcord.android.ui

import coil.compose.AsyncImage
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.GuildEmoji
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// The emoji grid composable: its search box, its scrollable grid of headers and
// emoji, and (while not searching) the section tabs with an optional delete button.
@Composable
internal fun EmojiGrid(
    model: AppViewModel, channel: Channel?,
    onInsert: (String) -> Unit, onBack: (() -> Unit)?,
) {
    // The palette is read once and used by the divider, the placeholder tiles, the icon tint and
    // the item content.
    val p = DC.p
    // Search query; an empty query shows recents, guild emojis and categories.
    var query by rememberSaveable { mutableStateOf("") }

    // Custom emoji are target-relative: usable here if the channel is server-less
    // (DM / group), the user holds permission bit 262144 in it, or the emoji
    // belongs to this channel's server.
    //
    // The item list is keyed on the query, recents, guilds and channel id so it
    // is rebuilt whenever any of them changes.
    val usable = channel?.guildId == null || model.can(channel, Perm.USE_EXTERNAL_EMOJIS)
    val items = remember(query, model.recentEmojis, model.guilds, channel?.id) {
        // An emoji from the channel's own server is always usable, whatever `usable` says. In a
        // DM, `channel?.guildId` is null, so `usable` is true and every emoji counts as usable.
        fun isUsable(e: GuildEmoji) = e.guildId == channel?.guildId || usable
        buildList {
            // Example: "  :Smile: " becomes ":Smile:", then ":smile:", then "smile". Only the
            // outer colons are removed, after the whitespace is trimmed.
            val q = query.trim().lowercase().trim(':')
            if (q.isNotEmpty()) {
                add(PickItem.Header(t("Search results"), "search"))
                // Custom matches use a case-insensitive substring match on the name, capped at 80.
                // They always come before the Unicode matches.
                model.allCustomEmojis().filter { it.name.lowercase().contains(q) }.take(80)
                    .forEach { add(PickItem.Custom(it, isUsable(it))) }
                // Slugs are matched with underscores, so the query "thumbs up" is searched as
                // "thumbs_up". Unicode matches are capped at 160.
                model.emojiCategories.flatMap { it.emojis }
                    .filter { it.slug.contains(q.replace(' ', '_')) }.take(160)
                    .forEach { add(PickItem.Unicode(it.char, it.slug)) }
            } else {
                if (model.recentEmojis.isNotEmpty()) {
                    add(PickItem.Header(t("Frequently Used"), "recent"))
                    // A recent token like "<a:party:123>" is parsed for its animated flag ("a"),
                    // its name and its id. An id that `emojiById` does not know is rebuilt from
                    // the token with an empty last field. A token that fails the pattern is shown
                    // as a Unicode emoji whose slug is the token itself.
                    model.recentEmojis.take(27).forEach { token ->
                        val m = Regex("""^<(a?):(\w+):(\d+)>$""").find(token)
                        if (m != null) {
                            val e = model.emojiById(m.groupValues[3])
                                ?: GuildEmoji(m.groupValues[3], m.groupValues[2], m.groupValues[1] == "a", "")
                            add(PickItem.Custom(e, isUsable(e)))
                        } else add(PickItem.Unicode(token, token))
                    }
                }
                // The current guild's emojis come first, then every other guild's.
                // Section keys use the guild id.
                val here = model.guildById(channel?.guildId)
                (listOfNotNull(here) + model.guilds.filter { it.id != here?.id }).forEach { g ->
                    if (g.emojis.isNotEmpty()) {
                        // The guild id keeps each section key unique, even when two guilds share a
                        // name.
                        add(PickItem.Header(g.name, "g:${g.id}"))
                        g.emojis.forEach { add(PickItem.Custom(it, isUsable(it))) }
                    }
                }
                // Unicode categories always follow the guild sections, keyed by "c:" plus the
                // untranslated category name.
                model.emojiCategories.forEach { c ->
                    add(PickItem.Header(t(c.name), "c:${c.name}"))
                    c.emojis.forEach { add(PickItem.Unicode(it.char, it.slug)) }
                }
            }
        }
    }
    // Explicit state + coroutine scope so the jump bar can scroll the grid programmatically.
    val gridState = rememberLazyGridState()
    val scope = rememberCoroutineScope()

    Column {
        SearchField(query, { query = it }, t("Find the perfect emoji"), Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
        LazyVerticalGrid(
            columns = GridCells.Adaptive(42.dp),
            state = gridState,
            modifier = Modifier.fillMaxWidth().height(290.dp).padding(horizontal = 8.dp),
        ) {
            // `keyOf` prefixes header keys with "h:", so they cannot clash with the "u:"/"e:"
            // position keys of emoji. A header spans `maxLineSpan`, which starts a new row and
            // fills it.
            items(items.size, key = { i -> keyOf(items[i], i) },
                span = { i -> GridItemSpan(if (items[i] is PickItem.Header) maxLineSpan else 1) }) { i ->
                // Picks are logged as recent before they are inserted.
                with(EmojiGridItemContent(items, p, { model.logEmoji("recent", it); onInsert(it) }, model)) { invoke(i) }
            }
        }

        // Jump-to-category header bar (hidden while searching) + delete key.
        if (query.trim().lowercase().trim(':').isEmpty()) {
            // `withIndex` is applied before filtering, so each header keeps its position in the
            // full grid list, which is the target for scrolling.
            val headers = items.withIndex().filter { it.value is PickItem.Header }
            Box(Modifier.fillMaxWidth().height(1.dp).background(p.border))
            Row(
                Modifier.fillMaxWidth().padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LazyRow(
                    Modifier.weight(1f).padding(start = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Tabs are keyed by section key, the same value that `keyOf` prefixes for the
                    // grid.
                    items(headers, key = { (it.value as PickItem.Header).key }) { header ->
                        val h = header.value as PickItem.Header
                        Box(Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).clickable {
                            // `scrollToItem` is a suspend function, so it runs in the
                            // composition's scope. It jumps to the header without animating.
                            scope.launch { gridState.scrollToItem(header.index) }
                        }, contentAlignment = Alignment.Center) {
                            // The header's section key is passed as the slug. When no emoji is
                            // returned, a plain rounded box in the border colour takes its place.
                            val src = model.emojiForSlug(h.key)
                            if (src != null) AsyncImage(src.url, h.title, Modifier.size(22.dp))
                            else Box(Modifier.size(22.dp).clip(RoundedCornerShape(5.dp)).background(p.border))
                        }
                    }
                }
                // The delete key appears only when the caller supplies `onBack`, and a tap calls
                // it directly.
                if (onBack != null) {
                    Box(Modifier.padding(horizontal = 8.dp).size(40.dp).clip(RoundedCornerShape(12.dp))
                        .clickable(onClick = onBack), contentAlignment = Alignment.Center) {
                        // The translated "Delete" label serves as the icon's content description.
                        Icon(Icons.AutoMirrored.Filled.Backspace, t("Delete"), Modifier.size(22.dp), tint = p.icon)
                    }
                }
            }
        }
    }
}

// Stable grid key: headers by their section key, emoji by position.
private fun keyOf(item: PickItem, i: Int): String = when (item) {
    is PickItem.Header -> "h:${item.key}"
    is PickItem.Unicode -> "u:$i"
    is PickItem.Custom -> "e:$i"
}
