package lol.dawgcord.android.voice

import android.util.Log
import org.webrtc.FrameDecryptor
import org.webrtc.FrameEncryptor
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender

/**
 * One call's DAVE (end-to-end encrypted media) session over [DaveNative]: joins the MLS group
 * through the voice gateway's DAVE ops, and puts the native frame encryptors/decryptors on the
 * connection's senders and receivers. Runs on the voice thread.
 *
 * [sendJson] sends a JSON op carrying a transition id (23 ready, 31 invalid commit/welcome);
 * [sendBinary] a binary op (26 key package, 28 commit/welcome).
 */
class DaveController(
    private val userId: Long,
    private val channelId: Long,
    private val sendJson: (op: Int, transitionId: Int) -> Unit,
    private val sendBinary: (op: Int, payload: ByteArray) -> Unit,
) {
    /** An outgoing track: its native encryptor once the sender can take one. */
    class Session(val sender: RtpSender, val video: Boolean, var targetCodec: String?) {
        internal var encryptor = 0L
    }
    class Stats(val encSuccess: Long?, val failures: Int)

    @Volatile private var handle = 0L
    private var protocol = 0
    private val decryptors = HashMap<String, Long>()
    /** Prepared transitions -> protocol version they move to. */
    private val pending = HashMap<Int, Int>()

    val sessions = mutableListOf<Session>()
    /** Users in the call (besides me), the members the group may hold. */
    val connectedUsers = mutableSetOf<String>()
    /** What the session is doing or why it can't encrypt, for the call's diagnostics. */
    var status: String? = null

    /** The group's privacy code once it is established. */
    val privacyCode: String?
        get() = handle.takeIf { it != 0L && protocol > 0 }
            ?.let { h -> runCatching { if (DaveNative.sessionIsReady(h)) DaveNative.sessionPrivacyCode(h) else null }.getOrNull() }
            ?.takeIf { it.isNotEmpty() }

    /** Creates the native session; false when the library or the protocol is unavailable. */
    fun prepare(): Boolean {
        if (!DaveNative.available || DaveNative.protocolVersion <= 0) return false
        handle = runCatching { DaveNative.sessionCreate(DaveNative.protocolVersion, userId, channelId) }.getOrDefault(0L)
        return handle != 0L
    }

    /** The server's chosen protocol version (op 4): 0 means the call is not end-to-end encrypted. */
    fun start(protocol: Int) {
        this.protocol = protocol
        val h = handle.takeIf { it != 0L } ?: return
        if (protocol == 0) {
            DaveNative.sessionSetEnabled(h, false); DaveNative.sessionSetPassthrough(h, true, 0)
            status = "off (server chose no E2EE)"
        } else joinGroup()
    }

    private fun joinGroup() {
        val h = handle.takeIf { it != 0L } ?: return
        if (!DaveNative.sessionReinit(h, protocol, userId, channelId)) { status = "cannot encrypt: session init failed"; return }
        sendBinary(26, DaveNative.sessionKeyPackage(h))
        status = "joining group (v$protocol)"
    }

    // ---- gateway ops ------------------------------------------------------

    fun onExternalSender(payload: ByteArray) {
        val h = handle.takeIf { it != 0L } ?: return
        if (!DaveNative.sessionSetExternalSender(h, payload)) status = "cannot encrypt: bad external sender"
    }

    /** Op 27: first byte append (0) or revoke (1), then the proposals; a resulting commit goes back as op 28. */
    fun onProposals(payload: ByteArray) {
        val h = handle.takeIf { it != 0L } ?: return
        if (payload.isEmpty()) return
        val expected = (connectedUsers.toList().mapNotNull { it.toLongOrNull() } + userId).toLongArray()
        val commit = DaveNative.sessionProcessProposals(h, payload[0].toInt(), payload.copyOfRange(1, payload.size), expected)
        if (commit != null && commit.isNotEmpty()) sendBinary(28, commit)
    }

    /** Op 29: transition id (2 bytes) and a commit. */
    fun onAnnounceCommit(payload: ByteArray) = joined(payload) { h, data -> DaveNative.sessionProcessCommit(h, data) }

    /** Op 30: transition id (2 bytes) and a welcome into the group. */
    fun onWelcome(payload: ByteArray) = joined(payload) { h, data -> DaveNative.sessionProcessWelcome(h, data) }

    private inline fun joined(payload: ByteArray, apply: (Long, ByteArray) -> Boolean) {
        val h = handle.takeIf { it != 0L } ?: return
        if (payload.size < 2) return
        val transition = ((payload[0].toInt() and 0xff) shl 8) or (payload[1].toInt() and 0xff)
        if (apply(h, payload.copyOfRange(2, payload.size))) {
            prepared(transition, protocol)
        } else {
            // The server recovers by re-adding us with the fresh key package.
            sendJson(31, transition)
            joinGroup()
        }
    }

    /** Op 21: a transition (e.g. to protocol 0, a downgrade) is coming. */
    fun onPrepareTransition(transition: Int, protocol: Int) = prepared(transition, protocol)

    private fun prepared(transition: Int, protocol: Int) {
        pending[transition] = protocol
        // Transition 0 is the group's start and takes effect at once.
        if (transition == 0) executeTransition(0) else sendJson(23, transition)
    }

    /** Op 22: switch media to the transition's protocol. */
    fun executeTransition(transition: Int) {
        val to = pending.remove(transition) ?: return
        val h = handle.takeIf { it != 0L } ?: return
        protocol = to
        if (to == 0) {
            DaveNative.sessionSetEnabled(h, false); DaveNative.sessionSetPassthrough(h, true, 0)
            status = "off (downgraded)"
        } else {
            DaveNative.sessionSetEnabled(h, true)
            // Unencrypted frames are still taken for a moment, from members that switch late.
            DaveNative.sessionSetPassthrough(h, true, PASSTHROUGH_S)
            status = "encrypting (v$to)"
        }
    }

    /** Op 24: epoch 1 means a new group is being formed, which we join afresh. */
    fun onPrepareEpoch(epoch: Long, protocol: Int) {
        this.protocol = protocol
        if (epoch == 1L) joinGroup()
    }

    // ---- media ------------------------------------------------------------

    /** An outgoing track; audio has no codec name (Opus). */
    fun attach(sender: RtpSender, codecName: String?, video: Boolean) {
        val s = Session(sender, video, if (video) codecName else "OPUS")
        sessions += s
        bind(s)
    }

    /** An incoming track of [userId] on the m-line [mid]. */
    fun attach(receiver: RtpReceiver, userId: String, mid: String) {
        val h = handle.takeIf { it != 0L } ?: return
        val uid = userId.toLongOrNull() ?: return
        val existing = decryptors[mid]
        if (existing != null) { DaveNative.decryptorSetUser(existing, uid); return }
        val pointer = DaveNative.decryptorCreate(h, uid)
        if (pointer == 0L) { status = "cannot decrypt: no decryptor for $userId"; return }
        decryptors[mid] = pointer
        receiver.setFrameDecryptor(FrameDecryptor { pointer })
    }

    /** Puts an encryptor on the sender once its native object is ready; retried by [checkHealth]. */
    private fun bind(s: Session) {
        val h = handle.takeIf { it != 0L } ?: return
        if (s.encryptor != 0L || !DaveNative.layoutReady(s.sender)) return
        val codec = DaveNative.codecId(s.targetCodec)
        if (codec == 0) s.targetCodec = "Unknown(${s.targetCodec ?: "none"})"
        val pointer = runCatching { DaveNative.encryptorCreate(h, codec) }.getOrDefault(0L)
        if (pointer == 0L) {
            s.targetCodec = "ERR(${s.targetCodec})"
            status = "cannot encrypt ${if (s.video) "video" else "audio"}: no encryptor"
            return
        }
        s.encryptor = pointer
        s.sender.setFrameEncryptor(FrameEncryptor { pointer })
    }

    /** Encryption counters of a bound sender; null before it has an encryptor. */
    fun statsJson(s: Session): Stats? {
        val h = handle.takeIf { it != 0L && s.encryptor != 0L } ?: return null
        return runCatching { Stats(DaveNative.sessionFrameCounts(h), DaveNative.sessionFailures(h)) }.getOrNull()
    }

    /** Binds senders that weren't ready yet and reports decryption failures since the last check. */
    fun checkHealth() {
        val h = handle.takeIf { it != 0L } ?: return
        sessions.filter { it.encryptor == 0L }.forEach(::bind)
        val failures = runCatching { DaveNative.sessionFailures(h) }.getOrDefault(0)
        if (failures > 0) {
            Log.w(TAG, "DAVE: $failures frame failures")
            DaveNative.sessionResetFailures(h)
        }
    }

    /** After [release]: this member is on its own, outside any group; later group ops are ignored. */
    fun settleSolo() {
        protocol = 0
        status = "off (left the group)"
    }

    /** After [release]: acknowledges the transitions the server still waits for from this member. */
    fun catchUp() {
        pending.keys.filter { it != 0 }.forEach { sendJson(23, it) }
        pending.clear()
    }

    /** Frees the native session and its encryptors/decryptors; safe to call twice. */
    fun release() {
        val h = handle
        handle = 0L
        sessions.forEach { s -> if (s.encryptor != 0L) runCatching { DaveNative.encryptorRelease(s.encryptor) }; s.encryptor = 0L }
        decryptors.values.forEach { runCatching { DaveNative.decryptorRelease(it) } }
        decryptors.clear()
        if (h != 0L) runCatching { DaveNative.sessionDestroy(h) }
    }

    private companion object {
        const val TAG = "DawgcordDave"
        const val PASSTHROUGH_S = 10
    }
}
