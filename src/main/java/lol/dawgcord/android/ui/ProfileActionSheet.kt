/*
 * Builds the profile menu's action rows for one user. Each row is a SheetAction given a click
 * lambda held by remember, and rows are separated by RowDivider. The nickname row appears only for
 * friends, while the other four always show. Labels are resolved through t while composing, and
 * each lambda is keyed on the values it captures, so recomposition reuses it until one of those
 * values changes.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.User
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

/** The actions offered for a user (by [userId]) in the profile menu. Every action except
 *  "Invite to Server" calls [onDismiss] before running; that one switches to the guild list
 *  through [inviteTo]. */
@Composable
fun ColumnScope.ProfileActionSheet(vm: AppViewModel, userId: String, onDismiss: () -> Unit, user: User?, inviteTo: MutableState<Boolean>) {
    if (vm.isFriend(userId)) {
        val editFriendNicknameLabel = t("Edit Friend Nickname")
        // Keying on userId means a different user gets a new lambda that captures the new id.
        val editFriendNickname = remember(vm, onDismiss, userId) {
            {
                onDismiss()
                val nickTitle = t("Friend Nickname")
                val nickHint = t("Only you can see this nickname.")
                // The dialog starts from the saved nickname, or empty text if there is none. A
                // blank answer is sent as null rather than as an empty name.
                confirm(vm, nickTitle, nickHint, t("Save"), singleLine = false,
                    initial = vm.relationships[userId]?.nickname.orEmpty()) { name ->
                    vm.setFriendNickname(userId, name.ifBlank { null })
                }
            }
        }
        SheetAction(editFriendNicknameLabel, Icons.Filled.Edit, editFriendNickname)
        RowDivider()
    }
    val shopThisLookLabel = t("Shop This Look")
    val shopThisLook = remember(vm, onDismiss) {
        {
            onDismiss()
            vm.closeProfile()
            vm.nav.push(Route.Shop)
        }
    }
    SheetAction(shopThisLookLabel, Icons.Filled.Storefront, shopThisLook)
    RowDivider()
    val inviteToServerLabel = t("Invite to Server")
    val inviteToServer = remember { { inviteTo.value = true } }
    SheetAction(inviteToServerLabel, Icons.Filled.PersonAdd, inviteToServer)
    RowDivider()
    val copyUsername = t("Copy Username"); val copyUserId = t("Copy User ID")
    // If no user is loaded, this copies an empty string.
    val copyName = remember(vm, onDismiss, user) { { onDismiss(); vm.copyToClipboard(user?.username.orEmpty()) } }
    SheetAction(copyUsername, Icons.Filled.ContentCopy, copyName)
    RowDivider()
    val copyId = remember(vm, onDismiss, userId) { { onDismiss(); vm.copyToClipboard(userId) } }
    SheetAction(copyUserId, Icons.Filled.Badge, copyId)
}
