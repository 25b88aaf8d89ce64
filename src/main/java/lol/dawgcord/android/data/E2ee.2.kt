package lol.dawgcord.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import lol.dawgcord.android.data.E2eeCrypto.KeyPair
import lol.dawgcord.android.data.E2eeCrypto.b64u
import lol.dawgcord.android.data.E2eeCrypto.backupKeyMessage
import lol.dawgcord.android.data.E2eeCrypto.ed25519Public
import lol.dawgcord.android.data.E2eeCrypto.fromB64u
import lol.dawgcord.android.data.E2eeCrypto.generateX25519
import lol.dawgcord.android.data.E2eeCrypto.openJwk
import lol.dawgcord.android.data.E2eeCrypto.randomBytes
import lol.dawgcord.android.data.E2eeCrypto.sealJwk
import lol.dawgcord.android.data.E2eeCrypto.sign
import lol.dawgcord.android.data.E2eeCrypto.verify
import lol.dawgcord.android.data.E2eeCrypto.wrapSecretPassword
import lol.dawgcord.android.data.E2eeCrypto.x25519Public

class E2ee(private val api: E2eeApi) {
    companion object {
        /**
         * The name is 24 characters from a 36-symbol alphabet, plus ".bin".
         */
        fun opaqueName(): String =
            "abcdefghijklmnopqrstuvwxyz0123456789".let { c -> (1..24).map { c[E2eeCrypto.random.nextInt(c.length)] }.joinToString("") } + ".bin"
    }

    private lateinit var userId: String
    private lateinit var keys: Keys

    private suspend fun restoreFromSecret(bs: ByteArray, backup: JsonObject) {
        // This is 32 bytes, the same size createBackup generates.
        require(bs.size == 32) { "invalid backup secret" }
        val (pub2, priv2) = openJwk(bs, "identity", userId, str(backup, "wrapped_identity")!!)
        val (backupPub, backupPrv) = openJwk(bs, "backup-key", userId, str(backup, "wrapped_backup_key")!!)
        // The unwrapped identity must match both the stored public key and the key derived from
        // its own private half.
        require(pub2 == str(backup, "identity_key") && b64u(ed25519Public(fromB64u(priv2))) == pub2) { "backup identity doesn't match" }
        require(backupPub == str(backup, "backup_public_key") && b64u(x25519Public(fromB64u(backupPrv))) == backupPub) { "backup key doesn't match" }
        val msg = backupKeyMessage(userId, backupPub)
        // This checks the signature made in createBackup, which ties the backup key to this
        // identity and user.
        require(verify(pub2, msg, str(backup, "backup_key_signature") ?: "")) { "invalid backup key signature" }
        // Keys are assigned only after every check above passes, so a failed require leaves the
        // current keys untouched.
        keys.identityPub = pub2; keys.identityPriv = priv2; keys.backupPub = backupPub; keys.backupPriv = backupPrv; keys.secret = b64u(bs)
        save()
    }

    private suspend fun unwrapWithPassword(backup: JsonObject, password: String): ByteArray? {
        val kdf = obj(backup, "kdf") ?: return null
        val wrapped = str(backup, "wrapped_secret") ?: return null
        val backupSalt = str(backup, "salt") ?: return null
        // Runs on Default because the password key derivation is CPU-heavy.
        return withContext(Dispatchers.Default) { unwrapSecret(kdf, backupSalt, password, wrapped, userId) }
    }

    private suspend fun serverSecret(password: String): ByteArray? =
        runCatching {
            val resp = api.post("/users/@me/e2ee/backup/escrow/recover", buildJsonObject { put("password", password) }) as JsonObject
            val secret = fromB64u(str(resp, "backup_secret")!!)
            if (secret.size == 32) secret else null
        }.getOrNull()

    private suspend fun createBackup(password: String) {
        val idPriv = keys.identityPriv ?: return
        val idPub = keys.identityPub ?: return
        val secret = randomBytes(32)
        val backup = generateX25519()
        val (salt, wrappedSecret, params) = withContext(Dispatchers.Default) { wrapSecretPassword(userId, password, secret) }
        val identity = KeyPair(fromB64u(idPriv), fromB64u(idPub))
        val upload = buildJsonObject {
            put("version", 0); put("mode", "password")
            putJsonObject("kdf") { put("name", "argon2id"); params.forEach { (k, v) -> put(k, v) } }
            put("salt", salt); put("wrapped_secret", wrappedSecret); put("identity_key", idPub)
            // The labels and userId used here must match the ones passed to openJwk in
            // restoreFromSecret.
            put("wrapped_identity", sealJwk(secret, "identity", userId, "Ed25519", identity))
            put("backup_public_key", b64u(backup.publicKey))
            put("backup_key_signature", sign(identity.privateKey, backupKeyMessage(userId, b64u(backup.publicKey))))
            put("wrapped_backup_key", sealJwk(secret, "backup-key", userId, "X25519", backup))
        }
        api.put("/users/@me/e2ee/backup", upload)
        // Local keys change only after the upload returns, so a failed put leaves the previous
        // backup state in place.
        keys.secret = b64u(secret); keys.backupPub = b64u(backup.publicKey); keys.backupPriv = b64u(backup.privateKey)
        save()
    }
}
