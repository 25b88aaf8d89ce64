/*
 * Four suspending calls each take a path and return a JsonElement; post and put default the body
 * to null, while patch requires one.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonElement

interface E2eeApi {
    suspend fun get(path: String): JsonElement
    suspend fun post(path: String, body: JsonElement? = null): JsonElement
    suspend fun put(path: String, body: JsonElement? = null): JsonElement
    suspend fun patch(path: String, body: JsonElement): JsonElement
}
