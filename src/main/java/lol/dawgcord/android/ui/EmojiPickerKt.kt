/*
 * Draws one square-cornered GIF preview tile for a picker, sized to the GIF's own proportions,
 * with a star badge in its top-right corner. Tapping the tile passes `url` to `onSelect`.
 * Long-pressing the tile or tapping the badge sends the same `url`, `name` and dimensions to
 * `FavoriteGifs.toggle`. Whether the star shows as filled is read from `FavoriteGifs.list` by
 * matching `url`.
 */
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

/**
 * `url` is what gets selected and stored as a favorite, while `imageUrl` is only the preview that
 * gets loaded. `name` falls back to `imageUrl` when the caller gives none.
 */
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
    // Favorites are matched on `url`, not `imageUrl`. So a GIF shows as starred wherever it
    // appears with the same `url`, even if its preview image differs.
    val starred = FavoriteGifs.list.any { it.url == url }
    // The ratio guards against a zero height and caps extreme shapes. For example, 480x270 gives
    // about 1.78 and is kept. A height of 0 turns 480/0 into 480/1 and clamps to 2.0. A 100x400
    // GIF gives 0.25 and is raised to 0.6.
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
        // Crop fills the clamped tile. When a GIF's real ratio falls outside 0.6 to 2.0, its edges
        // are trimmed rather than letterboxed.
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
            // The icon, its spoken label and its tint all switch together on `starred`, so the
            // label describes what a tap will do next.
            Icon(
                if (starred) Icons.Filled.Star else Icons.Filled.StarBorder,
                contentDescription = if (starred) t("Remove from Favorites") else t("Add to Favorites"),
                tint = if (starred) Color(0xFFF0B232) else Color.White,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}
