/*
 * Sets up the shared fixtures for the voice job tests and runs two scenarios with them.
 * VoiceTestBase holds the AppRule, an IO coroutine scope that collects peer gateway events, a
 * separate OkHttp client for peers, and lists of opened peer Gateways and VoiceConnections, all
 * released in the @After method. Tests combine peer() to record another user's dispatches,
 * connectAs() to attach that user's media, joinGeneral(), desc() and app.tap to drive the app, and
 * until() to poll while draining the main looper. VoiceJobsTest covers join, mute, deafen and
 * leave; VoiceStreamJobsTest covers watching a stream and playing a soundboard sound.
 */
package lol.dawgcord.android.jobs

import android.Manifest
import android.media.MediaCodecInfo
import android.media.MediaFormat
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import android.os.Looper
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.data.str
import lol.dawgcord.android.voice.VoiceConnection
import lol.dawgcord.android.voice.VoiceManager
import org.webrtc.PeerConnectionFactory
import org.webrtc.DawgcordVideoEncoderFactory
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Users, peers and waits shared by the voice job tests. */
abstract class VoiceTestBase {
    @get:Rule val app = AppRule()
    /**
     * On Dispatchers.IO, the collectors run off the main looper, which only advances when until
     * idles it.
     */
    protected val scope = CoroutineScope(Dispatchers.IO)
    // Other users' sockets get a client of their own: one client allows only 5 live calls (websockets included) per host.
    protected val peerHttp = OkHttpClient()
    /**
     * Every peer Gateway and VoiceConnection opened is recorded here, so stop() can release it
     * after each test.
     */
    protected val peers = ArrayList<Gateway>()
    protected val conns = ArrayList<VoiceConnection>()

    /**
     * Connections close before the gateways disconnect, and cancelling the scope last ends the
     * event collectors.
     */
    @After fun stop() { conns.forEach { it.close() }; peers.forEach { it.disconnect() }; scope.cancel() }

    /** Another user's gateway session (the app's own Gateway), recording every dispatch. */
    protected fun peer(token: String, gw: Gateway = Gateway(peerHttp)): CopyOnWriteArrayList<Pair<String, JsonObject>> {
        // A copy-on-write list, because the IO collector appends while the test thread iterates it
        // inside until and last{}.
        val seen = CopyOnWriteArrayList<Pair<String, JsonObject>>()
        peers += gw
        // Only Dispatch events are kept, as (type, data) pairs in arrival order.
        scope.launch { gw.eventFlow.collect { if (it is Gateway.Event.Dispatch) seen += it.type to it.data } }
        gw.connect(app.vm.endpoints.gateway, token)
        // The caller gets the list only after READY, so the session is usable from the first use.
        until { seen.any { it.first == "READY" } }
        return seen
    }

    /** Waits for [cond], running what the voice and gateway threads posted to the main thread meanwhile. */
    protected fun until(ms: Long = 10_000, cond: () -> Boolean) = app.waitFor(ms) { shadowOf(Looper.getMainLooper()).idle(); cond() }
    /**
     * Clicks the first match, then waits for Compose to go idle so the click's effects have
     * recomposed.
     */
    protected fun desc(s: String) = app.compose.onAllNodesWithContentDescription(s).onFirst().performClick().also { app.compose.waitForIdle() }
    /**
     * Returns the most recent VOICE_STATE_UPDATE for uid, or null if the peer has seen none.
     */
    protected fun voiceState(seen: List<Pair<String, JsonObject>>, uid: String) =
        seen.lastOrNull { it.first == "VOICE_STATE_UPDATE" && it.second.str("user_id") == uid }?.second

    /** Opens Kennel's voice channel "General" from the rail and joins it; returns the app's voice manager once connected. */
    protected fun joinGeneral(): VoiceManager {
        app.tap("K"); app.tap("General"); app.tap("Join Voice")
        // Returns the app-wide voice manager only after it reports CONNECTED, failing through
        // until's timeout otherwise.
        return DawgcordApp.instance.voice.also { v -> until { v.status == VoiceManager.Status.CONNECTED } }
    }

    /** An H264 encoder, so that offers carry video (the stand-in WebRTC has no codec of its own). */
    protected fun addH264Encoder() = ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true).setCapabilities(
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720))
            .setIsEncoder(true).setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)).build()).build())

    /** Another user's voice or stream-send connection (the app's own VoiceConnection) with the credentials [event] gave. */
    protected fun connectAs(uid: String, gw: Gateway, event: JsonObject, serverId: String, purpose: VoiceConnection.Purpose,
                            listener: VoiceConnection.Listener = object : VoiceConnection.Listener {}) {
        // The factory is initialised against the application on every call before a new factory is
        // built.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(app.compose.activity.application).createInitializationOptions())
        val factory = PeerConnectionFactory.builder().setVideoEncoderFactory(DawgcordVideoEncoderFactory(null)).createPeerConnectionFactory()
        // Only a STREAM_SEND connection gets a video track, built from a screencast video source;
        // VOICE and STREAM_WATCH send none.
        val video = if (purpose == VoiceConnection.Purpose.STREAM_SEND) factory.createVideoTrack("screen", factory.createVideoSource(true)) else null
        // The session id comes from the peer gateway and the endpoint and token from the event;
        // each !! fails setup when one is absent. The connection joins conns before connect()
        // runs.
        conns += VoiceConnection(peerHttp, factory, event.str("endpoint")!!, serverId, uid, gw.currentSessionId!!, event.str("token")!!,
            purpose, null, null, video, listener).also { it.connect() }
    }
}

@RunWith(RobolectricTestRunner::class)
class VoiceJobsTest : VoiceTestBase() {
    @Test
    fun job31_joinMuteDeafenAndLeaveAVoiceChannel() {
        val alice = app.account("alice"); val bob = app.account("bob")
        // The same setup as the kennel helper, written inline.
        val guildId = runBlocking { app.rest(alice).createGuild("Kennel", null) }.str("id")!!
        val general = runBlocking { app.rest(alice).guildChannels(guildId) }.first { it.isVoice }
        runBlocking { app.rest(bob).joinInvite(app.rest(alice).createInvite(general.id)!!) }
        shadowOf(app.compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        app.login("alice")
        val me = app.vm.me!!.id
        val bobSees = peer(bob)
        val voice = joinGeneral()
        app.text("Voice Connected")
        // Bob has to see alice's voice state in General before the toggles, so later updates come
        // after the join.
        until { voiceState(bobSees, me)?.str("channel_id") == general.id }
        // Mute and Deafen both have to be reflected in one voice state update.
        desc("Mute"); desc("Deafen")
        until { voiceState(bobSees, me)?.let { it.str("self_mute") == "true" && it.str("self_deaf") == "true" } == true }
        desc("Leave")
        // After leaving, channel_id is JSON null: get returns JsonNull, whose toString is "null".
        // A missing key instead gives a Kotlin null, which does not match.
        until { voiceState(bobSees, me)?.get("channel_id")?.toString() == "null" }
        // The server must also drop her voice state entirely.
        assertEquals(null, app.server.state.voice[me])
    }
}

@RunWith(RobolectricTestRunner::class)
class VoiceStreamJobsTest : VoiceTestBase() {
    @Test
    fun job32_watchAStreamAndPlayASoundboardSound() {
        val carol = app.account("carol"); val bob = app.account("dave")
        val guildId = runBlocking { app.rest(carol).createGuild("Kennel", null) }.str("id")!!
        val general = runBlocking { app.rest(carol).guildChannels(guildId) }.first { it.isVoice }
        val bobId = runBlocking { app.rest(bob).joinInvite(app.rest(carol).createInvite(general.id)!!); app.rest(bob).meRaw() }.str("id")!!
        addH264Encoder()
        // Registers a sound whose data is 64 zero bytes and returns its id.
        val soundId = app.server.addSound("Bark", "🐶", ByteArray(64))
        shadowOf(app.compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // bob is in the channel and goes live
        val bobGw = Gateway(peerHttp)
        val bobSees = peer(bob, bobGw)
        bobGw.voiceState(guildId, general.id, false, false)
        until { bobSees.any { it.first == "VOICE_SERVER_UPDATE" } }
        // bob's voice connection uses the guild id as the server id.
        connectAs(bobId, bobGw, bobSees.last { it.first == "VOICE_SERVER_UPDATE" }.second, guildId, VoiceConnection.Purpose.VOICE)
        // bob goes live in General; the server answers with STREAM_CREATE and
        // STREAM_SERVER_UPDATE.
        bobGw.streamCreate("guild", guildId, general.id)
        until { bobSees.any { it.first == "STREAM_SERVER_UPDATE" } }
        val key = "guild:$guildId:${general.id}:$bobId"
        // The send connection uses rtc_server_id from the last STREAM_CREATE; last{} throws if
        // that event has not arrived yet.
        connectAs(bobId, bobGw, bobSees.last { it.first == "STREAM_SERVER_UPDATE" }.second, bobSees.last { it.first == "STREAM_CREATE" }.second.str("rtc_server_id")!!, VoiceConnection.Purpose.STREAM_SEND)
        // alice joins and watches bob's stream: his video reaches her screen and he sees her as a viewer
        app.login("carol")
        // These are the taps joinGeneral makes, but without its wait for CONNECTED.
        app.tap("K"); app.tap("General"); app.tap("Join Voice")
        val voice = DawgcordApp.instance.voice
        app.tap("Watch Stream")
        // Stream video is keyed by the stream key, and it gets 15 s to arrive.
        until(15_000) { voice.streamTracks[key] != null }
        app.tap("Stop Watching")
        // bob seeing her as a viewer is checked with a substring search for her user id in any
        // STREAM_UPDATE payload.
        until { bobSees.any { it.first == "STREAM_UPDATE" && it.second.toString().contains(app.vm.me!!.id) } }
        // and plays a sound for everyone in the call
        desc("Soundboard"); app.tap("Bark")
        // The effect must name both the sound and the sender, so another user's effect does not
        // count.
        until { bobSees.any { it.first == "VOICE_CHANNEL_EFFECT_SEND" && it.second.str("sound_id") == soundId && it.second.str("user_id") == app.vm.me!!.id } }
        desc("Leave")
    }
}
