/*
 * Builds the action list for one event's sheet; every action first closes the sheet by setting
 * menuState to false. Edit only flips editingState, and copy builds a web link. Cancel and delete
 * run their suspend helpers through vm.launch, and only from vm.confirm's callback.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Link
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.GuildEvent
import lol.dawgcord.android.i18n.t

// Action sheet content for a single guild event: edit, copy link, cancel and delete
@Composable
internal fun ColumnScope.EventDetailSheet(
    vm: AppViewModel,
    guildId: String,
    eventId: String,
    e: GuildEvent,
    menuState: MutableState<Boolean>,
    editingState: MutableState<Boolean>,
    tickState: MutableState<Int>
) {
    Group(Modifier.padding(16.dp)) {
        SheetAction(t("Edit Event"), Icons.Filled.Edit, {
            menuState.value = false; editingState.value = true
        })
        SheetAction(t("Copy Event Link"), Icons.Filled.Link, {
            // The link joins the web endpoint, guildId and eventId, so guild 12 and event 34 give
            // ".../events/12/34".
            vm.copyToClipboard("${vm.endpoints.web}/events/$guildId/$eventId")
            menuState.value = false
        })
        // Cancelling is only offered while the event is still active
        if (!e.cancelled) {
            // Passes true as SheetAction's last argument, as Delete Event does, while Edit and
            // Copy leave it out.
            SheetAction(t("Cancel Event"), Icons.Filled.Delete, {
                menuState.value = false
                vm.confirm(t("Cancel Event"), t("Nobody will be reminded about it any more."), t("Cancel Event")) {
                    // Only this path receives tickState.
                    vm.launch { cancelEvent(vm, guildId, eventId, tickState) }
                }
            }, true)
        }
        SheetAction(t("Delete Event"), Icons.Filled.Delete, {
            menuState.value = false
            vm.confirm(t("Delete Event"), t("This removes the event for everyone."), t("Delete")) {
                // Delete is offered whether or not the event is cancelled.
                vm.launch { deleteEvent(vm, guildId, eventId) }
            }
        }, true)
    }
}
