package lol.dawgcord.android.jobs

import android.Manifest
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.data.RestClient
import lol.dawgcord.android.data.str
import lol.dawgcord.android.voice.VoiceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VoiceJobsTest {
    @get:Rule val app = AppRule()
    private val scope = CoroutineScope(Dispatchers.IO)
    private val peers = ArrayList<Gateway>()

    @After fun stop() { peers.forEach { it.disconnect() }; scope.cancel() }

    /** Another user's gateway session (the app's own Gateway), recording every dispatch. */
    private fun peer(token: String): CopyOnWriteArrayList<Pair<String, JsonObject>> {
        val seen = CopyOnWriteArrayList<Pair<String, JsonObject>>()
        val gw = Gateway(DawgcordApp.http).also { peers += it }
        scope.launch { gw.eventFlow.collect { if (it is Gateway.Event.Dispatch) seen += it.type to it.data } }
        gw.connect(app.vm.endpoints.gateway, token)
        app.waitFor { seen.any { it.first == "READY" } }
        return seen
    }

    private fun rest(token: String) = RestClient(DawgcordApp.http).apply { this.token = token }
    private fun desc(s: String) = app.compose.onAllNodesWithContentDescription(s).onFirst().performClick().also { app.compose.waitForIdle() }
    private fun voiceState(seen: List<Pair<String, JsonObject>>, uid: String) =
        seen.lastOrNull { it.first == "VOICE_STATE_UPDATE" && it.second.str("user_id") == uid }?.second

    @Test
    fun job31_joinMuteDeafenAndLeaveAVoiceChannel() {
        val alice = app.account("alice"); val bob = app.account("bob")
        val guildId = runBlocking { rest(alice).createGuild("Kennel", null) }.str("id")!!
        val general = runBlocking { rest(alice).guildChannels(guildId) }.first { it.isVoice }
        runBlocking { rest(bob).joinInvite(rest(alice).createInvite(general.id)!!) }
        shadowOf(app.compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        app.login("alice")
        val me = app.vm.me!!.id
        val bobSees = peer(bob)
        app.tap("K"); app.tap("General"); app.tap("Join Voice")
        val voice = DawgcordApp.instance.voice
        app.waitFor { voice.status == VoiceManager.Status.CONNECTED }
        app.text("Voice Connected")
        app.waitFor { voiceState(bobSees, me)?.str("channel_id") == general.id }
        desc("Mute"); desc("Deafen")
        app.waitFor { voiceState(bobSees, me)?.let { it.str("self_mute") == "true" && it.str("self_deaf") == "true" } == true }
        desc("Leave")
        app.waitFor { voiceState(bobSees, me)?.get("channel_id")?.toString() == "null" }
        assertEquals(null, app.server.state.voice[me])
    }
}
