package lol.dawgcord.android.data

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray

class E2ee internal constructor(
    private val api: E2eeApi,
) {
    private val mutex = Mutex()
    private lateinit var keys: Keys

    companion object {
        /** Random 24-character lowercase alphanumeric name, carrying no information about the content. */
        fun opaqueName(): String {
            val alphabet = "abcdefghijklmnopqrstuvwxyz0123456789"
            return (1..24).map { alphabet[E2eeCrypto.random.nextInt(alphabet.length)] }.joinToString("") + ".bin"
        }
    }

    suspend fun decryptAll(messages: List<Message>): Map<String, Result<Payload>> = mutex.withLock {
        val out = HashMap<String, Result<Payload>>()
        // Messages whose key is missing locally but may be recovered from the server-side backup.
        val needsFetch = ArrayList<Message>()
        for (m in messages) {
            // Messages without an envelope get no entry in the returned map.
            if (m.envelope == null) continue
            val hit = cached(m)
            if (hit != null) { out[m.id] = Result.success(hit); continue }
            val inline = runCatching { decryptOne(m, storedKey = null) }
            val err = inline.exceptionOrNull()
            // Only a missing key is retried, and only when a backup private key exists; any other
            // failure is kept as the final result.
            if (err is E2eeException && err.code == E2eeException.Code.NO_KEY && keys.backupPriv != null) needsFetch.add(m)
            else out[m.id] = inline
        }
        if (needsFetch.isNotEmpty()) {
            val storedByMsg = HashMap<String, JsonObject>()
            // At most 100 ids per query.
            for (chunk in needsFetch.chunked(100)) {
                // A failed query is swallowed, so that chunk's messages are decrypted with no
                // stored key and each gets its own failure.
                runCatching {
                    val body = buildJsonObject { putJsonArray("message_ids") { chunk.forEach { add(it.id) } } }
                    val res = api.post("/users/@me/e2ee/backup/keys/query", body) as JsonObject
                    res.arr("keys")?.objects()?.forEach { o -> o.str("message_id")?.let { storedByMsg[it] = o } }
                }
            }
            for (m in needsFetch) out[m.id] = runCatching { decryptOne(m, storedByMsg[m.id]) }
        }
        flushUploads()
        out
    }
}
