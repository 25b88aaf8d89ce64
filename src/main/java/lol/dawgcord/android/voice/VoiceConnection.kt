/*
 * Runs one voice or stream session. Gateway WebSocket frames, both JSON and binary, are queued in
 * an unbounded channel and handled in order by one coroutine on a single-thread executor. Those
 * messages drive one PeerConnection: a heartbeat-interval message starts heartbeats and
 * identifies, a ready message builds the local offer and sends codecs, and a session-description
 * message applies an answer built by VoiceSdp. Roster messages fill a map of remote SSRCs; sync
 * stages receive-only transceivers, and renegotiate promotes them into the mid-keyed receiving map
 * and reports their tracks to the Listener. An optional DaveController receives binary and
 * transition messages and is polled for stalls, and the first of close or dropped runs teardown,
 * which cancels jobs, disposes the PeerConnection and stops the executor.
 */
package lol.dawgcord.android.voice

import android.util.Log
import lol.dawgcord.android.CrashReporter
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.str
import java.util.UUID
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnection.RTCConfiguration
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpTransceiver
import org.webrtc.RtpTransceiver.RtpTransceiverDirection
import org.webrtc.RtpTransceiver.RtpTransceiverInit
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

/**
 * One live voice/stream session.
 *
 * Owns: the gateway WebSocket (JSON and binary opcodes), the voice PeerConnection
 * (SDP built by [VoiceSdp]), per-user receive transceivers, and an
 * optional DAVE E2EE session [DaveController].
 *
 * All mutable state is touched on one single-thread executor ("the voice thread") so
 * the heartbeat, socket callbacks and UI calls can't race.
 *
 * Three purposes share this class: `VOICE`, `STREAM_SEND` and `STREAM_WATCH`.
 */
class VoiceConnection(
    private val http: OkHttpClient,
    private val factory: PeerConnectionFactory,
    val endpoint: String,
    val serverId: String,
    val userId: String,
    val sessionId: String,
    val token: String,
    val purpose: Purpose,
    private val groupId: String?,
    private var audioTrack: AudioTrack?,
    private var videoTrack: VideoTrack?,
    private val listener: Listener,
) {
    /**
     * Purpose picks the stream type ("screen" only for STREAM_SEND), the bitrate and resolution
     * limits in announce, and whether video is announced (never for STREAM_WATCH). Crash-reporter
     * staging is cleared in teardown only for VOICE.
     */
    enum class Purpose { VOICE, STREAM_SEND, STREAM_WATCH }
    /**
     * CONNECTING is the initial value. CONNECTED and RECONNECTING come only from PeerConnection
     * state changes, and CLOSED only from close or dropped.
     */
    enum class State { CONNECTING, CONNECTED, RECONNECTING, CLOSED }

    /**
     * Every method has an empty default. In this class each callback is made from a coroutine on
     * the voice thread, so a slow implementation delays message handling.
     */
    interface Listener {
        /** A remote user's audio track; null when it goes away. */
        fun onRemoteAudio(conn: VoiceConnection, userId: String, track: AudioTrack?) {}
        /**
         * Gets the track when renegotiate promotes a staged video m-line, and null when sync
         * retires that user's video m-line. The track can also be null if the receiver has no
         * VideoTrack.
         */
        fun onRemoteVideo(conn: VoiceConnection, userId: String, track: VideoTrack?) {}
        /**
         * Raised for gateway speaking messages, where any nonzero "speaking" value counts as true.
         * It is forced to false for a user who leaves.
         */
        fun onSpeaking(conn: VoiceConnection, userId: String, speaking: Boolean) {}
        fun onState(conn: VoiceConnection, state: State) {}
        /**
         * Raised for each id in an op 11 list and for the first op 12 of a user not yet in the
         * remote map. The two paths don't check each other, so one user can trigger both.
         */
        fun onUserJoined(conn: VoiceConnection, userId: String) {}
        /**
         * Raised on op 13 even for a user id never seen before.
         */
        fun onUserLeft(conn: VoiceConnection, userId: String) {}
        /**
         * Comes only from dropped, so a local close() reports just onState(CLOSED). Socket
         * failures arrive here as code 4000.
         */
        fun onClosed(conn: VoiceConnection, code: Int, reason: String) {}
        /**
         * Carries the message, or the exception's simple class name, of any failure while handling
         * one inbox message. The inbox loop keeps running afterwards.
         */
        fun onError(conn: VoiceConnection, message: String) {}
    }

    // ---- executor / scope -------------------------------------------------

    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "voice-$serverId").apply {
            // As a daemon, the voice thread doesn't keep the process alive. The thread name
            // carries the server id.
            isDaemon = true
        }
    }
    /**
     * SupervisorJob keeps one failed child from cancelling the rest. Every launch runs on the
     * single voice thread, but coroutines still interleave at suspension points such as waiting
     * for SDP callbacks.
     */
    private val scope = CoroutineScope(SupervisorJob() + executor.asCoroutineDispatcher())
    /**
     * Unbounded, so trySend from OkHttp's threads fails only after teardown closes the channel.
     * Messages arriving after that are dropped.
     */
    private val inbox = Channel<Any>(Channel.UNLIMITED)

    // ---- DAVE -------------------------------------------------------------

    private val dave: DaveController? = run {
        // DAVE is used only when the user enabled it and both userId and groupId parse as Long.
        // Otherwise dave is null and identify advertises version 0.
        if (!DaveNative.enabledByUser) return@run null
        val uid = userId.toLongOrNull()
        val chan = groupId?.toLongOrNull()
        if (uid == null || chan == null) return@run null
        // The first callback sends a JSON op carrying the transition id; the second sends a binary
        // op. Both go out through the socket and do nothing while it is null.
        val controller = DaveController(
            uid, chan,
            { op, transitionId ->
                send(op, buildJsonObject { put("transition_id", transitionId) })
            },
            { op, payload -> sendBinary(op, payload) },
        )
        // If prepare fails, the session continues with dave null, the same as with DAVE disabled.
        if (controller.prepare()) controller else null
    }

    // ---- session state ----------------------------------------------------

    @Volatile
    var state: State = State.CONNECTING
        private set

    /**
     * The lenient parser accepts loosely formed JSON text in onMessage.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    /**
     * Stays null until connect, so send and sendBinary do nothing before then.
     */
    private var socket: WebSocket? = null
    /**
     * Replaced on every op 8; the old loop is cancelled first.
     */
    private var heartbeat: Job? = null
    /**
     * Started in ready when DAVE is present, and cancelled in teardown.
     */
    private var daveHealth: Job? = null
    /**
     * Null until ready and cleared in teardown. renegotiate compares it by identity after each
     * await to notice teardown.
     */
    private var pc: PeerConnection? = null
    /**
     * The parsed server SDP from op 4. Until it is set, renegotiate returns early and receive
     * changes stay in pending.
     */
    private var server: VoiceSdp.Server? = null
    /**
     * Picked from the local offer in ready and refreshed in renegotiate. announce and sendSpeaking
     * skip their work while it is null.
     */
    private var codecs: VoiceSdp.Codecs? = null

    /**
     * The last requested speaking flag. It is re-sent after each op 4 answer.
     */
    private var speaking = false
    /**
     * Deafening disables audio tracks without touching their volume, so undeafening restores the
     * previous level.
     */
    private var deafened = false
    /**
     * Mids of the two local send-receive transceivers. sync keeps them out of spare reuse.
     */
    private var audioMid: String? = null
    private var videoMid: String? = null
    /**
     * Starts at -1 and follows the latest seq from JSON messages and binary headers. Heartbeats
     * echo it as seq_ack.
     */
    private var lastSeq = -1L

    /** Remote users' SSRCs from op 12, keyed by user id. */
    private val remote = LinkedHashMap<String, Ssrcs>()

    /** mid -> receiving descriptor for each standing remote-media m-line. */
    private val recv = LinkedHashMap<String, Receiving>()

    /** Receive transceivers staged for the next renegotiation. */
    private val pending = mutableListOf<Pending>()

    /**
     * A one-way flag: whichever of close or dropped sets it first wins. renegotiate also checks it
     * after its awaits.
     */
    internal var closed = false
    /**
     * Per-user gain, defaulting to 1.0, multiplied by master. For example, user 0.5 with master
     * 0.8 gives a track volume of 0.4.
     */
    private val volumes = HashMap<String, Double>()
    private var master = 1.0

    /**
     * A snapshot copy of the remote map's keys, not a live view.
     */
    val remoteUsers: Set<String> get() = remote.keys.toSet()

    /** The DAVE privacy code, or null without DAVE. */
    val privacyCode: String? get() = dave?.privacyCode

    // ---- public surface ---------------------------------------------------

    fun connect() {
        // One consumer drains the inbox in arrival order, awaiting each handler before taking the
        // next message. Values of other types are ignored. The loop ends when teardown closes the
        // channel.
        scope.launch { for (m in inbox) runCatching {
            when (m) {
                is JsonObject -> handle(m)
                is Binary -> handleBinary(m)
            }
        }.onFailure {
            Log.w(TAG, "voice op failed", it)
            listener.onError(this@VoiceConnection, it.message ?: it.javaClass.simpleName)
        } }
        val base = if (endpoint.startsWith("ws://") || endpoint.startsWith("wss://")) endpoint
        else "wss://$endpoint"
        val url = base.trimEnd('/') + (if (base.contains('?')) "&" else "?") + "v=8"
        socket = http.newWebSocket(
            Request.Builder().url(url).header("User-Agent", "DawgcordAndroid/3.0.0").build(),
            object : WebSocketListener() {
                // Runs on an OkHttp thread, so it only enqueues. Invalid JSON and non-object JSON
                // are dropped silently.
                override fun onMessage(webSocket: WebSocket, text: String) {
                    runCatching { json.parseToJsonElement(text) }.getOrNull()
                        ?.let { (it as? JsonObject)?.let { o -> inbox.trySend(o) } }
                }
                // An inbound binary frame holds a two-byte big-endian sequence, one op byte, then
                // the payload. For example, 01 02 19 … gives seq 258 and op 25. Frames shorter
                // than three bytes are ignored.
                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                    if (bytes.size < 3) return
                    val b = bytes.toByteArray()
                    val seq = ((b[0].toInt() and 0xff) shl 8) or (b[1].toInt() and 0xff)
                    inbox.trySend(Binary(seq, b[2].toInt() and 0xff, b.copyOfRange(3, b.size)))
                }
                // Replies with a normal 1000 close, then reports the server's code and reason.
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    webSocket.close(1000, null); dropped(code, reason)
                }
                // onClosing may already have called dropped; the closed flag turns this second
                // call into a no-op.
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    dropped(code, reason)
                }
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    // Failures are reported as code 4000 with the throwable's message.
                    dropped(4000, t.message ?: "connection failed")
                }
            },
        )
    }

    /**
     * The closed flag makes only the first of close and dropped act. The state change, the
     * callback and teardown are posted to the voice thread in that order.
     */
    internal fun dropped(code: Int, reason: String) {
        if (closed) return
        closed = true
        scope.launch {
            setState(State.CLOSED)
            listener.onClosed(this@VoiceConnection, code, reason)
            teardown()
        }
    }

    /** Idempotent close. */
    fun close() {
        // Unlike dropped, this doesn't call onClosed, and the socket's later close callbacks
        // return early because closed is already set.
        if (closed) return
        closed = true
        runCatching { socket?.close(1000, "bye") }
        scope.launch {
            setState(State.CLOSED)
            teardown()
        }
    }

    /**
     * Runs as a coroutine inside scope. That is why it excludes its own Job before cancelling the
     * others.
     */
    private suspend fun teardown() {
        if (purpose == Purpose.VOICE) {
            // Clears the stage that sessionDescription set, but only for the VOICE purpose.
            CrashReporter.stage(DawgcordApp.instance, null)
        }
        // Closing the inbox ends the consumer loop and makes any later trySend from socket threads
        // fail.
        heartbeat?.cancel(); daveHealth?.cancel(); inbox.close()
        // Cancel and await every other coroutine of this session.
        val selfJob = coroutineContext[Job]
        // Each sibling coroutine is cancelled and awaited one at a time. On the single voice
        // thread a sibling can only finish while this coroutine is suspended in cancelAndJoin.
        scope.coroutineContext[Job]?.children?.filter { it != selfJob }?.toList()
            ?.forEach { runCatching { it.cancelAndJoin() } }
        // pc is cleared before dispose, so a renegotiate resuming later sees pc !== connection and
        // stops.
        val p = pc; pc = null; runCatching { p?.dispose() }
        runCatching { dave?.release() }
        // Cancelling scope marks this coroutine too, but its work is already done. shutdown lets
        // the thread finish queued tasks and then exit.
        scope.cancel(); executor.shutdown()
    }

    /**
     * Repeated states are ignored, so the listener sees each change once.
     */
    internal fun setState(s: State) {
        if (state == s) return
        state = s; listener.onState(this, s)
    }

    // ---- gateway ----------------------------------------------------------

    private fun send(op: Int, d: JsonObject) {
        // Wraps the payload as {"op": op, "d": d}. Does nothing while socket is null.
        socket?.send(buildJsonObject { put("op", op); put("d", d) }.toString())
    }

    private fun sendBinary(op: Int, payload: ByteArray) {
        // Outbound binary frames carry only the op byte and payload, with no sequence header. The
        // op is truncated to one byte.
        socket?.send(ByteString.of(op.toByte(), *payload))
    }

    /**
     * The sequence is recorded even without DAVE. Ops other than the four listed are ignored.
     */
    private fun handleBinary(bin: Binary) {
        lastSeq = bin.seq.toLong()
        val dave = dave ?: return
        when (bin.op) {
            25 -> dave.onExternalSender(bin.payload)
            27 -> dave.onProposals(bin.payload)
            29 -> dave.onAnnounceCommit(bin.payload)
            30 -> dave.onWelcome(bin.payload)
        }
    }

    /**
     * seq is read before op, so even messages with unknown ops advance lastSeq. A missing d
     * becomes an empty object, so num returns 0 and str returns null.
     */
    private suspend fun handle(msg: JsonObject) {
        (msg["seq"] as? JsonPrimitive)?.longOrNull?.let { lastSeq = it }
        // A missing or non-numeric op drops the message.
        val op = (msg["op"] as? JsonPrimitive)?.intOrNull ?: return
        val d = (msg["d"] as? JsonObject) ?: JsonObject(emptyMap())
        when (op) {
            8 -> {
                // Falls back to 13750 ms when the interval is missing.
                val interval = (d["heartbeat_interval"] as? JsonPrimitive)?.longOrNull ?: 13750L
                // Cancelling first keeps a repeated op 8 from leaving two heartbeat loops running.
                heartbeat?.cancel()
                heartbeat = scope.launch {
                    while (isActive) {
                        // The first heartbeat goes out immediately, then one per interval. Each
                        // carries the current time in ms and the last seen sequence.
                        send(3, buildJsonObject { put("t", System.currentTimeMillis()); put("seq_ack", lastSeq) })
                        delay(interval)
                    }
                }
                identify()
            }
            2 -> ready()
            4 -> sessionDescription(d)
            // A missing speaking field reads as 0, which means false.
            5 -> str(d, "user_id")?.let { listener.onSpeaking(this, it, num(d, "speaking") != 0L) }
            // Ids other than our own are added to DAVE's connected users and reported as joined.
            // The remote map is unchanged, so no media is set up until that user's op 12.
            11 -> (d["user_ids"] as? JsonArray)?.forEach { el ->
                (el as? JsonPrimitive)?.content?.takeIf { it != userId }?.let {
                    dave?.connectedUsers?.add(it); listener.onUserJoined(this, it)
                }
            }
            // Our own id is ignored. Missing SSRC fields read as 0, which sync treats as no stream
            // of that kind.
            12 -> {
                val uid = str(d, "user_id") ?: return
                if (uid == userId) return
                val ssrcs = Ssrcs(num(d, "audio_ssrc"), num(d, "video_ssrc"), num(d, "rtx_ssrc"))
                val isNew = !remote.containsKey(uid)
                remote[uid] = ssrcs
                if (isNew) listener.onUserJoined(this, uid)
                // Runs on every op 12, even when nothing changed. sync skips entries whose SSRC
                // already matches.
                sync()
            }
            // Removing the user from the remote map makes sync retire that user's m-lines.
            // Speaking is cleared before the leave is reported.
            13 -> {
                val uid = str(d, "user_id") ?: return
                dave?.connectedUsers?.remove(uid); remote.remove(uid)
                listener.onSpeaking(this, uid, false); listener.onUserLeft(this, uid); sync()
            }
            21 -> {
                // A missing transition id or protocol version reads as 0.
                val transition = num(d, "transition_id").toInt()
                val protocol = num(d, "protocol_version").toInt()
                val dave = dave
                if (dave != null) dave.onPrepareTransition(transition, protocol)
                // Without a DAVE session, acknowledge the transition directly.
                else if (transition != 0)
                    send(23, buildJsonObject { put("transition_id", transition) })
            }
            // Ops 22 and 24 are handled only when a DAVE session exists.
            22 -> dave?.executeTransition(num(d, "transition_id").toInt())
            24 -> dave?.onPrepareEpoch(num(d, "epoch"), num(d, "protocol_version").toInt())
        }
    }

    /**
     * Missing, non-numeric or non-primitive values all become 0, which callers treat as absent.
     */
    private fun num(d: JsonObject, k: String): Long =
        (d[k] as? JsonPrimitive)?.longOrNull ?: 0L

    /**
     * Sends the identity fields with video always true and one stream entry whose type is "screen"
     * only for STREAM_SEND.
     */
    private fun identify() {
        send(0, buildJsonObject {
            put("server_id", serverId); put("user_id", userId)
            put("session_id", sessionId); put("token", token)
            put("video", true)
            putJsonArray("streams") {
                addJsonObject {
                    put("type", if (purpose == Purpose.STREAM_SEND) "screen" else "video")
                    put("rid", "100"); put("quality", 100)
                }
            }
            // Advertises version 0 when there is no DAVE session.
            put("max_dave_protocol_version", if (dave != null) DaveNative.protocolVersion else 0)
        })
    }

    // ---- receive ----------------------------------------------------------

    private suspend fun ready() {
        // The configuration lists no ICE servers, and no local candidates are forwarded anywhere.
        val rtc = RTCConfiguration(emptyList())
        // Unified Plan gives each transceiver its own mid. MAXBUNDLE and REQUIRE put all media and
        // RTCP on one transport, and gathering continues after the first round.
        rtc.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        rtc.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        rtc.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        rtc.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        // If the PeerConnection can't be created, the session closes with 4000 and no offer is
        // sent.
        val connection = factory.createPeerConnection(rtc, observer) ?: run {
            dropped(4000, "Couldn't start WebRTC"); return
        }
        pc = connection

        // Both local transceivers send and receive under the stream id "local". When a track is
        // absent, a trackless transceiver of that kind still holds the m-line, so setAudioTrack
        // and setVideoTrack can fill it later.
        val init = RtpTransceiverInit(RtpTransceiverDirection.SEND_RECV, listOf("local"))
        val audioTx = audioTrack?.let { connection.addTransceiver(it, init) }
            ?: connection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, init)
        val videoTx = videoTrack?.let { connection.addTransceiver(it, init) }
            ?: connection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, init)

        // The offer is applied before mids are read, because mids are assigned once the local
        // description is set. runCatching leaves a mid null if reading it fails.
        val offer = offer(connection)
        setLocal(connection, offer)
        audioMid = runCatching { audioTx.mid }.getOrNull()
        videoMid = runCatching { videoTx.mid }.getOrNull()
        // Prefers the applied local description and falls back to the offer text.
        val localSdp = connection.localDescription?.description ?: offer.description
        // pickCodecs reads payload types and our own SSRCs from that SDP. The result is kept for
        // announce, speaking and every answer.
        val picked = VoiceSdp.pickCodecs(localSdp).also { codecs = it }

        // Audio senders attach with no codec name and video with the picked name. The health loop
        // starts here and is later cancelled by teardown.
        dave?.let { d ->
            d.attach(audioTx.sender, null, false)
            d.attach(videoTx.sender, picked.videoName, true)
            daveHealth = scope.launch { daveHealthCheck(d) }
        }

        // The same local SDP goes in both "data" and "sdp". Opus is always listed; video is listed
        // only when a video payload type was picked, with its RTX type or JSON null. A fresh
        // random connection id is sent on each ready.
        send(1, buildJsonObject {
            put("protocol", "webrtc"); put("data", localSdp); put("sdp", localSdp)
            putJsonArray("codecs") {
                addJsonObject {
                    put("name", "opus"); put("type", "audio"); put("priority", 1000)
                    put("payload_type", picked.opus)
                }
                picked.video?.let {
                    addJsonObject {
                        put("name", picked.videoName); put("type", "video"); put("priority", 1000)
                        put("payload_type", it)
                        picked.rtx.let { rtx ->
                            if (rtx != null) put("rtx_payload_type", rtx)
                            else put("rtx_payload_type", JsonNull)
                        }
                    }
                }
            }
            put("rtc_connection_id", UUID.randomUUID().toString())
        })
    }

    /**
     * Needs both pc and an sdp string. It stores the parsed server SDP, starts DAVE with the given
     * protocol (0 when missing), and stages a crash label such as "VOICE, DAVE v1" or
     * "STREAM_WATCH, DAVE off".
     */
    private suspend fun sessionDescription(d: JsonObject) {
        val connection = pc ?: return
        val sdp = str(d, "sdp") ?: return
        val parsed = VoiceSdp.parseServer(sdp).also { server = it }
        val protocol = num(d, "dave_protocol_version").toInt()
        dave?.start(protocol)
        CrashReporter.stage(DawgcordApp.instance,
            "$purpose, DAVE ${if (dave != null) "v$protocol" else "off"}")
        val localSdp = connection.localDescription?.description ?: return
        // codecs is set in ready before op 1 is sent. The answer covers every receiving m-line
        // present now.
        val answer = VoiceSdp.answer(localSdp, parsed, codecs!!, remoteMap())
        setRemote(connection, SessionDescription(SessionDescription.Type.ANSWER, answer))
        // Transceivers staged before the server SDP was known are negotiated now.
        if (pending.isNotEmpty()) renegotiate()
        announce()
        // Re-sends the current speaking flag for the new session.
        sendSpeaking(speaking)
    }

    /**
     * Converts the mid-keyed receiving map into the form VoiceSdp.answer takes.
     */
    private fun remoteMap() = recv.mapValues { (_, r) -> VoiceSdp.Remote(r.userId, r.kind, r.ssrc, r.rtxSsrc) }

    /** Op 12: our own SSRCs + the style of stream we have up. */
    internal fun announce() {
        // Skipped before ready.
        val c = codecs ?: return
        // Video is announced only when a video track is set, a video payload type was picked, and
        // the purpose isn't STREAM_WATCH. Otherwise the video and RTX SSRCs are sent as 0 and the
        // stream is inactive, though the stream entry still lists the real SSRCs.
        val video = videoTrack != null && c.video != null && purpose != Purpose.STREAM_WATCH
        send(12, buildJsonObject {
            put("audio_ssrc", c.audioSsrc)
            put("video_ssrc", if (video) c.videoSsrc else 0L)
            put("rtx_ssrc", if (video) c.rtxSsrc else 0L)
            putJsonArray("streams") {
                addJsonObject {
                    put("type", if (purpose == Purpose.STREAM_SEND) "screen" else "video")
                    put("rid", "100")
                    put("ssrc", c.videoSsrc)
                    put("active", video)
                    put("quality", 100)
                    put("rtx_ssrc", c.rtxSsrc)
                    // STREAM_SEND allows 4,000,000 with a source-sized 0x0 resolution. Other
                    // purposes get 2,500,000 and a fixed 1280x720. Both cap the frame rate at 30.
                    put("max_bitrate", if (purpose == Purpose.STREAM_SEND) 4_000_000 else 2_500_000)
                    put("max_framerate", 30)
                    putJsonObject("max_resolution") {
                        if (purpose == Purpose.STREAM_SEND) { put("type", "source"); put("width", 0); put("height", 0) }
                        else { put("type", "fixed"); put("width", 1280); put("height", 720) }
                    }
                }
            }
        })
    }

    /**
     * Sends 1 or 0 tagged with our audio SSRC. Does nothing before ready.
     */
    private fun sendSpeaking(on: Boolean) {
        val c = codecs ?: return
        send(5, buildJsonObject {
            put("speaking", if (on) 1 else 0); put("delay", 0); put("ssrc", c.audioSsrc)
        })
    }

    /**
     * Work is posted to the voice thread, and a request equal to the current flag sends nothing.
     */
    fun setSpeaking(on: Boolean) {
        scope.launch {
            if (speaking == on) return@launch
            speaking = on; sendSpeaking(on)
        }
    }

    /** Swap the send track on the standing video m-line. */
    fun setVideoTrack(track: VideoTrack?) {
        scope.launch {
            videoTrack = track
            // Before ready there is no video mid, so the track is only stored and ready adds it to
            // the new transceiver.
            val tx = byMid(videoMid) ?: return@launch
            runCatching { tx.sender.setTrack(track, false) }
            // Renegotiates only after the first answer; announce then updates the stream's active
            // flag.
            if (server != null) renegotiate()
            announce()
        }
    }

    /**
     * The audio track is swapped in place with no renegotiation or announce. Before ready it is
     * only stored.
     */
    fun setAudioTrack(track: AudioTrack?) {
        scope.launch {
            audioTrack = track
            runCatching { byMid(audioMid)?.sender?.setTrack(track, false) }
        }
    }

    // ---- mixing -----------------------------------------------------------

    fun setDeafened(on: Boolean) {
        // Applies to every audio receiver.
        scope.launch { deafened = on; applyVolumes { true } }
    }

    fun setUserVolume(user: String, volume: Double) {
        scope.launch {
            // The volume is stored even with no matching m-line yet, so renegotiate applies it
            // when the user's audio is promoted.
            volumes[user] = volume; applyVolumes { it.userId == user }
        }
    }

    fun setMasterVolume(volume: Float) {
        // The Float is widened to Double before it multiplies each user volume.
        scope.launch { master = volume.toDouble(); applyVolumes { true } }
    }

    /**
     * The transceiver list is fetched once per call. Audio entries whose mid has no transceiver
     * are skipped.
     */
    private fun applyVolumes(sel: (Receiving) -> Boolean) {
        val targets = recv.filter { (_, r) -> r.kind == "audio" && sel(r) }
        if (targets.isEmpty()) return
        val transceivers = transceivers()
        for ((mid, r) in targets) applyVolume(transceivers.firstOrNull { it.mid == mid } ?: continue, r)
    }

    /**
     * Does nothing if the receiver's track isn't an AudioTrack. Deafening disables the track, and
     * the volume is user gain times master, with a missing user counting as 1.0.
     */
    private fun applyVolume(transceiver: RtpTransceiver, r: Receiving) {
        val track = runCatching { transceiver.receiver.track() as? AudioTrack }.getOrNull() ?: return
        track.setEnabled(!deafened)
        runCatching { track.setVolume((volumes[r.userId] ?: 1.0) * master) }
    }

    /**
     * Returns an empty list when pc is null or reading its transceivers throws.
     */
    private fun transceivers(): List<RtpTransceiver> = runCatching { pc?.transceivers }.getOrDefault(emptyList()) ?: emptyList()

    /**
     * A null mid always gives null.
     */
    private fun byMid(mid: String?): RtpTransceiver? =
        if (mid == null) null else transceivers().firstOrNull { it.mid == mid }

    // ---- renegotiation ----------------------------------------------------

    /**
     * Reconcile the receive m-lines with the roster. For each (user, kind)
     * whose SSRC differs from what we receive or have staged, the old m-line is
     * set inactive and a spare or new recv-only transceiver is staged as
     * pending. Users no longer in the roster lose their m-lines.
     * Renegotiates when anything changed.
     */
    private suspend fun sync() {
        // Does nothing before ready creates the PeerConnection.
        val connection = pc ?: return
        // Snapshot of the transceivers, fetched once and extended as we add.
        var cachedTransceivers: MutableList<RtpTransceiver>? = null
        // The list is fetched at most once per pass, and new transceivers are appended to it, so
        // later lookups in the same pass see them.
        fun txs(): MutableList<RtpTransceiver> =
            cachedTransceivers ?: transceivers().toMutableList().also { cachedTransceivers = it }
        var changed = false

        for ((userId, ssrcs) in remote) {
            for (kind in listOf("audio", "video")) {
                // rid is the SSRC this user now wants for this kind; 0 means none.
                val rid = if (kind == "audio") ssrcs.audio else ssrcs.video
                val active = recv.entries.firstOrNull { it.value.userId == userId && it.value.kind == kind }
                val pendingHit = pending.firstOrNull { it.userId == userId && it.kind == kind }
                // Compares against the active m-line first, then the staged one. For example,
                // active 111 with an op 12 of 111 is skipped, while 222 retires 111 and stages
                // 222.
                val current = active?.value?.ssrc ?: pendingHit?.ssrc
                if (current != null && current == rid) continue
                // The old m-line goes inactive, leaves recv and is reported as null. Because recv
                // no longer holds its mid, the spare search below may reuse it for the new SSRC.
                if (active != null) {
                    runCatching {
                        txs().firstOrNull { it.mid == active.key }
                            ?.setDirection(RtpTransceiverDirection.INACTIVE)
                    }
                    recv.remove(active.key)
                    if (kind == "video") listener.onRemoteVideo(this, userId, null)
                    else listener.onRemoteAudio(this, userId, null)
                    changed = true
                } else if (pendingHit != null) {
                    runCatching { pendingHit.transceiver.setDirection(RtpTransceiverDirection.INACTIVE) }
                    pending.remove(pendingHit)
                    changed = true
                }
                // With rid 0 the old m-line is only retired.
                if (rid != 0L) {
                    val type = if (kind == "audio") MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO
                    else MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                    // A spare must be the same media type, not stopped, inactive, not among the
                    // receiving or local mids, and not already staged.
                    val occupied = recv.keys + listOfNotNull(audioMid, videoMid)
                    val spare = txs().firstOrNull { t ->
                        t.mediaType == type && !t.isStopped && t.mid !in occupied &&
                            t.direction == RtpTransceiverDirection.INACTIVE &&
                            pending.none { it.transceiver === t }
                    }
                    // When no spare exists, a new receive-only transceiver is added and recorded
                    // in the cached list.
                    val transceiver = spare ?: connection.addTransceiver(
                        type, RtpTransceiverInit(RtpTransceiverDirection.RECV_ONLY),
                    ).also { txs().add(it) }
                    // Reused spares are inactive, so they are switched back to receive-only.
                    runCatching { transceiver.setDirection(RtpTransceiverDirection.RECV_ONLY) }
                    // RTX is tracked only for video; audio gets 0.
                    pending.add(Pending(transceiver, userId, kind, rid,
                        if (kind == "video") ssrcs.rtx else 0L))
                    changed = true
                }
            }
        }

        // Iterates over a copy so entries can be removed. Users missing from the roster lose every
        // receiving m-line.
        for ((mid, r) in recv.entries.toList()) {
            if (!remote.containsKey(r.userId)) {
                runCatching {
                    txs().firstOrNull { it.mid == mid }
                        ?.setDirection(RtpTransceiverDirection.INACTIVE)
                }
                recv.remove(mid)
                if (r.kind == "video") listener.onRemoteVideo(this, r.userId, null)
                else listener.onRemoteAudio(this, r.userId, null)
                changed = true
            }
        }
        // Renegotiates only when this pass changed something.
        if (changed) renegotiate()
    }

    /**
     * Needs both pc and the server SDP; otherwise the staged transceivers wait for
     * sessionDescription.
     */
    private suspend fun renegotiate() {
        val connection = pc ?: return
        val server = server ?: return
        // The new offer includes the staged transceivers, and they get mids once it is applied.
        val offer = offer(connection)
        setLocal(connection, offer)
        // close or teardown may have run during the await.
        if (closed || pc !== connection) return
        // Answer against the applied local description; keep the previous
        // SSRCs wherever the new offer has none.
        val localSdp = connection.localDescription?.description ?: offer.description
        // Only SSRCs are refreshed, and a new value of 0 keeps the old one. For example, picked
        // video 0 with old 5555 keeps 5555. A failed pick keeps all old values.
        codecs = codecs?.let { old ->
            val picked = runCatching { VoiceSdp.pickCodecs(localSdp) }.getOrNull()
            if (picked == null) old else old.copy(
                audioSsrc = picked.audioSsrc.takeIf { it != 0L } ?: old.audioSsrc,
                videoSsrc = picked.videoSsrc.takeIf { it != 0L } ?: old.videoSsrc,
                rtxSsrc = picked.rtxSsrc.takeIf { it != 0L } ?: old.rtxSsrc,
            )
        }
        // Staged transceivers that still have no mid are dropped, since pending is cleared next.
        val promoted = pending.mapNotNull { p ->
            runCatching { p.transceiver.mid }.getOrNull()?.let { mid ->
                mid to Receiving(p.userId, p.kind, p.ssrc, p.rtxSsrc)
            }
        }
        pending.clear()
        promoted.forEach { (mid, r) -> recv[mid] = r }
        // The answer now includes the promoted m-lines.
        val answer = VoiceSdp.answer(localSdp, server, codecs!!, remoteMap())
        setRemote(connection, SessionDescription(SessionDescription.Type.ANSWER, answer))
        // Rechecks for close or teardown after the second await.
        if (closed || pc !== connection) return
        if (promoted.isEmpty()) return
        // Fetched after the answer, so promoted transceivers have their receivers ready.
        val transceivers = transceivers()
        for ((mid, r) in promoted) {
            val transceiver = transceivers.firstOrNull { it.mid == mid } ?: continue
            // Each promoted receiver is attached to DAVE with its user and mid.
            dave?.attach(transceiver.receiver, r.userId, mid)
            val track = runCatching { transceiver.receiver.track() }.getOrNull()
            if (r.kind == "video") {
                listener.onRemoteVideo(this, r.userId, track as? VideoTrack)
            } else {
                // The stored volume and deafen state are applied before the track is reported.
                applyVolume(transceiver, r)
                listener.onRemoteAudio(this, r.userId, track as? AudioTrack)
            }
        }
    }

    /** Periodically checks that DAVE is encrypting and falls back when it stalls. */
    private suspend fun daveHealthCheck(d: DaveController) {
        // Runs every 5 seconds until teardown cancels daveHealth.
        while (coroutineContext.isActive) {
            delay(5_000)
            // Collects target codec and encryption-success count for each session that has stats.
            // With no stats at all, the pass is skipped.
            val statuses = d.sessions.mapNotNull { s ->
                d.statsJson(s)?.encSuccess?.let { s.targetCodec to it }
            }
            if (statuses.isEmpty()) continue
            // A session is wedged if the controller status starts with "cannot encrypt", its codec
            // starts with "ERR(", or its codec starts with "Unknown" with zero successes.
            val wedged = statuses.filter { (codec, success) ->
                d.status?.startsWith("cannot encrypt") == true || codec?.startsWith("ERR(") == true
                    || (codec?.startsWith("Unknown") == true && success == 0L)
            }
            if (wedged.isEmpty()) continue
            // Only the first wedged session's codec goes into the status text.
            val (codec, _) = wedged.first()
            // Runs release, settleSolo and catchUp in that order, then rewrites the status. The
            // loop keeps running and can do this again.
            d.release()
            d.settleSolo()
            d.catchUp()
            d.status = "DAVE stalled (codec=${codec ?: "un-negotiated"}) — video/screen-share still delivering, E2EE interrupted (privacy ${d.privacyCode ?: "n/a"})"
        }
    }

    // ---- WebRTC plumbing --------------------------------------------------

    private val observer = object : PeerConnection.Observer {
        // Every callback except onConnectionChange does nothing.
        override fun onIceCandidate(candidate: IceCandidate?) {}
        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
        override fun onSignalingChange(newState: PeerConnection.SignalingState?) {}
        override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState?) {}
        override fun onIceConnectionReceivingChange(receiving: Boolean) {}
        override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState?) {}
        override fun onAddStream(stream: MediaStream?) {}
        override fun onRemoveStream(stream: MediaStream?) {}
        override fun onDataChannel(dataChannel: DataChannel?) {}
        override fun onRenegotiationNeeded() {}
        override fun onAddTrack(receiver: org.webrtc.RtpReceiver?, mediaStreams: Array<out MediaStream>?) {}

        // Called on a WebRTC thread, so it is posted to the voice thread. Only CONNECTED and
        // DISCONNECTED change state; other values leave it as is.
        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) {
            scope.launch {
                when (newState) {
                    PeerConnection.PeerConnectionState.CONNECTED -> setState(State.CONNECTED)
                    PeerConnection.PeerConnectionState.DISCONNECTED -> setState(State.RECONNECTING)
                    else -> {}
                }
            }
        }
    }

    /**
     * Turns the createOffer callback into a suspension. The isActive checks keep it from resuming
     * twice or after cancellation. A failure throws IllegalStateException, which the inbox loop
     * reports through onError.
     */
    private suspend fun offer(pc: PeerConnection): SessionDescription =
        suspendCancellableCoroutine { c ->
            pc.createOffer(object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription) { if (c.isActive) c.resume(sdp) }
                override fun onCreateFailure(error: String?) {
                    if (c.isActive) c.resumeWithException(IllegalStateException(error ?: "createOffer failed"))
                }
                override fun onSetSuccess() {}
                override fun onSetFailure(error: String?) {}
            }, MediaConstraints())
        }

    /**
     * Same bridge for setLocalDescription, completing on onSetSuccess and ignoring the create
     * callbacks.
     */
    private suspend fun setLocal(pc: PeerConnection, sdp: SessionDescription) =
        suspendCancellableCoroutine<Unit> { c ->
            pc.setLocalDescription(object : SdpObserver {
                override fun onSetSuccess() { if (c.isActive) c.resume(Unit) }
                override fun onSetFailure(error: String?) {
                    if (c.isActive) c.resumeWithException(IllegalStateException(error ?: "setLocalDescription failed"))
                }
                override fun onCreateSuccess(p0: SessionDescription?) {}
                override fun onCreateFailure(error: String?) {}
            }, sdp)
        }

    /**
     * Same bridge for setRemoteDescription.
     */
    private suspend fun setRemote(pc: PeerConnection, sdp: SessionDescription) =
        suspendCancellableCoroutine<Unit> { c ->
            pc.setRemoteDescription(object : SdpObserver {
                override fun onSetSuccess() { if (c.isActive) c.resume(Unit) }
                override fun onSetFailure(error: String?) {
                    if (c.isActive) c.resumeWithException(IllegalStateException(error ?: "setRemoteDescription failed"))
                }
                override fun onCreateSuccess(p0: SessionDescription?) {}
                override fun onCreateFailure(error: String?) {}
            }, sdp)
        }

    // ---- small types ------------------------------------------------------

    private data class Ssrcs(val audio: Long, val video: Long, val rtx: Long)
    /**
     * One standing receive m-line. rtxSsrc is 0 for audio.
     */
    private class Receiving(val userId: String, val kind: String, val ssrc: Long, val rtxSsrc: Long)
    /**
     * A transceiver staged by sync. Its mid may be null until the next local description is
     * applied.
     */
    private class Pending(val transceiver: RtpTransceiver, val userId: String, val kind: String, val ssrc: Long, val rtxSsrc: Long)
    /**
     * One decoded inbound binary frame: sequence, op byte and the remaining payload.
     */
    private class Binary(val seq: Int, val op: Int, val payload: ByteArray)

    companion object {
        /**
         * Log tag used for failed inbox messages.
         */
        private const val TAG = "DawgcordVoice"
    }
}
