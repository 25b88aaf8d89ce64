/*
 * Reads a sticker JSON object into a Sticker, rejecting one that has no id.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

data class Sticker(val id: String, val name: String, val formatType: Int) {
    companion object {
        const val LOTTIE = 3
        /**
         * A missing name gives an empty string, and a missing format_type gives 1.
         */
        fun parse(o: JsonObject): Sticker? = Sticker(
            id = o.str("id") ?: return null,
            name = o.str("name") ?: "",
            formatType = o.int("format_type") ?: 1,
        )
    }
}
