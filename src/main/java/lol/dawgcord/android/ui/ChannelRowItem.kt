/*
 * Binds a view model and a channel into a composable LazyItemScope item that draws that channel's
 * row when invoked.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Channel

internal class ChannelRowItem(
    private val vm: AppViewModel,
    private val c: Channel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Uses the two-argument form, unlike the thread item's call.
        ChannelRow(vm, c)
    }
}
