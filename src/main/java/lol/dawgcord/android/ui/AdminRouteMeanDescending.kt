/*
 * Sorts route stats by mean_ms, slowest first; a missing or non-numeric mean counts as 0.0.
 */
package lol.dawgcord.android.ui

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

val AdminRouteMeanDescending = compareByDescending<JsonObject> {
    (it["mean_ms"] as? JsonPrimitive)?.content?.toDoubleOrNull() ?: 0.0
}
