package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** Build a JSON object from kotlin values, for request bodies. */
fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = buildJsonObject {
    for ((k, v) in pairs) {
        // A null value writes an explicit JSON null, so the key is sent rather than omitted.
        when (v) {
            null -> put(k, JsonNull)
            is String -> put(k, v)
            is Number -> put(k, v)
            is Boolean -> put(k, v)
            is JsonElement -> put(k, v)
            is List<*> -> putJsonArray(k) {
                // Other list items become their toString() text; a null item becomes the string
                // "null".
                for (e in v) when (e) {
                    is String -> add(e)
                    is Number -> add(e)
                    is JsonElement -> add(e)
                    else -> add(e.toString())
                }
            }
            else -> put(k, v.toString())
        }
    }
}
