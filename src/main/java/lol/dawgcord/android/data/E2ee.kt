/*
 * Manages end-to-end encryption for one signed-in user on this device. It keeps the identity,
 * backup and device key pairs and signed prekeys as one JSON record in the key-value store, and it
 * registers the device with the server. It also builds and opens encrypted message envelopes.
 * start, reset or unlockWithRecoveryCode runs ensureKeys, and only a READY status lets encrypt
 * run, while decryption also works with just the backup private key. encrypt resolves recipients
 * through membersOf and keysFor into the shared directory cache and wraps one random content key
 * per active device and per backup key. decryptAll and decryptOne verify, open and cache payloads,
 * queuing backup-wrapped keys that flushUploads sends in batches.
 */
package lol.dawgcord.android.data

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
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
import java.time.Instant
import kotlinx.serialization.json.JsonPrimitive
import lol.dawgcord.android.data.E2eeCrypto.aesEncrypt
import lol.dawgcord.android.data.E2eeCrypto.binding
import lol.dawgcord.android.data.E2eeCrypto.hpkeSeal
import lol.dawgcord.android.data.E2eeCrypto.messageAad
import lol.dawgcord.android.data.E2eeCrypto.signedPayload
import lol.dawgcord.android.data.E2eeCrypto.utf8
import kotlinx.serialization.json.JsonArray

/**
 * Holds all encryption state for whichever user was last passed to start. api carries every server
 * call, and store persists the key record under a name derived from userId. The start, unlock,
 * reset, encrypt and decryptAll entry points run under one mutex, so they never interleave with
 * each other.
 */
class E2ee(
    private val api: E2eeApi,
    private val store: KeyValueStore,
) {
    // --- state -----------------------------------------------------------------

    enum class Status { OFF, STARTING, NEEDS_PASSWORD, READY, NEEDS_WEB_SETUP, ERROR }

    /** One device from a user's directory listing. */
    class DirDevice(
        val id: String,
        val signingKey: String,
        val status: String,
        val prekeyId: Int,
        val prekeyPublic: String,
        /** Null unless the device has been revoked. */
        val revokedAt: Long?,
    )

    /** One user's directory record with the devices it lists. */
    class DirEntry(
        val userId: String,
        val identityKey: String?,
        val identityCreatedAt: Long?,
        val backupKey: String?,
        /** The published device listing. */
        val devices: List<DirDevice>,
        val fetchedAt: Long,
    )

    /** This device's key material. */
    private class Keys {
        /**
         * Derived from devicePub through deviceIdFor when the device is created; null means
         * ensureKeys will generate and register a new device.
         */
        var deviceId: String? = null
        /**
         * All key fields hold base64url text. The identity pair is Ed25519, and its public half is
         * dropped whenever it differs from the server's identity_key.
         */
        var identityPriv: String? = null; var identityPub: String? = null
        /**
         * X25519 pair: createBackup generates it, and restoreFromSecret checks the private half
         * against x25519Public before accepting it.
         */
        var backupPriv: String? = null; var backupPub: String? = null
        var devicePriv: String? = null; var devicePub: String? = null
        /**
         * Base64url form of the 32-byte backup secret that opens wrapped_identity and
         * wrapped_backup_key; hasSecret and the unlock-related entry points test it.
         */
        var secret: String? = null
        /** This device's prekeys. */
        var prekeys: MutableList<Prekey> = mutableListOf()
        /**
         * Message ids whose backup-wrapped key the server accepted; insertion order is kept so
         * save can persist only the newest 2000.
         */
        var uploaded: LinkedHashSet<String> = LinkedHashSet()
    }

    /** One device prekey; [retiredAt] stays null until the prekey is retired. */
    private class Prekey(
        val id: Int,
        val pub: String,
        val priv: String,
        val sig: String,
        val createdAt: Long,
        var retiredAt: Long?,
    )

    /** Invoked with the new value on every status update. */
    var onStatus: ((Status) -> Unit)? = null

    /**
     * status and statusMessage are only written through setStatus, so every change also reaches
     * onStatus.
     */
    var status: Status = Status.OFF
        private set
    var statusMessage: String? = null
        private set
    /**
     * An empty string means no user is loaded; start compares against it to decide whether to
     * reload keys and clear caches.
     */
    var userId: String = ""
        private set
    /**
     * Raw device objects from the last server listing; ensureKeys swaps in this device's fresh
     * registration when it re-registers.
     */
    var devices: List<JsonObject> = emptyList()
        private set

    /**
     * Replaced as a whole by load, forget and reset rather than cleared field by field, so no
     * field from another user survives a switch.
     */
    private var keys: Keys = Keys()
    /**
     * Last fetched backup record; ensureKeys keeps the server copy here even when its local copy
     * is dropped for belonging to another identity.
     */
    private var backup: JsonObject? = null
    /**
     * Epoch millis of when the server identity was created; decryptOne uses it to report messages
     * sent before an encryption reset.
     */
    private var identityCreatedAt: Long? = null
    /**
     * Both channel sets and this flag are replaced from the server on every ensureKeys run;
     * plaintextChannels wins when a channel id appears in both.
     */
    private var privateByDefault = true
    private var serverKey: String? = null
    private var encryptedChannels = HashSet<String>()
    private var plaintextChannels = HashSet<String>()
    private val mutex = Mutex()

    /**
     * Verified directory entries keyed by user id; keysFor reuses an entry for five minutes after
     * its fetchedAt.
     */
    private val directory = HashMap<String, DirEntry>()
    /**
     * Other members of each channel, with the current user removed; reused until a forced
     * membersOf call replaces the list.
     */
    private val channelMembers = HashMap<String, List<String>>()
    /**
     * Decrypted payloads keyed "messageId:sig" or "mid:sig"; a null mid gives the key ":sig".
     */
    private val plaintext = HashMap<String, Payload>()

    /**
     * Keyed by message id, so decrypting the same message twice before a flush queues it once;
     * insertion order makes batches go oldest first.
     */
    private val pendingUploads = LinkedHashMap<String, JsonObject>()

    /**
     * ignoreUnknownKeys lets the stored key record and decrypted payloads carry extra fields
     * without failing the parse.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = false
    }

    companion object {
        private const val DIRECTORY_TTL_MS = 300000L
        private const val PREKEY_KEEP_MS = 2592000000L
        private const val PREKEY_ROTATE_MS = 604800000L
        /**
         * A DM whose other recipient has one of these usernames counts as a system conversation
         * and is never encrypted.
         */
        private val SYSTEM_USERNAMES = setOf("dawgcord", "appeals", "systemupdates")

        /** A random 24-character name ending in ".bin". */
        fun opaqueName(): String =
            (1..24).map {
                "abcdefghijklmnopqrstuvwxyz0123456789"[
                    E2eeCrypto.random.nextInt("abcdefghijklmnopqrstuvwxyz0123456789".length)]
            }.joinToString("") + ".bin"

        // True when the device is active and its identity signature verifies.
        private fun ensureKeysSignedBy(key: String, message: String, device: JsonObject?): Boolean =
            device != null && str(device, "status") == "active" &&
                E2eeCrypto.verify(key, message, str(device, "identity_signature") ?: "")
    }

    /** The current one-time key: the one with the highest id. */
    private fun currentPrekey(): Prekey = keys.prekeys.maxByOrNull { it.id }!!

    /**
     * Needs devicePriv and deviceId already set; otherwise the !! checks throw. The signature over
     * prekeyMessage(deviceId, id, pub) is what verifyEntry checks with the device signing key, and
     * createdAt drives the weekly rotation in ensureKeys.
     */
    private fun newPrekey(id: Int): Prekey {
        val pair = E2eeCrypto.generateX25519()
        val pub = E2eeCrypto.b64u(pair.publicKey)
        val sig = E2eeCrypto.sign(E2eeCrypto.fromB64u(keys.devicePriv!!),
            E2eeCrypto.prekeyMessage(keys.deviceId!!, id, pub))
        // A null retiredAt marks the prekey as live; rotation stamps it and later drops it 30 days
        // after retirement.
        return Prekey(id, pub, E2eeCrypto.b64u(pair.privateKey), sig, System.currentTimeMillis(), null)
    }

    // --- derived ---------------------------------------------------------------

    val hasSecret: Boolean get() = keys.secret != null
    val deviceId: String? get() = keys.deviceId
    fun getBackup(): JsonObject? = backup
    /**
     * Returns "password" or "recovery" as written by createBackup, usePassword or useRecoveryCode,
     * and null when no backup is held.
     */
    fun getBackupMode(): String? = backup?.str("mode")
    /**
     * Only READY lets encrypt run; decryptOne also proceeds when the backup private key is
     * present.
     */
    val ready get() = status == Status.READY

    /** Is this channel set to encrypt-on-send? DMs are private by default. */
    fun isEncryptedChannel(channel: Channel): Boolean {
        // System conversations are always plaintext, whatever the local override.
        if (channel.id in plaintextChannels || isSystemConversation(channel)) return false
        // Example: a group channel in neither set returns false even with privateByDefault true,
        // while a DM in neither set returns true.
        if (channel.id in encryptedChannels) return true
        return privateByDefault && channel.isDm
    }

    /**
     * Both calls change memory only and keep the two sets disjoint; the next ensureKeys reloads
     * both sets from the server.
     */
    fun markEncrypted(channelId: String) { encryptedChannels += channelId; plaintextChannels -= channelId }
    fun markPlain(channelId: String) { encryptedChannels -= channelId; plaintextChannels += channelId }

    /**
     * onStatus runs synchronously on the caller's coroutine, and therefore inside the mutex when
     * start, reset or an unlock triggers it.
     */
    private fun setStatus(s: Status, message: String? = null) {
        status = s
        statusMessage = message
        onStatus?.invoke(s)
    }

    // --- secure local storage --------------------------------------------------

    private fun storeName() = "keys_$userId"    // scoped per User; a profile switch reloads the right keys

    /**
     * Starts from empty Keys so that a missing record leaves nothing behind from a previous user.
     * Parse errors are swallowed by runCatching, and fields set before a failure stay set. A
     * prekey without pub, priv or sig throws and stops the rest from loading. A missing id
     * defaults to 1 and a missing createdAt to 0, which makes a registered prekey due for rotation
     * at once.
     */
    private fun load() {
        keys = Keys()
        val raw = store.read(storeName()) ?: return
        runCatching {
            val o = json.parseToJsonElement(raw).jsonObject
            keys.deviceId = o.str("deviceId")
            keys.devicePub = o.str("devicePub"); keys.devicePriv = o.str("devicePriv")
            keys.identityPub = o.str("identityPub"); keys.identityPriv = o.str("identityPriv")
            keys.secret = o.str("secret")
            keys.backupPub = o.str("backupPub"); keys.backupPriv = o.str("backupPriv")
            o.arr("prekeys")?.objects()?.forEach { p ->
                keys.prekeys += Prekey(p.int("id") ?: 1, p.str("pub")!!, p.str("priv")!!,
                    p.str("sig")!!, p.long("createdAt") ?: 0, p.long("retiredAt"))
            }
            // Restores the upload record so messages already backed up are not queued again.
            o.arr("uploaded")?.strings()?.let { keys.uploaded += it }
        }
    }

    /**
     * Null fields are left out rather than written as JSON null, so load reads them back as
     * absent. The whole record is rewritten on every call.
     */
    private fun save() {
        val k = keys
        val obj = buildJsonObject {
            k.deviceId?.let { put("deviceId", it) }; k.devicePub?.let { put("devicePub", it) }
            k.devicePriv?.let { put("devicePriv", it) }; k.identityPub?.let { put("identityPub", it) }
            k.identityPriv?.let { put("identityPriv", it) }; k.secret?.let { put("secret", it) }
            k.backupPub?.let { put("backupPub", it) }; k.backupPriv?.let { put("backupPriv", it) }
            putJsonArray("prekeys") { k.prekeys.forEach { p ->
                addJsonObject { put("id", p.id); put("pub", p.pub); put("priv", p.priv); put("sig", p.sig)
                    put("createdAt", p.createdAt); p.retiredAt?.let { put("retiredAt", it) } } } }
            // Keeps the newest 2000 ids; a dropped id can be queued again if its message is
            // decrypted later.
            putJsonArray("uploaded") { k.uploaded.toList().takeLast(2000).forEach { add(it) } }
        }
        store.write(storeName(), obj.toString())
    }

    /** Drop local keys. Optionally wipe this User's stored keys off the device. */
    fun forget(wipeKeys: Boolean) {
        // Deletes only when a user is set, since an empty userId would name the "keys_" record.
        if (wipeKeys && userId.isNotEmpty()) store.delete(storeName())
        // forget leaves the channel override sets and pendingUploads alone; the next ensureKeys
        // replaces the channel sets.
        userId = ""; keys = Keys(); directory.clear(); channelMembers.clear(); plaintext.clear()
        setStatus(Status.OFF)
    }

    // --- lifecycle / bootstrap -------------------------------------------------

    /** Loads [userId]'s keys when the user changed, then makes sure the keys are ready. */
    suspend fun start(userId: String, password: String?) {
        // The whole bootstrap holds the mutex, so encrypt and decryptAll never see half-loaded
        // keys.
        mutex.withLock {
            // Reusing the same userId keeps the in-memory keys and caches; only a different user
            // reloads from the store and clears the caches.
            if (this.userId != userId) {   // profile swap → load THIS User's keys
                this.userId = userId; load()
                directory.clear(); channelMembers.clear(); plaintext.clear()
            }
            setStatus(Status.STARTING)
            try {
                // Errors from ensureKeys end up as ERROR with the exception's message, but
                // non-Exception throwables still escape.
                ensureKeys(password)
            } catch (e: Exception) {
                // Can't bootstrap: stay non-ready with an error status.
                setStatus(Status.ERROR, e.message ?: "Encryption couldn't start")
            }
        }
    }

    /**
     * A response that is not a JSON object is also treated as no backup.
     */
    private suspend fun fetchBackup(): JsonObject? = try {
        api.get("/users/@me/e2ee/backup").let { it as? JsonObject }
    } catch (e: ApiException) {
        // 404 means there is no backup yet; every other error propagates.
        if (e.status == 404) null else throw e
    }

    /**
     * Opens both wrapped keys with the secret. Each public key is checked against the backup
     * record and against the key derived from the opened private half, and the identity must sign
     * the backup public key. Any failed require throws IllegalArgumentException before any key
     * field changes. A missing wrapped field throws through !!.
     */
    private suspend fun restoreFromSecret(bs: ByteArray, backup: JsonObject) {
        require(bs.size == 32) { "invalid backup secret" }
        val (pub2, priv2) = openJwk(bs, "identity", userId, str(backup, "wrapped_identity")!!)
        val (backupPub, backupPrv) = openJwk(bs, "backup-key", userId, str(backup, "wrapped_backup_key")!!)
        require(pub2 == str(backup, "identity_key") && b64u(ed25519Public(fromB64u(priv2))) == pub2) { "backup identity doesn't match" }
        require(backupPub == str(backup, "backup_public_key") && b64u(x25519Public(fromB64u(backupPrv))) == backupPub) { "backup key doesn't match" }
        val msg = backupKeyMessage(userId, backupPub)
        require(verify(pub2, msg, str(backup, "backup_key_signature") ?: "")) { "invalid backup key signature" }
        // Keys are stored only after every check passed, and save persists them with the secret
        // that opened them.
        keys.identityPub = pub2; keys.identityPriv = priv2; keys.backupPub = backupPub; keys.backupPriv = backupPrv; keys.secret = b64u(bs)
        save()
    }

    /**
     * Returns null when the backup lacks kdf, wrapped_secret or salt. The key derivation runs on
     * Dispatchers.Default because it is CPU-bound.
     */
    private suspend fun unwrapWithPassword(backup: JsonObject, password: String): ByteArray? {
        val kdf = obj(backup, "kdf") ?: return null
        val wrapped = str(backup, "wrapped_secret") ?: return null
        val backupSalt = str(backup, "salt") ?: return null
        return withContext(Dispatchers.Default) { unwrapWithPassword(kdf, backupSalt, password, wrapped, this@E2ee) }
    }

    /**
     * Asks the server's escrow for the backup secret; any failure, a missing field, or a secret
     * that is not 32 bytes gives null.
     */
    private suspend fun serverSecret(password: String): ByteArray? =
        runCatching {
            val resp = api.post("/users/@me/e2ee/backup/escrow/recover", buildJsonObject { put("password", password) }) as JsonObject
            val secret = fromB64u(str(resp, "backup_secret")!!)
            if (secret.size == 32) secret else null
        }.getOrNull()

    /**
     * Returns quietly without an identity pair. Otherwise it creates a fresh 32-byte secret and
     * X25519 backup pair, wraps the secret with the password, seals both pairs with the secret,
     * and signs the backup public key with the identity. Local keys change only after the PUT
     * succeeds. It does not update the cached backup field.
     */
    private suspend fun createBackup(password: String) {
        val idPriv = keys.identityPriv ?: return
        val idPub = keys.identityPub ?: return
        val secret = randomBytes(32)
        val backup = generateX25519()
        // The triple is the salt, the wrapped secret and a map of KDF parameters that is merged
        // into the kdf object next to its name.
        val (salt, wrappedSecret, params) = withContext(Dispatchers.Default) { wrapSecretPassword(userId, password, secret) }
        val identity = KeyPair(fromB64u(idPriv), fromB64u(idPub))
        val upload = buildJsonObject {
            put("version", 0); put("mode", "password")
            putJsonObject("kdf") { put("name", "argon2id"); params.forEach { (k, v) -> put(k, v) } }
            put("salt", salt); put("wrapped_secret", wrappedSecret); put("identity_key", idPub)
            put("wrapped_identity", sealJwk(secret, "identity", userId, "Ed25519", identity))
            put("backup_public_key", b64u(backup.publicKey))
            put("backup_key_signature", sign(identity.privateKey, backupKeyMessage(userId, b64u(backup.publicKey))))
            put("wrapped_backup_key", sealJwk(secret, "backup-key", userId, "X25519", backup))
        }
        api.put("/users/@me/e2ee/backup", upload)
        keys.secret = b64u(secret); keys.backupPub = b64u(backup.publicKey); keys.backupPriv = b64u(backup.privateKey)
        save()
    }

    // ---- Keys ----

    private suspend fun ensureKeys(password: String?) {
        // Passes the known device id so the server can answer for this device; the listing fetched
        // here is reused for the registration checks below.
        var deviceInfo = api.get("/users/@me/e2ee" + (keys.deviceId?.let { "?device_id=$it" } ?: "")) as JsonObject
        var list = deviceInfo.arr("devices")?.objects() ?: emptyList()
        // A revoked device loses all local material, identity and secret included, so this run
        // must recover through the cached backup, the password or escrow.
        if (keys.deviceId != null && list.any {
            it.str("device_id") == keys.deviceId && it.str("status") == "revoked"
        }) {
            // Drop stale/revoked device material before creating a replacement.
            keys.deviceId = null; keys.devicePub = null; keys.devicePriv = null
            keys.prekeys.clear(); keys.secret = null; keys.backupPriv = null
            keys.backupPub = null; keys.identityPriv = null; keys.identityPub = null
            save()
        }
        // The server's channel lists and default replace any local overrides.
        encryptedChannels = HashSet(deviceInfo.arr("channels")?.strings() ?: emptyList())
        plaintextChannels = HashSet(deviceInfo.arr("plaintext_channels")?.strings() ?: emptyList())
        privateByDefault = deviceInfo.bool("private_by_default") ?: true
        var backup = fetchBackup()
        this.backup = backup

        // No server identity means the account was never set up. Without a password the run stops
        // at NEEDS_PASSWORD; with one, a new Ed25519 identity is saved locally and then published,
        // and the PUT response supplies identity_key.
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
            serverKey = deviceInfo.str("identity_key")!!
        }
        this.serverKey = serverKey
        // A missing or unparseable timestamp leaves identityCreatedAt null, which turns off the
        // reset checks in decryptOne.
        identityCreatedAt = deviceInfo.str("identity_created_at")
            ?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }

        // Local identity keys or a backup made for another identity key are not used.
        if (keys.identityPub != null && keys.identityPub != serverKey) {
            keys.identityPub = null; keys.identityPriv = null
        }
        // Only the local copy is cleared; this.backup still holds the server record.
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
        // Server escrow is the last source tried. Errors from the restore are swallowed, so a bad
        // escrow secret just leaves keys.secret null.
        if (backup != null && keys.secret == null && password != null) {
            val fromServer = serverSecret(password)
            if (fromServer != null) {
                try { restoreFromSecret(fromServer, backup!!) } catch (e: Throwable) {}
            }
        }

        // Runs when an identity is held but there is no backup for it, covering both no backup at
        // all and one made for another identity; failures are ignored.
        if (keys.identityPriv != null && backup == null && password != null) {
            try { createBackup(password) } catch (e: Throwable) {}
        }

        // Without the identity private key, nothing further can proceed. Example: a backup exists
        // and the given password opened nothing, so the status is NEEDS_PASSWORD with the "didn't
        // unlock" message; no backup and no identity gives NEEDS_WEB_SETUP.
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

        // A new device key invalidates every prekey, since each prekey is signed by the device
        // key.
        if (keys.deviceId == null) {
            val device = E2eeCrypto.generateEd25519()
            keys.devicePub = E2eeCrypto.b64u(device.publicKey)
            keys.devicePriv = E2eeCrypto.b64u(device.privateKey)
            keys.deviceId = E2eeCrypto.deviceIdFor(keys.devicePub!!)
            keys.prekeys.clear()
        }
        // The first prekey takes id 1; later rotations count up from the current highest id.
        if (keys.prekeys.isEmpty()) keys.prekeys.add(newPrekey(1))
        save()

        // Looks up this device's record in the listing fetched at the start of this run.
        var registered = list.firstOrNull { it.str("device_id") == keys.deviceId }
        // Example: with a prekey created eight days ago, id 3 retires and id 4 is created. Retired
        // prekeys older than 30 days are dropped, the new one is saved before the PUT, and
        // clearing registered forces the re-registration below.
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
            registered = null
        }

        val message = E2eeCrypto.deviceMessage(userId, keys.deviceId!!, keys.devicePub!!)
        val signedPrekey = registered?.obj("prekey")
        // Confirmed only when the server's record carries the current prekey id, is active, and
        // has a valid identity signature; anything else re-registers through the POST.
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
            // The POST response replaces this device's old entry in the cached listing.
            devices = list.filter { it.str("device_id") != keys.deviceId } + registered
        } else {
            devices = list
        }
        // Dropping this user's own directory entry makes the next keysFor refetch the current
        // device list.
        directory.remove(userId)
        // Refresh the backup when the stored one doesn't belong to the server identity.
        if (keys.secret != null && this.backup?.str("identity_key") != serverKey) this.backup = fetchBackup()
        // registered is never null here: it is either the confirmed record or the POST response. A
        // record still not active and signed leaves the device unusable.
        if (!ensureKeysSignedBy(serverKey, message, registered!!)) {
            setStatus(Status.ERROR, "This phone couldn't be linked for encrypted messages.")
            return
        }
        // READY is set before escrow publishing, so a failed publish never blocks messaging.
        setStatus(Status.READY)
        // Publish server recovery once the device is ready; failures are ignored.
        runCatching { publishServerRecovery() }
    }

    /**
     * Hands the backup secret to server escrow, signed by the identity over recoveryProof. It
     * returns early when the secret, backup, identity, device or version is missing, or when the
     * backup belongs to another identity. It also skips the PUT when escrow is already ready for
     * the same identity, backup key and version.
     */
    private suspend fun publishServerRecovery() {
        val secret = keys.secret?.let { E2eeCrypto.fromB64u(it) } ?: return
        val b = backup ?: return
        val identityPub = keys.identityPub ?: return
        val identityPriv = keys.identityPriv ?: return
        val deviceId = keys.deviceId ?: return
        val version = int(b, "version") ?: return
        if (str(b, "identity_key") != identityPub) return
        // A response that is not a JSON object is treated as no escrow, and the PUT follows.
        val current = api.get("/users/@me/e2ee/backup/escrow") as? JsonObject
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
            put(
                "signature",
                E2eeCrypto.sign(
                    E2eeCrypto.fromB64u(identityPriv),
                    E2eeCrypto.recoveryProof(userId, identityPub, version, deviceId, secret),
                ),
            )
        })
    }

    /**
     * Switches the backup to recovery mode by wrapping the held secret with the code through
     * hkdf-sha256 and sending the current version. It needs an unlocked secret and an existing
     * backup. Status stays the same, but listeners are notified again so they can reread the
     * backup mode.
     */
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
        // A PATCH that returns no object falls back to a fresh fetch.
        backup = restored ?: fetchBackup()
        runCatching { publishServerRecovery() }
        onStatus?.invoke(status)
    }

    /**
     * Sends the new password to the server, then wraps the stored secret with
     * that password and replaces the key backup with it.
     */
    suspend fun usePassword(password: String) = mutex.withLock {
        // The password is posted before the backup is checked, so a NO_KEY error here comes after
        // the server already received the new password.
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
        // Argon2id wrapping is CPU-bound, so it runs on Dispatchers.Default.
        val (salt, wrappedSecret, kdf) = withContext(Dispatchers.Default) {
            E2eeCrypto.wrapSecretPassword(userId, password, secret)
        }
        val body = buildJsonObject {
            put("version", int(current, "version") ?: 0)
            put("mode", "password")
            putJsonObject("kdf") {
                put("name", "argon2id")
                for ((k, v) in kdf) put(k, v)
            }
            put("salt", salt)
            put("wrapped_secret", wrappedSecret)
        }
        // as? binds tighter than ?:, so only a non-object PATCH response triggers the refetch.
        backup = api.patch("/users/@me/e2ee/backup", body) as? JsonObject ?: fetchBackup()
        // Republish server recovery after replacing the backup; a failure here is ignored.
        runCatching { publishServerRecovery() }
        onStatus?.invoke(status)
    }

    /**
     * Restores the keys from a backup that is locked with a recovery code.
     */
    suspend fun unlockWithRecoveryCode(code: String) = mutex.withLock {
        // The format check runs before any network call; a rejected code leaves the status
        // untouched.
        if (!E2eeCrypto.isRecoveryCode(code)) {
            throw E2eeException(E2eeException.Code.BAD_SIGNATURE, "That isn't a recovery code. It has 32 letters and numbers.")
        }
        // Only a recovery-mode backup with a wrapped secret can be opened by a code.
        val current = fetchBackup()
        if (current == null ||
            str(current, "mode") != "recovery" ||
            str(current, "wrapped_secret") == null
        ) {
            throw E2eeException(E2eeException.Code.NO_KEY, "Your keys aren't locked with a recovery code.")
        }
        // A null result means the code did not open the secret; the status is still unchanged at
        // this point.
        val secret = withContext(Dispatchers.Default) { unlockSecret(current, code, this@E2ee) }
            ?: throw E2eeException(E2eeException.Code.BAD_SIGNATURE, "That recovery code didn't work.")
        setStatus(Status.STARTING)
        try {
            // After the restore, ensureKeys(null) finds the identity and backup key already
            // matching, so it skips the unlock paths and goes straight to device registration.
            restoreFromSecret(secret, current)
            ensureKeys(null)
        } catch (e: Exception) {
            setStatus(Status.ERROR, e.message ?: "Encryption couldn't start")
        }
    }

  /**
   * The server reset is sent with the new identity public key before anything local changes, so a
   * failed POST leaves the old keys in place. Afterward only the new identity is held. ensureKeys
   * then ignores any backup made for another identity, creates a new backup with the password, and
   * registers a new device.
   */
  suspend fun reset(password: String) {
    mutex.withLock {
      val seed = E2eeCrypto.generateEd25519()
      api.post("/users/@me/e2ee/reset", buildJsonObject {
        put("password", password)
        put("public_key", E2eeCrypto.b64u(seed.publicKey))
      })
      keys = Keys().also {
        it.identityPub = E2eeCrypto.b64u(seed.publicKey)
        it.identityPriv = E2eeCrypto.b64u(seed.privateKey)
      }
      save()
      backup = null
      directory.clear()
      channelMembers.clear()
      plaintext.clear()
      setStatus(Status.STARTING)
      try {
        ensureKeys(password)
      } catch (e: Exception) {
        setStatus(Status.ERROR, e.message ?: "Encryption couldn't start")
      }
    }
  }

  // --- System-user identity ---

  private fun isSystemConversation(channel: Channel) =
    channel.isDm && channel.recipients.any {
      // A DM counts as a system conversation when any recipient other than the current user is
      // flagged system or has a listed username.
      it.id != userId && (it.system || it.username in SYSTEM_USERNAMES)
    }

  // --- Devices ---

  suspend fun refreshDevices(): List<JsonObject> {
    // Runs without the mutex and replaces devices with the server's raw listing.
    val overview = api.get("/users/@me/e2ee") as JsonObject
    val list = overview.arr("devices")?.objects() ?: emptyList()
    devices = list
    return list
  }

  // --- Directory ---

  private fun verifyEntry(userId: String, data: JsonObject): DirEntry {
    // A device is skipped silently when a field is missing, or when deviceIdFor(signingKey)
    // differs from device_id. It is also skipped when the identity signature or the prekey
    // signature fails. With no identity key, the entry has no devices and no backup key, and
    // encrypt then rejects that user with NO_DEVICES.
    val identityKey = data.str("identity_key")
    val previousIdentity = data.obj("previous_identity")?.str("public_key")
    val devices = ArrayList<DirDevice>()
    var backupKey: String? = null
    if (identityKey != null) {
      // Revoked devices may be signed by the superseded identity key, so either key
      // is accepted for them; other devices must be signed by the current one.
      for (device in data.arr("devices")?.objects() ?: emptyList()) {
        val deviceId = device.str("device_id") ?: continue
        val signingKey = device.str("signing_key") ?: continue
        val identitySig = device.str("identity_signature") ?: continue
        if (runCatching { E2eeCrypto.deviceIdFor(signingKey) }.getOrNull() != deviceId) continue
        // A missing status counts as "pending"; encrypt targets only "active" devices.
        val status = device.str("status") ?: "pending"
        val candidates = (if (status == "revoked") listOfNotNull(identityKey, previousIdentity)
        else listOf(identityKey))
        val deviceMsg = E2eeCrypto.deviceMessage(userId, deviceId, signingKey)
        if (candidates.none { pub -> E2eeCrypto.verify(pub, deviceMsg, identitySig) }) continue
        val lastResort = device.obj("prekey") ?: continue
        val prekeyId = lastResort.int("id") ?: continue
        val prekeyPublic = lastResort.str("public_key") ?: continue
        val prekeySig = lastResort.str("signature") ?: ""
        if (!E2eeCrypto.verify(signingKey, E2eeCrypto.prekeyMessage(deviceId,
            prekeyId, prekeyPublic), prekeySig)) continue
        // An unparseable revocation time becomes null, and decryptOne then treats every send from
        // that revoked device as invalid.
        val revokedAt = device.str("revoked_at")?.let { s ->
          runCatching { Instant.parse(s).toEpochMilli() }.getOrNull()
        }
        devices.add(DirDevice(deviceId, signingKey, status, prekeyId, prekeyPublic, revokedAt))
      }
      // Account-key backup, kept only when signed by the identity key.
      data.obj("backup_key")?.let { b ->
        b.str("public_key")?.let { bPub ->
          backupKey = if (E2eeCrypto.verify(identityKey,
              E2eeCrypto.backupKeyMessage(userId, bPub), b.str("signature") ?: ""
            )) bPub else null
        }
      }
    }
    // fetchedAt is stamped now, including for users that answered with an empty object.
    return DirEntry(userId, identityKey,
      data.str("identity_created_at")?.let { s -> runCatching { Instant.parse(s).toEpochMilli() }.getOrNull() },
      backupKey, devices, System.currentTimeMillis()
    )
  }

  // Cached entries younger than five minutes are reused unless forced.
  private suspend fun keysFor(ids: List<String>, force: Boolean = false): List<DirEntry> {
    // Example: for ids [a, b, a] where a was fetched two minutes ago and b is absent, only b is
    // queried. A user missing from the response is cached as an empty verified entry, so it is not
    // queried again for five minutes. The result follows the input order, duplicates included.
    val now = System.currentTimeMillis()
    val stale = ids.distinct().filter { id ->
      force || directory[id] == null || now - directory[id]!!.fetchedAt > 300_000L
    }
    if (stale.isNotEmpty()) {
      val body = buildJsonObject { putJsonArray("user_ids") { stale.forEach { add(it) } } }
      val response = api.post("/e2ee/keys/query", body) as JsonObject
      val users = response.obj("users")
      for (id in stale) {
        val data = users?.obj(id) ?: JsonObject(emptyMap())
        directory[id] = verifyEntry(id, data)
      }
    }
    // Every id has an entry here: stale ones were just filled and the rest were already cached.
    return ids.map { directory[it]!! }
  }

    /**
     * The query response also carries every member's key bundle, so each one is verified into
     * directory and gets a fresh fetchedAt. The returned list excludes the current user.
     */
    private suspend fun membersOf(channelId: String, force: Boolean): List<String> {
        if (!force) channelMembers[channelId]?.let { return it }
        val resp = api.post("/e2ee/keys/query", buildJsonObject { put("channel_id", channelId) }) as JsonObject
        val res = arr(resp, "channel_members")?.let { strings(it) } ?: emptyList()
        val keysJson = obj(resp, "users")
        // Every member's key bundle is verified and cached in the directory from the same response.
        for (id in res) {
            val kj = keysJson?.let { obj(it, id) } ?: JsonObject(emptyMap())
            directory[id] = verifyEntry(id, kj)
        }
        val others = res.filter { it != userId }
        channelMembers[channelId] = others
        return others
    }

    /**
     * Clears the key and member caches; the plaintext cache is kept.
     */
    fun invalidate() { directory.clear(); channelMembers.clear() }

    /**
     * The current user is looked up first so their other devices are included. Every listed user
     * needs at least one active device. A random 32-byte content key encrypts the payload, and
     * each target device and each verified backup key gets its own HPKE wrap of that key. The
     * device key signs the body, and the payload is cached so the sender can show it without
     * decrypting.
     */
    suspend fun encrypt(channelId: String, payload: JsonObject, nonce: String, mid: String?, refresh: Boolean = false): JsonObject {
        mutex.withLock {
            class Target(val userId: String, val deviceId: String, val prekeyId: Int, val prekeyPublic: String)

            if (!ready) throw E2eeException(E2eeException.Code.NOT_READY, "Encrypted messages aren't unlocked on this phone yet")
            val senderDevice = keys.deviceId!!
            // refresh forces both the member list and the directory entries to be refetched.
            val others = membersOf(channelId, refresh)
            val entries = keysFor(listOf(userId) + others, refresh)

            val targets = mutableListOf<Target>()
            for (de in entries) {
                val act = de.devices.filter { it.status == "active" }
                // Checked per user, including the current user, so a chat with anyone lacking an
                // active device cannot be sent to.
                if (act.isEmpty()) throw E2eeException(E2eeException.Code.NO_DEVICES, "Someone in this chat hasn't set up encryption yet")
                for (d in act) targets.add(Target(de.userId, d.id, d.prekeyId, d.prekeyPublic))
            }
            // The sending device always gets a wrapped key, using its current prekey if the directory lacks it.
            if (targets.none { it.deviceId == senderDevice }) {
                val pk = currentPrekey()
                targets.add(Target(userId, senderDevice, pk.id, pk.pub))
            }

            // decryptOne rebuilds the binding from the envelope's mid and the message's nonce, so
            // when mid is null the nonce given here must be the one the message carries.
            val bnd = binding(mid, nonce)
            val aad = messageAad(channelId, userId, senderDevice, bnd)
            val cek = randomBytes(32)
            val iv = randomBytes(12)
            val ct = aesEncrypt(cek, iv, utf8(payload.toString()), utf8(aad))   // empty payload serializes as "{}"

            val backup = entries.filter { it.backupKey != null }
            val body = buildJsonObject {
                put("v", 1)
                put("alg", "x25519-hpke-aes256gcm-ed25519")
                put("sender_device", senderDevice)
                if (mid != null) put("mid", mid)
                put("iv", b64u(iv))
                put("ct", b64u(ct))
                putJsonArray("keys") {
                    for (t in targets) {
                        // The wrap context ends with the device id, matching the
                        // "$aad\n<device_id>" that decryptOne passes to hpkeOpen.
                        val (enc, wrapped) = hpkeSeal(t.prekeyPublic, cek, "fosscord-e2ee/v1/wrap", aad + "\n" + t.deviceId)
                        addJsonObject {
                            put("user_id", t.userId); put("device_id", t.deviceId)
                            put("prekey_id", t.prekeyId); put("enc", enc); put("wrapped", wrapped)
                        }
                    }
                }
                // Written only when some entry has a verified backup key; the current user's slot
                // lets other devices of the account recover the key later.
                if (backup.isNotEmpty()) putJsonArray("backup") {
                    for (b in backup) {
                        val (enc, wrapped) = hpkeSeal(b.backupKey!!, cek, "fosscord-e2ee/v1/backup-wrap", aad + "\nbackup:" + b.userId)
                        addJsonObject { put("user_id", b.userId); put("enc", enc); put("wrapped", wrapped) }
                    }
                }
            }
            // The signature covers the body without "sig", which is exactly what decryptOne strips
            // and verifies.
            val sig = sign(fromB64u(keys.devicePriv!!), signedPayload(channelId, userId, bnd, body))
            val envelope = JsonObject(body + ("sig" to JsonPrimitive(sig)))
            // With a null mid the cache key is ":sig"; cached falls back to the envelope's mid, so
            // both forms are found.
            plaintext[(mid ?: "") + ":" + sig] = Payload.parse(payload)
            return envelope
        }
    }

    /** Locally cached plaintext for an encrypted message, looked up by message id and signature,
     *  then by the envelope's mid and signature. */
    fun cached(m: Message): Payload? {
        // Only messages with an envelope and a sig can hit the cache.
        val env = m.envelope ?: return null
        val sig = str(env, "sig") ?: return null
        return plaintext[m.id + ":" + sig] ?: plaintext[(str(env, "mid") ?: "") + ":" + sig]
    }

    /**
     * Messages without an envelope are left out of the result map, which is keyed by message id. A
     * NO_KEY failure while the backup private key is held sends the message to a stored-key
     * lookup. Those lookups go out in chunks of 100, and failed chunks are ignored. Each such
     * message is then decrypted again, which gives NO_KEY again if no stored key came back.
     */
    suspend fun decryptAll(messages: List<Message>): Map<String, Result<Payload>> = mutex.withLock {
        val out = HashMap<String, Result<Payload>>()
        // Messages whose key is missing locally but may be recovered from the server-side backup.
        val needsFetch = ArrayList<Message>()
        for (m in messages) {
            if (m.envelope == null) continue
            val hit = cached(m)
            if (hit != null) { out[m.id] = Result.success(hit); continue }
            val inline = runCatching { decryptOne(m, storedKey = null) }
            val err = inline.exceptionOrNull()
            if (err is E2eeException && err.code == E2eeException.Code.NO_KEY && keys.backupPriv != null) needsFetch.add(m)
            else out[m.id] = inline
        }
        if (needsFetch.isNotEmpty()) {
            val storedByMsg = HashMap<String, JsonObject>()
            for (chunk in needsFetch.chunked(100)) {
                runCatching {
                    val body = buildJsonObject { putJsonArray("message_ids") { chunk.forEach { add(it.id) } } }
                    val res = api.post("/users/@me/e2ee/backup/keys/query", body) as JsonObject
                    res.arr("keys")?.objects()?.forEach { o -> o.str("message_id")?.let { storedByMsg[it] = o } }
                }
            }
            for (m in needsFetch) out[m.id] = runCatching { decryptOne(m, storedByMsg[m.id]) }
        }
        // Uploads are sent after all decrypts, still holding the mutex, so queued keys go out in
        // batches.
        flushUploads()
        out
    }

    /**
     * Steps run in order: envelope format, lock state, id binding, sender lookup, revocation,
     * signature, then the key slots from most to least direct. A key opened through this device's
     * prekey is also queued for backup upload.
     */
    private suspend fun decryptOne(m: Message, storedKey: JsonObject?): Payload {
        val env = m.envelope ?: throw E2eeException(E2eeException.Code.BAD_ENVELOPE, "Not encrypted")
        // Only version 1 of this algorithm, with a keys array, is accepted.
        if (env.int("v") != 1 || env.str("alg") != "x25519-hpke-aes256gcm-ed25519" || env["keys"] !is kotlinx.serialization.json.JsonArray) {
            throw E2eeException(E2eeException.Code.BAD_ENVELOPE, "Unsupported encrypted message")
        }
        // Neither a READY device nor a backup private key means nothing could open a slot.
        if (!ready && keys.backupPriv == null) {
            throw E2eeException(E2eeException.Code.LOCKED, "Encrypted messages are locked on this phone")
        }
        val authorId = m.author.id
        val mid = env.str("mid")
        // A mid naming another message means the envelope was copied onto it.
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
            // Without the sender's device, a message older than the sender's current identity is
            // reported as RESET rather than as a bad signature.
            if (resetAt != null && sentAt < resetAt) {
                throw E2eeException(E2eeException.Code.RESET, "Sent before encryption was reset")
            }
            throw E2eeException(E2eeException.Code.BAD_SIGNATURE, "The sender's device couldn't be verified")
        }
        val revokedAt = sender.revokedAt
        // Example: a device revoked at T=1000 still counts for a message sent at 999 but not at
        // 1000; an unknown revocation time rejects every send.
        if (sender.status == "revoked" && (revokedAt == null || sentAt >= revokedAt)) {
            throw E2eeException(E2eeException.Code.BAD_SIGNATURE, "Sent from a device that was removed")
        }
        val nonceB = E2eeCrypto.binding(mid, nonce)
        // The signature covers the whole envelope except "sig" and is checked before
        // any key slot is used.
        val sig = env.str("sig") ?: ""
        // The signature is verified before any slot is opened, so an unsigned or altered envelope
        // never reaches decryption.
        val unsigned = JsonObject(env.filterKeys { it != "sig" })
        if (!E2eeCrypto.verify(sender.signingKey, E2eeCrypto.signedPayload(m.channelId, authorId, nonceB, unsigned), sig)) {
            throw E2eeException(E2eeException.Code.BAD_SIGNATURE, "Signature check failed")
        }
        val aad = E2eeCrypto.messageAad(m.channelId, authorId, senderDeviceId, nonceB)

        val keysArr = env["keys"] as kotlinx.serialization.json.JsonArray
        // The slot's prekey_id is looked up among the kept prekeys, so a slot for a prekey dropped
        // 30 days after retirement cannot be opened here.
        val ourSlot = keysArr.objects().firstOrNull { it.str("device_id") == keys.deviceId }
        val ourPrekey = ourSlot?.let { slot -> keys.prekeys.firstOrNull { it.id == slot.int("prekey_id") } }
        // Open failures become null instead of throwing, so the backup paths below still get a
        // chance.
        var msgKey = if (ourSlot != null && ourPrekey != null) {
            runCatching {
                E2eeCrypto.hpkeOpen(
                    E2eeCrypto.fromB64u(ourPrekey.priv), ourSlot.str("enc")!!, ourSlot.str("wrapped")!!,
                    "fosscord-e2ee/v1/wrap", "$aad\n${ourSlot.str("device_id")}"
                )
            }.getOrNull()
        } else null

        // Our backup slot in the envelope, opened with the backup key.
        val backups = env.arr("backup")
        // The backup slot is opened even when the prekey worked, because inBackup decides whether
        // an upload is needed.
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
        // The error reported depends on state. Without the backup private key it is LOCKED, and
        // for a message sent before this user's identity reset it is RESET. Otherwise it is
        // NO_KEY, which decryptAll answers with a stored-key lookup.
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

        // The same AAD must match, or the GCM decryption throws and the error reaches the caller.
        val pt = E2eeCrypto.aesDecrypt(
            msgKey, E2eeCrypto.fromB64u(env.str("iv")!!), E2eeCrypto.fromB64u(env.str("ct")!!),
            E2eeCrypto.utf8(aad)
        )
        // The decrypted text must be a JSON object; anything else throws a cast error.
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

        // Caching under the message id lets cached answer later calls without another signature
        // check.
        plaintext[m.id + ":" + sig] = payload
        return payload
    }

    /**
     * Sends at most 100 keys per POST, in queue order. Each batch leaves the queue before its
     * POST, so a failed batch is not retried unless its messages are decrypted again; the loop
     * stops at the first failure and later entries stay queued. Successful ids are added to
     * uploaded and saved after each batch.
     */
    private suspend fun flushUploads() {
        while (pendingUploads.isNotEmpty()) {
            val batch = pendingUploads.values.take(100)
            val ids = batch.mapNotNull { it.str("message_id") }
            ids.forEach { pendingUploads.remove(it) }
            try {
                api.post("/users/@me/e2ee/backup/keys", buildJsonObject {
                    put("keys", JsonArray(batch))
                })
            } catch (e: Throwable) {
                return
            }
            keys.uploaded.addAll(ids)
            save()
        }
    }
}
