package lol.dawgcord.android.jobs

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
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
import lol.dawgcord.android.data.RestClient
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.nav.Route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 12, 14–18: threads and forum posts, search, channel info, DMs and groups, friends, profiles. */
@RunWith(RobolectricTestRunner::class)
class SocialJobsTest {
    @get:Rule val app = AppRule()

    private class Who(val rest: RestClient, val id: String)

    private fun user(name: String): Who {
        val r = RestClient(DawgcordApp.http).apply { token = app.account(name) }
        return Who(r, runBlocking { r.meRaw() }.str("id")!!)
    }

    private fun tapNode(m: SemanticsMatcher) {
        app.waitFor { app.compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(m).onFirst().performClick()
        app.compose.waitForIdle()
    }

    private fun desc(s: String) = tapNode(hasContentDescription(s) and hasClickAction())
    private fun button(s: String) = tapNode(hasText(s) and hasClickAction())

    /** [a] and [b] become friends through the server. */
    private fun befriend(a: Who, b: Who) = runBlocking { a.rest.addFriend(b.id); b.rest.addFriend(a.id) }

    /** A server of [owner] that [others] join; returns (guild id, general channel id). */
    private fun server(owner: Who, vararg others: Who): Pair<String, String> = runBlocking {
        val g = owner.rest.createGuild("Kennel", null).str("id")!!
        val c = owner.rest.guildChannels(g).first { it.type == 0 }.id
        val code = owner.rest.createInvite(c)!!
        others.forEach { it.rest.joinInvite(code) }
        g to c
    }

    private fun say(w: Who, channelId: String, text: String) =
        runBlocking { w.rest.sendMessage(channelId, buildJsonObject { put("content", text) }, emptyList()) }.str("id")!!

    private fun openGeneral() { app.tap("K"); app.tap("general") }

    @Test
    fun friendsAddAcceptDeclineAndNickname() {
        val bob = user("bob"); val carol = user("carol"); val dave = user("dave")
        val me = user("alice").id
        app.login("alice")
        runBlocking { carol.rest.sendFriendRequest("alice"); dave.rest.sendFriendRequest("alice") }
        app.tap("Friends")
        desc("Add Friend")
        app.type("Enter a username", "bob")
        button("Send Friend Request")
        app.text("Your friend request to bob was sent")
        assertEquals(3, runBlocking { bob.rest.relationships() }.single { it.userId == me }.type)
        desc("Back")
        app.tap("Pending")
        app.text("carol"); app.text("dave")
        desc("Accept") // carol's row comes first
        app.waitFor { app.vm.relationships[carol.id]?.type == 1 }
        desc("Ignore") // dave's request is declined
        app.waitFor { dave.id !in app.vm.relationships }
        val mine = runBlocking { app.vm.rest.relationships() }.associate { it.userId to it.type }
        assertEquals(mapOf(bob.id to 4, carol.id to 1), mine)
        // A friend's nickname, from the profile menu.
        app.tap("All")
        app.tap("carol")
        tapNode(hasClickAction() and hasText("", substring = false))
        app.tap("Edit Friend Nickname")
        app.waitFor { app.compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog())).onFirst().performTextInput("Caz")
        button("Save")
        app.waitFor { runBlocking { app.vm.rest.relationships() }.single { it.userId == carol.id }.nickname == "Caz" }
    }

    @Test
    fun ignoreAndBlockFromAMembersProfile() {
        val bob = user("bob")
        val alice = user("alice")
        app.login("alice")
        server(alice, bob)
        openGeneral()
        desc("Members")
        app.tap("bob")
        tapNode(hasClickAction() and hasText("", substring = false))
        app.tap("Ignore")
        app.waitFor { runBlocking { alice.rest.relationships() }.any { it.userId == bob.id && it.ignored } }
        tapNode(hasClickAction() and hasText("", substring = false))
        app.tap("Block")
        button("Block")
        app.waitFor { runBlocking { alice.rest.relationships() }.any { it.userId == bob.id && it.type == 2 } }
        assertTrue(runBlocking { bob.rest.relationships() }.none { it.userId == alice.id })
    }

    @Test
    fun groupDmCreateAddAndLeave() {
        val bob = user("bob"); val carol = user("carol"); val dave = user("dave")
        user("alice")
        app.login("alice")
        listOf(bob, carol, dave).forEach { runBlocking { it.rest.sendFriendRequest("alice"); app.vm.rest.addFriend(it.id) } }
        app.waitFor { app.vm.relationships.values.count { it.type == 1 } == 3 }
        desc("New Message")
        app.tap("bob"); app.tap("carol")
        button("Create Group")
        app.waitFor { runBlocking { bob.rest.dmChannels() }.any { it.type == 3 } }
        val group = runBlocking { app.vm.rest.dmChannels() }.single { it.type == 3 }
        assertEquals(setOf(bob.id, carol.id), group.recipients.map { it.id }.toSet())
        // Add dave from the group's info page.
        desc("Members")
        button("Add Members")
        app.tap("dave")
        button("Add")
        app.waitFor { runBlocking { dave.rest.dmChannels() }.any { it.id == group.id } }
        assertTrue(runBlocking { carol.rest.dmChannels() }.single { it.id == group.id }.recipients.any { it.id == dave.id })
        // Leave from the customise sheet (the first icon of the info page's bar).
        app.waitFor { app.vm.nav.top is Route.ChannelInfo }
        val icon = app.compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { n -> n.config.none { it.key.name == "Text" || it.key.name == "ContentDescription" } && n.children.isEmpty() }
            .minBy { it.boundsInRoot.top * 10_000 + it.boundsInRoot.left }
        app.compose.onAllNodes(SemanticsMatcher("icon") { it.id == icon.id }).onFirst().performClick()
        button("Leave Group")
        app.waitFor { runBlocking { bob.rest.dmChannels() }.single { it.id == group.id }.recipients.none { it.id == app.vm.me!!.id } }
        assertTrue(runBlocking { app.vm.rest.dmChannels() }.none { it.id == group.id })
    }

    @Test
    fun profileShowsMutualsAndSavesNote() {
        val bob = user("bob")
        val alice = user("alice")
        app.login("alice")
        befriend(alice, bob)
        server(bob, alice)
        app.waitFor { app.vm.guilds.isNotEmpty() && app.vm.relationships[bob.id]?.type == 1 }
        app.tap("Friends")
        app.tap("All")
        app.tap("bob")
        app.text("1 Mutual Server")
        app.type("Click to add a note", "good boy")
        button("Save")
        app.waitFor { runBlocking { alice.rest.note(bob.id) } == "good boy" }
    }

    @Test
    fun threadFromMessageAndForumPost() {
        val alice = user("alice")
        app.login("alice")
        val (guild, general) = server(alice)
        say(alice, general, "walkies at noon")
        val forum = runBlocking { alice.rest.createChannel(guild, buildJsonObject { put("name", "ideas"); put("type", 15) }) }!!
        openGeneral()
        app.text("walkies at noon").performTouchInput { longClick() }
        app.tap("Create Thread")
        app.text("New Thread")
        button("Create Thread")
        app.waitFor { runBlocking { alice.rest.activeThreads(general) }.any { it.name == "walkies at noon" } }
        // A forum post in the forum channel.
        desc("Back")
        app.tap("ideas")
        button("New Post")
        app.type("Give it a title", "Bigger kennel")
        app.type("Say something about it", "It is too small")
        button("Post")
        app.waitFor { runBlocking { alice.rest.activeThreads(forum.id) }.any { it.name == "Bigger kennel" } }
        val post = runBlocking { alice.rest.activeThreads(forum.id) }.single()
        assertEquals("It is too small", runBlocking { alice.rest.messages(post.id) }.single().str("content"))
    }

    @Test
    fun searchMessagesAndPeopleInAServer() {
        val bob = user("bob")
        val alice = user("alice")
        app.login("alice")
        val (_, general) = server(alice, bob)
        say(bob, general, "walkies at noon"); say(alice, general, "dinner time")
        openGeneral()
        desc("Search")
        app.type("Search", "walkies")
        desc("Search")
        app.text("walkies at noon")
        assertTrue(app.compose.onAllNodes(hasText("dinner time", substring = true)).fetchSemanticsNodes().isEmpty())
        app.tap("People")
        app.text("bob")
    }

    @Test
    fun channelInfoMembersPinsAndLinks() {
        val bob = user("bob")
        val alice = user("alice")
        app.login("alice")
        val (_, general) = server(alice, bob)
        val pinned = say(bob, general, "rules: no biting")
        say(alice, general, "see https://example.com/bones")
        runBlocking { alice.rest.pin(general, pinned, true) }
        openGeneral()
        desc("Members")
        app.text("bob")
        app.tap("Pins")
        app.text("rules: no biting")
        app.tap("Links")
        app.text("https://example.com/bones")
    }

    @Test
    fun slashCommandFromTheComposerIsAnswered() {
        val alice = user("alice")
        app.login("alice")
        val (guild, general) = server(alice)
        val times = buildJsonObject { put("name", "times"); put("type", 4); put("description", "How often"); put("required", true) }
        app.server.addCommand(guild, "Barkbot", "bark", "Barks", JsonArray(listOf(times))) { "woof ".repeat(it.getValue("times").toInt()).trim() }
        openGeneral()
        app.waitFor { app.compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("/ba")
        app.text("Barkbot")
        app.tap("/bark")
        app.type("A whole number", "3")
        button("Send")
        app.waitFor { runBlocking { alice.rest.messages(general) }.any { it.str("content") == "woof woof woof" } }
        app.text("woof woof woof")
    }
}
