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
import android.os.Looper
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient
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

/** Users, peers and waits shared by the voice job tests. */
abstract class VoiceTestBase {
    @get:Rule val app = AppRule()
    protected val scope = CoroutineScope(Dispatchers.IO)
    // Other users' sockets get a client of their own: one client allows only 5 live calls (websockets included) per host.
    protected val peerHttp = OkHttpClient()
    protected val peers = ArrayList<Gateway>()

    @After fun stop() { peers.forEach { it.disconnect() }; scope.cancel() }

    /** Another user's gateway session (the app's own Gateway), recording every dispatch. */
    protected fun peer(token: String, gw: Gateway = Gateway(peerHttp)): CopyOnWriteArrayList<Pair<String, JsonObject>> {
        val seen = CopyOnWriteArrayList<Pair<String, JsonObject>>()
        peers += gw
        scope.launch { gw.eventFlow.collect { if (it is Gateway.Event.Dispatch) seen += it.type to it.data } }
        gw.connect(app.vm.endpoints.gateway, token)
        until { seen.any { it.first == "READY" } }
        return seen
    }

    /** Waits for [cond], running what the voice and gateway threads posted to the main thread meanwhile. */
    protected fun until(ms: Long = 10_000, cond: () -> Boolean) = app.waitFor(ms) { shadowOf(Looper.getMainLooper()).idle(); cond() }
    protected fun rest(token: String) = RestClient(DawgcordApp.http).apply { this.token = token }
    protected fun desc(s: String) = app.compose.onAllNodesWithContentDescription(s).onFirst().performClick().also { app.compose.waitForIdle() }
    protected fun voiceState(seen: List<Pair<String, JsonObject>>, uid: String) =
        seen.lastOrNull { it.first == "VOICE_STATE_UPDATE" && it.second.str("user_id") == uid }?.second

}

@RunWith(RobolectricTestRunner::class)
class VoiceJobsTest : VoiceTestBase() {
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
        until { voice.status == VoiceManager.Status.CONNECTED }
        app.text("Voice Connected")
        until { voiceState(bobSees, me)?.str("channel_id") == general.id }
        desc("Mute"); desc("Deafen")
        until { voiceState(bobSees, me)?.let { it.str("self_mute") == "true" && it.str("self_deaf") == "true" } == true }
        desc("Leave")
        until { voiceState(bobSees, me)?.get("channel_id")?.toString() == "null" }
        assertEquals(null, app.server.state.voice[me])
    }
}
