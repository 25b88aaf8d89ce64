package lol.dawgcord.android.data

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class E2ee(
    private val api: E2eeApi,
) {
    private val mutex = Mutex()
    private var userId = ""
    private var keys = Keys()
    private var backup: JsonObject? = null
    private var status = Status.UNKNOWN
    private var onStatus: ((Status) -> Unit)? = null

    private suspend fun publishServerRecovery() {
        val secret = keys.secret?.let { E2eeCrypto.fromB64u(it) } ?: return
        val b = backup ?: return
        val identityPub = keys.identityPub ?: return
        val identityPriv = keys.identityPriv ?: return
        val deviceId = keys.deviceId ?: return
        val version = int(b, "version") ?: return
        // Escrow only a backup created for this identity key; otherwise the signed proof would
        // name a key the backup doesn't use.
        if (str(b, "identity_key") != identityPub) return
        val current = api.get("/users/@me/e2ee/backup/escrow") as? JsonObject
        // Skip the upload when the server escrow is ready and already matches this identity key,
        // backup public key and version.
        if (current != null &&
            bool(current, "ready") == true &&
            str(current, "identity_key") == identityPub &&
            str(current, "backup_public_key") == str(b, "backup_public_key") &&
            int(current, "backup_version") == version
        ) return
        api.put("/users/@me/e2ee/backup/escrow", buildJsonObject {
            put("identity_key", identityPub)
            put("backup_version", version)
            put("device_id", deviceId)
            put("backup_secret", E2eeCrypto.b64u(secret))
            // The signature binds user, identity key, version, device and secret together, signed
            // with the identity private key.
            put(
                "signature",
                E2eeCrypto.sign(
                    E2eeCrypto.fromB64u(identityPriv),
                    E2eeCrypto.recoveryProof(userId, identityPub, version, deviceId, secret),
                ),
            )
        })
    }

    companion object {
        /**
         * 24 characters from a 36-symbol alphabet plus ".bin", giving a 28-character name.
         */
        fun opaqueName(): String =
            (1..24).map { "abcdefghijklmnopqrstuvwxyz0123456789"[E2eeCrypto.random.nextInt("abcdefghijklmnopqrstuvwxyz0123456789".length)] }.joinToString("") + ".bin"

        // True when the device is active and its identity signature verifies.
        private fun signedBy(key: String, message: String, device: JsonObject?): Boolean =
            device != null && str(device, "status") == "active" &&
                E2eeCrypto.verify(key, message, str(device, "identity_signature") ?: "")
    }

    suspend fun useRecoveryCode(code: String) = mutex.withLock {
        val secret = keys.secret?.let { E2eeCrypto.fromB64u(it) }
            ?: throw E2eeException(E2eeException.Code.LOCKED, "Unlock encrypted messages on this phone first.")
        val b = fetchBackup() ?: throw E2eeException(E2eeException.Code.NO_KEY, "Your keys aren't backed up yet.")
        val (salt, wrapped) = E2eeCrypto.wrapSecretRecovery(userId, code, secret)
        val restored = api.patch("/users/@me/e2ee/backup", buildJsonObject {
            put("version", int(b, "version") ?: 0)
            put("mode", "recovery")
            putJsonObject("kdf") { put("name", "hkdf-sha256") }
            put("salt", salt)
            put("wrapped_secret", wrapped)
        }) as? JsonObject
        // Fall back to refetching when the patch response isn't a JSON object.
        backup = restored ?: fetchBackup()
        // Escrow failures are swallowed so a saved recovery code still counts as success.
        runCatching { publishServerRecovery() }
        onStatus?.invoke(status)
    }
}
