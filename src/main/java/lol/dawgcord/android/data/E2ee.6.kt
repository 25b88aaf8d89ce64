package lol.dawgcord.android.data

import android.content.Context
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * End-to-end encryption: device identity, public-key directory, file encryption,
 * plus the stores that keep provisioned keys and decrypted messages across launches.
 */
class E2ee(
  private val api: E2eeApi,
  context: Context
) {

  enum class Status { OFF, STARTING, NEEDS_PASSWORD, READY, NEEDS_WEB_SETUP, ERROR }
  data class FileIntegrityError(override val message: String) : Exception(message)

  var status = if (api.isGuest) Status.OFF else Status.STARTING
    private set
  val statusMessage = MutableStateFlow<String?>(null)
  val socketReady = MutableStateFlow(false)
  /** Bumps on any key-material or trust change. */
  val trustVersion = MutableStateFlow(0)

  /**
   * With SupervisorJob, one failing child coroutine doesn't cancel the others.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val mutex = Mutex()
  private val unlockMutex = Mutex()

  private val keysStore = context.getSharedPreferences("e2ee_", Context.MODE_PRIVATE)
  private val mapsStore = context.getSharedPreferences("e2ee_maps", Context.MODE_PRIVATE)
  private val appContext = context.applicationContext

  private var keys: Keys? = null
  private var userId: String? = null
  private var devices: List<JsonObject> = emptyList()

  // Public-key directory, keyed by user id.
  private val directory = HashMap<String, DirEntry>()

  /** Account-key backup. */
  private var backup: JsonObject? = null
  // Member user ids per channel.
  private val channelMembers = HashMap<String, List<String>>()

  data class DirEntry(
    val userId: String,
    val identityKey: String?,
    val identityCreatedAt: Long?,
    val backupKey: String?,
    val devices: List<DirDevice>,
    var fetchedAt: Long
  )

  data class DirDevice(
    val deviceId: String,
    val signingKey: String,
    val status: String,
    val prekeyId: Int,
    val prekeyPublic: String,
    val revokedAt: Long?
  )

  // Decrypt key of this client's own device.
  private val decryptKeyStore = context.getSharedPreferences("e2ee_decrypt_", Context.MODE_PRIVATE)
  private var decryptPriv: ByteArray? = null
  @Volatile
  private var decryptDeviceId: String? = null

  // Decrypted message payloads.
  private val plaintext = HashMap<String, Payload>()

  suspend fun reset(password: String) {
    // The whole reset runs under the lock. A failed reset request throws before any local key
    // changes, while a failed ensureKeys only sets ERROR.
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
      // Caches built under the old identity are dropped after the new keys are saved.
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
      // The own user is excluded, so only another participant flagged as system, or named like
      // one, marks the DM.
      it.id != userId && (it.system || it.username in SYSTEM_USERNAMES)
    }

  // --- Devices ---

  suspend fun refreshDevices(): List<JsonObject> {
    val overview = api.get("/users/@me/e2ee") as JsonObject
    val list = overview.arr("devices")?.objects() ?: emptyList()
    devices = list
    return list
  }

  // --- Directory ---

  private fun verifyEntry(userId: String, data: JsonObject): DirEntry {
    val identityKey = data.str("identity_key")
    val previousIdentity = data.obj("previous_identity")?.str("public_key")
    val devices = ArrayList<DirDevice>()
    var backupKey: String? = null
    // Without an identity key nothing can be verified, so the entry has no devices and no backup
    // key.
    if (identityKey != null) {
      // Revoked devices may be signed by the superseded identity key, so either key
      // is accepted for them; other devices must be signed by the current one.
      for (device in data.arr("devices")?.objects() ?: emptyList()) {
        val deviceId = device.str("device_id") ?: continue
        val signingKey = device.str("signing_key") ?: continue
        val identitySig = device.str("identity_signature") ?: continue
        // The device id must derive from its signing key. A mismatch, or a key that makes
        // derivation throw, drops the device.
        if (runCatching { E2eeCrypto.deviceIdFor(signingKey) }.getOrNull() != deviceId) continue
        // A missing status counts as pending, so only the current identity key is accepted for it.
        val status = device.str("status") ?: "pending"
        val candidates = (if (status == "revoked") listOfNotNull(identityKey, previousIdentity)
        else listOf(identityKey))
        // The signed message includes the user id, so a device signature can't be replayed under
        // another user.
        val deviceMsg = E2eeCrypto.deviceMessage(userId, deviceId, signingKey)
        if (candidates.none { pub -> E2eeCrypto.verify(pub, deviceMsg, identitySig) }) continue
        val lastResort = device.obj("prekey") ?: continue
        val prekeyId = lastResort.int("id") ?: continue
        val prekeyPublic = lastResort.str("public_key") ?: continue
        val prekeySig = lastResort.str("signature") ?: ""
        if (!E2eeCrypto.verify(signingKey, E2eeCrypto.prekeyMessage(deviceId,
            prekeyId, prekeyPublic), prekeySig)) continue
        // An unparsable revoked_at becomes null and keeps the device.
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
    return DirEntry(userId, identityKey,
      data.str("identity_created_at")?.let { s -> runCatching { Instant.parse(s).toEpochMilli() }.getOrNull() },
      backupKey, devices, System.currentTimeMillis()
    )
  }

  // Cached entries younger than five minutes are reused unless forced.
  private suspend fun keysFor(ids: List<String>, force: Boolean = false): List<DirEntry> {
    val now = System.currentTimeMillis()
    // Duplicates are removed so each user is queried once.
    val stale = ids.distinct().filter { id ->
      force || directory[id] == null || now - directory[id]!!.fetchedAt > 300_000L
    }
    if (stale.isNotEmpty()) {
      val body = buildJsonObject { putJsonArray("user_ids") { stale.forEach { add(it) } } }
      val response = api.post("/e2ee/keys/query", body) as JsonObject
      val users = response.obj("users")
      for (id in stale) {
        // A user missing from the response still gets a cached entry with no keys, which is reused
        // for five minutes like any other.
        val data = users?.obj(id) ?: JsonObject(emptyMap())
        directory[id] = verifyEntry(id, data)
      }
    }
    // Every requested id has an entry here, because any missing one was in stale.
    return ids.map { directory[it]!! }
  }

  companion object {
    private val SYSTEM_USERNAMES = setOf("system")

    fun opaqueName(): String {
      val chars = "abcdefghijklmnopqrstuvwxyz0123456789"
      // This gives 24 characters from a 36-symbol alphabet, about 124 random bits.
      return (1..24).map { chars[E2eeCrypto.random.nextInt(chars.length)] }.joinToString("") + ".bin"
    }
  }
}
