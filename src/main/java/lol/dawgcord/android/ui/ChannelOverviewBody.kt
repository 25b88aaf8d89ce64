/*
 * Renders the editable overview settings for one channel or category as a column of fields bound
 * to state holders passed in by the caller. Every edit writes straight into those holders and the
 * class keeps no state of its own, so the caller reads the values back when saving. Which sections
 * appear depends on channel.isCategory and channel.isVoice. Controls are disabled or read-only
 * when canManage is false. Choices made from a list set the shared pickerState instead of editing
 * inline, and deletion runs through vm.confirm, then vm.deleteChannel, then a back-stack pop.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.Palette

internal class ChannelOverviewBody(
    private val nameState: MutableState<String>,
    private val channel: Channel,
    private val canManage: Boolean,
    private val topicState: MutableState<String>,
    private val vm: AppViewModel,
    private val slowState: MutableState<Int>,
    private val pickerState: MutableState<String?>,
    private val nsfwState: MutableState<Boolean>,
    private val palette: Palette,
    private val bitrateState: MutableFloatState,
    private val limitState: MutableFloatState,
    private val parentState: MutableState<String?>,
) {
    /**
     * Content is declared as a ColumnScope extension, so it can only be called inside a
     * Column-style scope, for example by bringing the body in with with(body) { Content() }.
     */
    @Composable
    fun ColumnScope.Content() {
        Spacer(Modifier.height(8.dp))
        // Channel name, capped at 100 characters.
        DTextField(
            value = nameState.value,
            onChange = { nameState.value = it },
            label = if (channel.isCategory) t("Category Name") else t("Channel Name"),
            maxLength = 100,
            enabled = canManage,
        )

        // Topic, slowmode and NSFW are skipped for categories and voice channels.
        if (!channel.isCategory && !channel.isVoice) {
            Spacer(Modifier.height(16.dp))
            // The topic field allows several lines, starts at two, and is capped at 1024
            // characters.
            DTextField(
                value = topicState.value,
                onChange = { topicState.value = it },
                label = t("Channel Topic"),
                placeholder = t("Let everyone know how to use this channel!"),
                singleLine = false,
                minLines = 2,
                maxLength = 1024,
                enabled = canManage,
            )

            Group(
                title = t("Slowmode"),
                subtitle = t(
                    "Members will be restricted to sending one message per this interval, " +
                        "unless they have Manage Channel or Manage Messages permissions.",
                ),
            ) {
                // Setting pickerState to "slow" opens the interval picker. Users who
                // can't manage see the current value read-only.
                if (canManage) {
                    SelectValueRow(
                        label = slowmodeLabel(slowState.value),
                        onClick = { pickerState.value = "slow" },
                    )
                } else {
                    // Read-only users get the same label text without the click handler, so
                    // pickerState is never set from this branch.
                    ReadRow(slowmodeLabel(slowState.value))
                }
            }

            // The row receives the state holder itself together with canManage, so toggling writes
            // directly into nsfwState.
            Group { AgeRestrictedRow(nsfwState, canManage) }
        }

        // Voice-only: bitrate and user limit.
        if (channel.isVoice) {
            // The bitrate slider and the limit control get the float holders, so slider moves
            // update bitrateState and limitState in place.
            Group(title = t("Bitrate")) { BitrateSlider(palette, bitrateState, canManage) }
            Group(title = t("User Limit")) { ChannelOverviewLimit(palette, limitState, canManage) }
        }

        // Category move; not offered for categories themselves.
        if (!channel.isCategory) {
            // parentState and pickerState are passed together, so choosing a category works
            // through the same shared picker flag as slowmode does.
            Group(title = t("Category")) { ChannelOverviewCategory(vm, canManage, parentState, pickerState) }
        }

        // This section is shown for every channel kind and does not depend on canManage.
        Group(title = t("More")) { ChannelOverviewIntegrations(vm, channel) }

        // Only managers are offered deletion. If the name is null, the confirmation message
        // inserts an empty string in its place.
        if (canManage) {
            Spacer(Modifier.height(16.dp))
            DButton(
                if (channel.isCategory) t("Delete Category") else t("Delete Channel"),
                onClick = {
                    vm.confirm(
                        title = if (channel.isCategory) t("Delete Category") else t("Delete Channel"),
                        message = t(
                            "Are you sure you want to delete %s? This cannot be undone.",
                            channel.name ?: "",
                        ),
                        confirmLabel = t("Delete"),
                        onConfirm = {
                            vm.deleteChannel(channel.id) {
                                // In the callback given to deleteChannel, routes are popped while
                                // the top one is ChannelSettings for this id. For example, [Home,
                                // ChannelSettings(x), ChannelSettings(x)] becomes [Home] when x is
                                // deleted, so no screen is left showing the removed channel.
                                vm.nav.popWhile { (it as? Route.ChannelSettings)?.channelId == channel.id }
                            }
                        },
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                kind = ButtonKind.DANGER,
                icon = Icons.Filled.Delete,
            )
        }
    }
}
