/*
 * Builds the screen for editing one guild role. It finds the role by id, decides whether the
 * current user may edit it, and keeps editable copies of the role's fields in saved state keyed by
 * the role id. Comparing those copies with the stored role gives a dirty flag, and only a dirty,
 * editable role shows Save, which sends every field to vm.updateRole at once. Tab 0 holds display
 * settings, tab 1 permission toggles, and any other tab the member list; the @everyone role gets
 * no tab bar and opens on permissions.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Hierarchy
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun RoleEditor(vm: AppViewModel, g: Guild, roleId: String?) {
    val p = DC.p
    val role = g.roles.firstOrNull { it.id == roleId }
    // A null roleId or an id missing from g.roles gives an empty page titled "Role" whose back
    // action pops navigation; it returns before any state is remembered.
    if (role == null) {
        Page(t("Role"), { vm.nav.pop() }) {}
        return
    }
    // The @everyone role shares its id with the guild.
    val everyone = role.id == g.id
    // With no signed-in user id, nothing at all is drawn.
    val me = vm.me?.id ?: return
    // @everyone follows the guild permission; other roles follow the role hierarchy.
    val editable = (everyone && vm.canGuild(g.id, Perm.MANAGE_ROLES)) ||
        Hierarchy.canEditRole(g, me, vm.myRoles(g.id), role)
    // Every piece of state is keyed by role.id, so opening another role starts from that role's
    // values. @everyone starts on tab 1 because it has no tab bar to leave tab 0.
    var tab by rememberSaveable(role.id) { mutableStateOf(if (everyone) 1 else 0) }
    var name by rememberSaveable(role.id) { mutableStateOf(role.name) }
    var color by rememberSaveable(role.id) { mutableStateOf(role.color) }
    // 0 = solid, 1 = gradient, 2 = holographic
    val initialStyle = when {
        // The tertiary color wins over the secondary one: a role with both set loads as
        // holographic (2), and one with only a secondary color, say 0x5865F2, loads as gradient
        // (1).
        role.tertiaryColor != null -> 2
        role.secondaryColor != null -> 1
        else -> 0
    }
    var style by rememberSaveable(role.id) { mutableStateOf(initialStyle) }
    // This default gives the gradient picker a starting value when the role has no secondary
    // color.
    var secondary by rememberSaveable(role.id) { mutableStateOf(role.secondaryColor ?: 0x5865F2) }
    // Without this feature the style tabs are hidden, yet style still starts from the stored
    // colors.
    val enhanced = "ENHANCED_ROLE_COLORS" in g.features
    var hoist by rememberSaveable(role.id) { mutableStateOf(role.hoist) }
    var mentionable by rememberSaveable(role.id) { mutableStateOf(role.mentionable) }
    var perms by rememberSaveable(role.id) { mutableLongStateOf(role.permissions) }
    val pickIcon = rememberCroppingImagePicker(1f, true) { vm.setRoleIcon(g.id, role.id, it) }
    // The secondary color only counts while the style is gradient. Changing it and then switching
    // back to solid is therefore not dirty on its own, but moving from solid to gradient is dirty
    // even with the default secondary color.
    val dirty = name != role.name || color != role.color || hoist != role.hoist ||
        mentionable != role.mentionable || perms != role.permissions || style != initialStyle ||
        (style == 1 && secondary != role.secondaryColor)
    // The caller's own guild permissions, given to PermissionToggles.
    val mine = vm.guildPerms(g.id)
    Page(if (everyone) t("Default Permissions") else role.name, { vm.nav.pop() },
        actions = {
            if (editable && dirty) {
                // Sends every local value plus the everyone flag, whichever ones changed.
                TextButton(onClick = {
                    vm.updateRole(g.id, role.id, name, color, style, secondary, hoist, mentionable, perms, everyone)
                }) { Text(t("Save"), color = p.brandText) }
            }
        }) {
        // This warning appears whenever editable is false, including for @everyone when
        // MANAGE_ROLES is missing.
        if (!editable) {
            Text(t("You can't edit this role because it's higher than your highest role."),
                Modifier.padding(vertical = 8.dp), color = p.warning, fontSize = 13.sp)
        }
        if (!everyone) {
            PillTabs(listOf(t("Display"), t("Permissions"), t("Members")), tab, { tab = it },
                Modifier.padding(vertical = 8.dp))
        }
        when (tab) {
            0 -> {
                DTextField(name, { name = it }, label = t("Role Name"), maxLength = 100, enabled = editable)
                Spacer(Modifier.height(16.dp))
                Text(t("Role Color"), color = p.header, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(t("Members use the color of the highest role they have on the roles list."),
                    Modifier.padding(bottom = 8.dp), color = p.muted, fontSize = 13.sp)
                if (enhanced) {
                    PillTabs(listOf(t("Solid"), t("Gradient"), t("Holographic")), style,
                        { if (editable) style = it }, Modifier.padding(bottom = 10.dp))
                    // Preview of the role name in the chosen gradient.
                    val colors = when (style) {
                        1 -> listOf(
                            Color((color.takeIf { it != 0 } ?: 0x99AAB5).toLong() or 0xFF000000L),
                            Color(secondary.toLong() or 0xFF000000L))
                        // The holographic preview uses three fixed colors, and no color pickers
                        // are shown for it.
                        2 -> listOf(Color(0xFFA9C9FF), Color(0xFFFFBBEC), Color(0xFFFFC3A0))
                        else -> null
                    }
                    if (colors != null) {
                        // If the name field is blank, the preview shows the saved name.
                        Text(name.ifBlank { role.name }, Modifier.padding(bottom = 8.dp), fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            style = TextStyle(brush = Brush.horizontalGradient(colors)))
                    }
                } else {
                    Text(t("Gradient and holographic role colors unlock with the Enhanced Role Styles perk (server boosts)."),
                        Modifier.padding(bottom = 8.dp), color = p.muted, fontSize = 13.sp)
                }
                // Holographic mode hides the primary color row, and the row gets a "Primary Color"
                // label only in gradient mode.
                if (style != 2) {
                    if (style == 1) {
                        Text(t("Primary Color"), Modifier.padding(bottom = 6.dp), color = p.muted,
                            fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                    RoleColorRow(color) { if (editable) color = it }
                }
                if (style == 1) {
                    Text(t("Secondary Color"), Modifier.padding(top = 12.dp, bottom = 6.dp), color = p.muted,
                        fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    RoleColorRow(secondary) { if (editable) secondary = it }
                }
                Group(title = t("Role Icon")) {
                    RoleEditorIconRow(role, editable, pickIcon, vm, g, p)
                }
                Group(title = t("Role Settings")) {
                    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(t("Display role members separately from online members"), Modifier.weight(1f))
                        // Both switches are disabled when the role is not editable, so hoist and
                        // mentionable stay unchanged.
                        Switch(hoist, { hoist = it }, enabled = editable)
                    }
                    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(t("Allow anyone to @mention this role"), Modifier.weight(1f))
                        Switch(mentionable, { mentionable = it }, enabled = editable)
                    }
                }
                // Managed roles never show the delete button. Navigation pops only in deleteRole's
                // callback, after the delete completes.
                if (editable && !role.managed) {
                    Spacer(Modifier.height(16.dp))
                    DButton(t("Delete Role"), {
                        vm.confirm(t("Delete Role"),
                            t("Are you sure you want to delete the role %s? This cannot be undone.", role.name),
                            t("Delete")) {
                            vm.deleteRole(g.id, role.id) { vm.nav.pop() }
                        }
                    }, Modifier.fillMaxWidth(), ButtonKind.DANGER, icon = Icons.Filled.Delete)
                }
            }
            // The toggles edit the local perms bitmask, and each change marks the screen dirty.
            // Any tab other than 0 or 1 shows the role's members instead.
            1 -> PermissionToggles(perms, mine, editable, vm.isOwner(g.id)) { perms = it }
            else -> RoleMembers(vm, g, role, editable)
        }
    }
}

