/*
 * Reads an optional display-name style object into font, effect and color values.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

data class NameStyle(val fontId: Int, val effectId: Int, val colors: List<Int>) {
    companion object {
        // Returns null when no font, effect or colors are set
        fun parse(o: JsonObject?): NameStyle? {
            o ?: return null
            // Color entries that aren't integer primitives are skipped rather than failing the
            // parse.
            val colors = o.arr("colors")?.mapNotNull { (it as? JsonPrimitive)?.intOrNull } ?: emptyList()
            val font = o.int("font_id") ?: 0
            val effect = o.int("effect_id") ?: 0
            // Zero counts as unset, so an object with font_id 0 and no colors still gives null.
            if (font == 0 && effect == 0 && colors.isEmpty()) return null
            return NameStyle(font, effect, colors)
        }
    }
}
