/*
 * Binds a view model and a guild into a composable LazyItemScope item whose invoke renders the
 * guild header and ignores the scope.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Guild

internal class GuildHeaderItem(
    private val vm: AppViewModel,
    private val g: Guild,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        GuildHeader(vm, g)
    }
}
