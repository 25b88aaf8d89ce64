/*
 * Renders one forum post row of a lazy list by looking up the channel at the given index and
 * drawing it as a PostCard.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Channel

@Suppress("ViewModelForwarding")
class ForumPostItem(
    private val items: List<Channel>,
    private val vm: AppViewModel,
    private val forum: Channel
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val post = items[index]
        PostCard(vm, forum, post)
    }
}
