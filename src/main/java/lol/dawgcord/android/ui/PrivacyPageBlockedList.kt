/*
 * Renders the blocked-users part of the privacy page. It keeps only the view model's relationships
 * of type 2 and draws one settings row for each blocked user. Each row shows an avatar and an
 * Unblock button that asks the view model to remove that relationship.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t

class PrivacyPageBlockedList(
    private val vm: AppViewModel,
) {

    @Composable
    operator fun ColumnScope.invoke() {
        // Relationship type 2 marks a blocked user.
        val blocked = vm.relationships.values.filter { it.type == 2 }
        // With no blocked users, only this placeholder row appears, because the loop below has
        // nothing to draw.
        if (blocked.isEmpty()) {
            SettingsRow(label = t("You haven't blocked anyone"))
        }
        for (r in blocked) {
            // Unblock removes the relationship by user id; it does not set a new type.
            SettingsRow(
                label = vm.nameIn(null, r.userId),
                labelIcon = { UserAvatar(vm, r.userId, 32.dp, fallback = r.user) },
                right = {
                    DButton(
                        label = t("Unblock"),
                        onClick = { vm.removeRelationship(r.userId) },
                        kind = ButtonKind.SECONDARY,
                        dense = true,
                    )
                },
            )
        }
    }
}
