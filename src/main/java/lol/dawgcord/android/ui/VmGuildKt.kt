/*
 * Extension functions on AppViewModel that create, edit, re-icon, delete and reorder guild roles
 * through rest, then patch the cached guild's role list with updateGuild. createRole launches its
 * own coroutine and reports through a callback; the rest run inside act with a success message.
 */
package lol.dawgcord.android.ui

import android.net.Uri
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.i18n.t

fun AppViewModel.createRole(guildId: String, name: String, permissions: Long, color: Int, done: (Role?) -> Unit) {
    viewModelScope.launch {
        try {
            val r = rest.createRole(guildId, buildJsonObject {
                put("name", name.ifBlank { t("new role") })
                // Permissions are sent as a decimal string, not a JSON number.
                put("permissions", permissions.toString())
                put("color", color)
            })
            // Filtering out any role with the same id before appending keeps the list free of
            // duplicates.
            if (r != null) updateGuild(guildId) { it.copy(roles = it.roles.filterNot { x -> x.id == r.id } + r) }
            // done gets null both on failure and when the server returns no role.
            done(r)
        } catch (e: Exception) { setToast(errorText(e)); done(null) }
    }
}

fun AppViewModel.editRole(guildId: String, roleId: String, body: JsonObject, ok: String = t("Changes saved"), after: () -> Unit = {}) = act(ok, after) {
    val r = rest.updateRole(guildId, roleId, body)
    if (r != null) updateGuild(guildId) { it.copy(roles = it.roles.map { x -> if (x.id == r.id) r else x }) }
}

fun AppViewModel.setRoleIcon(guildId: String, roleId: String, uri: Uri?) = act(t("Changes saved")) {
    val r = rest.updateRole(guildId, roleId, buildJsonObject {
        // A null uri sends an explicit JSON null for icon.
        if (uri == null) put("icon", JsonNull) else put("icon", dataUri(uri))
    })
    if (r != null) updateGuild(guildId) { it.copy(roles = it.roles.map { x -> if (x.id == r.id) r else x }) }
}

fun AppViewModel.deleteRole(guildId: String, roleId: String, after: () -> Unit = {}) = act(t("Role deleted"), after) {
    rest.deleteRole(guildId, roleId)
    updateGuild(guildId) { it.copy(roles = it.roles.filterNot { r -> r.id == roleId }) }
}

fun AppViewModel.reorderRoles(guildId: String, orderedTopFirst: List<Role>) = act(null) {
    val n = orderedTopFirst.size
    // For [A, B, C], pairs are A→3, B→2, C→1, so positions start at 1.
    val pairs = orderedTopFirst.mapIndexed { i, r -> r.id to (n - i) }  // top = highest position
    rest.reorderRoles(guildId, pairs)
    // Roles missing from pairs keep their old position.
    updateGuild(guildId) { g -> g.copy(roles = g.roles.map { r -> pairs.firstOrNull { it.first == r.id }?.let { r.copy(position = it.second) } ?: r }) }
}
