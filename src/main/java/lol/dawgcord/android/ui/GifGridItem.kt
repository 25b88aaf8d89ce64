/*
 * Draws one GIF category tile in a lazy grid cell. The item at the index is read as a JSON object.
 * Its "src" image fills a rounded, full-width box 96 dp tall, under a translucent black layer. Its
 * "name" is centred on top in bold white text. Tapping the tile writes that name into the shared
 * query state, so anything reading that state sees the new text.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.theme.Palette

internal class GifGridItem(
    private val items: List<Any>,
    private val palette: Palette,
    private val queryState: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, i: Int) {
        // The cast throws ClassCastException if the item is not a JsonObject, and an out-of-range
        // index throws as well.
        val o = items[i] as JsonObject
        val modifier = Modifier.fillMaxWidth().height(96.dp)
        // Tapping a GIF category tile searches for that category
        val onClick = remember(queryState, o) { { queryState.value = str(o, "name").orEmpty() } }
        // Clipping before background and clickable keeps both the fill and the touch feedback
        // inside the rounded corners.
        Box(
            modifier.clip(RoundedCornerShape(12.dp)).background(palette.modSubtle).clickable(onClick = onClick),
            contentAlignment = Alignment.TopStart,
        ) {
            AsyncImage(
                model = str(o, "src"),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Dark overlay so the label stays readable over the image
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f)))
            Text(
                str(o, "name").orEmpty(),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }
}
