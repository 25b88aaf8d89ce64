package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/** A presence activity other than the custom status (0 playing, 1 streaming, 2 listening, 3 watching, 5 competing). */
data class Activity(
    val type: Int,
    val name: String,
    val details: String? = null,
    val state: String? = null,
) {
    companion object {
        fun parse(o: JsonObject): Activity =
            Activity(o.int("type") ?: 0, o.str("name") ?: "", o.str("details"), o.str("state"))
    }
}
