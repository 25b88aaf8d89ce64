package lol.dawgcord.android.data

import java.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class E2ee(
    private val api: E2eeApi,
) {
    enum class Status { OFF, STARTING, NEEDS_PASSWORD, READY, NEEDS_WEB_SETUP, ERROR }

    private val directory = HashMap<String, DirEntry>()
    private var keys = Keys()
    private var userId: String = ""
    private var identityCreatedAt: Long? = null
    private var encryptedChannels = HashSet<String>()
    private var plaintextChannels = HashSet<String>()
    private var privateByDefault = true
    private var backup: JsonObject? = null
    private var devices: List<JsonObject> = emptyList()
    private var serverKey: String? = null

    // ---- Keys ----

    private suspend fun ensureKeys(password: String?) {
        var deviceInfo = api.get("/users/@me/e2ee" + (keys.deviceId?.let { "?device_id=$it" } ?: "")) as JsonObject
        var list = deviceInfo.arr("devices")?.objects() ?: emptyList()
        // A revoked device wipes all local keys, identity included, so setup restarts from the
        // backup or password.
        if (keys.deviceId != null && list.any {
            it.str("device_id") == keys.deviceId && it.str("status") == "revoked"
        }) {
            // Drop stale/revoked device material before creating a replacement.
            keys.deviceId = null; keys.devicePub = null; keys.devicePriv = null
            keys.prekeys.clear(); keys.secret = null; keys.backupPriv = null
            keys.backupPub = null; keys.identityPriv = null; keys.identityPub = null
            save()
        }
        encryptedChannels = HashSet(deviceInfo.arr("channels")?.strings() ?: emptyList())
        plaintextChannels = HashSet(deviceInfo.arr("plaintext_channels")?.strings() ?: emptyList())
        // A missing flag counts as private.
        privateByDefault = deviceInfo.bool("private_by_default") ?: true
        var backup = fetchBackup()
        this.backup = backup

        var serverKey = deviceInfo.str("identity_key")
        if (serverKey == null) {
            if (password == null) {
                setStatus(Status.NEEDS_PASSWORD, "Enter your password to set up encrypted messages.")
                return
            }
            val identity = E2eeCrypto.generateEd25519()
            keys.identityPub = E2eeCrypto.b64u(identity.publicKey)
            keys.identityPriv = E2eeCrypto.b64u(identity.privateKey)
            save()
            deviceInfo = api.put("/users/@me/e2ee/identity",
                buildJsonObject { put("public_key", keys.identityPub!!) }) as JsonObject
            // A successful identity upload must return identity_key; its absence throws.
            serverKey = deviceInfo.str("identity_key")!!
        }
        this.serverKey = serverKey
        // A missing or unparseable timestamp leaves this null.
        identityCreatedAt = deviceInfo.str("identity_created_at")
            ?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }

        // Local identity keys or a backup made for another identity key are not used.
        if (keys.identityPub != null && keys.identityPub != serverKey) {
            keys.identityPub = null; keys.identityPriv = null
        }
        // Only the local copy is dropped; this.backup keeps the fetched value and is checked again
        // before READY.
        if (backup != null && backup.str("identity_key") != serverKey) backup = null

        // Try the cached secret first; it is dropped if it no longer opens the backup.
        if (backup != null && keys.secret != null &&
            !(keys.identityPriv != null && keys.backupPub == backup.str("backup_public_key"))) {
            try {
                restoreFromSecret(E2eeCrypto.fromB64u(keys.secret!!), backup!!)
            } catch (e: Throwable) { keys.secret = null }
        }
        // Then the password-wrapped backup, then the secret held by the server.
        if (backup != null && keys.secret == null && password != null &&
            backup.str("mode") == "password") {
            unwrapWithPassword(backup!!, password)?.let { restoreFromSecret(it, backup!!) }
        }
        if (backup != null && keys.secret == null && password != null) {
            val fromServer = serverSecret(password)
            if (fromServer != null) {
                try { restoreFromSecret(fromServer, backup!!) } catch (e: Throwable) {}
            }
        }

        // A backup is created only when the identity key is held locally and no backup matches the
        // server identity.
        if (keys.identityPriv != null && backup == null && password != null) {
            try { createBackup(password) } catch (e: Throwable) {}
        }

        // With a matching backup the password can still unlock it; without one, the identity
        // exists only on another client.
        if (keys.identityPriv == null) {
            save()
            setStatus(
                if (backup != null) Status.NEEDS_PASSWORD else Status.NEEDS_WEB_SETUP,
                if (backup != null) {
                    if (password != null) "That password didn't unlock your encrypted messages."
                    else "Enter your password to read encrypted messages."
                } else {
                    "Open Dawgcord on the web once to finish setting up encryption, then try again."
                },
            )
            return
        }

        // The device id is derived from the new public key, and old prekeys are cleared because
        // they were signed for the previous device.
        if (keys.deviceId == null) {
            val device = E2eeCrypto.generateEd25519()
            keys.devicePub = E2eeCrypto.b64u(device.publicKey)
            keys.devicePriv = E2eeCrypto.b64u(device.privateKey)
            keys.deviceId = E2eeCrypto.deviceIdFor(keys.devicePub!!)
            keys.prekeys.clear()
        }
        // Prekey ids start at 1 and grow by one per rotation.
        if (keys.prekeys.isEmpty()) keys.prekeys.add(newPrekey(1))
        save()

        var registered = list.firstOrNull { it.str("device_id") == keys.deviceId }
        var current = currentPrekey()
        // Rotate the prekey after a week; retired prekeys are kept for 30 days.
        if (registered != null && System.currentTimeMillis() - current.createdAt > 604_800_000L) {
            val next = newPrekey(current.id + 1)
            current.retiredAt = System.currentTimeMillis()
            keys.prekeys = (keys.prekeys.filter {
                val retiredAt = it.retiredAt
                retiredAt == null || System.currentTimeMillis() - retiredAt < 2_592_000_000L
            } + next).toMutableList()
            save()
            api.put("/users/@me/e2ee/devices/${keys.deviceId}/prekey", buildJsonObject {
                put("id", next.id); put("public_key", next.pub); put("signature", next.sig)
            })
            current = next
            // Clearing registered makes confirmed false below, so the device is posted again with
            // the new prekey.
            registered = null
        }

        val message = E2eeCrypto.deviceMessage(userId, keys.deviceId!!, keys.devicePub!!)
        val signedPrekey = registered?.obj("prekey")
        // The server record is accepted only if it carries the current prekey id and is signed by
        // the server identity key; otherwise the device is re-registered.
        val confirmed = registered != null && signedPrekey?.int("id") == current.id &&
            ensureKeysSignedBy(serverKey, message, registered)
        if (!confirmed) {
            registered = api.post("/users/@me/e2ee/devices", buildJsonObject {
                put("device_id", keys.deviceId!!)
                put("signing_key", keys.devicePub!!)
                put("identity_signature", E2eeCrypto.sign(
                    E2eeCrypto.fromB64u(keys.identityPriv!!), message))
                put("name", "Dawgcord Android")
                putJsonObject("prekey") {
                    put("id", current.id); put("public_key", current.pub); put("signature", current.sig)
                }
            }) as JsonObject
            // The stale server entry for this device is replaced by the registration response.
            devices = list.filter { it.str("device_id") != keys.deviceId } + registered
        } else {
            devices = list
        }
        // The cached directory entry for this user is dropped because the device list may have
        // changed.
        directory.remove(userId)
        // Refresh the backup when the stored one doesn't belong to the server identity.
        if (keys.secret != null && this.backup?.str("identity_key") != serverKey) this.backup = fetchBackup()
        if (!ensureKeysSignedBy(serverKey, message, registered!!)) {
            setStatus(Status.ERROR, "This phone couldn't be linked for encrypted messages.")
            return
        }
        setStatus(Status.READY)
        // Publish server recovery once the device is ready; failures are ignored.
        runCatching { publishServerRecovery() }
    }

    companion object {
        /** Opaque 24-character random name with a .bin suffix. */
        fun opaqueName(): String {
            val alphabet = "abcdefghijklmnopqrstuvwxyz0123456789"
            // 24 picks from 36 characters.
            return (1..24).map { alphabet[E2eeCrypto.random.nextInt(alphabet.length)] }
                .joinToString("") + ".bin"
        }
    }
}
