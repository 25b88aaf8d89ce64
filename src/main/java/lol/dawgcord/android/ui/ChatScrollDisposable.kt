/*
 * On disposal, stores the list's first visible item index and pixel offset in the view model's
 * chatScroll map under the channel id.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import lol.dawgcord.android.data.Channel

class ChatScrollDisposable(private val vm: AppViewModel, private val channel: Channel, private val state: LazyListState) : DisposableEffectResult {
    override fun dispose() {
        vm.chatScroll[channel.id] = Pair(state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset)
    }
}
