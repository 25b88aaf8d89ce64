/*
 * Binds a view model and a thread channel into a composable LazyItemScope item that reuses the
 * channel row renderer.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Channel

internal class ThreadChannelRowItem(
    private val vm: AppViewModel,
    private val th: Channel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Passes true as the extra argument, the only difference from ChannelRowItem.
        ChannelRow(vm, th, true)
    }
}
