/*
 * Runs end-to-end voice scenarios under Robolectric: ringing and answering a DM call, turning the
 * camera on and off, acting on a call left open on another session, setting one participant's
 * volume, and sharing the screen. Each test creates accounts over REST, grants permissions through
 * the shadow application, and logs one user into the app. Other users act through extra Gateway
 * sessions and VoiceConnections from VoiceTestBase. Checks poll with until, which also drains the
 * main looper so gateway and voice callbacks get to run. They read either the server's state or
 * the voice state updates a peer recorded. The two shadow classes replace MediaProjectionManager
 * and MediaProjection only in the screen-share class, through its @Config.
 */
package lol.dawgcord.android.jobs

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.view.Surface
import java.lang.reflect.Proxy
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Range
import android.util.Size
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import kotlinx.coroutines.runBlocking
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.data.str
import lol.dawgcord.android.voice.VoiceConnection
import lol.dawgcord.android.voice.VoiceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.webrtc.AudioTrack
import org.webrtc.PeerConnection
import org.webrtc.VideoTrack

@RunWith(RobolectricTestRunner::class)
class VoiceCallJobsTest : VoiceTestBase() {
    @Test
    fun job31_declineARingingDmCallThenAnswerTheNextRing() {
        val alice = app.account("alice"); val bob = app.account("bob")
        // The raw user JSON is enough here; the id is needed both to open the DM and to look bob
        // up in the server's ringing and voice maps.
        val bobId = runBlocking { app.rest(bob).meRaw() }.str("id")!!
        val aliceId = runBlocking { app.rest(alice).meRaw() }.str("id")!!
        // Both sides open the DM, and the block's value is bob's openDm result, so dm is the
        // channel as bob's client sees it; the !! fails the test if it is null.
        val dm = runBlocking { app.rest(alice).openDm(listOf(bobId)); app.rest(bob).openDm(listOf(aliceId)) }!!
        // The microphone permission is granted before login, so answering the call later has it
        // without a prompt.
        shadowOf(app.compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        app.login("bob")
        // alice starts the call from her session: the server rings bob
        val aliceGw = Gateway(peerHttp)
        peer(alice, aliceGw)
        // The guild id is null because the call lives in a DM channel rather than a guild.
        aliceGw.voiceState(null, dm.id, false, false)
        app.text("Incoming Call")
        desc("Decline")
        // The `== false` matters: if the call entry were absent, the safe call yields null, null
        // == false is false, and the wait goes on rather than passing.
        until { app.server.state.calls[dm.id]?.ringing?.contains(bobId) == false }
        // Declining has to clear both sides: the server's ringing set and the app's pending
        // incoming call.
        until { DawgcordApp.instance.voice.incomingCall == null }
        // she rings again; this time bob answers and is in the call
        runBlocking { app.rest(alice).ringCall(dm.id, listOf(bobId)) }
        app.text("Incoming Call")
        desc("Join Voice")
        // Answering counts only once the server records bob's voice state in the DM channel and
        // the app's manager reports CONNECTED.
        until { app.server.state.voice[bobId]?.str("channel_id") == dm.id }
        until { DawgcordApp.instance.voice.status == VoiceManager.Status.CONNECTED }
        // Answering must also take bob out of the ringing set; the !! requires the call to still
        // exist after he joins.
        assertEquals(false, app.server.state.calls[dm.id]!!.ringing.contains(bobId))
        app.text("Voice Connected")
    }
}

/** A guild with a voice channel "General" that [owner] made and [other] joined; returns (guild id, channel id). */
private fun VoiceTestBase.kennel(owner: String, other: String): Pair<String, String> = runBlocking {
    val guildId = app.rest(owner).createGuild("Kennel", null).str("id")!!
    // first throws NoSuchElementException if the new guild has no voice channel.
    val general = app.rest(owner).guildChannels(guildId).first { it.isVoice }
    // The invite is made for the voice channel, and other joins the guild through it; the !! fails
    // setup if no invite code comes back.
    app.rest(other).joinInvite(app.rest(owner).createInvite(general.id)!!)
    guildId to general.id
}

@RunWith(RobolectricTestRunner::class)
class VoiceCameraJobsTest : VoiceTestBase() {
    @Test
    fun job31_turnTheCameraOnAndOffInACall() {
        val alice = app.account("alice"); val bob = app.account("bob")
        val (_, general) = kennel(alice, bob)
        val application = app.compose.activity.application
        // a front camera with what the WebRTC capturer reads of it (sizes, frame rates, modes)
        val front = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Each key is one the capturer queries. Example: a single 15–30 fps range and a single
        // 1280x720 output size give it exactly one format to pick.
        shadowOf(front).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 270)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30)))
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(1280, 720)).build())
            set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, intArrayOf(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO))
            set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, intArrayOf(0))
            set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, intArrayOf(0))
        }
        // The camera is registered under id "0" with the shadow CameraManager, so the capturer can
        // enumerate it.
        shadowOf(application.getSystemService(CameraManager::class.java)).addCamera("0", front)
        // CAMERA is granted together with RECORD_AUDIO, so neither joining nor enabling video
        // stops at a permission check.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        app.login("alice")
        val me = app.vm.me!!.id
        // bob's session records alice's voice state updates; the camera checks read them rather
        // than server state.
        val bobSees = peer(bob)
        joinGeneral()
        // The same "Camera" control toggles. The first tap must produce an update that is both in
        // General and has self_video "true", checked together on the latest update.
        desc("Camera")
        until { voiceState(bobSees, me)?.let { it.str("channel_id") == general && it.str("self_video") == "true" } == true }
        // The second tap on the same control must bring self_video back to "false".
        desc("Camera")
        until { voiceState(bobSees, me)?.str("self_video") == "false" }
    }
}

@RunWith(RobolectricTestRunner::class)
class VoiceStaleCallJobsTest : VoiceTestBase() {
    @Test
    fun job31_staleCallBarLeavesAndRejoinsACallLeftOnAnotherSession() {
        val alice = app.account("alice"); val bob = app.account("bob")
        val (guildId, general) = kennel(alice, bob)
        shadowOf(app.compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        app.login("alice")
        val me = app.vm.me!!.id
        // alice's other session (another device) is still in the channel
        val other = Gateway(peerHttp)
        peer(alice, other)
        other.voiceState(guildId, general, false, false)
        // The app has to notice its own user in a channel under a foreign session and show the
        // bar.
        app.text("You're still in a call")
        app.tap("Leave")
        // Leaving from the bar must remove the server's voice state for her user, even though it
        // belongs to the other session.
        until { app.server.state.voice[me] == null }
        // She joins again from the other session, so the bar returns and this time its Rejoin path
        // is tested.
        other.voiceState(guildId, general, false, false)
        app.tap("Rejoin")
        until { DawgcordApp.instance.voice.status == VoiceManager.Status.CONNECTED }
        // Rejoin must move the call onto this session: the server's voice state has to carry the
        // app gateway's current session id.
        assertEquals(app.vm.gateway.currentSessionId, app.server.state.voice[me]!!.str("session_id"))
    }
}

@RunWith(RobolectricTestRunner::class)
class VoiceVolumeJobsTest : VoiceTestBase() {
    /**
     * getDeclaredField only finds fields declared on the object's own class, not inherited ones,
     * and throws NoSuchFieldException when the name is absent.
     */
    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    @Test
    fun job31_setAnotherParticipantsVolume() {
        val alice = app.account("alice"); val bob = app.account("bob")
        val (guildId, general) = kennel(alice, bob)
        val bobId = runBlocking { app.rest(bob).meRaw() }.str("id")!!
        shadowOf(app.compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // bob is in the channel with a voice connection of his own
        val bobGw = Gateway(peerHttp)
        val bobSees = peer(bob, bobGw)
        bobGw.voiceState(guildId, general, false, false)
        // VOICE_SERVER_UPDATE carries the endpoint and token connectAs reads; waiting first
        // guarantees the later last{} finds one.
        until { bobSees.any { it.first == "VOICE_SERVER_UPDATE" } }
        // For a guild voice channel the server id passed is the guild id.
        connectAs(bobId, bobGw, bobSees.last { it.first == "VOICE_SERVER_UPDATE" }.second, guildId, VoiceConnection.Purpose.VOICE)
        app.login("alice")
        val voice = joinGeneral()
        // Opening bob's tile only makes sense once the app's voice manager lists him as connected.
        until { bobId in voice.connectedUsers }
        // alice turns bob down to half on his tile
        app.compose.onAllNodesWithText("bob").onLast().performClick() // his tile (the channel list below also names him)
        // Matches any node exposing the SetProgress action, which here is the volume slider that
        // shows after the tile is tapped.
        val slider = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
        app.waitFor { app.compose.onAllNodes(slider).fetchSemanticsNodes().isNotEmpty() }
        // The action sets progress 0.5, which the manager must store per user id.
        app.compose.onAllNodes(slider).onFirst().performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        until { voice.userVolumes[bobId] == 0.5f }
        // and his audio plays at that volume (the stand-in's receiving audio track records it)
        until {
            // Reflection reaches the manager's private "voice" connection and then its "pc"
            // PeerConnection.
            val pc = field(field(voice, "voice")!!, "pc") as PeerConnection
            // Passes when any receiving audio track's recorded "volume" equals 0.5, compared as a
            // Double; 0.5f widens to exactly 0.5, so the float from the slider matches.
            pc.transceivers.mapNotNull { it.receiver.track() as? AudioTrack }.any { field(it, "volume") == 0.5 }
        }
    }
}

/** The system's screen capture (a device service Robolectric has no stand-in for): the projection the user allowed,
 *  whose virtual display shows nothing. */
@Implements(MediaProjectionManager::class)
class ShadowProjectionManager {
    /**
     * A proxy answers every IMediaProjection call: boolean methods get true, since null cannot be
     * returned for a primitive boolean return type without a NullPointerException, and every other
     * method gets null. MediaProjection is then built through its constructor by reflection, with
     * the application context and that proxy.
     */
    @Implementation fun getMediaProjection(resultCode: Int, data: Intent): MediaProjection {
        val impl = Class.forName("android.media.projection.IMediaProjection")
        val none = Proxy.newProxyInstance(impl.classLoader, arrayOf(impl)) { _, m, _ -> if (m.returnType == java.lang.Boolean.TYPE) true else null }
        return ReflectionHelpers.callConstructor(MediaProjection::class.java,
            ReflectionHelpers.ClassParameter.from(Context::class.java, RuntimeEnvironment.getApplication()), ReflectionHelpers.ClassParameter(impl, none))
    }
}

@Implements(MediaProjection::class)
class ShadowProjection {
    /**
     * Returning null means no virtual display is created, so the capture path gets nothing to draw
     * into.
     */
    @Implementation fun createVirtualDisplay(name: String, width: Int, height: Int, dpi: Int, flags: Int, surface: Surface?,
        callback: VirtualDisplay.Callback?, handler: Handler?): VirtualDisplay? = null
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowProjectionManager::class, ShadowProjection::class])
class VoiceScreenShareJobsTest : VoiceTestBase() {
    @Test
    fun job32_shareTheScreenThenStop() {
        val alice = app.account("alice"); val bob = app.account("bob")
        val (guildId, general) = kennel(alice, bob)
        shadowOf(app.compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        addH264Encoder()
        app.login("alice")
        val me = app.vm.me!!.id
        val bobGw = Gateway(peerHttp)
        val bobSees = peer(bob, bobGw)
        bobGw.voiceState(guildId, general, false, false)
        val voice = joinGeneral()
        // Tapping starts the screen-capture request as an activity for result, which the shadow
        // activity records.
        desc("Share Your Screen")
        // The system's capture prompt: the user allows it.
        val activity = shadowOf(app.compose.activity)
        // The recorded request is answered with RESULT_OK on the UI thread, which leads into
        // ShadowProjectionManager.getMediaProjection.
        val asked = activity.nextStartedActivityForResult
        app.compose.runOnUiThread { activity.receiveResult(asked.intent, Activity.RESULT_OK, Intent()) }
        until { voiceState(bobSees, me)?.str("self_stream") == "true" }
        // bob watches: alice's screen reaches him
        val key = "guild:$guildId:$general:$me"
        var seen: VideoTrack? = null
        // Asking to watch makes the server send bob a STREAM_SERVER_UPDATE for this key with the
        // credentials for a watch connection.
        bobGw.streamWatch(key)
        until { bobSees.any { it.first == "STREAM_SERVER_UPDATE" && it.second.str("stream_key") == key } }
        // bob's watch connection uses the stream's rtcServerId from server state, and its listener
        // stores the remote video track once it arrives.
        connectAs(runBlocking { app.rest(bob).meRaw() }.str("id")!!, bobGw, bobSees.last { it.first == "STREAM_SERVER_UPDATE" }.second, app.server.state.streams[key]!!.rtcServerId,
            VoiceConnection.Purpose.STREAM_WATCH, object : VoiceConnection.Listener {
                override fun onRemoteVideo(conn: VoiceConnection, userId: String, track: VideoTrack?) { seen = track }
            })
        // Video takes longer to arrive than signalling, so this wait gets 15 s instead of the
        // default 10 s.
        until(15_000) { seen != null }
        // A second tap on the same control stops sharing.
        desc("Share Your Screen")
        // Stopping must clear self_stream and send a STREAM_DELETE; the server must also drop the
        // stream entry.
        until { voiceState(bobSees, me)?.str("self_stream") == "false" && bobSees.any { it.first == "STREAM_DELETE" } }
        assertEquals(null, app.server.state.streams[key])
    }
}
