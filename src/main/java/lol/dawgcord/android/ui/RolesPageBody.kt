/*
 * Renders the roles tab of server settings: an intro line, a Permission Matrix shortcut, a Create
 * Role button, and one row per role in the order of the passed list. Each row shows a colour
 * swatch and the member count. Edit, delete and reorder controls appear only when
 * Hierarchy.canEditRole allows the current user to edit that role. Actions go through vm:
 * navigation pushes Route.ServerSettings, deletes and moves call vm.deleteRole and vm.reorderRole,
 * and the create flag is written into the caller's MutableState.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Hierarchy
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.Palette

/**
 * Roles tab body: intro text, an entry group, the Create Role action, and the role list.
 */
@Composable
fun ColumnScope.RolesPageBody(p: Palette, roles: List<Role>, vm: AppViewModel, guild: Guild, creating: MutableState<Boolean>, myId: String) {
    Text(t("Use roles to group your server members and assign permissions."), Modifier.padding(vertical = 8.dp), color = p.muted, fontSize = 14.sp)
    Group {
        // This passes guild.id in the third slot, where the role rows below pass a role id.
        SettingsRow(t("Permission Matrix"), sub = t("Manage permissions using a matrix"), onClick = { vm.nav.push(Route.ServerSettings(guild.id, "role", guild.id)) })
    }
    Spacer(Modifier.height(12.dp))
    // This only sets the caller-owned flag. Whatever shows the create form depends on the caller
    // reading it.
    DButton(t("Create Role"), { creating.value = true }, Modifier.fillMaxWidth(), icon = Icons.Filled.Add)
    // The count is the size of the list passed in, which is also the set of rows drawn below.
    SectionLabel(plural(roles.size, "%d Role", "%d Roles"))
    Group {
        // The index i is the position sent to vm.reorderRole, so it must match the order of the
        // roles list.
        roles.forEachIndexed { i, r ->
            val canEdit = Hierarchy.canEditRole(guild, myId, vm.myRoles(guild.id), r)
            // The subtitle is null when counts for this guild or this role are missing from
            // vm.roleMemberCounts.
            SettingsRow(
                title = r.name,
                sub = vm.roleMemberCounts[guild.id]?.get(r.id)?.let { plural(it, "%d member", "%d members") },
                chevron = false,
                leading = {
                    val grad = r.gradientFill()
                    when {
                        // A gradient role's stops. The third stop is optional, so the brush
                        // gets two or three colors.
                        grad != null -> {
                            // gradientFill always passes null as the third stop, so this list
                            // currently holds exactly two colours.
                            val colors = listOf(grad.first, grad.second) + listOfNotNull(grad.third)
                            // gradientFill never sets an angle, so 45 degrees is used. The end
                            // point is then about (707, 707) px from the top-left origin, and
                            // because y grows downward the gradient runs toward the lower right.
                            val angle = grad.angle ?: 45f
                            Box(
                                Modifier.size(16.dp).clip(CircleShape).background(
                                    androidx.compose.ui.graphics.Brush.linearGradient(colors, start = Offset.Zero, end = Offset(cos(Math.toRadians(angle.toDouble()).toFloat()) * 1000f, sin(Math.toRadians(angle.toDouble()).toFloat()) * 1000f)),
                                ),
                            )
                        }
                        // Holographic roles (a third colour) blend their three colours.
                        r.tertiaryColor != null -> Box(
                            Modifier.size(16.dp).clip(CircleShape).background(
                                androidx.compose.ui.graphics.Brush.linearGradient(
                                    listOfNotNull(rgb(r.color), rgb(r.secondaryColor), rgb(r.tertiaryColor)),
                                ),
                            ),
                        )
                        // A colorInt of -1 or one whose low 24 bits are zero falls through to the
                        // Group icon. Otherwise only the RGB bits are kept and full alpha is
                        // forced, so 0x3498DB becomes 0xFF3498DB. The value is widened to Long
                        // first so that OR with 0xFF000000L does not depend on Int sign.
                        r.colorInt != -1 && (r.colorInt and 0xFFFFFF) != 0 -> Box(
                            Modifier.size(16.dp).clip(CircleShape)
                                .background(Color((r.colorInt.toLong() and 0xFFFFFF or 0xFF000000L).toInt())),
                        )
                        else -> Icon(Icons.Filled.Group, null, Modifier.size(16.dp), tint = p.muted)
                    }
                },
                trailing = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (canEdit) {
                            // The delete call goes to vm.deleteRole on tap, with no confirmation
                            // step in this code.
                            DIconButton(Icons.Filled.Delete, { vm.deleteRole(guild.id, r.id) }, Modifier.size(32.dp))
                            DIconButton(Icons.Filled.Edit, { vm.nav.push(Route.ServerSettings(guild.id, "role", r.id)) }, Modifier.size(32.dp))
                        } else Icon(Icons.Filled.Lock, t("Locked by role hierarchy"), Modifier.size(14.dp), tint = p.muted)
                        // Moving up is offered only from the second row on, and only when the user
                        // can edit both this role and the role directly above it.
                        if (i > 0 && canEdit && Hierarchy.canEditRole(guild, myId, vm.myRoles(guild.id), roles[i - 1])) DIconButton(Icons.Filled.ArrowUpward, { vm.reorderRole(guild.id, i, i - 1) }, Modifier.size(32.dp))
                        // Moving down needs only the last-row bound and canEdit on this role. The
                        // role below is not checked here.
                        if (i < roles.lastIndex && canEdit) DIconButton(Icons.Filled.ArrowDownward, { vm.reorderRole(guild.id, i, i + 1) }, Modifier.size(32.dp))
                    }
                },
                onClick = { vm.nav.push(Route.ServerSettings(guild.id, "role", r.id)) },
            )
        }
    }
}

/** Stops of a role colour gradient; [angle] in degrees, null for the default. */
private class RoleGradient(val first: Color, val second: Color, val third: Color?, val angle: Float? = null)

/** A two-colour gradient role (second colour set, no third); null for solid and holographic roles. */
private fun Role.gradientFill(): RoleGradient? =
    secondaryColor?.takeIf { tertiaryColor == null }?.let { RoleGradient(rgb(color) ?: Color(0xFF99AAB5), rgb(it) ?: Color(0xFF99AAB5), null) }
