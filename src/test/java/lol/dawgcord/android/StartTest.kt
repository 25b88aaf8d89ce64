package lol.dawgcord.android

import kotlinx.coroutines.runBlocking
import lol.dawgcord.android.data.str
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val app = AppRule()

    @Test
    fun logsInThroughTheLoginScreenAndSeesHome() {
        val token = app.account("alice")
        // alice has a server (the stand-in gives it a "general" channel) before she starts the app.
        val rest = lol.dawgcord.android.data.RestClient(DawgcordApp.http).apply { this.token = token }
        val guildId = runBlocking { rest.createGuild("Kennel", null) }.str("id")
        app.text("Welcome to Dawgcord")
        app.login("alice")
        app.waitFor { app.vm.guilds.any { it.id == guildId } }
        // Home: the servers rail shows the server (its initial, as it has no icon) and the DM list.
        app.text("Messages")
        app.tap("K")
        app.text("general")
        assertEquals("alice", app.vm.me?.username)
    }
}
