package lol.dawgcord.android.data

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import lol.dawgcord.android.data.E2eeCrypto.aesEncrypt
import lol.dawgcord.android.data.E2eeCrypto.b64u
import lol.dawgcord.android.data.E2eeCrypto.binding
import lol.dawgcord.android.data.E2eeCrypto.fromB64u
import lol.dawgcord.android.data.E2eeCrypto.hpkeSeal
import lol.dawgcord.android.data.E2eeCrypto.messageAad
import lol.dawgcord.android.data.E2eeCrypto.randomBytes
import lol.dawgcord.android.data.E2eeCrypto.sign
import lol.dawgcord.android.data.E2eeCrypto.signedPayload
import lol.dawgcord.android.data.E2eeCrypto.utf8

class E2ee(private val api: E2eeApi) {

    var userId: String = ""
        private set
    private var keys: Keys = Keys()

    private val mutex = Mutex()

    private val directory = HashMap<String, DirEntry>()
    private val channelMembersCache = HashMap<String, List<String>>()
    private val plaintext = HashMap<String, Payload>()

    private suspend fun membersOf(channelId: String, force: Boolean): List<String> {
        if (!force) channelMembersCache[channelId]?.let { return it }
        val resp = api.post("/e2ee/keys/query", buildJsonObject { put("channel_id", channelId) }) as JsonObject
        val res = arr(resp, "channel_members")?.let { strings(it) } ?: emptyList()
        val keysJson = obj(resp, "users")
        // Every member's key bundle is verified and cached in the directory from the same response.
        for (id in res) {
            val kj = keysJson?.let { obj(it, id) } ?: JsonObject(emptyMap())
            directory[id] = verifyEntry(id, kj)
        }
        // The sender is left out of the cached list. encrypt() adds userId back so the sender's
        // other devices also get keys.
        val others = res.filter { it != userId }
        channelMembersCache[channelId] = others
        return others
    }

    /**
     * The plaintext cache is kept, so cached() still finds messages sent before this call.
     */
    fun invalidate() { directory.clear(); channelMembersCache.clear() }

    suspend fun encrypt(channelId: String, payload: JsonObject, nonce: String, mid: String?, refresh: Boolean = false): JsonObject {
        mutex.withLock {
            class Target(val userId: String, val deviceId: String, val prekeyId: Int, val prekeyPublic: String)

            if (!ready) throw E2eeException(E2eeException.Code.NOT_READY, "Encrypted messages aren't unlocked on this phone yet")
            val senderDevice = keys.deviceId!!
            val others = membersOf(channelId, refresh)
            val entries = keysFor(listOf(userId) + others, refresh)

            val targets = mutableListOf<Target>()
            for (de in entries) {
                val act = de.devices.filter { it.status == "active" }
                // One member with no active device stops the whole message. This includes the
                // sender's own entry.
                if (act.isEmpty()) throw E2eeException(E2eeException.Code.NO_DEVICES, "Someone in this chat hasn't set up encryption yet")
                for (d in act) targets.add(Target(de.userId, d.id, d.prekeyId, d.prekeyPublic))
            }
            // The sending device always gets a wrapped key, using its current prekey if the directory lacks it.
            if (targets.none { it.deviceId == senderDevice }) {
                val pk = currentPrekey()
                targets.add(Target(userId, senderDevice, pk.id, pk.pub))
            }

            val bnd = binding(mid, nonce)
            val aad = messageAad(channelId, userId, senderDevice, bnd)
            // A fresh 32-byte content key and 12-byte IV are made for every message.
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
                        // The wrap's associated data appends the target device id, so a wrapped
                        // key opens only for the device it was sealed to.
                        val (enc, wrapped) = hpkeSeal(t.prekeyPublic, cek, "fosscord-e2ee/v1/wrap", aad + "\n" + t.deviceId)
                        addJsonObject {
                            put("user_id", t.userId); put("device_id", t.deviceId)
                            put("prekey_id", t.prekeyId); put("enc", enc); put("wrapped", wrapped)
                        }
                    }
                }
                // "backup" is omitted entirely when no member has a backup key.
                if (backup.isNotEmpty()) putJsonArray("backup") {
                    for (b in backup) {
                        // Backup wraps are bound to "backup:" plus the user id. They use their own
                        // info string, so they can't be swapped with device wraps.
                        val (enc, wrapped) = hpkeSeal(b.backupKey!!, cek, "fosscord-e2ee/v1/backup-wrap", aad + "\nbackup:" + b.userId)
                        addJsonObject { put("user_id", b.userId); put("enc", enc); put("wrapped", wrapped) }
                    }
                }
            }
            // The signature covers the body before "sig" is added. A verifier must remove "sig"
            // before checking it.
            val sig = sign(fromB64u(keys.devicePriv!!), signedPayload(channelId, userId, bnd, body))
            val envelope = JsonObject(body + ("sig" to JsonPrimitive(sig)))
            // Keyed as "mid:sig", or ":sig" when mid is null. cached() checks the server's message
            // id first, then the envelope's mid, so both of these forms are found.
            plaintext[(mid ?: "") + ":" + sig] = Payload.parse(payload)
            return envelope
        }
    }

    /** Locally cached plaintext for an encrypted message, looked up by message id and signature,
     *  then by the envelope's mid and signature. */
    fun cached(m: Message): Payload? {
        val env = m.envelope ?: return null
        val sig = str(env, "sig") ?: return null
        return plaintext[m.id + ":" + sig] ?: plaintext[(str(env, "mid") ?: "") + ":" + sig]
    }

    companion object {
        private const val chars = "abcdefghijklmnopqrstuvwxyz0123456789"

        /** Random opaque upload filename: 24 characters of [a-z0-9] plus ".bin". */
        fun opaqueName(): String = buildString {
            // Each character is one of 36, so a name carries 24 random picks.
            repeat(24) { append(chars[E2eeCrypto.random.nextInt(chars.length)]) }
        }.plus(".bin")
    }
}
