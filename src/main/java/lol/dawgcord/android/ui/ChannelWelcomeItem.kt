/*
 * Wraps ChannelWelcome for one channel as a lazy list item content lambda, so a list can take this
 * object directly.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Channel

class ChannelWelcomeItem(private val vm: AppViewModel, private val channel: Channel) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        ChannelWelcome(vm, channel)
    }
}
