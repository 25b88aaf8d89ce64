/*
 * Shows a switch with a lock icon for the guild's private-profile flag. Flipping it sets the
 * shared state at once and gives vm.act the invoke of a ProfileVisibilitySave built for the new
 * value, with a "Changes saved" message.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

private class ServerProfileToggle(private val vm: AppViewModel, private val guild: Guild, private val isPrivate: MutableState<Boolean>) {
    @Composable
    fun ColumnScope.content() {
        SwitchRow(t("Private Profile"),
            isPrivate.value,
            {
                isPrivate.value = it
                vm.act(t("Changes saved"), block = ProfileVisibilitySave(vm, guild, it)::invoke)
            },
            icon = Icons.Filled.Lock)
    }
}
