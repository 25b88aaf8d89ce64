/*
 * Shows the user's handle and any non-blank pronouns joined by a bullet, followed by the profile's
 * badge pill, inside a flow row.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Profile
import lol.dawgcord.android.data.User
import lol.dawgcord.android.ui.theme.Palette

class EditProfileBadgeRow(
    private val me: User,
    private val palette: Palette,
    private val vm: AppViewModel,
    private val profile: Profile,
    private val pronouns: MutableState<String>
) {
    /**
     * takeIf drops blank pronouns. For example, pronouns of "  " leave just the handle, with no
     * trailing bullet.
     */
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // Handle and pronouns share a row, badge next to it.
        Text(
            listOfNotNull(
                me.handle,
                pronouns.value.takeIf { it.isNotBlank() }
            ).joinToString(" \u2022 "),
            color = palette.text,
            fontSize = 15.sp
        )
        BadgePill(vm, profile)
    }
}
