package lol.dawgcord.android.jobs

import android.net.Uri
import android.util.Base64
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextInput
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.UploadFile
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.attach
import lol.dawgcord.android.ui.nav.Route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Mends found by running the jobs (friends, search, channel info, composer, devices, events, settings search,
 *  invite sheet, You tab board, create channel, attachments). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class JobMendsTest {
    @get:Rule val app = AppRule()

    private fun tap(s: String) = app.tapNode(hasText(s, substring = true) and hasClickAction())
    private fun desc(s: String) = app.tapNode(hasContentDescription(s) and hasClickAction())
    private fun none(s: String) = app.compose.onAllNodesWithText(s, substring = true).fetchSemanticsNodes().isEmpty()

    /** [owner]'s server Kennel, joined by [others]; returns (guild id, #general id). */
    private fun kennel(owner: AppRule.Who, vararg others: AppRule.Who): Pair<String, String> = runBlocking {
        val g = owner.rest.createGuild("Kennel", null).str("id")!!
        val c = owner.rest.guildChannels(g).first { it.type == 0 }.id
        others.forEach { it.rest.joinInvite(owner.rest.createInvite(c)!!) }
        g to c
    }
    private fun say(w: AppRule.Who, c: String, text: String) =
        runBlocking { w.rest.sendMessage(c, buildJsonObject { put("content", text) }, emptyList()) }.str("id")!!
    private fun messages(w: AppRule.Who, c: String): List<JsonObject> = runBlocking { w.rest.messages(c) }
    private fun openGeneral(c: String) { app.tap("K"); app.tap("general"); app.waitFor { app.vm.openChannelId == c } }
    private val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=", Base64.DEFAULT)
    private fun composer() = app.compose.onAllNodes(hasSetTextAction()).onFirst()

    /** Job 17: after accepting the first request, Ignore on the remaining row removes that request only. */
    @Test
    fun friendsIgnoreActsOnTheRowItShows() {
        val bob = app.user("bob"); val carol = app.user("carol")
        val alice = app.user("alice")
        runBlocking { bob.rest.sendFriendRequest("alice"); carol.rest.sendFriendRequest("alice") }
        app.login("alice")
        tap("Friends")
        tap("Pending")
        app.text("bob"); app.text("carol")
        app.click(hasContentDescription("Accept")) // bob's row comes first
        app.waitFor { app.vm.relationships[bob.id]?.type == 1 && app.compose.onAllNodes(hasContentDescription("Accept")).fetchSemanticsNodes().size == 1 }
        desc("Ignore")
        app.until { runBlocking { carol.rest.relationships() }.none { it.userId == alice.id } }
        assertEquals(mapOf(bob.id to 1), runBlocking { alice.rest.relationships() }.associate { it.userId to it.type })
    }

    /** Job 14: the Media tab of a message search shows its result count. */
    @Test
    fun searchMediaTabShowsTheCount() {
        val alice = app.user("alice")
        val (_, c) = kennel(alice)
        // An image and a video: the Media tab asks for both kinds.
        runBlocking { alice.rest.sendMessage(c, buildJsonObject { put("content", "a pup in the park") }, listOf(UploadFile("pup.png", "image/png", png, 1, 1), UploadFile("walk.mp4", "video/mp4", ByteArray(16)))) }
        app.login("alice")
        app.tap("K")
        desc("Search")
        app.waitFor { app.vm.nav.top is Route.Search }
        app.compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("pup")
        desc("Search")
        app.text("1 Result")
        tap("Media")
        app.compose.waitForIdle()
        app.text("1 Result")
    }

    /** Job 15: the Pins tab of channel info lists the pinned message, which opens it. */
    @Test
    fun channelInfoPinsTabListsThePin() {
        val bob = app.user("bob"); val alice = app.user("alice")
        val (_, c) = kennel(alice, bob)
        val pinned = say(bob, c, "rules: no biting")
        runBlocking { alice.rest.pin(c, pinned, true) }
        app.login("alice")
        openGeneral(c)
        desc("Members")
        tap("Pins")
        // The chat under channel info shows it once; the Pins tab a second time, and a tap there jumps to it.
        app.waitFor { app.compose.onAllNodesWithText("rules: no biting").fetchSemanticsNodes().size == 2 }
        tap("rules: no biting")
        app.waitFor { app.vm.nav.top == Route.Chat(c, pinned) }
    }

    /** Job 7: "@silent " before the text sends it without the prefix, silently. */
    @Test
    fun silentPrefixSendsSilently() {
        val alice = app.user("alice")
        val (_, c) = kennel(alice)
        app.login("alice")
        openGeneral(c)
        composer().performTextInput("@silent quiet woof")
        desc("Send")
        app.until { messages(alice, c).any { it.str("content") == "quiet woof" } }
        val m = messages(alice, c).first { it.str("content") == "quiet woof" }
        assertEquals(4096L, m.str("flags")!!.toLong() and 4096L)
    }

    /** Job 4: each device row is titled from its session's client info. */
    @Test
    fun devicesAreTitledByPlatform() {
        app.user("alice")
        app.login("alice")
        app.click(hasContentDescription("Settings"))
        tap("Devices")
        app.text("Android (Android)")
        assertTrue(none("Community Guidelines"))
    }

    /** Job 30: an event's Host is the creator's name, not mention markup. */
    @Test
    fun eventHostShowsTheName() {
        val alice = app.user("alice")
        val (g, _) = kennel(alice)
        val lounge = runBlocking { alice.rest.createChannel(g, buildJsonObject { put("name", "Lounge"); put("type", 2) }) }!!
        runBlocking { alice.rest.createGuildEvent(g, buildJsonObject {
            put("name", "Walkies"); put("entity_type", 2); put("channel_id", lounge.id); put("privacy_level", 2)
            put("scheduled_start_time", Instant.now().plusSeconds(86_400).toString())
        }) }
        app.login("alice")
        app.tap("K"); app.tap("Kennel"); app.tap("Events")
        tap("Walkies")
        app.text("Host")
        assertTrue(none("<@"))
    }

    /** Job 39: the settings search finds the Server Tag page. */
    @Test
    fun settingsSearchReachesServerTag() {
        app.user("alice")
        app.login("alice")
        app.click(hasContentDescription("Settings"))
        app.waitFor { app.vm.nav.top == Route.Settings() }
        app.compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("No tag")
        app.tapNode(hasText("No tag") and hasClickAction() and !hasSetTextAction())
        app.text("Pick a server tag")
        assertEquals(Route.Settings("tag"), app.vm.nav.top)
    }

    /** Job 22: a one-use invite reads "1 time". */
    @Test
    fun oneUseInviteReadsOneTime() {
        val alice = app.user("alice")
        kennel(alice)
        app.login("alice")
        app.tap("K"); app.tap("Kennel"); app.tap("Invite People")
        tap("Edit invite link")
        app.click(hasText("1 use"))
        app.click(hasText("Done"))
        app.text("can be used 1 time.")
    }

    /** Job 19: the You tab's Board names the saved games. */
    @Test
    fun youBoardNamesTheGames() {
        val alice = app.user("alice")
        val fetch = app.server.addGame("Fetch Quest")
        runBlocking { alice.rest.saveWidgets(JsonArray(listOf(buildJsonObject {
            put("data", buildJsonObject { put("type", "favorite_games"); put("games", JsonArray(listOf(buildJsonObject { put("game_id", fetch); put("comment", "") }))) })
        }))) }
        app.login("alice")
        app.tap("alice")
        app.text("Fetch Quest")
        assertTrue(none("Unknown game"))
    }

    /** Job 24: creating a text channel opens it in the form's place. */
    @Test
    fun createdTextChannelTakesTheFormsPlace() {
        val alice = app.user("alice")
        val (g, _) = kennel(alice)
        app.login("alice")
        app.tap("K"); app.tap("Kennel"); tap("Create Channel")
        app.type("new-channel", "treats")
        app.tapNode(hasText("Create") and hasClickAction())
        app.until { runBlocking { alice.rest.guildChannels(g) }.any { it.name == "treats" } }
        val treats = runBlocking { alice.rest.guildChannels(g) }.first { it.name == "treats" }.id
        app.until { app.vm.nav.top == Route.Chat(treats, null) && !app.vm.nav.animating }
        app.compose.waitForIdle()
        assertTrue(app.vm.nav.stack.toString(), app.vm.nav.stack.none { it is Route.CreateChannel })
        assertEquals(Route.Chat(treats, null), app.vm.nav.top)
    }

    /** Job 8: a picked image's tile opens its sheet, where its description and spoiler are set. */
    @Test
    fun pendingImageGetsDescriptionAndSpoiler() {
        val alice = app.user("alice")
        val (_, c) = kennel(alice)
        app.login("alice")
        openGeneral(c)
        val file = File(app.compose.activity.cacheDir, "pup.png").apply { writeBytes(png) }
        app.compose.runOnUiThread { app.vm.attach(Uri.fromFile(file)) }
        desc("pup.png")
        app.type("Add a description", "a sleepy pup")
        tap("Mark as spoiler")
        app.waitFor { app.vm.pendingFiles.singleOrNull()?.let { it.spoiler && it.description == "a sleepy pup" } == true }
        desc("Send")
        app.until { messages(alice, c).any { it.arr("attachments")?.isNotEmpty() == true } }
        val att = messages(alice, c).first().arr("attachments")!!.objects().single()
        assertEquals("SPOILER_pup.png" to "a sleepy pup", att.str("filename") to att.str("description"))
    }
}
