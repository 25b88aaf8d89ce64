package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Attachment
import lol.dawgcord.android.data.Message

/** The i-th file result row. */
internal class FileResultItem(
    private val items: List<Pair<Message, Attachment>>,
    private val files: List<Pair<Message, Attachment>>,
    private val loadMore: () -> Unit,
    private val vm: AppViewModel,
    private val jump: (Message) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        val (msg, att) = items[i]
        // The tail file result scrolling into view loads the next page.
        if (files.lastOrNull()?.second?.id == att.id) {
            // Keyed on att.id, so loadMore fires once for the current last entry of files and
            // again only after that tail changes.
            LaunchedEffect(att.id) { loadMore() }
        }
        // Long press jumps to msg. The lambda is remembered so FileResult keeps the same one until
        // jump or msg changes.
        val longJump = remember(jump, msg) { jumpTo(jump, msg) }
        FileResult(vm, msg, att, longJump)
    }
}
