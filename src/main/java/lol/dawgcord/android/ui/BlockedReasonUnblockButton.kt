/*
 * Renders a compact secondary button whose tap asks the view model to remove the relationship with
 * the given user, by id.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.User
import lol.dawgcord.android.i18n.t

class BlockedReasonUnblockButton(
    private val vm: AppViewModel,
    private val other: User,
) {
    @Composable
    fun Content() {
        DButton(t("Unblock"), { vm.removeRelationship(other.id) }, kind = ButtonKind.SECONDARY, compact = true)
    }
}
