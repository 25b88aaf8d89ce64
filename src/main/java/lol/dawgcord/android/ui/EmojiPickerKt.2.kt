/*
 * Shows a searchable sticker picker. It builds named sticker packs from the view model's guilds
 * and from packs fetched over REST. It filters them by the typed query and lays them out in one
 * lazy grid. The query is kept with rememberSaveable, while fetched packs live only in remember.
 * Each chosen sticker goes to onPick through StickerGridItem.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Sticker
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
internal fun StickerGrid(model: AppViewModel, channel: Channel?, onPick: (Sticker) -> Unit) {
    val p = DC.p
    var query by rememberSaveable { mutableStateOf("") }
    // Sticker packs from the REST endpoint, fetched once.
    var global by remember { mutableStateOf<List<Pair<String, List<Sticker>>>>(emptyList()) }
    LaunchedEffect(Unit) {
        // A failed request is swallowed, leaving global empty. A pack with no name gets an empty
        // string, and a pack whose stickers all fail to parse is dropped.
        runCatching { model.rest.stickerPacks() }.onSuccess { packs ->
            global = packs.arr("sticker_packs")?.objects().orEmpty()
                .map { pack -> (pack.str("name").orEmpty()) to
                    pack.arr("stickers")?.objects().orEmpty().mapNotNull { Sticker.parse(it) } }
                .filter { it.second.isNotEmpty() }
        }
        // Runs in the same coroutine, so it starts only after the pack request finishes, whether
        // or not it succeeded.
        loadGuildStickers(model)
    }
    // Null when there is no channel or no matching guild; listOfNotNull then leaves it out.
    val current = model.guildById(channel?.guildId)
    val others = model.guilds.filter { it.id != current?.id }
    // Current guild first, then the other guilds, then the fetched packs.
    val packs = (listOfNotNull(current) + others)
        .map { g -> g.name to (model.guildStickers[g.id] ?: g.stickers) }
        .filter { it.second.isNotEmpty() }
        .plus(global)
    // An empty query after trimming matches every sticker.
    val q = query.trim().lowercase()
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        SearchField(query, { query = it }, t("Find stickers"), Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
        // One scrollable grid; each pack gets a full-width header row.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 84.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(336.dp)
                .padding(horizontal = 8.dp),
        ) {
            // Matching is a case-insensitive substring test; for example, a query of " Cat "
            // becomes "cat" and matches "Happy Cat". Packs left with no matches lose their header
            // too.
            val shown = packs.map { (name, it) ->
                name to it.filter { q.isEmpty() || it.name.lowercase().contains(q) }
            }.filter { it.second.isNotEmpty() }
            if (shown.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) { NoMatches() }
            }
            shown.forEachIndexed { idx, (name, matched) ->
                item(span = { GridItemSpan(maxLineSpan) }, key = "h:$idx:$name") {
                    StickerGridHeader(p, name)
                }
                items(matched.size, key = { "s:$idx:$name:${matched[it].id}" }) { i -> StickerGridItem(i, matched, onPick, model) }
            }

        }
    }
}
