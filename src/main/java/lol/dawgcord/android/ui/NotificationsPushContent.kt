/*
 * Three push switches each keep a local Compose state seeded from push.options() and, when
 * flipped, update that state and then send the change through push.setOption with vm.rest. Options
 * are read under the keys "reactions", "friend_requests" and "friend_online" and written under
 * "pushReactions", "pushFriendRequests" and "pushFriendOnline".
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.i18n.t

/**
 * Push section of the Notifications page: switches for reaction, friend request and friend online pushes.
 * Each switch starts from the stored push options and writes changes back through the push manager.
 */
internal class NotificationsPushContent(private val vm: AppViewModel) {
    @Composable
    fun ColumnScope.Content() {
        val push = DawgcordApp.instance.push
        // remember without keys reads the options only on first composition, and == true turns a
        // missing or non-Boolean entry into an off switch.
        val reactions = remember { mutableStateOf(push.options()["reactions"] == true) }
        val incomingFriendRequests = remember { mutableStateOf(push.options()["friend_requests"] == true) }
        val friendOnline = remember { mutableStateOf(push.options()["friend_online"] == true) }
        // Keyed on push and vm so the same lambda is reused across recompositions; the local state
        // is set before setOption so the switch moves at once.
        val onToggleReactions = remember(push, vm) {
            { enabled: Boolean ->
                reactions.value = enabled
                push.setOption(vm.rest, "pushReactions", enabled)
            }
        }
        SwitchRow(t("Reactions to my messages"), reactions.value, onToggleReactions)
        RowDivider(16.dp)
        val onToggleIncomingFriendRequests = remember(push, vm) {
            { enabled: Boolean ->
                incomingFriendRequests.value = enabled
                push.setOption(vm.rest, "pushFriendRequests", enabled)
            }
        }
        SwitchRow(t("Friend requests"), incomingFriendRequests.value, onToggleIncomingFriendRequests)
        RowDivider(16.dp)
        val onToggleFriendOnline = remember(push, vm) {
            { enabled: Boolean ->
                friendOnline.value = enabled
                push.setOption(vm.rest, "pushFriendOnline", enabled)
            }
        }
        SwitchRow(
            t("Friends coming online"),
            friendOnline.value,
            onToggleFriendOnline,
            description = t("At most once every 30 minutes per friend."),
        )
    }
}
