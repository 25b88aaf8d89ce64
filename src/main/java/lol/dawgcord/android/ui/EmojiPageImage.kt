/*
 * Loads one guild emoji with Coil from the address vm.endpoints builds for its id and animated
 * flag, drawn at 32dp and labelled by its name.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import lol.dawgcord.android.data.GuildEmoji

@Composable
fun EmojiPageImage(vm: AppViewModel, e: GuildEmoji) {
    AsyncImage(
        model = vm.endpoints.emoji(e.id, e.animated),
        contentDescription = e.name,
        modifier = Modifier.size(32.dp),
    )
}
