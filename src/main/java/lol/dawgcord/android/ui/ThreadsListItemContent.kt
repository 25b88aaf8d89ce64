/*
 * Draws one threads-list row: fetches the thread at index, which must be in range, and renders
 * ThreadRow.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Channel

@Composable
private fun LazyItemScope.ThreadsListItemContent(threads: List<Channel>, vm: AppViewModel, index: Int) {
    val thread = threads[index]
    ThreadRow(vm, thread)
}
