package lol.dawgcord.android.jobs

import android.Manifest
import kotlinx.coroutines.runBlocking
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.data.str
import lol.dawgcord.android.voice.VoiceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VoiceCallJobsTest : VoiceTestBase() {
    @Test
    fun job31_declineARingingDmCallThenAnswerTheNextRing() {
        val alice = app.account("alice"); val bob = app.account("bob")
        val bobId = runBlocking { rest(bob).meRaw() }.str("id")!!
        val aliceId = runBlocking { rest(alice).meRaw() }.str("id")!!
        val dm = runBlocking { rest(alice).openDm(listOf(bobId)); rest(bob).openDm(listOf(aliceId)) }!!
        shadowOf(app.compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        app.login("bob")
        // alice starts the call from her session: the server rings bob
        val aliceGw = Gateway(peerHttp)
        peer(alice, aliceGw)
        aliceGw.voiceState(null, dm.id, false, false)
        app.text("Incoming Call")
        desc("Decline")
        until { app.server.state.calls[dm.id]?.ringing?.contains(bobId) == false }
        until { DawgcordApp.instance.voice.incomingCall == null }
        // she rings again; this time bob answers and is in the call
        runBlocking { rest(alice).ringCall(dm.id, listOf(bobId)) }
        app.text("Incoming Call")
        desc("Join Voice")
        until { app.server.state.voice[bobId]?.str("channel_id") == dm.id }
        until { DawgcordApp.instance.voice.status == VoiceManager.Status.CONNECTED }
        assertEquals(false, app.server.state.calls[dm.id]!!.ringing.contains(bobId))
        app.text("Voice Connected")
    }
}
