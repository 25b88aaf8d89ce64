package lol.dawgcord.android.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class E2ee(
    private val api: E2eeApi,
    private var userId: String?,
) {
    // "message id:signature" → decrypted payload.
    private val plaintext = HashMap<String, Payload>()

    private lateinit var keys: Keys
    private val pendingUploads = linkedMapOf<String, JsonObject>() // message_id → {enc, wrapped}, for the key backup
    private var identityCreatedAt: Long? = null

    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = false
    }

    private suspend fun decryptOne(m: Message, storedKey: JsonObject?): Payload {
        val env = m.envelope ?: throw E2eeException(E2eeException.Code.BAD_ENVELOPE, "Not encrypted")
        // Only version 1 with this exact algorithm and a keys array is accepted. Everything else
        // fails before any key is touched.
        if (env.int("v") != 1 || env.str("alg") != "x25519-hpke-aes256gcm-ed25519" || env["keys"] !is kotlinx.serialization.json.JsonArray) {
            throw E2eeException(E2eeException.Code.BAD_ENVELOPE, "Unsupported encrypted message")
        }
        // Without a backup private key, a phone that isn't ready can't open anything, so this
        // fails early.
        if (!ready && keys.backupPriv == null) {
            throw E2eeException(E2eeException.Code.LOCKED, "Encrypted messages are locked on this phone")
        }
        val authorId = m.author.id
        val mid = env.str("mid")
        // Rejects an envelope whose own message id differs, so an envelope copied onto another
        // message fails here.
        if (mid != null && mid != m.id) throw E2eeException(E2eeException.Code.BAD_ENVELOPE, "Envelope belongs to another message")
        val nonce = m.nonce
        // The binding needs either the envelope's message id or the nonce.
        if (mid == null && nonce == null) throw E2eeException(E2eeException.Code.BAD_ENVELOPE, "Missing nonce")
        val senderDeviceId = env.str("sender_device")
            ?: throw E2eeException(E2eeException.Code.BAD_ENVELOPE, "Missing sender")

        // If the sender's device is missing from a directory entry older than 3 seconds,
        // fetch the entry once more.
        var senderEntry = keysFor(listOf(authorId)).first()
        var sender = senderEntry.devices.firstOrNull { it.id == senderDeviceId }
        // Refetches at most once, and only when the cached entry is over 3000 ms old. An entry
        // fetched 5000 ms ago is refetched; one fetched 1000 ms ago is not.
        if (sender == null && System.currentTimeMillis() - senderEntry.fetchedAt > 3000) {
            senderEntry = keysFor(listOf(authorId), force = true).first()
            sender = senderEntry.devices.firstOrNull { it.id == senderDeviceId }
        }

        // When the message was sent: a device revoked at time T no longer signs for sends
        // at or after T, and an identity reset at T covers the older history.
        val sentAt = Snowflake.timeMillis(m.id) ?: 0L

        if (sender == null) {
            // Report a reset if the message predates the sender's current identity.
            val resetAt = senderEntry.identityCreatedAt
            if (resetAt != null && sentAt < resetAt) {
                throw E2eeException(E2eeException.Code.RESET, "Sent before encryption was reset")
            }
            throw E2eeException(E2eeException.Code.BAD_SIGNATURE, "The sender's device couldn't be verified")
        }
        val revokedAt = sender.revokedAt
        // A revoked device with no revocation time fails for every message. With revokedAt 1000, a
        // send at 999 passes and one at 1000 fails.
        if (sender.status == "revoked" && (revokedAt == null || sentAt >= revokedAt)) {
            throw E2eeException(E2eeException.Code.BAD_SIGNATURE, "Sent from a device that was removed")
        }
        val nonceB = E2eeCrypto.binding(mid, nonce)
        // The signature covers the whole envelope except "sig" and is checked before
        // any key slot is used.
        val sig = env.str("sig") ?: ""
        val unsigned = JsonObject(env.filterKeys { it != "sig" })
        if (!E2eeCrypto.verify(sender.signingKey, E2eeCrypto.signedPayload(m.channelId, authorId, nonceB, unsigned), sig)) {
            throw E2eeException(E2eeException.Code.BAD_SIGNATURE, "Signature check failed")
        }
        val aad = E2eeCrypto.messageAad(m.channelId, authorId, senderDeviceId, nonceB)

        val keysArr = env["keys"] as kotlinx.serialization.json.JsonArray
        val ourSlot = keysArr.objects().firstOrNull { it.str("device_id") == keys.deviceId }
        // A slot naming a prekey we no longer hold yields no key, and decryption falls through to
        // the backup paths.
        val ourPrekey = ourSlot?.let { slot -> keys.prekeys.firstOrNull { it.id == slot.int("prekey_id") } }
        var msgKey = if (ourSlot != null && ourPrekey != null) {
            // A failed unwrap becomes null rather than an error, so the backup slot and the stored
            // key still get a try.
            runCatching {
                E2eeCrypto.hpkeOpen(
                    E2eeCrypto.fromB64u(ourPrekey.priv), ourSlot.str("enc")!!, ourSlot.str("wrapped")!!,
                    "fosscord-e2ee/v1/wrap", "$aad\n${ourSlot.str("device_id")}"
                )
            }.getOrNull()
        } else null

        // Our backup slot in the envelope, opened with the backup key.
        val backups = env.arr("backup")
        val ourBackup = backups?.objects()?.firstOrNull { it.str("user_id") == userId }
        val backupPriv = keys.backupPriv
        var inBackup = false
        if (ourBackup != null && backupPriv != null) {
            val backupKey = runCatching {
                E2eeCrypto.hpkeOpen(
                    E2eeCrypto.fromB64u(backupPriv), ourBackup.str("enc")!!, ourBackup.str("wrapped")!!,
                    "fosscord-e2ee/v1/backup-wrap", "$aad\nbackup:$userId"
                )
            }.getOrNull()
            // True only when the backup slot actually opened; that alone suppresses re-uploading
            // this key.
            inBackup = backupKey != null
            if (msgKey == null) msgKey = backupKey
        }
        // Last resort: the stored backup key for this message.
        if (msgKey == null && storedKey != null && backupPriv != null) {
            msgKey = runCatching {
                E2eeCrypto.hpkeOpen(
                    E2eeCrypto.fromB64u(backupPriv), storedKey.str("enc")!!, storedKey.str("wrapped")!!,
                    "fosscord-e2ee/v1/backup-wrap", E2eeCrypto.storedKeyAad(userId, m.id, sig)
                )
            }.getOrNull()
        }
        // The errors are checked in order: locked, then our own identity reset, then no key.
        if (msgKey == null) {
            if (keys.backupPriv == null) {
                throw E2eeException(E2eeException.Code.LOCKED, "Encrypted messages are locked on this phone")
            }
            val resetAt = identityCreatedAt
            if (resetAt != null && sentAt < resetAt) {
                throw E2eeException(E2eeException.Code.RESET, "Sent before encryption was reset")
            }
            throw E2eeException(E2eeException.Code.NO_KEY, "Sent before this phone was set up")
        }

        val pt = E2eeCrypto.aesDecrypt(
            msgKey, E2eeCrypto.fromB64u(env.str("iv")!!), E2eeCrypto.fromB64u(env.str("ct")!!),
            E2eeCrypto.utf8(aad)
        )
        val payload = Payload.parse(json.parseToJsonElement(pt.decodeToString()) as JsonObject)

        // A key opened through our prekey slot, with no backup slot of ours that opened,
        // is sealed to the backup key and queued for upload.
        if (ourSlot != null && ourPrekey != null && !inBackup && keys.backupPub != null && m.id !in keys.uploaded) {
            val (enc, wrapped) = E2eeCrypto.hpkeSeal(
                keys.backupPub!!, msgKey, "fosscord-e2ee/v1/backup-wrap", E2eeCrypto.storedKeyAad(userId, m.id, sig)
            )
            pendingUploads[m.id] = buildJsonObject {
                put("message_id", m.id); put("enc", enc); put("wrapped", wrapped)
            }
        }

        // The cache key includes the signature, so a newly signed envelope under the same message
        // id gets its own entry.
        plaintext[m.id + ":" + sig] = payload
        return payload
    }

    private suspend fun flushUploads() {
        while (pendingUploads.isNotEmpty()) {
            // Sends at most 100 keys per request, removing them from the queue first.
            val batch = pendingUploads.values.take(100)
            val ids = batch.mapNotNull { it.str("message_id") }
            ids.forEach { pendingUploads.remove(it) }
            try {
                api.post("/users/@me/e2ee/backup/keys", buildJsonObject {
                    put("keys", JsonArray(batch))
                })
            } catch (e: Throwable) {
                // Stops on the first failed request; batches not yet taken stay queued.
                return
            }
            // Ids count as uploaded only after the request succeeds.
            keys.uploaded.addAll(ids)
            save()
        }
    }

    companion object {
        /** A random, non-identifying name for an encrypted file: a 24-char lowercase ID
         *  and the fixed `.bin` extension. */
        fun opaqueName(): String {
            val chars = "abcdefghijklmnopqrstuvwxyz0123456789"
            // 24 picks from 36 characters give 36^24 possible names.
            return (1..24).map { chars[E2eeCrypto.random.nextInt(chars.length)] }.joinToString("") + ".bin"
        }
    }
}
