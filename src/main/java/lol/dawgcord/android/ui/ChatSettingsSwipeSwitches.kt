/*
 * Draws gesture settings: three switches saved as local preferences, plus a row showing the
 * quick-reaction emoji. The switches read swipeToReply, swipeToEdit and doubleTapReact but write
 * the keys "swipeReply", "swipeEdit" and "doubleTapReact".
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Swipe
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

/** Swipe-reply / swipe-edit / double-tap toggles + the double-tap reaction row. */
@Composable
internal fun ColumnScope.ChatSettingsSwipeSwitches(vm: AppViewModel, emojiPicker: androidx.compose.runtime.MutableState<Boolean>) {
    SwitchRow(t("Swipe to reply"), vm.swipeToReply, { vm.setLocalPref("swipeReply", it) },
        desc = t("Swipe a message to the left to reply."), icon = Icons.Filled.Swipe)
    SwitchRow(t("Swipe further to edit"), vm.swipeToEdit, { vm.setLocalPref("swipeEdit", it) },
        desc = t("A longer swipe on your own message edits it."))
    SwitchRow(t("Double-tap to react"), vm.doubleTapReact, { vm.setLocalPref("doubleTapReact", it) })
    // Tapping only sets the caller's emojiPicker flag to true; showing and closing the picker is
    // up to that state's owner.
    SettingsRow(t("Quick reaction"), value = vm.doubleTapEmoji, onClick = { emojiPicker.value = true })
}
