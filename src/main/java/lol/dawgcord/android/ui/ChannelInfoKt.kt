/*
 * Pairs of one-line helpers get or set a Compose MutableState holding a preset URL, an error text,
 * a picked flag or a busy flag. Each write replaces the value, so any composable that read that
 * state recomposes. The remaining composables pass their arguments unchanged to the
 * customize-group sheet, member list and items, pins and media tabs, filtered lists, result
 * messages or the channel info screen. The caller owns every state object; nothing is stored here.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.ui.nav.Route

// State readers and writers used by the customize-group sheet.

internal fun readCustomizePreset(state: MutableState<String>): String {
    // Reading during composition subscribes the caller to later changes of the preset.
    return state.value
}

private fun writeCustomizePreset(state: MutableState<String>, url: String) {
    // The url is stored as given, with no checks, so an empty string replaces the old preset like
    // any other value.
    state.value = url
}

internal fun readCustomizeError(state: MutableState<String>): String {
    return state.value
}

private fun writeCustomizeError(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun readCustomizePicked(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeCustomizePicked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCustomizeBusy(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun writeCustomizeBusy(state: MutableState<Boolean>, value: Boolean) {
    // Nothing here pairs setting true with a later false, so whoever marks the sheet busy must
    // clear it too.
    state.value = value
}

// Restart wrappers: re-invoke a composable when its recompose scope restarts.

@Composable
private fun restartCustomizeGroupSheet(model: AppViewModel, channel: Channel, onDismiss: () -> Unit) {
    CustomizeGroupSheet(model, channel, onDismiss)
}

@Composable
private fun restartMemberList(model: AppViewModel, channel: Channel) {
    MemberList(model, channel)
}

@Composable
private fun restartMemberItem(
    model: AppViewModel,
    id: String,
    nick: String,
    trailing: @Composable () -> Unit,
    onClick: () -> Unit,
    subtitle: String
) {
    // Arguments keep their order, so the trailing content, click handler and subtitle reach
    // MemberItem as given.
    MemberItem(model, id, nick, trailing, onClick, subtitle)
}

@Composable
private fun restartPinsTab(model: AppViewModel, channel: Channel) {
    PinsTab(model, channel)
}

@Composable
private fun restartFilteredListA(
    model: AppViewModel,
    channel: Channel,
    query: String,
    icon: ImageVector,
    prompt: String
) {
    FilteredList(model, channel, query, icon, prompt)
}

@Composable
private fun restartResultMessage(model: AppViewModel, message: Message) {
    ResultMessage(model, message)
}

@Composable
private fun restartChannelInfoScreen(model: AppViewModel, route: Route.ChannelInfo) {
    ChannelInfoScreen(model, route)
}

@Composable
private fun restartChannelInfoScreenNested(model: AppViewModel, route: Route.ChannelInfo) {
    // Makes the same call as the wrapper above for the same route.
    ChannelInfoScreen(model, route)
}

@Composable
private fun restartMediaTabA(model: AppViewModel, channel: Channel) {
    MediaTab(model, channel)
}

@Composable
private fun restartMediaTabB(model: AppViewModel, channel: Channel) {
    MediaTab(model, channel)
}

@Composable
private fun restartFilteredListB(
    model: AppViewModel,
    channel: Channel,
    query: String,
    icon: ImageVector,
    prompt: String
) {
    FilteredList(model, channel, query, icon, prompt)
}

@Composable
private fun restartFilteredListC(
    model: AppViewModel,
    channel: Channel,
    query: String,
    icon: ImageVector,
    prompt: String
) {
    // Forwards the query, icon and prompt exactly as the other filtered-list wrappers do.
    FilteredList(model, channel, query, icon, prompt)
}

@Composable
private fun restartMediaTabC(model: AppViewModel, channel: Channel) {
    MediaTab(model, channel)
}
