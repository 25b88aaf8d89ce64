/*
 * Runs one voice call at a time over WebRTC, plus one outgoing screen share and one watched
 * stream. Gateway events come in through onDispatch, which stores the session, token and endpoint;
 * once all of these are known, maybeConnect builds a VoiceConnection carrying the mic track and
 * any camera track. Stream sending and watching each use their own VoiceConnection, started by
 * streamReady once a stream key has its rtc server id, token and endpoint from STREAM_CREATE and
 * STREAM_SERVER_UPDATE. Observable fields are Compose snapshot state and are written on the main
 * thread through ui, including from connection listeners and the mic sample callback. join sets up
 * audio routing, VoiceService and a 20 s timeout; teardownCall releases every connection, track
 * and capturer and resets state. The class also rings for incoming calls and works out local
 * speaking from mic loudness against an adaptive noise floor.
 */
package lol.dawgcord.android.voice

import android.app.Application
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import java.math.BigInteger
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.sqrt
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.SoundCache
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.SessionStore
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.AppViewModel
import okhttp3.OkHttpClient
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DawgcordVideoEncoderFactory
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory
import org.webrtc.ScreenCapturerAndroid
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Owns the single active voice/call plus any screen-share stream.
 */
class VoiceManager(private val app: Application, private val http: OkHttpClient) {

    // ---- Public, observable state --------------------------------------

    enum class Status { IDLE, CONNECTING, CONNECTED, RECONNECTING }

    /**
     * Must be set before use: join, maybeConnect, playSound, the stream starters and the
     * call-invite code return early while it is null.
     */
    var vm: AppViewModel? = null

    /**
     * IDLE between calls, CONNECTING from join, CONNECTED when the current voice connection
     * reports it, and RECONNECTING during close retries or after READY with a new session.
     */
    var status by mutableStateOf(Status.IDLE); private set
    /**
     * A non-null value is what inCall means. It is cleared only in teardownCall and can change in
     * place when VOICE_STATE_UPDATE reports a move.
     */
    var channelId: String? by mutableStateOf(null); private set
    var guildId: String? by mutableStateOf(null); private set
    /**
     * The gateway is sent selfMute || selfDeaf as the mute flag, so deafening also shows as muted
     * to others.
     */
    var selfMute by mutableStateOf(false); private set
    var selfDeaf by mutableStateOf(false); private set
    /**
     * Follows whether a camera track exists: setCamera sets it from localVideo, so a failed start
     * leaves it false.
     */
    var cameraOn by mutableStateOf(false); private set
    /**
     * Picks the lens in startCamera, and is updated after a successful switchCamera.
     */
    var frontCamera by mutableStateOf(true); private set
    var speakerOn by mutableStateOf(true); private set // true = loudspeaker, false = earpiece
    /**
     * Computed locally by startScreenShare so that streamReady can route this key's server events
     * to startScreenSend; cleared in stopScreenCapture and teardownCall.
     */
    var myStreamKey: String? by mutableStateOf(null); private set
    var screenSharing by mutableStateOf(false); private set
    /**
     * The stream key being watched; streamReady routes to startWatch only when an event's key
     * equals it.
     */
    var watching: String? by mutableStateOf(null); private set
    var localVideo: VideoTrack? by mutableStateOf(null); private set
    var localScreen: VideoTrack? by mutableStateOf(null); private set
    /**
     * Wall-clock ms of the first CONNECTED in this call. Reconnects keep it because it is set only
     * while 0; teardownCall resets it.
     */
    var connectedAt by mutableStateOf(0L); private set

    /** userId -> remote camera track. */
    val cameraTracks = mutableStateMapOf<String, VideoTrack>()
    /** streamKey -> watched stream track. */
    val streamTracks = mutableStateMapOf<String, VideoTrack>()
    /** userId -> recent voice channel effect (emoji and/or sound). */
    val effects = mutableStateMapOf<String, VoiceEffect>()
    /** userId -> currently speaking. */
    val speaking = mutableStateMapOf<String, Boolean>()
    /** userId -> local volume. */
    val userVolumes = mutableStateMapOf<String, Float>()
    /** userIds muted for this device only. */
    val locallyMuted = mutableStateMapOf<String, Boolean>()
    /** Users currently in the active channel. */
    val connectedUsers = mutableStateListOf<String>()
    /** channelId -> active call and who it rings. */
    val calls = mutableStateMapOf<String, Call>()
    /**
     * Written from onMicSamples, which runs in the audio module's callback, so setSpeaking is sent
     * only when the value flips.
     */
    @Volatile private var localSpeaking = false
    /**
     * Fixed speaking threshold in dBFS, read on the audio callback path; null selects the adaptive
     * noiseFloor rule in onMicSamples.
     */
    @Volatile var voiceThreshold: Float? = null
    /** Adaptive noise floor in dBFS for voice detection. */
    private var noiseFloor = -60.0

    /** Why the watched stream shows no video, if known. */
    var watchProblem: String? by mutableStateOf(null); private set
    /**
     * Posts ui blocks, delayed retries, the join timeout, effect expiry and ringtone cutoff onto
     * the main looper.
     */
    private val main = Handler(Looper.getMainLooper())

    /** Runs [block] on the main thread, where Compose snapshot state is written. */
    private fun ui(block: () -> Unit) {
        // On the main thread the block runs at once, so a caller sees the change on return; from
        // other threads it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post { block() }
    }

    /**
     * ringing holds the user ids being rung; incomingCall and declineCall test and edit it.
     */
    data class Call(
        val channelId: String, val ringing: List<String>, val messageId: String?,
    )

    /**
     * until is the expiry time in ms; the delayed removal in onDispatch compares it, so only the
     * matching effect is removed.
     */
    data class VoiceEffect(
        val emojiName: String?,
        val emojiId: String?,
        val sound: Boolean,
        val until: Long,
    )

    val inCall: Boolean get() = channelId != null
    /**
     * Stays null until ensureFactory has created the EglBase.
     */
    val eglContext: EglBase.Context? get() = egl?.eglBaseContext

    // ---- WebRTC plumbing ----------------------------------------------

    private var factory: PeerConnectionFactory? = null
    /**
     * Created once by ensureFactory and shared by the encoder, decoder and both capture helpers.
     */
    private var egl: EglBase? = null
    /**
     * Built once per call by maybeConnect, reused across reconnects, and disposed with audioSource
     * in teardownCall.
     */
    private var micTrack: AudioTrack? = null
    private var audioSource: AudioSource? = null

    /**
     * The gateway session this voice state belongs to; READY compares it with the current session
     * to spot a new session.
     */
    private var sessionId: String? = null
    /**
     * serverToken, serverEndpoint and serverId come from VOICE_SERVER_UPDATE; join and READY clear
     * them so maybeConnect waits for fresh ones.
     */
    private var serverToken: String? = null
    private var serverEndpoint: String? = null
    private var serverId: String? = null
    /**
     * The listener compares connections against this by identity, so callbacks from a closed or
     * replaced connection are ignored.
     */
    private var voice: VoiceConnection? = null
    /**
     * Counts retries after non-fatal closes, up to 5; the retry delay is 1 s times this count. It
     * is reset on CONNECTED and in join.
     */
    private var retries = 0

    // Camera capture.
    private var camCapturer: VideoCapturer? = null
    /**
     * Camera helper and source live only while capturing; stopCamera disposes and nulls them.
     */
    private var camHelper: SurfaceTextureHelper? = null
    private var camSource: VideoSource? = null

    // Stored so the noise suppressor can be toggled on the live audio module.
    private var adm: JavaAudioDeviceModule? = null
    // Screen share capture.
    private var screenCapturer: ScreenCapturerAndroid? = null
    /**
     * Screen helper and source belong to the current share and are disposed in stopScreenCapture.
     */
    private var screenHelper: SurfaceTextureHelper? = null
    private var screenSource: VideoSource? = null
    /**
     * The MediaProjection permission Intent is kept from startScreenShare until startScreenSend
     * can use it; without it startScreenSend returns.
     */
    private var pendingProjection: Intent? = null

    // Stream connections.
    private var streamSend: VoiceConnection? = null
    /**
     * At most one watch connection; startWatch returns while it is non-null.
     */
    private var streamWatch: VoiceConnection? = null
    /**
     * Each entry is filled by two events: STREAM_CREATE sets first, STREAM_SERVER_UPDATE sets
     * second and third. Each keeps the other's half, so the events may arrive in either order.
     */
    private val streamServers = HashMap<String, Triple<String?, String?, String?>>() // rtcServerId, token, endpoint
    /**
     * 1 on a fresh watch and 2 after its single automatic retry; at 2, failures report
     * watchProblem and do not retry.
     */
    private var watchAttempt = 0
    /**
     * Identifies the latest watch call, so a 12 s check posted by an earlier call does nothing.
     */
    private var watchStartedAt = 0L

    /**
     * Non-null while the incoming-call ringtone is playing; updateRinging starts it only when this
     * is null.
     */
    private var ringtone: android.media.Ringtone? = null
    /**
     * Cancelled on CONNECTED, on the next join and in teardownCall, so a stale timeout cannot end
     * a later call.
     */
    private var joinTimeout: Runnable? = null

    // ---- Connection listener ------------------------------------------

    private val voiceListener = object : VoiceConnection.Listener {
        // States from any connection other than the current voice are dropped inside the ui block,
        // after the thread hop.
        override fun onState(conn: VoiceConnection, state: VoiceConnection.State) {
            ui {
                if (conn !== voice) return@ui
                when (state) {
                    VoiceConnection.State.CONNECTED -> {
                        // Resetting retries means a later drop gets the full five attempts again.
                        status = Status.CONNECTED; retries = 0
                        if (connectedAt == 0L) connectedAt = System.currentTimeMillis()
                        // The call is up, so the 20 s join timeout is cancelled; audio is then
                        // re-routed on the live connection.
                        joinTimeout?.let(main::removeCallbacks)
                        applyRoute()
                    }
                    VoiceConnection.State.RECONNECTING -> status = Status.RECONNECTING
                    else -> {}
                }
            }
        }

        // Unlike the other callbacks this one does not check conn, so any connection using this
        // listener can mark users as speaking.
        override fun onSpeaking(conn: VoiceConnection, userId: String, speaking: Boolean) {
            ui {
                if (speaking) this@VoiceManager.speaking[userId] = true
                else this@VoiceManager.speaking.remove(userId)
            }
        }

        // A null track means the user's camera went away, so the entry is removed and not kept
        // stale.
        override fun onRemoteVideo(conn: VoiceConnection, userId: String, track: VideoTrack?) {
            ui {
                if (track == null) cameraTracks.remove(userId)
                else cameraTracks[userId] = track
            }
        }

        override fun onUserJoined(conn: VoiceConnection, userId: String) {
            ui { if (conn === voice) connectedUsers.add(userId) }
        }

        // There is no conn check here, unlike onUserJoined, so a leave reported by any connection
        // on this listener removes the user.
        override fun onUserLeft(conn: VoiceConnection, userId: String) {
            ui { cameraTracks.remove(userId); connectedUsers.remove(userId) }
        }

        // Handles drops of the main voice connection, either with a delayed retry or by leaving
        // the call.
        override fun onClosed(conn: VoiceConnection, code: Int, reason: String) {
            ui {
                if (conn !== voice) return@ui
                // Null the reference first so the delayed retry below sees no connection.
                voice = null
                // Remote tracks and users belonged to the closed connection; a new connection
                // reports them again.
                cameraTracks.clear(); connectedUsers.clear()
                // If the user has already left, the close is expected and nothing is retried.
                if (!inCall) return@ui
                // Close codes that aren't retried.
                val fatal = code == 4014 || code == 4004 || code == 4006 || code == 4011
                // Example: the third non-fatal close in a row sets retries to 3 and reconnects
                // after 3000 ms; after five retries, the next close leaves.
                if (!fatal && retries < 5) {
                    retries++; status = Status.RECONNECTING
                    main.postDelayed({
                        // Checked again when the retry fires, because the user may have left or
                        // VOICE_SERVER_UPDATE may already have built a connection.
                        if (inCall && voice == null) maybeConnect()
                    }, 1_000L * retries)
                } else {
                    // No toast for codes 4014 and 1000; every other fatal or exhausted close shows
                    // the reason, or the code when the reason is blank.
                    if (code != 4014 && code != 1000)
                        vm?.setToast(t("Disconnected from voice: %s", reason.ifBlank { code.toString() }))
                    leave()
                }
            }
        }
    }

    // ---- Init WebRTC (lazy, heavyweight) ------------------------------

    private fun ensureFactory(): PeerConnectionFactory {
        // Built on first use and reused for the life of this manager.
        factory?.let { return it }
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(app).createInitializationOptions()
        )
        val egl = EglBase.create().also { this.egl = it }
        // Hardware echo cancellation and noise suppression are read only here, so echo changes
        // take effect with the next module; noise suppression is also toggled live through adm.
        val audioModule = JavaAudioDeviceModule.builder(app)
            .setUseHardwareAcousticEchoCanceler(echoCancellation && JavaAudioDeviceModule.isBuiltInAcousticEchoCancelerSupported())
            .setUseHardwareNoiseSuppressor(noiseSuppressionOn && JavaAudioDeviceModule.isBuiltInNoiseSuppressorSupported())
            .setSamplesReadyCallback { samples ->
                onMicSamples(samples.data, samples.audioFormat)
            }
            .createAudioDeviceModule().also { adm = it }
        // Both codec factories share the EglBase context created just above.
        return PeerConnectionFactory.builder()
            .setAudioDeviceModule(audioModule)
            .setVideoEncoderFactory(DawgcordVideoEncoderFactory(egl.eglBaseContext))
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(egl.eglBaseContext))
            .createPeerConnectionFactory()
            .also { factory = it }
    }

    // ---- Server -> client gateway events -------------------------------

    fun onDispatch(type: String, d: JsonObject) {
        // Every branch writes snapshot state, so each one runs inside ui.
        when (type) {
            "CALL_CREATE", "CALL_UPDATE" -> ui {
                val ch = d.str("channel_id") ?: return@ui
                // A missing or non-array ringing field becomes an empty list, and non-primitive
                // entries are skipped.
                val ringing = (d["ringing"] as? JsonArray)
                    ?.mapNotNull { (it as? JsonPrimitive)?.content }
                    ?: emptyList()
                // Each create or update replaces the whole Call for that channel.
                calls[ch] = Call(ch, ringing, d.str("message_id"))
                // Stop the ring notification once I'm no longer being rung.
                val me = vm?.me?.id
                // When the own id is unknown, me is null and not in the list, so the ring
                // notification is cancelled as well.
                if (me !in ringing)
                    DawgcordApp.instance.push.cancelCallRing(ch)
                // The ringtone is re-checked after every call change, because incomingCall depends
                // on calls.
                updateRinging()
            }

            "CALL_DELETE" -> ui {
                d.str("channel_id")?.let {
                    calls.remove(it)
                    // The call ended; stop its ring notification.
                    DawgcordApp.instance.push.cancelCallRing(it)
                }
                // Runs even if channel_id is missing, so the ringtone state still gets re-checked.
                updateRinging()
            }

            "VOICE_STATE_UPDATE" -> ui {
                val vm = vm ?: return@ui
                // Only the own user's voice state matters here; other users' updates are ignored.
                if (d.str("user_id") != vm.me?.id) return@ui

                // My voice state from another session: if it is in a channel,
                // this device's call is over.
                val eventSession = d.str("session_id")
                // A different session id means another session of the same user; if that session
                // joined a channel, this device drops its call without sending a leave.
                if (eventSession != null && eventSession != vm.gateway.currentSessionId) {
                    if (inCall && d.str("channel_id") != null) teardownCall(sendLeave = false)
                    return@ui
                }

                val cid = d.str("channel_id")
                // A null channel means the server disconnected this session. During CONNECTING it
                // is ignored, since join's own voice state may not be reflected yet.
                if (cid == null) {
                    // Disconnected server-side; tear the call down unless still joining.
                    if (inCall && status != Status.CONNECTING) teardownCall(sendLeave = false)
                } else if (inCall && cid != channelId) {
                    // Moved to another channel.
                    channelId = cid
                }
                // A missing session_id keeps the stored one.
                sessionId = eventSession ?: sessionId
            }

            "VOICE_SERVER_UPDATE" -> ui {
                // Server details are useless outside a call, so they are not stored.
                if (!inCall) return@ui
                val endpoint = d.str("endpoint") ?: return@ui
                val token = d.str("token") ?: return@ui
                // The id falls back from guild_id to the event's channel_id, then to the current
                // channel.
                val sid = d.str("guild_id") ?: d.str("channel_id") ?: channelId ?: return@ui
                // If the token and endpoint are unchanged, the live connection is kept and
                // maybeConnect returns because voice is non-null.
                val tokenChanged = token != serverToken || endpoint != serverEndpoint
                serverId = sid; serverToken = token; serverEndpoint = endpoint
                // New credentials: drop the old connection so maybeConnect rebuilds it.
                if (tokenChanged) {
                    voice?.let { it.close(); voice = null }
                }
                // Also connects the first time, once credentials and session are all present.
                maybeConnect()
            }

            "READY" -> ui {
                // Runs only while in a call, to detect that the gateway came back with a new
                // session.
                val ch = channelId ?: return@ui
                val vm = vm ?: return@ui
                val previousSession = sessionId
                // A new session id makes the old voice credentials unusable. The connection is
                // closed, the credentials are cleared so maybeConnect waits, and the voice state
                // is sent again under the new session.
                if (previousSession != null && previousSession != vm.gateway.currentSessionId) {
                    val guild = guildId
                    voice?.close(); voice = null
                    sessionId = vm.gateway.currentSessionId; serverToken = null; serverEndpoint = null
                    status = Status.RECONNECTING
                    vm.gateway.voiceState(guild, ch, selfMute || selfDeaf, selfDeaf, cameraOn)
                }
            }

            "STREAM_CREATE" -> ui {
                val key = d.str("stream_key") ?: return@ui
                val prev = streamServers[key]
                // Keeps any token and endpoint that STREAM_SERVER_UPDATE may already have stored.
                streamServers[key] = Triple(d.str("rtc_server_id"), prev?.second, prev?.third)
                streamReady(key)
            }

            "STREAM_DELETE" -> ui {
                val key = d.str("stream_key") ?: return@ui
                streamServers.remove(key)
                // The watch is stopped first, then the user is told. A deleted own stream ends the
                // local capture.
                if (key == watching) { stopWatching(); vm?.setToast(t("The stream ended")) }
                if (key == myStreamKey) stopScreenCapture()
            }

            "STREAM_SERVER_UPDATE" -> ui {
                val key = d.str("stream_key") ?: return@ui
                val prev = streamServers[key]
                // Keeps the rtc server id from STREAM_CREATE, if that already arrived.
                streamServers[key] = Triple(prev?.first, d.str("token"), d.str("endpoint"))
                streamReady(key)
            }

            "VOICE_CHANNEL_EFFECT_SEND" -> ui {
                val cid = d.str("channel_id") ?: return@ui
                // Effects are shown only for the channel this device is in.
                if (cid != channelId || !inCall) return@ui
                val uid = d.str("user_id") ?: return@ui
                val emoji = d["emoji"] as? JsonObject
                val soundId = d.str("sound_id")
                // The effect lasts 3000 ms; the removal runs 50 ms later and removes it only if
                // until still matches. Example: effect A at t=0 (until 3000), effect B at t=1000
                // (until 4000); A's timer at 3050 sees 4000, so it leaves B in place.
                val until = System.currentTimeMillis() + 3_000
                effects[uid] = VoiceEffect(emoji?.str("name"), emoji?.str("id"), soundId != null, until)
                main.postDelayed({
                    if (effects[uid]?.until == until) effects.remove(uid)
                }, 3_050)
                if (soundId != null) {
                    val vm = vm ?: return@ui
                    // A missing or unparseable sound_volume counts as 1.
                    playSound(vm.endpoints.sound(soundId), (d["sound_volume"] as? JsonPrimitive)?.content?.toFloatOrNull() ?: 1f)
                }
            }
        }
    }

    /**
     * No sound while deafened; the level is the event volume times soundboardVolume, clamped to
     * 0..1. Example: 0.8 × 1.5 = 1.2 becomes 1.0; a soundboardVolume of 0 plays nothing.
     */
    private fun playSound(url: String, volume: Float) {
        if (selfDeaf) return
        val vm = vm ?: return
        val level = (volume * soundboardVolume).coerceIn(0f, 1f)
        if (level <= 0f) return
        SoundCache.play(vm.launchScope, url, level, 2)
    }

    /** Starts sending or watching once a stream's server, token and endpoint are all known. */
    private fun streamReady(key: String) {
        // Waits until both stream events have supplied all three values; if the key is neither
        // ours nor the watched one, nothing happens.
        val (rtc, token, endpoint) = streamServers[key] ?: return
        if (rtc == null || token == null || endpoint == null) return
        when (key) {
            myStreamKey -> startScreenSend(key, rtc, token, endpoint)
            watching -> startWatch(key, rtc, token, endpoint)
        }
    }

    // ---- Join / leave --------------------------------------------------

    fun join(channel: Channel) {
        // Joining is a no-op when already in that channel and not idle.
        val vm = vm ?: return
        if (channelId == channel.id && status != Status.IDLE) return
        // Tears down in place without the leave message; the voiceState sent below moves this
        // session to the new channel.
        if (inCall) teardownCall(sendLeave = false)  // switch channels in place
        guildId = channel.guildId
        channelId = channel.id
        status = Status.CONNECTING
        // Old server credentials are cleared so maybeConnect waits for this channel's
        // VOICE_SERVER_UPDATE.
        retries = 0; serverToken = null; serverEndpoint = null; serverId = null
        sessionId = vm.gateway.currentSessionId
        // Video is sent as false; teardownCall has already turned the camera off.
        vm.gateway.voiceState(channel.guildId, channel.id, selfMute, selfDeaf, false)
        // A channel without a guild rings its recipients; the request runs on vm's scope and
        // failures are ignored.
        if (channel.guildId == null) {
            val recipients = channel.recipients.map { it.id }
            vm.launch {
                runCatching { vm.api.ringCall(channel.id, recipients) }
            }
        }
        startAudio()
        VoiceService.start(app, cameraOn, false)
        // Give up if no voice connection exists after 20s.
        joinTimeout?.let(main::removeCallbacks)
        // Leaves only if still CONNECTING with no connection after 20 s. A later retry or
        // CONNECTED cancels this timeout.
        val timeout = Runnable {
            if (status == Status.CONNECTING && voice == null) {
                vm.setToast(t("Couldn't connect to voice. Check your connection and try again."))
                leave()
            }
        }.also { joinTimeout = it }
        main.postDelayed(timeout, 20_000)
    }

    /**
     * channelId is captured first because teardownCall clears it before forgetMyVoiceState needs
     * it.
     */
    fun leave() {
        val vm = vm
        val left = channelId
        // The gateway is told first, with a null channel, so the server drops this session's voice
        // state.
        if (inCall && vm != null) vm.gateway.voiceState(guildId, null, selfMute, selfDeaf, false)
        teardownCall(sendLeave = true)
        // Forget my cached voice state for the channel I left.
        if (left != null) vm?.forgetMyVoiceState(left)
    }

    /**
     * Order matters: the stream connections close before the main connection, the camera is
     * detached from voice before it is disposed, and audio routing is undone last.
     */
    private fun teardownCall(sendLeave: Boolean) {
        joinTimeout?.let(main::removeCallbacks)
        // On leave, delete my stream on the gateway even if no media was sent on it yet.
        myStreamKey?.let { if (sendLeave) vm?.gateway?.streamDelete(it) }
        stopScreenCapture()
        streamSend?.close(); streamSend = null
        stopWatching()
        voice?.close(); voice = null
        connectedUsers.clear()
        stopCamera()
        // The mic track is disposed before its source, since the track was built from that source.
        micTrack?.dispose(); micTrack = null
        audioSource?.dispose(); audioSource = null
        channelId = null; guildId = null
        status = Status.IDLE
        myStreamKey = null
        speaking.clear()
        cameraTracks.clear()
        localSpeaking = false
        connectedAt = 0
        stopAudio()
        VoiceService.stop(app)
    }

    /**
     * Connects only when vm, token, endpoint, server id, a session and the own user id are all
     * known and there is no connection yet; otherwise it returns and waits to be called again.
     */
    private fun maybeConnect() {
        val vm = vm ?: return
        val token = serverToken ?: return
        val endpoint = serverEndpoint ?: return
        val sid = serverId ?: return
        // Falls back to the gateway's current session when none was stored.
        val session = sessionId ?: vm.gateway.currentSessionId ?: return
        val userId = vm.me?.id ?: return
        if (voice != null) return

        val factory = ensureFactory()
        // Echo, noise and gain preferences go into the constraints here, so changes apply to the
        // next mic track only.
        if (micTrack == null) {
            val constraints = MediaConstraints().apply {
                mandatory += MediaConstraints.KeyValuePair("googEchoCancellation", echoCancellation.toString())
                mandatory += MediaConstraints.KeyValuePair("googNoiseSuppression", noiseSuppressionOn.toString())
                mandatory += MediaConstraints.KeyValuePair("googAutoGainControl", autoGain.toString())
            }
            audioSource = factory.createAudioSource(constraints)
            micTrack = factory.createAudioTrack("mic", audioSource).apply {
                // Starts disabled while muted or deafened, so no audio leaves before setMute or
                // setDeaf runs.
                setEnabled(!selfMute && !selfDeaf)
                // Failures setting the input gain are ignored; the track is used at its default
                // volume.
                runCatching { setVolume(inputVolume.toDouble()) }
            }
        }

        val conn = VoiceConnection(
            http = http, factory = factory, endpoint = endpoint, serverId = sid,
            userId = userId, sessionId = session, token = token,
            purpose = VoiceConnection.Purpose.VOICE,
            groupId = channelId, audioTrack = micTrack, videoTrack = localVideo,
            listener = voiceListener,
        )
        // Assigned before connect, so listener callbacks fired during connect pass the identity
        // check.
        voice = conn
        conn.connect()
        // Deafen, master volume and stored per-user volumes are applied again to each new
        // connection.
        if (selfDeaf) conn.setDeafened(true)
        conn.setMasterVolume(outputVolume)
        userVolumes.forEach { (id, v) -> conn.setUserVolume(id, v.toDouble()) }
    }

    // ---- Self moderation -----------------------------------------------

    fun toggleMute() = setMute(!selfMute)

    fun setMute(mute: Boolean) {
        // Unmuting while deafened undeafens instead; setDeaf then decides whether mute is cleared.
        if (selfDeaf && !mute) { // unmuting while deafened undeafens instead
            setDeaf(false)
            return
        }
        selfMute = mute
        micTrack?.setEnabled(!mute)
        // Speaking is cleared right away instead of waiting for onMicSamples to notice.
        if (mute) voice?.setSpeaking(false)
        pushVoiceState()
        VoiceService.refresh(app)
    }

    fun toggleDeafen() = setDeaf(!selfDeaf)

    /**
     * Example: mute, then deafen gives wasMutedByDeafen false, so undeafening stays muted. Deafen
     * first, then mute gives true, so undeafening also unmutes.
     */
    fun setDeaf(deaf: Boolean) {
        selfDeaf = deaf
        if (!deaf && selfMute && wasMutedByDeafen) selfMute = false
        wasMutedByDeafen = deaf && !selfMute
        // The mic is enabled only when neither flag is set; the watched stream is also silenced.
        micTrack?.setEnabled(!selfMute && !deaf)
        voice?.setDeafened(deaf)
        streamWatch?.setDeafened(deaf)
        if (deaf) voice?.setSpeaking(false)
        pushVoiceState()
        VoiceService.refresh(app)
    }
    private var wasMutedByDeafen = false

    private fun pushVoiceState() {
        // Outside a call there is no voice state to send.
        val ch = channelId ?: return
        vm?.gateway?.voiceState(guildId, ch, selfMute || selfDeaf, selfDeaf, cameraOn)
    }

    // ---- Per-user volume / mute (local) --------------------------------

    fun setUserVolume(userId: String, volume: Float) {
        // The volume is stored even while locally muted, and the connection gets 0 until
        // setLocalMute clears the mute.
        userVolumes[userId] = volume
        voice?.setUserVolume(userId, if (locallyMuted[userId] == true) 0.0 else volume.toDouble())
    }

    fun setLocalMute(userId: String, mute: Boolean) {
        if (mute) locallyMuted[userId] = true else locallyMuted.remove(userId)
        // Unmuting restores the stored volume, or 1 if none was set.
        voice?.setUserVolume(userId, if (mute) 0.0 else (userVolumes[userId] ?: 1f).toDouble())
    }

    // ---- My camera (in-room video) -------------------------------------

    fun setCamera(on: Boolean) {
        if (on == cameraOn) return
        if (on) startCamera() else stopCamera()
        // Reflects whether a track exists, so a failed start reports the camera as off to the
        // gateway and VoiceService.
        cameraOn = localVideo != null
        voice?.setVideoTrack(localVideo)
        pushVoiceState()
        VoiceService.start(app, cameraOn, screenSharing)
    }

    private fun startCamera() {
        val factory = ensureFactory()
        val egl = egl ?: return
        val enumerator = Camera2Enumerator(app)
        // Prefers a lens matching frontCamera, then any camera; with none, the user gets a toast.
        val names = enumerator.deviceNames
        val device = names.firstOrNull { if (frontCamera) enumerator.isFrontFacing(it) else enumerator.isBackFacing(it) }
            ?: names.firstOrNull() ?: run { vm?.setToast(t("No camera found")); return }
        val capturer = enumerator.createCapturer(device, null) ?: return
        val helper = SurfaceTextureHelper.create("camera", egl.eglBaseContext)
        val source = factory.createVideoSource(false)
        capturer.initialize(helper, app, source.capturerObserver)
        try {
            // Capture is 1280×720 at 30 fps. On failure the capturer, helper and source are
            // disposed, and no fields are set.
            capturer.startCapture(1280, 720, 30)
        } catch (e: Throwable) {
            vm?.setToast(t("Couldn't start the camera"))
            capturer.dispose(); helper.dispose(); source.dispose()
            return
        }
        camCapturer = capturer; camHelper = helper; camSource = source
        // localVideo is published only after capture started.
        localVideo = factory.createVideoTrack("camera", source)
    }

    private fun stopCamera() {
        // The track is detached from the connection before it is disposed.
        val t = localVideo; localVideo = null; cameraOn = false
        voice?.setVideoTrack(null)
        runCatching { camCapturer?.stopCapture() }
        camCapturer?.dispose(); camCapturer = null
        t?.dispose()
        camSource?.dispose(); camSource = null
        camHelper?.dispose(); camHelper = null
    }

    fun switchCamera() {
        // Works only when the capturer supports switching; switch errors are ignored and
        // frontCamera is left unchanged.
        val cap = camCapturer as? CameraVideoCapturer ?: return
        cap.switchCamera(object : CameraVideoCapturer.CameraSwitchHandler {
            override fun onCameraSwitchDone(isFront: Boolean) = ui { frontCamera = isFront }
            override fun onCameraSwitchError(errorDescription: String?) {}
        })
    }

    // ---- My screen share -----------------------------------------------

    fun startScreenShare(permissionData: android.content.Intent) {
        // Only records intent here. Capture starts in startScreenSend after the gateway events
        // give the stream's server details.
        val vm = vm ?: return
        val ch = channelId ?: return
        pendingProjection = permissionData
        screenSharing = true
        VoiceService.start(app, cameraOn, true)
        vm.gateway.streamCreate(if (guildId != null) "guild" else "call", guildId, ch)
        // If the own id is unknown, myStreamKey stays null and streamReady never starts sending.
        vm.me?.id?.let { myStreamKey = streamKeyFor(it) }
    }

    /**
     * The gateway is told to delete the stream before the capture is stopped locally.
     */
    fun stopScreenShare() {
        myStreamKey?.let { vm?.gateway?.streamDelete(it) }
        stopScreenCapture()
        VoiceService.start(app, cameraOn, false)
    }

    private fun stopScreenCapture() {
        streamSend?.close(); streamSend = null
        runCatching { screenCapturer?.stopCapture() }
        screenCapturer?.dispose(); screenCapturer = null
        localScreen?.dispose(); localScreen = null
        screenSource?.dispose(); screenSource = null
        screenHelper?.dispose(); screenHelper = null
        // Clearing the projection stops a late stream event from restarting capture.
        pendingProjection = null
        screenSharing = false
        myStreamKey = null
    }

    private fun startScreenSend(key: String, rtcServerId: String, token: String, endpoint: String) {
        val vm = vm ?: return
        val projection = pendingProjection ?: return
        // A second stream event for the same key does not start a second send.
        if (streamSend != null) return
        val factory = ensureFactory()
        val egl = egl ?: return

        val callback = object : android.media.projection.MediaProjection.Callback() {
            // When the system ends the projection, the whole share is ended, including the gateway
            // stream.
            override fun onStop() = ui { if (screenSharing) stopScreenShare() }
        }
        val capturer = ScreenCapturerAndroid(projection, callback)
        val helper = SurfaceTextureHelper.create("screen", egl.eglBaseContext)
        val source = factory.createVideoSource(true)
        capturer.initialize(helper, app, source.capturerObserver)
        val (w, h) = screenSize()
        try {
            capturer.startCapture(w, h, 30)
        } catch (e: Throwable) {
            vm.setToast(t("Couldn't start screen sharing"))
            capturer.dispose(); helper.dispose(); source.dispose()
            // stopScreenShare also deletes the stream on the gateway, so viewers do not wait on a
            // share that never started.
            stopScreenShare()
            return
        }
        screenCapturer = capturer; screenHelper = helper; screenSource = source
        val track = factory.createVideoTrack("screen", source)
        localScreen = track

        val userId = vm.me?.id ?: return
        // Sends only the screen track, with no audio, under the stream's group id.
        streamSend = VoiceConnection(
            http = http, factory = factory, endpoint = endpoint, serverId = rtcServerId,
            userId = userId, sessionId = vm.gateway.currentSessionId ?: return, token = token,
            purpose = VoiceConnection.Purpose.STREAM_SEND,
            groupId = streamGroupId(rtcServerId), audioTrack = null, videoTrack = track,
            listener = streamListener(key),
        ).also { it.connect() }
    }

    /** The stream's group id is its rtc_server_id minus one. */
    private fun streamGroupId(rtcServerId: String): String? {
        // BigInteger accepts digit strings of any length. Example: "1000" gives "999"; a
        // non-numeric id gives null.
        val union = rtcServerId.toBigIntegerOrNull() ?: return null
        return (union - BigInteger.ONE).toString()
    }

    /**
     * Uses the full display bounds, including system bars.
     */
    private fun screenSize(): Pair<Int, Int> {
        val wm = app.getSystemService(android.content.Context.WINDOW_SERVICE) as android.view.WindowManager
        val w: Int; val h: Int
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            val m = wm.maximumWindowMetrics
            w = m.bounds.width(); h = m.bounds.height()
        } else {
            val m = android.util.DisplayMetrics()
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getRealMetrics(m)
            w = m.widthPixels; h = m.heightPixels
        }
        // Cap the longer side at 1280 px and round both sides down to multiples of 16.
        val scale = minOf(1f, 1280f / maxOf(w, h))
        // Example: 1080×2400 gives scale 1280/2400 ≈ 0.533, so 576×1280; both are multiples of 16.
        // Displays already within 1280 keep scale 1, and each side is at least 16.
        return ((w * scale).toInt() / 16 * 16).coerceAtLeast(16) to ((h * scale).toInt() / 16 * 16).coerceAtLeast(16)
    }

    // ---- Watching another user's stream --------------------------------

    fun streamKeyFor(userId: String): String? {
        val ch = channelId ?: return null
        // Guild streams are "guild:<guild>:<channel>:<user>"; calls without a guild use
        // "call:<channel>:<user>".
        return guildId?.let { "guild:$it:$ch:$userId" } ?: "call:$ch:$userId"
    }

    fun watch(streamKey: String, retry: Boolean = false) {
        val vm = vm ?: return
        // Repeating a watch of the same key is ignored unless it is the automatic retry.
        if (watching == streamKey && !retry) return
        stopWatching()
        // A fresh watch starts counting at 1; the retry makes it 2.
        if (!retry) watchAttempt = 0
        watchAttempt++
        watchProblem = null
        watching = streamKey
        // Forget the old token and endpoint; a new STREAM_SERVER_UPDATE supplies them.
        streamServers[streamKey]?.let { streamServers[streamKey] = Triple(it.first, null, null) }
        val issued = System.currentTimeMillis()
        watchStartedAt = issued
        // Asks the gateway to watch; the two stream events then drive streamReady into startWatch.
        vm.gateway.streamWatch(streamKey)
        main.postDelayed({
            // After 12 s with no video, retries once, then reports whether the server was never
            // reached or connected without video.
            if (watching != streamKey || watchStartedAt != issued) return@postDelayed
            if (streamTracks[streamKey] != null) return@postDelayed
            if (watchAttempt < 2) {
                android.util.Log.w("DawgcordVoice", "stream $streamKey: no video after 12s (${streamWatch?.state}), trying again")
                watch(streamKey, retry = true)
            } else if (watchProblem == null) {
                watchProblem = if (streamWatch == null) t("Couldn't reach the stream server.")
                    else t("The stream connected but no video arrived.")
            }
        }, 12_000)
    }

    fun stopWatching() {
        // Removes the watched key's track so the UI stops showing a frozen frame.
        streamWatch?.close(); streamWatch = null
        watching?.let(streamTracks::remove)
        watching = null
        watchProblem = null
    }

    private fun startWatch(key: String, rtcServerId: String, token: String, endpoint: String) {
        val vm = vm ?: return
        // Only one watch connection at a time.
        if (streamWatch != null) return
        val factory = ensureFactory()
        val userId = vm.me?.id ?: return
        streamWatch = VoiceConnection(
            http = http, factory = factory, endpoint = endpoint, serverId = rtcServerId,
            userId = userId, sessionId = vm.gateway.currentSessionId ?: return, token = token,
            purpose = VoiceConnection.Purpose.STREAM_WATCH,
            groupId = streamGroupId(rtcServerId), audioTrack = null, videoTrack = null,
            listener = streamListener(key),
        ).also { it.connect() }
        // Watching while deafened starts the stream silenced.
        if (selfDeaf) streamWatch?.setDeafened(true)
    }

    /**
     * One listener per stream key, shared by sending and watching; identity checks tell the two
     * connections apart.
     */
    private fun streamListener(key: String): VoiceConnection.Listener = object : VoiceConnection.Listener {
        override fun onRemoteVideo(conn: VoiceConnection, userId: String, track: VideoTrack?) {
            ui {
                if (conn !== streamWatch) return@ui
                // Only the watch connection's video is shown.
                if (track == null) streamTracks.remove(key) else streamTracks[key] = track
            }
        }

        override fun onError(conn: VoiceConnection, message: String) = ui {
            // An error is reported only while no video has arrived yet.
            if (conn === streamWatch && streamTracks[key] == null) watchProblem = message
        }

        override fun onClosed(conn: VoiceConnection, code: Int, reason: String) = ui {
            if (conn === streamWatch) {
                streamWatch = null
                // Retries once if the watch closed before any video came; with video, a close just
                // ends the watch.
                val missedVideo = streamTracks.remove(key) == null
                if (watching == key) {
                    if (missedVideo && watchAttempt < 2) watch(key, retry = true)
                    else if (missedVideo)
                        // The close code and up to 60 characters of the reason are shown.
                        watchProblem = t("The stream closed (%s).", "$code ${reason.take(60)}".trim())
                    else watching = null
                }
            }
            if (conn === streamSend) {
                // A closed send connection ends the share and deletes the stream on the gateway.
                streamSend = null
                // The send connection closed; end the share.
                if (screenSharing) stopScreenShare()
            }
        }
    }

    // ---- Call invitations ----------------------------------------------

    val incomingCall: Call? get() {
        val vm = vm ?: return null
        val me = vm.me?.id ?: return null
        // The first call in map order that rings the own user, excluding the channel this device
        // is already in.
        return calls.values.find { me in it.ringing && it.channelId != channelId }
    }

    fun declineCall(channelId: String) {
        val vm = vm ?: return
        val me = vm.me?.id ?: return
        // The server request runs in the background with failures ignored, while the local entry
        // drops the own id at once.
        vm.launch { runCatching { vm.api.stopRinging(channelId, listOf(me)) } }
        calls[channelId]?.let { calls[channelId] = it.copy(ringing = it.ringing - me) }
        updateRinging()
    }

    private fun updateRinging() {
        // Rings only with an incoming call, status not "dnd", and ringing enabled; an already
        // playing ringtone is not restarted.
        val shouldRing = incomingCall != null && vm?.myStatus != "dnd" && ringtoneOn
        if (shouldRing && ringtone == null) {
            runCatching {
                ringtone = android.media.RingtoneManager.getRingtone(
                    app, android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE)
                )?.apply {
                    audioAttributes = android.media.AudioAttributes.Builder()
                        .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
                    // Looping is set only on API 28 and up.
                    if (android.os.Build.VERSION.SDK_INT >= 28) isLooping = true
                    play()
                }
            }
            val started = ringtone
            // Stops after 30 s; the identity check keeps an old timer from stopping a newer
            // ringtone.
            main.postDelayed({ if (ringtone === started) { ringtone?.stop(); ringtone = null } }, 30_000)
        } else if (!shouldRing) {
            ringtone?.stop(); ringtone = null
        }
    }

    // ---- Audio routing --------------------------------------------------

    private val audioManager get() = app.getSystemService(android.content.Context.AUDIO_SERVICE) as AudioManager
    private var focusRequest: android.media.AudioFocusRequest? = null

    private fun startAudio() {
        val am = audioManager
        // Communication mode and voice-call focus are held for the whole call; stopAudio undoes
        // both.
        am.mode = AudioManager.MODE_IN_COMMUNICATION
        focusRequest = android.media.AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                android.media.AudioAttributes.Builder()
                    .setUsage(android.media.AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SPEECH).build()
            ).build()
        am.requestAudioFocus(focusRequest!!)
        // Loudspeaker per the saved preference, unless a headset is attached.
        speakerOn = speakerByDefault && !hasHeadset()
        applyRoute()
    }

    private fun stopAudio() {
        val am = audioManager
        focusRequest?.let(am::abandonAudioFocusRequest); focusRequest = null
        // API 31+ clears the chosen communication device; older APIs turn the speakerphone off.
        if (android.os.Build.VERSION.SDK_INT >= 31) runCatching { am.clearCommunicationDevice() }
        else legacySpeaker(am, false)
        am.mode = AudioManager.MODE_NORMAL
    }

    private fun hasHeadset(): Boolean {
        // A2DP counts as a headset for the start-of-call default, but applyRoute does not pick
        // A2DP devices.
        val types = setOf(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_USB_HEADSET,
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) +
            (if (android.os.Build.VERSION.SDK_INT >= 31) setOf(AudioDeviceInfo.TYPE_BLE_HEADSET) else emptySet())
        return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any { it.type in types }
    }

    fun toggleSpeaker() {
        speakerOn = !speakerOn
        applyRoute()
    }

    /**
     * Example on API 31+: speaker off with a wired headset routes to the headset, with none to the
     * earpiece; if no matching device exists, the route is left as is.
     */
    private fun applyRoute() {
        val am = audioManager
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            val devices = am.availableCommunicationDevices
            // Speaker when on; otherwise a headset if present, else the earpiece.
            val headset = devices.find {
                it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || it.type == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                    it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || it.type == AudioDeviceInfo.TYPE_USB_HEADSET
            }
            val target = if (speakerOn) {
                devices.find { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
            } else {
                headset ?: devices.find { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }
            }
            target?.let { runCatching { am.setCommunicationDevice(it) } }
        } else {
            legacySpeaker(am, speakerOn)
        }
    }

    @Suppress("DEPRECATION")
    private fun legacySpeaker(am: AudioManager, on: Boolean) {
        am.isSpeakerphoneOn = on
    }

    // ---- Processing preferences (toggle live) ---------------------------

    var noiseSuppressionOn by mutableStateOf(true); private set
    var echoCancellation = true; private set
    var autoGain = true; private set
    var speakerByDefault = true; private set
    var outputVolume by mutableStateOf(1f); private set
    var inputVolume by mutableStateOf(1f); private set
    /**
     * Multiplied with each effect's own volume in playSound.
     */
    var soundboardVolume by mutableStateOf(1f)
    var onlyShowVideos by mutableStateOf(false)
    var showOwnCamera by mutableStateOf(true)
    var ringtoneOn = true; private set
    fun setNoiseSuppression(on: Boolean) {
        noiseSuppressionOn = on
        // Toggles the hardware suppressor on the live module; errors are ignored.
        runCatching { adm?.setNoiseSuppressorEnabled(on) }
    }
    fun changeOutputVolume(volume: Float) {
        outputVolume = volume
        // The master volume applies to the main call and the watched stream.
        voice?.setMasterVolume(volume)
        streamWatch?.setMasterVolume(volume)
    }
    fun changeInputVolume(volume: Float) {
        inputVolume = volume
        runCatching { micTrack?.setVolume(volume.toDouble()) }
    }
    fun loadAudioPrefs(store: SessionStore) {
        noiseSuppressionOn = store.bool("noiseSuppression", true)
        echoCancellation = store.bool("echoCancellation", true)
        autoGain = store.bool("autoGain", true)
        speakerByDefault = store.bool("voiceSpeaker", true)
        ringtoneOn = store.bool("callRinging", true)
        // NaN or non-positive saved volumes fall back to 1; the soundboard accepts 0, which mutes
        // effect sounds.
        outputVolume = store.float_("outputVolume", 1f).takeIf { !it.isNaN() && it > 0f } ?: 1f
        inputVolume = store.float_("inputVolume", 1f).takeIf { !it.isNaN() && it > 0f } ?: 1f
        soundboardVolume = store.float_("soundboardVolume", 1f).takeIf { !it.isNaN() } ?: 1f
        // NaN (automatic sensitivity) or nothing saved: no fixed threshold.
        voiceThreshold = store.float_("voiceThreshold", Float.NaN).takeIf { !it.isNaN() }
    }
    fun setProcessing(echo: Boolean? = null, gain: Boolean? = null, speaker: Boolean? = null, ring: Boolean? = null) {
        // Echo and gain settings apply to the next audio module and mic track;
        // turning ringing off stops a ringing call right away.
        echo?.let { echoCancellation = it }
        gain?.let { autoGain = it }
        speaker?.let { speakerByDefault = it }
        // Turning ringing off re-checks at once, so a playing ringtone stops.
        ring?.let { ringtoneOn = it; if (!it) updateRinging() }
    }

    /**
     * Takes 16-bit little-endian PCM only. Example: the bytes 0x00, 0x40 give 16384, which is 0.5
     * of full scale.
     */
    private fun onMicSamples(data: ByteArray, encoding: Int) {
        if (encoding != AudioFormat.ENCODING_PCM_16BIT || data.size < 2) return
        var sum = 0.0
        var index = 0
        while (index + 1 < data.size) {
            val sample = ((data[index + 1].toInt() shl 8) or (data[index].toInt() and 0xff)).toShort()
            val value = sample / 32768.0
            sum += value * value
            index += 2
        }
        // Dividing by the sample count gives the RMS; a half-scale signal is about -6 dBFS, and
        // silence is pinned at -100.
        val rms = sqrt(sum / (data.size / 2))
        val dbfs = if (rms <= 0.0) -100.0 else 20.0 * log10(rms)
        // The floor drops at once to a quieter level and rises 0.5% per buffer toward louder ones,
        // so steady noise slowly raises it.
        noiseFloor = if (dbfs < noiseFloor) dbfs else noiseFloor * 0.995 + dbfs * 0.005
        val threshold = voiceThreshold?.toDouble()
        // Without a fixed threshold, speech must be 14 dB above the floor and above -52 dBFS.
        // Example: floor -70 needs over -52; floor -50 needs over -36.
        val above = threshold?.let { dbfs > it } ?: (dbfs > max(noiseFloor + 14.0, -52.0))
        val now = System.currentTimeMillis()
        if (above) lastLoud = now
        // Speaking holds 350 ms after the last loud buffer, so short gaps between words do not
        // flip it.
        val speaking = !selfMute && !selfDeaf && (above || now - lastLoud < 350L)
        // Only changes are sent to the connection and the UI.
        if (speaking == localSpeaking) return
        localSpeaking = speaking
        voice?.setSpeaking(speaking)
        vm?.me?.id?.let { userId -> ui { if (speaking) this@VoiceManager.speaking[userId] = true else this@VoiceManager.speaking.remove(userId) } }
    }
    /**
     * Time in ms of the last buffer above the threshold, used for the 350 ms hold.
     */
    private var lastLoud = 0L
}
