package lol.dawgcord.android.ui

import kotlinx.coroutines.flow.FlowCollector
import lol.dawgcord.android.data.Channel

// Loads older history once the visible index nears the end of the rows, unless the channel is known to have no more.
class OlderMessagesLoader(private val rows: List<ChatRow>, private val vm: AppViewModel, private val channel: Channel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // This triggers within the last 10 rows: with 25 rows, index 15 and beyond loads.
        if (value < rows.size - 10) return
        // Only an explicit false stops loading. A channel with no entry still loads.
        val hasOlder = vm.hasMore[channel.id] != false
        if (hasOlder) loadOlder(vm, channel.id)
    }
}
