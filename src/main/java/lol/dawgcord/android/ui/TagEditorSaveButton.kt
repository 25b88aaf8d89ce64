/*
 * Offers the save action for the guild tag editor and passes the tag text, badge id and both
 * colours to the view model.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun RowScope.TagEditorSaveButton(
    vm: AppViewModel,
    guild: Guild,
    tag: MutableState<String>,
    badge: MutableState<Int>,
    primary: MutableState<Int>,
    secondary: MutableState<Int>,
    valid: Boolean,
    hadTag: MutableState<Boolean>,
    loaded: MutableState<Boolean>,
    p: Palette,
) {
    TextButton(
        onClick = {
            vm.setGuildTag(
                guild.id, tag.value, badge.value, hex(primary.value), hex(secondary.value)
            ) {
                hadTag.value = true
            }
        },
        enabled = loaded.value && valid,
    ) {
        TagEditorSaveLabel(valid, p)
    }
}
