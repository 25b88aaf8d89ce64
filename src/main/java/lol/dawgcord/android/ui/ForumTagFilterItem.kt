/*
 * Draws a row of chips, one for each tag the forum offers, and lets the user toggle tag ids in a
 * shared filter list. Because filter is a SnapshotStateList, adding or removing an id makes
 * composables that read it recompose, so chip selection updates after each click.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Channel

@Suppress("ViewModelForwarding")
internal class ForumTagFilterItem(
    private val forum: Channel,
    private val filter: SnapshotStateList<String>,
    private val vm: AppViewModel
) {
    @Composable
    fun LazyItemScope.Content() {
        // The horizontal scroll lets the chips run past the screen width.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The selected value is read during composition, so a click acts on the state the chip
            // showed: a selected chip removes its id, and an unselected chip adds it.
            forum.availableTags.forEach { tag ->
                val selected = filter.contains(tag.id)
                // Clicking a chip toggles its tag in the active filter
                TagChip(vm, tag, selected, onClick = {
                    if (selected) filter.remove(tag.id) else filter.add(tag.id)
                })
            }
        }
    }
}
