/*
 * Compose UI tests for threads, forum posts, slash commands, the channel info pages, friends and
 * profiles, run on a fixed phone-sized screen. Setup goes over REST as each user, or through the
 * test server's addCommand, before or after alice logs in. The steps then tap through the UI, and
 * each check waits on screen text, on the view model, or on the server's view over REST. Screens
 * pushed over home draw in their own root, so onTop reads only the last root's text and tapNode
 * picks the last match unless asked for the first.
 */
package lol.dawgcord.android.jobs

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.data.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 12, 13, 15, 17, 18: threads and forum posts, app commands, channel info, friends, profiles. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SocialJobsTest {
    @get:Rule val app = AppRule()

    /** Taps the last node matching [m] (screens pushed over home come later in the tree), or the first with [first]. */
    private fun tapNode(m: SemanticsMatcher, first: Boolean = false) {
        // Settles pending composition before the nodes are read.
        app.compose.waitForIdle()
        app.waitFor { app.compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        // Scrolls first so a node below the fold can be clicked; performScrollTo throws when no
        // scrollable parent exists, which runCatching swallows.
        app.compose.onAllNodes(m).let { if (first) it.onFirst() else it.onLast() }.apply { runCatching { performScrollTo() } }.performClick()
        app.compose.waitForIdle()
    }

    /**
     * Substring match with no click-action filter, so it can hit a label inside a row.
     */
    private fun tap(s: String) = tapNode(hasText(s, substring = true))


    /** Waits for [s] in the top screen (the last root: screens pushed over home are drawn in their own). */
    private fun onTop(s: String) = app.waitFor {
        // Collects the Text of a node and of all its descendants, depth first.
        fun texts(n: SemanticsNode): List<String> = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::texts)
        // Passes when any text in the last root contains [s].
        texts(app.compose.onAllNodes(isRoot()).onLast().fetchSemanticsNode()).any { s in it }
    }

    private fun desc(s: String) = tapNode(hasContentDescription(s) and hasClickAction())
    /**
     * Needs the whole text and a click action, which skips titles with the same words.
     */
    private fun button(s: String) = tapNode(hasText(s) and hasClickAction())

    /** [a] and [b] become friends through the server. */
    private fun befriend(a: AppRule.Who, b: AppRule.Who) = runBlocking { a.rest.addFriend(b.id); b.rest.addFriend(a.id) }

    /** A server of [owner] that [others] join; returns (guild id, general channel id). */
    private fun server(owner: AppRule.Who, vararg others: AppRule.Who): Pair<String, String> = runBlocking {
        // Each call makes a new server named Kennel and picks the first channel of type 0 as
        // general.
        val g = owner.rest.createGuild("Kennel", null).str("id")!!
        val c = owner.rest.guildChannels(g).first { it.type == 0 }.id
        val code = owner.rest.createInvite(c)!!
        others.forEach { it.rest.joinInvite(code) }
        // Returns the guild id paired with the channel id.
        g to c
    }

    private fun say(w: AppRule.Who, channelId: String, text: String) =
        runBlocking { w.rest.sendMessage(channelId, buildJsonObject { put("content", text) }, emptyList()) }.str("id")!!

    /**
     * Opens the server by its K entry, then its general channel.
     */
    private fun openGeneral() { app.tap("K"); app.tap("general") }

    @Test
    fun friendsAddByUsernameAndAccept() {
        val bob = app.user("bob"); val carol = app.user("carol"); val dave = app.user("dave")
        val me = app.user("alice").id
        app.login("alice")
        // carol and dave send their requests by username, in that order.
        runBlocking { carol.rest.sendFriendRequest("alice"); dave.rest.sendFriendRequest("alice") }
        tap("Friends")
        desc("Add Friend")
        app.type("Enter a username", "bob")
        button("Send Friend Request")
        app.text("Your friend request to bob was sent")
        // bob's side of the new request has type 3.
        assertEquals(3, runBlocking { bob.rest.relationships() }.single { it.userId == me }.type)
        desc("Back")
        tap("Pending")
        app.text("carol"); app.text("dave")
        tapNode(hasContentDescription("Accept") and hasClickAction(), first = true) // carol's row comes first
        app.waitFor { app.vm.relationships[carol.id]?.type == 1 }
        assertTrue(runBlocking { carol.rest.relationships() }.any { it.userId == me && it.type == 1 })
        // Checks all three relationships from alice's side in one map, so an extra or missing one
        // fails.
        assertEquals(mapOf(bob.id to 4, carol.id to 1, dave.id to 3), runBlocking { app.vm.rest.relationships() }.associate { it.userId to it.type })
    }

    @Test
    fun profileShowsMutualsAndSavesNote() {
        val bob = app.user("bob")
        val alice = app.user("alice")
        app.login("alice")
        befriend(alice, bob)
        server(bob, alice)
        // Waits for the server and the friendship to reach the view model, so the profile can
        // count the mutual server.
        app.waitFor { app.vm.guilds.isNotEmpty() && app.vm.relationships[bob.id]?.type == 1 }
        tap("Friends")
        tap("All")
        tap("bob")
        app.text("1 Mutual Server")
        app.type("Click to add a note", "good boy")
        button("Save")
        // The note is read back from the server as alice sees it.
        app.waitFor { runBlocking { alice.rest.note(bob.id) } == "good boy" }
    }

    @Test
    fun threadFromMessageAndForumPost() {
        val alice = app.user("alice")
        app.login("alice")
        val (guild, general) = server(alice)
        say(alice, general, "walkies at noon")
        // A channel of type 15, which the test opens later as ideas.
        val forum = runBlocking { alice.rest.createChannel(guild, buildJsonObject { put("name", "ideas"); put("type", 15) }) }!!
        openGeneral()
        app.text("walkies at noon").performTouchInput { longClick() }
        tap("Create Thread")
        app.text("New Thread")
        // The sheet's item opens the New Thread form; its clickable Create Thread button makes the
        // thread.
        button("Create Thread")
        // The thread takes its name from the message.
        app.waitFor { runBlocking { alice.rest.activeThreads(general) }.any { it.name == "walkies at noon" } }
        app.text("Message #walkies at noon") // the new thread is open
        // A forum post in the forum channel.
        desc("Back")
        tap("ideas")
        button("New Post")
        app.type("Give it a title", "Bigger kennel")
        app.type("Say something about it", "It is too small")
        button("Post")
        app.waitFor { runBlocking { alice.rest.activeThreads(forum.id) }.any { it.name == "Bigger kennel" } }
        val post = runBlocking { alice.rest.activeThreads(forum.id) }.single()
        // The post holds one message, its body text.
        assertEquals("It is too small", runBlocking { alice.rest.messages(post.id) }.single().str("content"))
    }

    /** A forum post's card shows its starter message as the excerpt (the starter has the post's own id). */
    @Test
    fun forumCardShowsTheStartersExcerpt() {
        val alice = app.user("alice")
        app.login("alice")
        val (guild, _) = server(alice)
        val forum = runBlocking { alice.rest.createChannel(guild, buildJsonObject { put("name", "ideas"); put("type", 15) }) }!!
        // The post is made over REST, so only the card's display is under test.
        runBlocking { alice.rest.createForumPost(forum.id, "Bigger kennel", "It is too small", emptyList()) }
        app.tap("K"); tap("ideas")
        app.text("Bigger kennel")
        app.text("It is too small")
    }

    @Test
    fun channelInfoMembersPinsAndLinks() {
        val bob = app.user("bob")
        val alice = app.user("alice")
        app.login("alice")
        val (_, general) = server(alice, bob)
        val pinned = say(bob, general, "rules: no biting")
        say(alice, general, "see https://example.com/bones")
        // Pins bob's message as alice.
        runBlocking { alice.rest.pin(general, pinned, true) }
        openGeneral()
        // The Members button opens the info screen, where Pins and Links are tabs.
        desc("Members")
        onTop("bob")
        tap("Pins")
        onTop("rules: no biting")
        tap("Links")
        onTop("https://example.com/bones")
    }

    /** A member who goes offline moves from Online to Offline in the open Members list (a status change kept the old groups). */
    @Test
    fun channelInfoMemberGoingOfflineMovesToOffline() {
        val bob = app.user("bob")
        val alice = app.user("alice")
        app.login("alice")
        server(alice, bob)
        openGeneral()
        desc("Members")
        // Only bob is offline: alice's own session counts as online.
        onTop("OFFLINE — 1")
        // A second gateway connection with bob's token makes bob online as the server sees it.
        val bobGw = Gateway(DawgcordApp.http)
        bobGw.connect(app.vm.endpoints.gateway, bob.rest.token!!)
        // finally disconnects even if the wait fails, so the connection does not outlive the test.
        try { onTop("ONLINE — 2") } finally { bobGw.disconnect() }
        // After the disconnect bob must go back to Offline in the list that is still open.
        onTop("OFFLINE — 1")
    }

    /** A message that holds the same link twice shows on the Links tab (a repeated row key crashed the list). */
    @Test
    fun channelInfoLinksTabListsALinkSentTwiceInOneMessage() {
        val alice = app.user("alice")
        app.login("alice")
        val (_, general) = server(alice)
        say(alice, general, "https://example.com/bones and again https://example.com/bones")
        openGeneral()
        // Members opens the info screen, whose Links tab is checked.
        desc("Members")
        tap("Links")
        onTop("https://example.com/bones")
    }

    @Test
    fun slashCommandFromTheComposerIsAnswered() {
        val alice = app.user("alice")
        app.login("alice")
        val (guild, general) = server(alice)
        // One required option of type 4, named times.
        val times = buildJsonObject { put("name", "times"); put("type", 4); put("description", "How often"); put("required", true) }
        // The handler answers with woof repeated times times, trimmed, so 3 gives woof woof woof.
        app.server.addCommand(guild, "Barkbot", "bark", "Barks", JsonArray(listOf(times))) { "woof ".repeat(it.getValue("times").toInt()).trim() }
        openGeneral()
        app.waitFor { app.compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Typing /ba in the composer is expected to list matching commands under their app's name.
        app.compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("/ba")
        app.text("Barkbot")
        tap("/bark")
        app.type("A whole number", "3")
        button("Send")
        // The answer must reach the server as a message in general, then show on screen.
        app.waitFor { runBlocking { alice.rest.messages(general) }.any { it.str("content") == "woof woof woof" } }
        app.text("woof woof woof")
    }
}
