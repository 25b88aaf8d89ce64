/*
 * Edits the custom status through local drafts for the emoji, text, clear-after time and picker
 * visibility, all seeded from the view model when the screen opens. The top bar's save button
 * receives these drafts. The scrolling body edits them, and the online-status group below it
 * changes presence through the shared status items. Setting the picking flag opens an expression
 * picker as a sheet over the screen, and the picker writes the chosen emoji back into the draft.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Sets the custom status: emoji, text and when it clears; also the online status. */
@Composable
fun SetStatusScreen(vm: AppViewModel) {
    val p = DC.p
    val emoji = remember {
        // A custom emoji that has an id is written in the "<:name:id>" form, for example name
        // "wave" with id "42" gives "<:wave:42>". A name without an id stays as the bare name, and
        // no emoji at all gives null.
        mutableStateOf(vm.myCustomEmoji?.let { name -> vm.myCustomEmojiId?.let { "<:$name:$it>" } ?: name })
    }
    val text = remember { mutableStateOf(vm.myCustomStatus.orEmpty()) }
    // The clear-after choice is never seeded, so it starts at null each time the screen opens.
    val clearAfter = remember { mutableStateOf<Long?>(null) }
    val picking = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(p.surface)) {
        TopBar(t("Set Custom Status"), onBack = { vm.nav.pop() }, actions = {
            with(SetStatusScreenSaveButton(vm, emoji, text, clearAfter, p)) { Content() }
        })
        // The weight makes the body take all the height left under the top bar, so only this part
        // scrolls.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            ProfileSetStatusScreenContent(vm, p, picking, emoji, text, clearAfter).invoke(this)
            Group(title = t("Online Status")) { ProfileStatusSheetItems(vm, p).invoke(this) }
        }
    }
    // The sheet is composed outside the Column so it draws over the whole screen. Dismissing it
    // only lowers the flag and leaves the emoji draft unchanged.
    if (picking.value) DSheet(onDismiss = { picking.value = false }) {
        // Choosing an emoji both stores it in the draft and closes the picker.
        ExpressionPicker(vm, null, onEmoji = { emoji.value = it; picking.value = false }, modifier = Modifier.fillMaxWidth().height(380.dp))
    }
}
