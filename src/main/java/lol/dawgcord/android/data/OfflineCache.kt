package lol.dawgcord.android.data

import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/**
 * Per-account on-disk cache, keyed by the account's user id.
 */
object OfflineCache {

    /**
     * Until init runs, every save does nothing and every load returns null.
     */
    private var root: File? = null
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    fun init(filesDir: File) {
        root = File(filesDir, "offline")
    }

    private fun dir(userId: String): File? {
        val r = root ?: return null
        // A user id is digits; anything else must not become a path component.
        if (userId.isBlank() || !userId.all { it.isDigit() }) return null
        return File(r, userId).apply { mkdirs() }
    }

    /**
     * Keeps letters and digits only, at most 32, so "12/../34" becomes the file name part "1234".
     */
    private fun safe(id: String) = id.filter { it.isLetterOrDigit() }.take(32)

    fun saveReady(userId: String, ready: JsonObject) {
        val d = dir(userId) ?: return
        // Failures are swallowed, so the cache is best effort.
        runCatching {
            File(d, "ready.json.part").writeText(ready.toString())
            // Atomic-ish: a torn write must not corrupt the previous good copy.
            File(d, "ready.json.part").renameTo(File(d, "ready.json"))
        }
    }

    /**
     * A missing or unreadable file, or a top level that is not an object, gives null.
     */
    fun loadReady(userId: String): JsonObject? =
        dir(userId)?.let { d ->
            runCatching { json.parseToJsonElement(File(d, "ready.json").readText()) as? JsonObject }.getOrNull()
        }

    fun saveMessages(userId: String, channelId: String, page: List<JsonObject>) {
        val d = dir(userId) ?: return
        runCatching {
            // Keep at most fifty messages of the page.
            File(d, "m_${safe(channelId)}.json").writeText(JsonArray(page.take(50)).toString())
        }
    }

    fun loadMessages(userId: String, channelId: String): List<JsonObject>? {
        val d = dir(userId) ?: return null
        return runCatching {
            // Elements that are not objects are dropped rather than failing the whole page.
            val arr = json.parseToJsonElement(File(d, "m_${safe(channelId)}.json").readText()) as? JsonArray
            arr?.mapNotNull { it as? JsonObject }
        }.getOrNull()
    }

    /**
     * Deletes everything cached for the account.
     */
    fun wipe(userId: String) { dir(userId)?.deleteRecursively() }
}
