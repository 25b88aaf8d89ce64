/*
 * Builds the form that creates a channel or a category, holding the name, type and private flag in
 * saveable state so they survive recreation. CreateChannelSubmitButton receives that state and the
 * busy flag, while the type rows and the private switch edit it.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/** Creates a channel (name, type, private) or, with [Route.CreateChannel.category], a category,
 *  under the route's parent category. */
@Composable
fun CreateChannelScreen(vm: AppViewModel, route: Route.CreateChannel) {
    val p = DC.p
    val name = rememberSaveable { mutableStateOf("") }
    // A category starts at type 4 and keeps it; a channel starts at 0, and the type rows change
    // it.
    val type = rememberSaveable { mutableStateOf(if (route.category) 4 else 0) }
    val isPrivate = rememberSaveable { mutableStateOf(false) }
    // Not saveable, so a recreated screen starts out not busy.
    val busy = remember { mutableStateOf(false) }
    // Null, and so no subtitle, when the route has no parent or the parent channel isn't found.
    val parent = route.parentId?.let { vm.channelById(it) }?.name
    Page(
        if (route.category) t("Create Category") else t("Create Channel"),
        onBack = { vm.nav.pop() },
        subtitle = parent,
        actions = { CreateChannelSubmitButton(vm, route, name, type, isPrivate, busy, p) },
    ) {
        // Text-like channel names are lowercase with dashes; voice channels and categories keep theirs.
        val plain = route.category || type.value == 2
        Group(title = if (route.category) t("Category Name") else t("Channel Name")) {
            DTextField(
                name.value, { name.value = (if (plain) it else it.lowercase().replace(' ', '-')).take(100) },
                placeholder = if (route.category) t("New Category") else t("new-channel"),
            )
        }
        if (!route.category) Group(title = t("Channel Type")) { CreateChannelTypeRows(type, p) }
        Group(footer = if (route.category) t("By making a category private, only selected members and roles will be able to view this category. Synced channels in this category will automatically match this setting.")
            else t("Only selected members and roles will be able to view this channel.")) {
            CreateChannelPrivateSwitch(route, isPrivate)
        }
    }
}
