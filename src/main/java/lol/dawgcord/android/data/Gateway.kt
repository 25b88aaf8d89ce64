package lol.dawgcord.android.data

import android.os.Build
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The Discord **user gateway** over an OkHttp WebSocket, v9 JSON encoding.
 *
 * HELLO → IDENTIFY/RESUME → heartbeat (one missed ACK = zombie = socket cancelled) →
 * exponential-backoff reconnect → fatal close codes. Every opcode-0 dispatch is handed up raw
 * through [eventFlow]. IDENTIFY advertises Android client properties.
 *
 * Threading: all connection state lives on one dedicated single-thread executor; every public
 * entry point hops onto [scope], and reconnect delays suspend on it rather than blocking.
 */
class Gateway(private val http: OkHttpClient) {

    enum class State { DISCONNECTED, CONNECTING, CONNECTED, RECONNECTING }

    sealed interface Event {
        data class Dispatch(val type: String, val data: JsonObject) : Event
        data class StateChanged(val state: State) : Event
        data class Fatal(val code: Int, val reason: String) : Event
    }

    // One pinned daemon thread owns the gateway and all of its state.
    private val dispatcher = Executors.newSingleThreadExecutor { r ->
        Thread(r, "dawgcord-gateway").apply { isDaemon = true }
    }.asCoroutineDispatcher()
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    private val events = Channel<Event>(Channel.UNLIMITED)
    val eventFlow: Flow<Event> = events.receiveAsFlow()

    // All mutable connection state is confined to [scope] (NOT thread-safe).
    private var baseUrl = ""
    private var token = ""
    /**
     * Volatile because currentSessionId is read from outside the gateway thread.
     */
    @Volatile private var sessionId: String? = null
    private var seq: Long? = null
    private var resumeUrl: String? = null
    private var socket: WebSocket? = null
    private var heartbeatJob: Job? = null
    private var reconnectJob: Job? = null
    private var attempt = 0
    private var gotAck = true
    private var status = "online"
    private var customText: String? = null
    private var customEmoji: String? = null
    private var running = false
    private var suspended = false
    private var suspendedAt = 0L

    /**
     * Bumped on every socket open, close and handled drop. Listener callbacks carry the
     * generation they were created under and are ignored once it is stale, so a death we
     * produced ourselves (or already handled) never enters the reconnect clock twice.
     */
    private var generation = 0

    fun connect(url: String, token: String) {
        scope.launch {
            running = true; suspended = false
            this@Gateway.baseUrl = url
            this@Gateway.token = token
            // An explicit connect always starts a new session with IDENTIFY, never a RESUME.
            sessionId = null; seq = null; resumeUrl = null; attempt = 0
            reconnectJob?.cancel()
            closeSocket()
            open()
        }
    }

    /**
     * Soft-disconnect: close 4000 keeps the session alive server-side, so a later
     * [reconnectIfIdle] RESUMES instead of re-identifying — unless more than
     * [RESUME_WINDOW_MS] has passed by then.
     */
    fun disconnect(soft: Boolean = false) {
        scope.launch {
            running = false
            // Without a token there is nothing to resume, so the disconnect is treated as hard.
            suspended = soft && token.isNotEmpty()
            reconnectJob?.cancel()
            closeSocket(code = if (suspended) 4000 else 1000)
            suspendedAt = System.currentTimeMillis()
            if (!suspended) { sessionId = null; seq = null; resumeUrl = null }
            emit(Event.StateChanged(State.DISCONNECTED))
        }
    }

    /**
     * Brings the connection back after a soft disconnect, reopens a running connection that
     * has no socket and no pending reconnect, probes a live socket with a heartbeat, or cuts a
     * pending reconnect delay short.
     */
    fun reconnectIfIdle() {
        scope.launch {
            if (suspended) {
                suspended = false; running = true; attempt = 0
                // An older session is assumed gone, so clearing it makes the next HELLO send
                // IDENTIFY.
                if (System.currentTimeMillis() - suspendedAt > RESUME_WINDOW_MS) {
                    sessionId = null; seq = null; resumeUrl = null
                }
                open()
            } else if (running && socket == null && reconnectJob?.isActive != true) {
                open()
            } else if (running && socket != null && heartbeatJob?.isActive == true) {
                // Probe the live socket: send a heartbeat now and expect its ACK.
                val gen = generation
                gotAck = false
                sendHeartbeat()
                // No ACK within 10s means the socket is a zombie: cancel it so onFailure reconnects.
                launch {
                    delay(10_000)
                    // The generation check keeps a late timer from cancelling a socket opened
                    // after this probe.
                    if (gen == generation && !gotAck) socket?.cancel()
                }
            } else if (running && reconnectJob?.isActive == true) {
                // A reconnect is waiting out its backoff: skip it and dial now.
                reconnectJob?.cancel()
                // Resetting the counter makes open() report CONNECTING and restarts the backoff
                // from 2 s.
                attempt = 0
                open()
            }
        }
    }

    fun updatePresence(status: String, customText: String?, customEmoji: String?) {
        scope.launch {
            this@Gateway.status = status
            this@Gateway.customText = customText
            this@Gateway.customEmoji = customEmoji
            socket?.send(buildJsonObject {
                put("op", 3); put("d", presenceJson())
            }.toString())
        }
    }

    fun send(op: Int, d: JsonElement) {
        scope.launch {
            socket?.send(buildJsonObject { put("op", op); put("d", d) }.toString())
        }
    }

    /** Voice channel join (op 4) / leave (channelId = null). */
    fun voiceState(guildId: String?, channelId: String?, mute: Boolean, deaf: Boolean, video: Boolean = false) = send(4, buildJsonObject {
        put("guild_id", guildId); put("channel_id", channelId)
        put("self_mute", mute); put("self_deaf", deaf); put("self_video", video)
    })

    /** op 8 — at most the first 100 ids are requested. */
    fun requestMembers(guildId: String, userIds: List<String>) {
        // An empty list sends nothing at all.
        if (userIds.isEmpty()) return
        send(8, buildJsonObject {
            put("guild_id", guildId)
            // Ids past the first 100 are silently left out.
            putJsonArray("user_ids") { userIds.take(100).forEach { add(it) } }
            put("presences", true); put("limit", 0)
        })
    }

    // Stream sends: op 18 create, 19 delete, 20 watch, 22 paused.
    fun streamCreate(type: String, guildId: String?, channelId: String)  = send(18, buildJsonObject {
        put("type", type); put("guild_id", guildId); put("channel_id", channelId); put("preferred_region", JsonNull)
    })
    fun streamDelete(streamKey: String)                     = send(19, buildJsonObject { put("stream_key", streamKey) })
    fun streamWatch(streamKey: String)                      = send(20, buildJsonObject { put("stream_key", streamKey) })
    fun streamPaused(streamKey: String, paused: Boolean)    = send(22, buildJsonObject { put("stream_key", streamKey); put("paused", paused) })

    // ── internals ────────────────────────────────────────────────────────────────

    private fun closeSocket(code: Int = 1000) {
        heartbeatJob?.cancel()
        // The bump comes before close(), so the callbacks this close triggers see a stale
        // generation and never count as a drop.
        generation++
        socket?.let { runCatching { it.close(code, null) } }
        socket = null
    }

    private fun open() {
        heartbeatJob?.cancel()
        // The listener captures this value; frames and close reports from an older socket are then
        // ignored.
        val myGen = ++generation
        // The resume URL is only used while a session id exists; after a reset, even a leftover
        // resumeUrl falls back to baseUrl.
        val base = (if (sessionId != null) resumeUrl else null) ?: baseUrl
        // Trailing slashes are trimmed first; a base without a query gets "/?v=9&encoding=json",
        // and one that already has a '?' gets "&v=9&encoding=json".
        val url = "${base.trimEnd('/')}${if (base.contains('?')) "&" else "/?"}v=9&encoding=json"
        emit(Event.StateChanged(if (attempt == 0) State.CONNECTING else State.RECONNECTING))
        socket = http.newWebSocket(
            Request.Builder()
                .url(url)
                .header("User-Agent", "DawgcordAndroid/3.0.0")
                .build(),
            object : WebSocketListener() {
                // Everything routes onto the pinned [scope] executor.
                override fun onMessage(webSocket: WebSocket, text: String) { scope.launch { if (myGen == generation) handle(text, myGen) } }
                // Answer the server's close, then treat it as a drop.
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    // Replies to the server's close frame, then treats the close as a drop.
                    runCatching { webSocket.close(1000, null) }
                    scope.launch { dropped(myGen, code, reason) }
                }
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { scope.launch { dropped(myGen, code, reason) } }
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { scope.launch { dropped(myGen, response?.code ?: -1, t.message ?: "connection failed") } }
            },
        )
    }

    private fun handle(text: String, myGen: Int) {
        val frame = runCatching { json.parseToJsonElement(text) as? JsonObject }.getOrNull() ?: return
        (frame["s"] as? JsonPrimitive)?.longOrNull?.let { seq = it }
        when (frame.int("op")) {
            0 -> {
                val type = frame.str("t") ?: return
                val d = frame.obj("d") ?: JsonObject(emptyMap())
                when (type) {
                    "READY" -> {
                        sessionId = d.str("session_id"); resumeUrl = d.str("resume_gateway_url")
                        // A successful READY or RESUMED resets the backoff, so the next drop waits
                        // 2 s again.
                        attempt = 0
                        emit(Event.StateChanged(State.CONNECTED))
                    }
                    "RESUMED" -> { attempt = 0; emit(Event.StateChanged(State.CONNECTED)) }
                }
                emit(Event.Dispatch(type, d))
            }
            10 -> {
                // Used when HELLO carries no numeric heartbeat_interval.
                val interval = (frame.obj("d")?.get("heartbeat_interval") as? JsonPrimitive)?.longOrNull ?: 41_250L
                startHeartbeat(interval, myGen)
                // RESUME needs both a session id and a sequence; missing either one forces a full
                // IDENTIFY.
                if (sessionId != null && seq != null) resume() else identify()
            }
            1 -> sendHeartbeat()  // server-requested: send immediately, outside the cadence
            11 -> gotAck = true
            // Closing with 4000 keeps the session alive, and sessionId and seq are kept, so the
            // new socket goes to the resume URL and sends RESUME after HELLO.
            7 -> { closeSocket(code = 4000); open() }  // RECONNECT
            9 -> {
                // INVALID_SESSION — d=true allows a RESUME, anything else needs a fresh IDENTIFY.
                val resumable = (frame["d"] as? JsonPrimitive)?.booleanOrNull == true
                if (!resumable) { sessionId = null; seq = null; resumeUrl = null }
                scope.launch {
                    delay(Random.nextLong(1_000, 5_000))
                    // If the socket died or was replaced during the random wait, the stale answer
                    // is not sent on the new socket.
                    if (myGen != generation) return@launch  // died+reopened during the delay
                    if (resumable) resume() else identify()
                }
            }
        }
    }

    private fun dropped(myGen: Int, code: Int, reason: String) {
        // onClosing, onClosed and onFailure can all report the same death; only the first
        // one for the current socket counts.
        if (myGen != generation) return
        // Bumping here makes any later onClosing, onClosed or onFailure for this same socket
        // stale, so one death schedules one reconnect.
        generation++              // any further callback for THIS socket
        heartbeatJob?.cancel()    // is suppressed too.
        socket = null
        // After disconnect() or a fatal code, drops are absorbed and nothing reconnects.
        if (!running) return
        when (code) {
            // Fatal: retrying cannot succeed.
            4004 -> { fatal(code, "Your login token is no longer valid. Please log in again."); return }
            in 4010..4014 -> { fatal(code, "The gateway refused the connection ($code): $reason"); return }
            // INVALID_SEQ / SESSION_TIMED_OUT: the session the resume URL points at is gone.
            4007, 4009 -> { sessionId = null; seq = null; resumeUrl = null }
        }
        // The counter is bumped before the shift, so the first retry waits 2 s, then 4, 8, 16 s,
        // and from attempt 5 on 32 s is capped to 30 s.
        val delayMs = minOf(30_000L, 1_000L shl minOf(++attempt, 5))
        emit(Event.StateChanged(State.RECONNECTING))
        // Checked again when the timer fires, because connect() or reconnectIfIdle() may have
        // opened a socket during the wait.
        reconnectJob = scope.launch { delay(delayMs); if (running && socket == null) open() }
    }

    private fun fatal(code: Int, reason: String) {
        running = false
        emit(Event.Fatal(code, reason))
        emit(Event.StateChanged(State.DISCONNECTED))
    }

    private fun startHeartbeat(interval: Long, myGen: Int) {
        heartbeatJob?.cancel()
        // Reset so the first beat of a new socket is not judged against an ACK owed by the
        // previous one.
        gotAck = true
        heartbeatJob = scope.launch {
            // With a 41 250 ms interval and a random factor of 0.4, the first beat goes out after
            // 16 500 ms.
            delay((interval * Random.nextDouble()).toLong())  // first beat at jitter × interval
            while (isActive && myGen == generation) {
                // The ACK for the previous beat never arrived. cancel() ends in onFailure under
                // the same generation, so dropped() schedules the reconnect.
                if (!gotAck) { socket?.cancel(); return@launch }  // zombie → force onFailure reconnect
                gotAck = false
                sendHeartbeat()
                delay(interval)
            }
        }
    }

    private fun sendHeartbeat() { socket?.send(buildJsonObject { put("op", 1); put("d", seq) }.toString()) }

    private fun identify() {
        // Without a live socket, IDENTIFY is skipped; the next HELLO on a new socket sends it.
        val s = socket ?: return
        s.send(buildJsonObject {
            put("op", 2)
            putJsonObject("d") {
                put("token", token)
                put("capabilities", CAPABILITIES)
                putJsonObject("properties") {
                    put("os", "Android")
                    put("browser", "Discord Android")
                    put("device", Build.MODEL ?: "Android")
                    put("system_locale", Locale.getDefault().toLanguageTag())
                    put("client_version", "3.0.0")
                    put("os_version", Build.VERSION.RELEASE ?: "")
                }
                put("presence", presenceJson())
                put("compress", false)
                put("large_threshold", 250)
            }
        }.toString())
    }

    private fun resume() {
        socket?.send(buildJsonObject {
            put("op", 6)
            putJsonObject("d") { put("token", token); put("session_id", sessionId); put("seq", seq) }
        }.toString())
    }

    private fun presenceJson() = buildJsonObject {
        put("status", status)
        put("since", 0)
        putJsonArray("activities") {
            // The custom status activity is only added when text or emoji is non-blank; otherwise
            // the activities list is empty.
            if (!customText.isNullOrBlank() || !customEmoji.isNullOrBlank()) {
                addJsonObject {
                    put("type", 4); put("name", "Custom Status")
                    customText?.let { put("state", it) }
                    customEmoji?.let { putJsonObject("emoji") { put("name", it) } }
                }
            }
        }
        put("afk", afk)
    }

    /**
     * The channel is unlimited, so trySend does not drop events when no one is collecting. With
     * receiveAsFlow, each event goes to only one collector.
     */
    private fun emit(e: Event) { events.trySend(e) }

    /** AFK flag sent with the presence (op 3); a change is pushed to a live socket right away. */
    @Volatile var afk = false
        set(v) {
            // Setting the same value again sends nothing.
            if (field == v) return
            field = v
            scope.launch { socket?.send(buildJsonObject { put("op", 3); put("d", presenceJson()) }.toString()) }
        }

    val currentSessionId: String? get() = sessionId

    companion object {
        // After a soft disconnect longer than this, the session is dropped instead of resumed.
        const val RESUME_WINDOW_MS = 80_000L
        // Capabilities bitfield sent in IDENTIFY.
        const val CAPABILITIES = 0
    }
}
