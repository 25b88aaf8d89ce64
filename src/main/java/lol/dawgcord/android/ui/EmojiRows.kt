/*
 * Shows one settings row per guild emoji, titled with its name wrapped in colons and led by its
 * image. When canDelete is true, each row also gets a delete icon. Clicking it opens vm.confirm,
 * and only the confirm callback calls vm.deleteEmoji with the guild and emoji ids.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun ColumnScope.EmojiRows(guild: Guild, vm: AppViewModel, canDelete: Boolean, p: Palette) {
    guild.emojis.forEach { emoji ->
        SettingsRow(
            ":${emoji.name}:",
            avatar = { EmojiPageImage(vm, emoji) },
            trailing = {
                if (canDelete) {
                    // Remembered on vm, emoji and guild, so recompositions reuse one click lambda
                    // until any of those changes.
                    val onDelete = remember(vm, emoji, guild) {
                        {
                            vm.confirm(t("Delete Emoji"), t("Delete :%s:?", emoji.name), t("Delete")) {
                                vm.deleteEmoji(guild.id, emoji.id)
                            }
                        }
                    }
                    // Clipping before clickable keeps the ripple round over the full 32dp, and the
                    // padding after it shrinks only the drawn glyph to 20dp.
                    Icon(Icons.Filled.Delete, t("Delete"), tint = p.danger, modifier = Modifier.size(32.dp).clip(CircleShape).clickable(onClick = onDelete).padding(6.dp))
                }
            },
        )
    }
}
