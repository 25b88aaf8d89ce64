package lol.dawgcord.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class E2ee(
    private val api: E2eeApi,
    val userId: String,
) {
    /** Lifecycle state of encryption on this device. */
    enum class Status { OFF, STARTING, NEEDS_PASSWORD, READY, NEEDS_WEB_SETUP, ERROR }

    private val mutex = Mutex()
    private var status: Status = Status.OFF
    private var backup: JsonObject? = null
    private var keys: Keys? = null

    private var onStatus: ((Status) -> Unit)? = null

    /**
     * Sends the new password to the server, then wraps the stored secret with
     * that password and replaces the key backup with it.
     */
    suspend fun usePassword(password: String) = mutex.withLock {
        // Fails with LOCKED before any network call, so the server password is never changed
        // unless the secret is already unlocked here.
        val secret = keys?.secret?.let { E2eeCrypto.fromB64u(it) }
            ?: throw E2eeException(
                E2eeException.Code.LOCKED,
                "Unlock encrypted messages on this phone first.",
            )
        api.post("/users/@me/e2ee/password", buildJsonObject { put("password", password) })
        val current = fetchBackup() ?: throw E2eeException(
            E2eeException.Code.NO_KEY,
            "Your keys aren't backed up yet.",
        )
        // Wrapping runs on Dispatchers.Default so the argon2id work stays off the caller's thread.
        val (salt, wrappedSecret, kdf) = withContext(Dispatchers.Default) {
            E2eeCrypto.wrapSecretPassword(userId, password, secret)
        }
        val body = buildJsonObject {
            // Keeps the server's backup version, or 0 when it has none.
            put("version", int(current, "version") ?: 0)
            put("mode", "password")
            putJsonObject("kdf") {
                put("name", "argon2id")
                for ((k, v) in kdf) put(k, v)
            }
            put("salt", salt)
            put("wrapped_secret", wrappedSecret)
        }
        // If the PATCH reply isn't a JSON object, the backup is fetched again.
        backup = api.patch("/users/@me/e2ee/backup", body) as? JsonObject ?: fetchBackup()
        // Republish server recovery after replacing the backup; a failure here is ignored.
        runCatching { publishServerRecovery() }
        // Sends the unchanged status so listeners can refresh.
        onStatus?.invoke(status)
    }

    /**
     * Restores the keys from a backup that is locked with a recovery code.
     */
    suspend fun unlockWithRecoveryCode(code: String) = mutex.withLock {
        // Checks the code's format before fetching anything.
        if (!E2eeCrypto.isRecoveryCode(code)) {
            throw E2eeException(E2eeException.Code.BAD_SIGNATURE, "That isn't a recovery code. It has 32 letters and numbers.")
        }
        val current = fetchBackup()
        if (current == null ||
            str(current, "mode") != "recovery" ||
            str(current, "wrapped_secret") == null
        ) {
            throw E2eeException(E2eeException.Code.NO_KEY, "Your keys aren't locked with a recovery code.")
        }
        val secret = withContext(Dispatchers.Default) { recoverySecret(current, code) }
            ?: throw E2eeException(E2eeException.Code.BAD_SIGNATURE, "That recovery code didn't work.")
        // Problems found above are thrown to the caller. From here on, errors become the ERROR
        // status instead.
        setStatus(Status.STARTING)
        try {
            restoreFromSecret(secret, current)
            ensureKeys(null)
        } catch (e: Exception) {
            setStatus(Status.ERROR, e.message ?: "Encryption couldn't start")
        }
    }

    companion object {
        fun opaqueName(): String = buildString {
            val alphabet = "abcdefghijklmnopqrstuvwxyz0123456789"
            // Produces 24 characters from the 36 listed, plus ".bin", for 28 characters in all.
            repeat(24) { append(alphabet[E2eeCrypto.random.nextInt(alphabet.length)]) }
            append(".bin")
        }
    }
}
