/*
 * Renders one row of message search results by index and, when that row is the last message in the
 * found list, calls loadMore to fetch the next page.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

import lol.dawgcord.android.data.Message

internal class MessageResultsItem(
    private val items: List<Message>,
    private val found: SnapshotStateList<Message>,
    private val loadMore: () -> Unit,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within items, or this throws.
        val message = items[index]
        // Reaching the last found message asks for the next page.
        if (found.lastOrNull()?.id == message.id) {
            // remember keeps one suspend wrapper around loadMore until loadMore changes.
            val block: suspend CoroutineScope.() -> Unit = remember(loadMore) { { loadMore() } }
            // Keyed on the message id, so recomposition doesn't refire it; a new last message
            // after the next page does.
            LaunchedEffect(message.id, block = block)
        }
        ResultMessage(vm, message)
    }
}
