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

class E2ee(
    private val api: E2eeApi,
    private val store: KeyValueStore,
) {
    // --- state -----------------------------------------------------------------

    enum class Status { OFF, STARTING, NEEDS_PASSWORD, READY, NEEDS_WEB_SETUP, ERROR }

    /** Invoked with the new value on every status update. */
    var onStatus: ((Status) -> Unit)? = null

    var status: Status = Status.OFF
        private set
    var statusMessage: String? = null
        private set
    var userId: String = ""
        private set
    var devices: List<JsonObject> = emptyList()
        private set

    private var keys: Keys = Keys()
    private var backup: JsonObject? = null
    private var identityCreatedAt: Long? = null
    private var privateByDefault = true
    private var serverKey: String? = null
    private var encryptedChannels = HashSet<String>()
    private var plaintextChannels = HashSet<String>()
    private val mutex = Mutex()

    private val directory = HashMap<String, DirEntry>()
    private val channelMembers = HashMap<String, List<String>>()
    private val plaintext = HashMap<String, Payload>()

    private val pendingUploads = LinkedHashMap<String, JsonObject>()

    private val json = Json { ignoreUnknownKeys = true }

    companion object {
        /**
         * 300000 ms is 5 minutes.
         */
        private const val DIRECTORY_TTL_MS = 300000L
        /**
         * 2592000000 ms is 30 days.
         */
        private const val PREKEY_KEEP_MS = 2592000000L
        /**
         * 604800000 ms is 7 days.
         */
        private const val PREKEY_ROTATE_MS = 604800000L
        private val SYSTEM_USERNAMES = setOf("dawgcord", "appeals", "systemupdates")

        /** A random 24-character name ending in ".bin". */
        fun opaqueName(): String =
            (1..24).map {
                "abcdefghijklmnopqrstuvwxyz0123456789"[
                    E2eeCrypto.random.nextInt("abcdefghijklmnopqrstuvwxyz0123456789".length)]
            }.joinToString("") + ".bin"
    }

    /** The current one-time key: the one with the highest id. */
    private fun currentPrekey(): Prekey = keys.prekeys.maxByOrNull { it.id }!!

    private fun newPrekey(id: Int): Prekey {
        val pair = E2eeCrypto.generateX25519()
        val pub = E2eeCrypto.b64u(pair.publicKey)
        // Needs devicePriv and deviceId already set; the signature binds this device, the id and
        // the public key.
        val sig = E2eeCrypto.sign(E2eeCrypto.fromB64u(keys.devicePriv!!),
            E2eeCrypto.prekeyMessage(keys.deviceId!!, id, pub))
        // Created now with no retiredAt, so the prekey starts active.
        return Prekey(id, pub, E2eeCrypto.b64u(pair.privateKey), sig, System.currentTimeMillis(), null)
    }

    // --- derived ---------------------------------------------------------------

    val hasSecret: Boolean get() = keys.secret != null
    val deviceId: String? get() = keys.deviceId
    fun getBackup(): JsonObject? = backup
    fun getBackupMode(): String? = backup?.str("mode")
    val ready get() = status == Status.READY

    /** Is this channel set to encrypt-on-send? DMs are private by default. */
    fun isEncryptedChannel(channel: Channel): Boolean {
        // System conversations are always plaintext, whatever the local override.
        if (channel.id in plaintextChannels || isSystemConversation(channel)) return false
        // The plaintext override was checked first, so this can't beat it.
        if (channel.id in encryptedChannels) return true
        return privateByDefault && channel.isDm
    }

    /**
     * Each mark removes the id from the other set, so a channel is never in both.
     */
    fun markEncrypted(channelId: String) { encryptedChannels += channelId; plaintextChannels -= channelId }
    fun markPlain(channelId: String) { encryptedChannels -= channelId; plaintextChannels += channelId }

    /**
     * Both fields are set before the callback, so listeners read a matching message.
     */
    private fun setStatus(s: Status, message: String? = null) {
        status = s
        statusMessage = message
        onStatus?.invoke(s)
    }

    // --- secure local storage --------------------------------------------------

    private fun storeName() = "keys_$userId"    // scoped per User; a profile switch reloads the right keys

    /**
     * Keys are reset first, so a missing record leaves empty keys instead of the previous user's.
     */
    private fun load() {
        keys = Keys()
        val raw = store.read(storeName()) ?: return
        // Parse errors are swallowed: fields read before the failing one stay set, and later ones
        // stay empty.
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
            o.arr("uploaded")?.strings()?.let { keys.uploaded += it }
        }
    }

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
            // Only the last 2000 entries in iteration order are persisted; earlier ones are
            // dropped from storage.
            putJsonArray("uploaded") { k.uploaded.toList().takeLast(2000).forEach { add(it) } }
        }
        store.write(storeName(), obj.toString())
    }

    /** Drop local keys. Optionally wipe this User's stored keys off the device. */
    fun forget(wipeKeys: Boolean) {
        // With an empty userId the name would be "keys_", so nothing is deleted.
        if (wipeKeys && userId.isNotEmpty()) store.delete(storeName())
        // Clearing userId makes the next start reload keys even for the same user.
        userId = ""; keys = Keys(); directory.clear(); channelMembers.clear(); plaintext.clear()
        setStatus(Status.OFF)
    }

    // --- lifecycle / bootstrap -------------------------------------------------

    /** Loads [userId]'s keys when the user changed, then makes sure the keys are ready. */
    suspend fun start(userId: String, password: String?) {
        // Serializes concurrent starts so a profile swap can't interleave with bootstrap.
        mutex.withLock {
            // Keys and caches reload only when the user changes; restarting for the same user
            // keeps in-memory keys, directory and members.
            if (this.userId != userId) {   // profile swap → load THIS User's keys
                this.userId = userId; load()
                directory.clear(); channelMembers.clear(); plaintext.clear()
            }
            setStatus(Status.STARTING)
            try {
                ensureKeys(password)
            } catch (e: Exception) {
                // Can't bootstrap: stay non-ready with an error status.
                setStatus(Status.ERROR, e.message ?: "Encryption couldn't start")
            }
        }
    }

    private suspend fun fetchBackup(): JsonObject? = try {
        // A response that is not a JSON object is treated as no backup.
        api.get("/users/@me/e2ee/backup").let { it as? JsonObject }
    } catch (e: ApiException) {
        // 404 means there is no backup yet; every other error propagates.
        if (e.status == 404) null else throw e
    }

}
