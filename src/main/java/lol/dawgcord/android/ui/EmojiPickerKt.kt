package lol.dawgcord.android.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
private fun GifGrid(model: AppViewModel, query: String, onSelect: (String) -> Unit) {
    val p = DC.p
    var search by remember { mutableStateOf("") }
    var favoritesOpen by remember { mutableStateOf(false) }
    var gifs by remember { mutableStateOf<List<JsonObject>?>(null) }
    val cols = 3
    // A non-empty query from the caller overrides the local search text. Tapping a favorite row
    // only changes the results while query is empty.
    val activeQuery = query.ifEmpty { search }
    // Keyed on activeQuery, so each change cancels the running effect. A query typed quickly only
    // fetches once it has been stable for 350 ms. An empty query fetches at once with no delay.
    LaunchedEffect(activeQuery) {
        if (activeQuery.isNotEmpty()) {
            delay(350)
        }
        val r = model.searchGifs(activeQuery)
        // Any non-Ready result becomes an empty list, not null. Once a fetch finishes, gifs is
        // non-null, which hides the Favorites entry below.
        gifs = when (r) {
            is AppState.Ready -> r.value
            else -> emptyList()
        }
    }
    // If favorites aren't Ready, no favorite rows are shown.
    val favorites = (GifLists.favorites() as? AppState.Ready)?.value ?: emptyList()
    val results = gifs ?: emptyList()
    LazyVerticalGrid(
        columns = GridCells.Fixed(cols),
        contentPadding = PaddingValues(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier.fillMaxSize(),
    ) {
        // The favorites entry is only offered while no result list is loaded
        if (gifs == null) {
            item(key = "favorites") {
                Row(
                    Modifier
                        .padding(horizontal = 3.dp, vertical = 4.dp)
                        .fillMaxWidth()
                        .clickable { favoritesOpen = true },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(38.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color.White.copy(alpha = 0.08f))
                            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(10.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("❤", color = Color.White)
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text("Favorites", color = p.link, fontWeight = FontWeight.SemiBold)
                        Text(
                            "${FavoriteGifs.list.size} saved",
                            color = p.muted,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    Text("›", color = p.muted, style = MaterialTheme.typography.titleMedium)
                }
            }
        }
        // Both item lists share one grid, whose keys must be unique. The "c:" and "g:" prefixes
        // keep a favorite name from colliding with a GIF id or url.
        items(
            items = favorites,
            key = { "c:" + (str(it, "name") ?: "") },
        ) { item ->
            val name = str(item, "name").orEmpty()
            Row(
                Modifier
                    .padding(horizontal = 3.dp, vertical = 4.dp)
                    .fillMaxWidth()
                    .clickable { search = name },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier
                        .size(38.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color.White.copy(alpha = 0.08f))
                        .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(10.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        name.take(1).uppercase(),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(Modifier.width(12.dp))
                Text(name, color = p.link, fontWeight = FontWeight.SemiBold)
            }
        }
        items(
            items = results,
            key = { "g:" + (str(it, "id") ?: str(it, "url") ?: "") },
        ) { g ->
            val url = str(g, "url").orEmpty()
            // A missing preview falls back to the full url, so the tile always has an image source
            // when url is set.
            val preview = str(g, "preview").orEmpty().ifEmpty { url }
            val name = str(g, "name").orEmpty().ifEmpty { url }
            // Width and height are floored at 1, so the tile's aspect ratio never divides by zero
            // or becomes zero.
            val width = int(g, "width", 1).coerceAtLeast(1)
            val height = int(g, "height", 1).coerceAtLeast(1)
            GifTile(
                model = model,
                url = url,
                imageUrl = preview,
                width = width,
                height = height,
                onSelect = onSelect,
                name = name,
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun GifTile(
    model: AppViewModel,
    url: String,
    imageUrl: String,
    width: Int,
    height: Int,
    onSelect: (String) -> Unit,
    name: String = imageUrl,
) {
    val p = DC.p
    // Starred state is matched by url alone, so the same GIF shows as starred wherever it appears.
    val starred = FavoriteGifs.list.any { it.url == url }
    Box(
        Modifier
            .fillMaxWidth()
            .aspectRatio((width.toFloat() / height.coerceAtLeast(1)).coerceIn(0.6f, 2.0f))
            .clip(RoundedCornerShape(12.dp))
            .background(p.modSubtle)
            .combinedClickable(
                onClick = { onSelect(url) },
                onLongClick = { FavoriteGifs.toggle(model, url, name, width, height) },
            ),
    ) {
        AsyncImage(
            model = imageUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp)
                .size(30.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.45f))
                .clickable { FavoriteGifs.toggle(model, url, name, width, height) },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                if (starred) Icons.Filled.Star else Icons.Filled.StarBorder,
                contentDescription = if (starred) t("Remove from Favorites") else t("Add to Favorites"),
                tint = if (starred) Color(0xFFF0B232) else Color.White,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}
