package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/** A guild role. Colors are 0xRRGGBB; 0 means none. */
data class Role(
    val id: String,
    val name: String,
    val color: Int = 0,
    /** Second and third gradient stops from `colors`; null for a plain color. */
    val secondaryColor: Int? = null,
    val tertiaryColor: Int? = null,
    val position: Int = 0,
    val permissions: Long = 0L,
    val hoist: Boolean = false,
    val managed: Boolean = false,
    val mentionable: Boolean = false,
    /** Icon image hash. */
    val icon: String? = null,
    val unicodeEmoji: String? = null,
) {
    val colorInt: Int get() = color
    val iconUrl: String? get() = icon
    val isAdmin: Boolean get() = (permissions and Perm.ADMINISTRATOR) != 0L

    companion object {
        fun parse(o: JsonObject): Role? {
            val id = o.str("id") ?: return null
            val colors = o.obj("colors")
            return Role(
                id = id,
                name = o.str("name") ?: "",
                color = colors?.int("primary_color") ?: o.int("color") ?: 0,
                secondaryColor = colors?.int("secondary_color"),
                tertiaryColor = colors?.int("tertiary_color"),
                position = o.int("position") ?: 0,
                permissions = o.bits("permissions"),
                hoist = o.bool("hoist") ?: false,
                managed = o.bool("managed") ?: false,
                mentionable = o.bool("mentionable") ?: false,
                icon = o.str("icon"),
                unicodeEmoji = o.str("unicode_emoji"),
            )
        }
    }
}
