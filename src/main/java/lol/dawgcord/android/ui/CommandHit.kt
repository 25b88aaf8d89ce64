/*
 * Derives a command's slash title, description and list key from the top command plus its path of
 * sub commands.
 */
package lol.dawgcord.android.ui

import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str

// One selectable command row, possibly a sub command inside a group.
data class CommandHit(val app: AppCommands, val command: JsonObject, val path: List<JsonObject>) {
    val title: String
        get() = "/" + (listOf(command) + path).joinToString(" ") { str(it, "name").orEmpty() }
    /**
     * Uses the deepest sub command's description, and a blank one counts as none.
     */
    val description: String?
        get() = str(path.lastOrNull() ?: command, "description")?.takeIf { it.isNotBlank() }
    val key: String
        get() = str(command, "id").orEmpty() + path.joinToString("") { " ${str(it, "name").orEmpty()}" }
}
