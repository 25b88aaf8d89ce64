package lol.dawgcord.android.ui

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str

/**
 * Per-app widget config and the viewer's profile-identity-derived attributes,
 * cached for the lifetime of the process with no expiry.
 *
 * Two concurrent renders can both miss and both fetch; the last put wins on the
 * same value, so it's wasted work, not corruption.
 */
internal object AppWidgetCache {
    val configs: SnapshotStateMap<String, JsonObject?> = mutableStateMapOf()

    suspend fun config(vm: AppViewModel, appId: String): JsonObject? {
        // containsKey rather than a null check: an empty fetch is cached as null and
        // never retried.
        if (configs.containsKey(appId)) return configs[appId]
        // Any other exception becomes null here, but an error is not cached, so it is retried later.
        val r = runCatching { vm.rest.appWidgetConfigs(appId).firstOrNull() }
        (r.exceptionOrNull() as? CancellationException)?.let { throw it }
        val c = r.getOrNull()
        if (r.isSuccess) configs[appId] = c
        return c
    }

    val identities: SnapshotStateMap<String, Map<String, Map<String, Any?>>> = mutableStateMapOf()

    // appId -> { name -> value }, keyed by the entry's name
    suspend fun identity(vm: AppViewModel, userId: String): Map<String, Map<String, Any?>> {
        identities[userId]?.let { return it }
        // A failed fetch leaves an empty map, which is returned but not cached, so it is retried.
        val res = runCatching { vm.rest.applicationIdentities(userId) }
        (res.exceptionOrNull() as? CancellationException)?.let { throw it }
        val rows = res.getOrDefault(emptyList())
        val m = rows.mapNotNull { r ->
            val appId = r.str("application_id") ?: return@mapNotNull null
            val dyn = r.obj("profile")?.obj("data")?.arr("dynamic")?.objects().orEmpty()
            appId to dyn.mapNotNull { e ->
                val n = e.str("name") ?: return@mapNotNull null
                val p = e["value"] as? JsonPrimitive ?: return@mapNotNull null
                // Strings stay text, numbers become Double (7 gives 7.0), booleans their text and
                // JSON null an empty string.
                n to if (p.isString) p.content else (p.doubleOrNull ?: p.contentOrNull ?: "")
            }.toMap()
        }.toMap()
        if (res.isSuccess) identities[userId] = m
        return m
    }
}
