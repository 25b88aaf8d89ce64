/*
 * Submit button for the create-channel form. It reads the form states, asks the view model to
 * create the channel, and navigates when the callback gets a channel. The busy flag disables the
 * button until that callback runs, so repeated taps cannot send a second request.
 */
package lol.dawgcord.android.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun CreateChannelSubmitButton(
    model: AppViewModel,
    route: Route.CreateChannel,
    name: MutableState<String>,
    type: MutableState<Int>,
    isPrivate: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    palette: Palette,
) {
    TextButton(
        onClick = {
            busy.value = true
            model.createChannel(
                route.guildId,
                name.value,
                type.value,
                route.parentId,
                isPrivate.value,
            ) { created: Channel? ->
                busy.value = false
                // A null result leaves the form open, with the typed input kept for another try.
                if (created != null) {
                    // A channel that opens takes the form's place; categories and voice channels just close it.
                    if (!created.isCategory && !created.isVoice) { model.nav.popImmediately(); openChannel(model, created) } else model.nav.pop()
                }
            }
        },
        enabled = name.value.isNotBlank() && !busy.value,
    ) { CreateChannelButtonLabel(palette, name) }
}
