/*
 * Renders one call-grid cell by casting the entry at index to a String uid and showing that
 * participant's tile.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import lol.dawgcord.android.data.Channel

@Composable
internal fun LazyGridItemScope.CallScreenItemsContent(items: List<Any>, vm: AppViewModel, channel: Channel, people: List<Any>, index: Int) {
    val uid = items[index] as String
    // Calls with four or fewer people get taller-than-wide tiles (width/height 0.72); five or more
    // get square tiles.
    ParticipantTile(vm, channel, uid, Modifier.fillMaxWidth().aspectRatio(if (people.size <= 4) 0.72f else 1f))
}
