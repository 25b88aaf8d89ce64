/*
 * Fetches up to 25 messages in a channel that match a "has" filter and lists them either as
 * attachment rows or as link rows. The list and loading flag are keyed on channel id and type, so
 * a change to either gives fresh state and reruns the fetch.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.ui.theme.DC

// The filtered list of a channel's non-media file attachments or links,
// with its loading and empty states.
@Composable
internal fun FilteredList(model: AppViewModel, channel: Channel, type: String, icon: ImageVector, emptyText: String) {
    val p = DC.p
    val handler = LocalUriHandler.current
    val items = remember(channel.id, type) { mutableStateListOf<Message>() }
    var loading by remember(channel.id, type) { mutableStateOf(true) }
    LaunchedEffect(channel.id, type) {
        // Clears earlier results before appending the new batch.
        items.clear()
        items += model.searchFiltered(channel.guildId, channel.id, listOf("has" to type, "limit" to "25"))
        loading = false
    }
    if (loading) {
        Loading()
    } else if (items.isEmpty()) {
        EmptyState(emptyText, icon = icon)
    } else {
        LazyColumn(Modifier.fillMaxSize()) {
            if (type == "file") {
                // Each non-image, non-video attachment becomes its own row paired with its
                // message, so a message with two such files gives two rows.
                val rows = items.flatMap { m -> m.attachments.filter { !it.isImage && !it.isVideo }.map { m to it } }
                items(rows, key = { it.second.id }) { (_, a) ->
                    AttachmentRow(a)
                }
            } else {
                val rows = items.flatMap { m ->
                    Regex("https?://[^\\s<>]+").findAll(model.contentOf(m)).map { m to it.value }.distinct().toList()
                }
                // The key joins message id and URL, which the per-message distinct keeps unique.
                items(rows, key = { it.first.id + it.second }) { (m, url) ->
                    LinkRow(m, url, handler, p, model)
                }
            }
        }
    }
}
