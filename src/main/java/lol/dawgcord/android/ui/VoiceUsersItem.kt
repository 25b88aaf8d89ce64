/*
 * Binds a view model, a channel and a list of voice states into a composable LazyItemScope item
 * that renders those users when invoked.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.VoiceState

internal class VoiceUsersItem(
    private val vm: AppViewModel,
    private val c: Channel,
    private val users: List<VoiceState>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        // The stored list is passed as is, so an empty list also reaches VoiceUsers.
        VoiceUsers(vm, c, users)
    }
}
