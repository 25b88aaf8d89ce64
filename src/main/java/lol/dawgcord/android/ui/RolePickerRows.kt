/*
 * Renders one row per assignable role, in list order. A role is checked when its id appears in
 * have, and a click calls giveRole with the opposite of that state, so a checked role is taken
 * away and an unchecked one is given. The leading dot uses the role's color, or palette.iconMuted
 * when the role has none.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.ui.theme.Palette

/** The role checkbox rows of the role picker sheet. Each row toggles one role on the user at once. */
class RolePickerRows(

    private val assignable: List<Role>,
    private val have: List<String>,
    private val vm: AppViewModel,
    private val guildId: String,
    private val userId: String,
    private val palette: Palette,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        for (role in assignable) {
            // Checked state comes only from the have list passed in, so a row shows its new state
            // only after the caller rebuilds this with an updated list.
            val checked = role.id in have
            SettingsRow(
                label = role.name,
                chevron = false,
                onClick = remember(vm, guildId, userId, role, checked) {
                    { vm.giveRole(guildId, userId, role.id, !checked) }
                },
                leading = {
                    Box(
                        Modifier.size(14.dp).clip(CircleShape)
                            .background(role.color?.rgb() ?: palette.iconMuted)
                    )
                },
                trailing = { CheckBox(checked) }
            )
        }
    }
}
