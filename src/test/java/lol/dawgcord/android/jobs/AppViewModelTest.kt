/*
 * Drives AppViewModel directly instead of through taps, against the server that AppRule provides.
 * View-model calls run on the UI thread through ui, then waitFor polls until the asynchronous
 * result appears in the view model's state or on the server. Separate RestClient instances act for
 * other users and read the server state back.
 */
package lol.dawgcord.android.jobs

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.guildById
import lol.dawgcord.android.ui.login
import lol.dawgcord.android.ui.openChannel
import lol.dawgcord.android.ui.sendTo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The view model on the stand-in server — log in, a gateway message arrives, a send lands. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    @get:Rule val app = AppRule()

    /**
     * Runs the block on the UI thread and then lets Compose settle, so state written by the block
     * is visible before the next check.
     */
    private fun ui(block: () -> Unit) { app.compose.runOnUiThread(block); app.compose.waitForIdle() }

    @Test
    fun logsIn() {
        app.account("alice")
        ui { app.vm.login("alice", "password1") }
        // Login goes through the network, so this wait has a 15 000 ms limit.
        app.waitFor(15_000) { app.vm.me?.username == "alice" }
        assertEquals("alice", runBlocking { app.rest(app.vm.session).meRaw() }.str("username"))
        // The session token must also be saved in the store.
        assertEquals(app.vm.session, app.vm.store.token)
    }

    @Test
    fun receivesAMessageOverTheGateway() {
        val bob = app.rest(app.account("bob"))
        val alice = app.rest(app.account("alice"))
        val guild = runBlocking { alice.createGuild("Kennel", null) }.str("id")!!
        app.login("alice")
        val general = app.vm.guildById(guild)!!.channels.first { it.name == "general" }
        // The invite targets #general, and bob uses its code to join the guild.
        val invite = runBlocking { alice.createInvite(general.id, 0, 0) }!!
        runBlocking { bob.joinInvite(invite) }
        ui { app.vm.openChannel(general) }
        // Waits for the first load before bob sends, so his message can only arrive live rather
        // than in that load.
        app.waitFor { app.vm.messages[general.id] != null }
        runBlocking { bob.sendMessage(general.id, buildJsonObject { put("content", "hello alice") }, emptyList()) }
        app.waitFor { app.vm.messages[general.id].orEmpty().any { it.content == "hello alice" && it.author.username == "bob" } }
    }

    @Test
    fun sendsAMessage() {
        val alice = app.rest(app.account("alice"))
        val guild = runBlocking { alice.createGuild("Kennel", null) }.str("id")!!
        app.login("alice")
        val general = app.vm.guildById(guild)!!.channels.first { it.name == "general" }
        ui { sendTo(app.vm, general, "sent from the vm") }
        // Passes only once the server holds the message, read back with alice's own client.
        app.waitFor { runBlocking { alice.messages(general.id) }.any { it.str("content") == "sent from the vm" } }
    }
}
