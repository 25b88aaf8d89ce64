/*
 * Renders two channel-info tabs: a square-cell grid of image and video attachments taken from a
 * filtered message search, and a list of pinned messages. MediaTab keeps its own per-channel
 * state, resets it when channel.id changes, and sends the flattened attachment list to the view
 * model's lightbox on tap. PinsTab starts loadPins in an effect and draws from model.pins,
 * treating a missing entry as still loading.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
internal fun MediaTab(model: AppViewModel, channel: Channel) {
    val p = DC.p
    // Keyed on channel.id, so switching channels gives a new empty list and puts loading back to
    // true before the new search runs.
    val items = remember(channel.id) { androidx.compose.runtime.mutableStateListOf<Message>() }
    var loading by remember(channel.id) { mutableStateOf(true) }
    LaunchedEffect(channel.id) {
        // Clearing before adding means the list holds only this search's messages.
        items.clear()
        // Asks for messages that have an image or a video, capped at 25, so the grid shows
        // attachments from at most 25 messages; a message may still carry other files, which the
        // cell filter below drops.
        items.addAll(model.searchFiltered(channel.guildId, channel.id,
            listOf("has" to "image", "has" to "video", "limit" to "25")))
        // Loading only ends after the search returns, so an empty grid is shown only for a
        // finished search.
        loading = false
    }
    // One grid cell per image or video attachment, paired with its message.
    val cells = items.flatMap { m -> m.attachments.filter { it.isImage || it.isVideo }.map { m to it } }
    when {
        loading -> Loading()
        cells.isEmpty() -> EmptyState(t("No media yet"), icon = Icons.Filled.Image)
        else -> LazyVerticalGrid(
            columns = GridCells.Adaptive(110.dp),
            modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            items(cells, key = { it.second.id + it.first.id }) { (m, a) ->
                Box(
                    modifier = Modifier.aspectRatio(1f).clip(RoundedCornerShape(6.dp))
                        .background(p.border)
                        .clickable { model.openLightboxAt(cells.map { (_, att) -> att }, cells.indexOf(m to a)) },
                    contentAlignment = Alignment.Center,
                ) {
                    // Uses proxyUrl when present and falls back to url; Crop fills the square
                    // cell.
                    AsyncImage(
                        model = a.proxyUrl ?: a.url,
                        contentDescription = a.filename,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                    // The play icon sits centred over video cells, marking them apart from images.
                    if (a.isVideo) Icon(Icons.Filled.PlayArrow, null, tint = p.text, modifier = Modifier.size(28.dp))
                }
            }
        }
    }
}

@Composable
internal fun PinsTab(model: AppViewModel, channel: Channel) {
    LaunchedEffect(channel.id) { loadPins(model, channel.id) }
    val pins = model.pins[channel.id]
    when {
        // A null entry means pins are not loaded yet, while an empty list means the channel has
        // none.
        pins == null -> Loading()
        pins.isEmpty() -> EmptyState(t("This channel doesn't have any pinned messages... yet."), icon = Icons.Filled.PushPin)
        else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Rows are keyed by message id; PinsTabItemContent returns a function that is then
            // called with this item scope and the row index.
            items(pins.size, key = { pins[it].id }) { i ->
                PinsTabItemContent(pins, model)(this, i)
            }
        }
    }
}

@Composable
private fun PinItem(pin: Message, model: AppViewModel) {
}
