/*
 * Builds the action rows of a user's profile sheet from relationship state read off the view model
 * during composition: friend removal, group removal, ignore, block or unblock, and a report row
 * that is always shown. Every click first calls onDismiss and then either calls the view model
 * directly or opens confirm, whose save lambda makes the view model call. RowDivider calls
 * separate the rows, and each click lambda is remembered with every value it captures as a key.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

/** The action list for a user's profile menu: friend / group removal, ignore, block, and
 *  report-profile.
 *
 *  [guildId] goes into the report target. */
class ProfileMenuContent(

    private val vm: AppViewModel,
    private val userId: String,
    private val onDismiss: () -> Unit,
    private val guildId: String,
) {

    /**
     * Because the remember keys cover each captured value, a change in any of them (for example
     * ignored) builds a new lambda instead of keeping one that holds an old value.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Removing a friend and unblocking both go through removeRelationship
        if (vm.isFriend(userId)) {
            SheetAction(
                label = t("Remove Friend"),
                icon = Icons.Filled.PersonRemove,
                onClick = remember(onDismiss, vm, userId) {
                    {
                        // The sheet closes before the confirmation opens, and removeRelationship
                        // runs only when confirm invokes save.
                        onDismiss()
                        confirm(
                            vm = vm,
                            title = t("Remove '%s'", vm.nameIn(null, userId)),
                            message = t(
                                "Are you sure you want to remove %s from your friends?",
                                vm.nameIn(null, userId),
                            ),
                            confirmLabel = t("Remove Friend"),
                            save = {
                                vm.removeRelationship(userId)
                            }
                        )
                    }
                },
                destructive = true,
            )
            RowDivider()
        }
        // Group removal only inside an open group DM (type 3) that the current user owns and this user is in
        val group = vm.dms.firstOrNull {
            // All four conditions must hold. The last one matches either the open channel or the
            // channel whose info screen is on top of the nav stack. If the top route is not a
            // ChannelInfo, the safe cast gives null, so only openChannelId can match.
            it.type == 3 &&
                    it.ownerId == vm.me?.id &&
                    it.recipients.any { it.id == userId } &&
                    (it.id == vm.openChannelId || it.id == (vm.nav.top as? Route.ChannelInfo)?.channelId)
        }
        // This row never appears for the current user's own profile, even in a group they own. If
        // several DMs match, only the first one that firstOrNull finds is used.
        if (group != null && userId != vm.me?.id) {
            SheetAction(
                label = t("Remove From Group"),
                icon = Icons.Filled.PersonRemove,
                onClick = remember(onDismiss, vm, userId, group) {
                    {
                        onDismiss()
                        confirm(
                            vm = vm,
                            title = t("Remove %s?", vm.nameIn(null, userId)),
                            message = t("They won't be able to see this group chat any more."),
                            confirmLabel = t("Remove"),
                            save = {
                                vm.removeFromGroup(
                                    group.id,
                                    userId
                                )
                            }
                        )
                    }
                },
                destructive = true,
            )
            RowDivider()
        }
        if (userId != vm.me?.id) {
            // You can't ignore yourself
            val ignored = vm.isIgnored(userId)
            // The label and the destructive flag both flip with ignored, so Ignore is shown in the
            // destructive style and Stop Ignoring is not.
            SheetAction(
                label = if (ignored) t("Stop Ignoring") else t("Ignore"),
                icon = Icons.Filled.VisibilityOff,
                onClick = remember(onDismiss, ignored, vm, userId) {
                    // Keyed on ignored so the click acts on the current state
                    {
                        onDismiss()
                        // This acts on the ignored value that was captured when the lambda was
                        // built, which is why it is one of the remember keys.
                        if (ignored) vm.unignoreUser(userId) else vm.ignoreUser(userId)
                    }
                },
                destructive = !ignored,
            )
            RowDivider()
        }
        // Unblocking removes the relationship
        if (vm.isBlocked(userId)) {
            // Unlike Block, this row runs at once with no confirmation step.
            SheetAction(
                label = t("Unblock"),
                icon = Icons.Filled.Block,
                onClick = remember(onDismiss, vm, userId) {
                    {
                        onDismiss()
                        vm.removeRelationship(userId)
                    }
                },
            )

        } else {
            SheetAction(
                label = t("Block"),
                icon = Icons.Filled.Block,
                onClick = remember(onDismiss, vm, userId) {
                    {
                        onDismiss()
                        // The block runs only through confirm's save. The title and message call
                        // nameIn when the row is clicked, not when it is composed.
                        confirm(
                            vm = vm,
                            title = t("Block %s?", vm.nameIn(null, userId)),
                            message = t("They won't be able to message you, and you won't see their messages."),
                            confirmLabel = t("Block"),
                            save = {
                                vm.block(userId)
                            }
                        )
                    }
                },
                destructive = true,
            )
        }
        // Exactly one of the Unblock and Block rows is always rendered, so this divider always has
        // a row above it.
        RowDivider()
        SheetAction(
            label = t("Report User Profile"),
            icon = Icons.Filled.Flag,
            onClick = remember(onDismiss, vm, guildId, userId) {
                {
                    onDismiss()
                    // The profile closes before reportTarget is set. The report carries type
                    // "user" together with the guildId given to the constructor.
                    vm.closeProfile()
                    vm.reportTarget = ReportTarget(type = "user", guildId = guildId, userId = userId)
                }
            },
            destructive = true,
        )
    }
}
