/*
 * Checks three voice behaviours against the test server. A soundboard sound played by a second
 * user shows on that user's call tile. A microphone request answered with empty arrays leaves the
 * user out of voice. With the microphone already granted, Join with Video asks only for the camera
 * and then joins. The first test drives bob as a separate gateway peer that is in the call before
 * alice logs in. The permission tests read Robolectric's last requested permission and answer it
 * by calling onRequestPermissionsResult on the UI thread.
 */
package lol.dawgcord.android.jobs

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasContentDescription
import kotlinx.coroutines.runBlocking
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.data.str
import lol.dawgcord.android.voice.VoiceConnection
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Voice mends: effects on the call tiles (job 32) and the microphone and camera permissions (job 31). */
@RunWith(RobolectricTestRunner::class)
class JobMends2Test : VoiceTestBase() {
    /** A soundboard sound bob plays shows on his tile. */
    @Test
    fun anotherUsersSoundShowsOnTheirTile() {
        val alice = app.account("alice"); val bob = app.account("bob")
        val guildId = runBlocking { app.rest(alice).createGuild("Kennel", null) }.str("id")!!
        val general = runBlocking { app.rest(alice).guildChannels(guildId) }.first { it.isVoice }
        // The invite is made for the voice channel itself, so bob is a member of the guild before
        // he joins voice; his id comes from his own meRaw afterwards.
        val bobId = runBlocking { app.rest(bob).joinInvite(app.rest(alice).createInvite(general.id)!!); app.rest(bob).meRaw() }.str("id")!!
        app.server.addSound("Bark", null, ByteArray(64))
        // Granted up front so that alice's joinGeneral goes straight into the call rather than
        // stopping at a permission request.
        shadowOf(app.compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val bobGw = Gateway(peerHttp)
        val bobSees = peer(bob, bobGw)
        bobGw.voiceState(guildId, general.id, false, false)
        until { bobSees.any { it.first == "VOICE_SERVER_UPDATE" } }
        // The last VOICE_SERVER_UPDATE is taken in case more than one arrived while waiting.
        connectAs(bobId, bobGw, bobSees.last { it.first == "VOICE_SERVER_UPDATE" }.second, guildId, VoiceConnection.Purpose.VOICE)
        app.login("alice")
        val voice = joinGeneral()
        // bob must be listed as connected before he plays, or there is no tile of his to carry the
        // effect.
        until(15_000) { bobId in voice.connectedUsers }
        // Picks the Bark sound added to the server earlier from bob's default sounds.
        runBlocking { app.rest(bob).let { it.sendSoundboard(general.id, it.defaultSounds().first { s -> s.name == "Bark" }) } }
        until { app.compose.onAllNodes(hasContentDescription("Sound")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** A permission request answered with nothing (cut short) does not join. */
    @Test
    fun anUnansweredMicrophoneRequestDoesNotJoin() {
        val alice = app.account("alice")
        runBlocking { app.rest(alice).createGuild("Kennel", null) }
        app.login("alice")
        app.tap("K"); app.tap("General"); app.tap("Join Voice")
        val asked = shadowOf(app.compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // Empty permission and result arrays model a request that was cut short, which must count
        // as not granted.
        app.compose.runOnUiThread { app.compose.activity.onRequestPermissionsResult(asked.requestCode, emptyArray(), IntArray(0)) }
        until { app.vm.toast == "Dawgcord needs microphone access to join voice." }
        // A null channelId means no voice channel was joined.
        assertEquals(null, DawgcordApp.instance.voice.channelId)
    }

    /** With the microphone already allowed, Join with Video asks for the camera alone and joins once it is allowed. */
    @Test
    fun joinWithVideoAsksForTheCameraAloneAndJoins() {
        val alice = app.account("alice")
        runBlocking { app.rest(alice).createGuild("Kennel", null) }
        val application = app.compose.activity.application
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        app.login("alice")
        app.tap("K"); app.tap("General"); app.tap("Join with Video")
        val asked = shadowOf(app.compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // The shadow grant comes before the result callback so that any later permission check in
        // the app already sees the camera allowed.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        app.compose.runOnUiThread { app.compose.activity.onRequestPermissionsResult(asked.requestCode, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED)) }
        until { DawgcordApp.instance.voice.channelId != null }
    }
}
