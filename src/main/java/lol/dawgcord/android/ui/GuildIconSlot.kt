/*
 * Draws the guild's icon at a fixed 32 dp size through GuildIcon.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Guild

class GuildIconSlot(private val vm: AppViewModel, private val g: Guild) {
    @Composable
    operator fun invoke() { GuildIcon(vm, g, 32.dp) }
}
