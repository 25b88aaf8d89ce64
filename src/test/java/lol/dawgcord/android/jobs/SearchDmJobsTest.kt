/*
 * Compose UI tests for message search and for one-to-one and group DMs, run on a fixed phone-sized
 * screen. Each test sets up users, servers, DMs and messages over REST as other users, logs in as
 * alice, then walks the UI by tapping text or content descriptions. Checks wait on the view
 * model's navigation state, on screen text, or on the server's answers over REST as the other
 * members see them. The search helper waits for the search route before it types, since the home
 * screen can hold a text field of its own.
 */
package lol.dawgcord.android.jobs

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.UploadFile
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.nav.Route
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 14 and 16: message search, direct messages and group DMs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SearchDmJobsTest {
    /**
     * The rule supplies users, login, the compose test rule and the view model the tests read.
     */
    @get:Rule val app = AppRule()

    /**
     * Matches by substring, so a row counts when its text contains [s]; both helpers also need a
     * click action, which skips plain labels with the same text.
     */
    private fun tap(s: String) = app.tapNode(hasText(s, substring = true) and hasClickAction())
    private fun desc(s: String) = app.tapNode(hasContentDescription(s) and hasClickAction())

    /** Types [word] into the search screen's field (the last one: home can have its own) and submits it. */
    private fun search(word: String) {
        app.waitFor { app.vm.nav.top is Route.Search }
        // Lets the new screen compose, so its field exists when the nodes are read.
        app.compose.waitForIdle()
        app.compose.onAllNodes(hasSetTextAction()).onLast().performTextInput(word)
        // The submit button carries the Search description; desc finds it through its click
        // action.
        desc("Search")
    }

    /**
     * Returns the new message's id, which the first test compares with the highlighted message.
     */
    private fun say(w: AppRule.Who, c: String, text: String) =
        runBlocking { w.rest.sendMessage(c, buildJsonObject { put("content", text) }, emptyList()) }.str("id")!!

    @Test
    fun searchServerFindsAnotherUsersMessageAndJumpsToIt() {
        val bob = app.user("bob")
        val alice = app.user("alice")
        val g = runBlocking { alice.rest.createGuild("Kennel", null) }.str("id")!!
        val c = runBlocking { alice.rest.guildChannels(g) }.first { it.type == 0 }.id
        // bob joins through alice's invite, so the found message is from another user.
        runBlocking { bob.rest.joinInvite(alice.rest.createInvite(c)!!) }
        val hit = say(bob, c, "the squirrel is back")
        // A second message that must not match, so the count reads 1 Result.
        say(bob, c, "dinner time")
        app.login("alice")
        app.tap("K")
        desc("Search")
        search("squirrel")
        app.text("1 Result")
        tap("the squirrel is back")
        // A result opens the chat with its route holding the channel and the message id, and the
        // view model keeps that id to highlight it.
        app.waitFor { app.vm.nav.top == Route.Chat(c, hit) }
        assertEquals(hit, app.vm.highlightMessageId)
    }

    /** A found message that holds the same link twice shows on the Links tab (a repeated row key crashed the list). */
    @Test
    fun searchLinksTabListsALinkSentTwiceInOneMessage() {
        val bob = app.user("bob")
        val alice = app.user("alice")
        val g = runBlocking { alice.rest.createGuild("Kennel", null) }.str("id")!!
        val c = runBlocking { alice.rest.guildChannels(g) }.first { it.type == 0 }.id
        runBlocking { bob.rest.joinInvite(alice.rest.createInvite(c)!!) }
        // The same URL appears twice in one message.
        say(bob, c, "park map https://dawg.example/park and again https://dawg.example/park")
        app.login("alice")
        app.tap("K")
        desc("Search")
        search("park map")
        app.text("1 Result")
        // app.text fails if the Links tab shows no row for the URL.
        tap("Links")
        app.text("https://dawg.example/park")
    }

    /** With no server or channel in scope the search runs over the user's DMs. */
    @Test
    fun dmSearchFindsMessageInDm() {
        val bob = app.user("bob")
        val alice = app.user("alice")
        val dm = runBlocking { bob.rest.openDm(listOf(alice.id)) }!!.id
        say(bob, dm, "vet on monday")
        say(bob, dm, "bring the leash")
        app.login("alice")
        // Opening Direct Messages first leaves no server selected when search opens.
        desc("Direct Messages")
        desc("Search")
        // vet matches only the first of bob's two messages.
        search("vet")
        app.text("1 Result")
        app.text("vet on monday")
    }

    /** The Media tab of a DM search finds pictures and videos alike. */
    @Test
    fun dmSearchMediaTabFindsAPictureAndAVideo() {
        val bob = app.user("bob")
        val alice = app.user("alice")
        val dm = runBlocking { bob.rest.openDm(listOf(alice.id)) }!!.id
        runBlocking {
            // A picture built by the stub's png helper and a video that is 16 zero bytes, sent
            // only by name and content type.
            bob.rest.sendMessage(dm, buildJsonObject { put("content", "walk pic") }, listOf(UploadFile("walk.png", "image/png", lol.dawgcord.stub.png(0x3BA55C))))
            bob.rest.sendMessage(dm, buildJsonObject { put("content", "walk clip") }, listOf(UploadFile("walk.mp4", "video/mp4", ByteArray(16))))
        }
        say(bob, dm, "walk later")
        app.login("alice")
        desc("Direct Messages")
        desc("Search")
        // walk matches all three messages, so the default tab shows 3 Results; Media keeps only
        // the two with attachments.
        search("walk")
        app.text("3 Results")
        tap("Media")
        app.text("2 Results")
    }

    @Test
    fun groupDmCreatedWithTwoFriendsThenLeft() {
        val bob = app.user("bob"); val carol = app.user("carol")
        val alice = app.user("alice")
        // Friendship both ways, so both can be picked in the New Message list.
        runBlocking { listOf(bob, carol).forEach { alice.rest.addFriend(it.id); it.rest.addFriend(alice.id) } }
        app.login("alice")
        desc("Direct Messages")
        desc("New Message")
        tap("bob"); tap("carol")
        tap("Create Group")
        // Waits on the server as bob sees it, since the group is made over the network.
        app.waitFor { runBlocking { bob.rest.dmChannels() }.isNotEmpty() }
        val group = runBlocking { bob.rest.dmChannels() }.single()
        // From bob's side the recipients are the other two members.
        assertEquals(setOf(alice.id, carol.id), group.recipients.map { it.id }.toSet())
        // Creating the group also opens its chat, with no message to highlight.
        app.waitFor { app.vm.nav.top == Route.Chat(group.id, null) }
        // Leaving: a long press on the group's row opens its sheet.
        desc("Back")
        // Back on the DM list, the group's row is named by its other members.
        app.text("bob, carol").performTouchInput { longClick() }
        // The first tap picks the sheet's item, the second confirms in the dialog that has the
        // same label.
        tap("Leave Group")
        tap("Leave Group")
        // After alice leaves, bob's group has carol as its only other recipient.
        app.waitFor { runBlocking { bob.rest.dmChannels() }.single().recipients.map { it.id } == listOf(carol.id) }
        // The group also leaves alice's DM list in the view model.
        app.waitFor { app.vm.dms.none { it.id == group.id } }
    }

    /** The owner adds carol from the group's info page, then removes bob through his profile's menu in the chat. */
    @Test
    fun groupOwnerAddsAndRemovesMembers() {
        val bob = app.user("bob"); val carol = app.user("carol"); val dave = app.user("dave")
        val alice = app.user("alice")
        runBlocking { listOf(bob, carol, dave).forEach { alice.rest.addFriend(it.id); it.rest.addFriend(alice.id) } }
        // alice opens the group with bob and dave over REST, so she is its owner in this test.
        val group = runBlocking { alice.rest.openDm(listOf(bob.id, dave.id)) }!!.id
        // A message from bob gives the chat something of his to tap later.
        say(bob, group, "hi all")
        app.login("alice")
        desc("Direct Messages")
        // The group's row is named by its other members.
        tap("bob, dave")
        desc("Members")
        tap("Add Members")
        tap("carol")
        tap("Add")
        // carol now finds the group in her own DM list.
        app.waitFor { runBlocking { carol.rest.dmChannels() }.any { it.id == group } }
        desc("Back")
        // Taps the node described as bob in the chat, opening his profile.
        desc("bob")
        // The menu button shows no label, so it is matched as a clickable node whose Text is a
        // single empty string.
        app.tapNode(SemanticsMatcher("the profile's menu button") { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf("") } and hasClickAction())
        // Remove From Group, then Remove to confirm.
        tap("Remove From Group")
        tap("Remove")
        app.waitFor { runBlocking { bob.rest.dmChannels() }.none { it.id == group } }
        // alice still has only this group, now with carol and dave.
        assertEquals(setOf(carol.id, dave.id), runBlocking { alice.rest.dmChannels() }.single().recipients.map { it.id }.toSet())
    }

    /** A friend's profile opens a DM with them; the DM row's sheet closes it again. */
    @Test
    fun messageFromProfileOpensDmThenClose() {
        val bob = app.user("bob")
        val alice = app.user("alice")
        runBlocking { alice.rest.addFriend(bob.id); bob.rest.addFriend(alice.id) }
        app.login("alice")
        desc("Direct Messages")
        // Friends, then All, lists bob, whose row opens his profile.
        tap("Friends")
        tap("All")
        tap("bob")
        tap("Message")
        // Waits for a DM whose only recipient is bob.
        app.waitFor { runBlocking { alice.rest.dmChannels() }.any { it.recipients.map { r -> r.id } == listOf(bob.id) } }
        val dm = runBlocking { alice.rest.dmChannels() }.single().id
        app.waitFor { app.vm.nav.top == Route.Chat(dm, null) }
        desc("Back"); desc("Back") // the chat, then the friends page
        // Back on home; nav.top is null when no route is pushed.
        app.waitFor { app.vm.nav.top == null }
        // A long press on bob's DM row opens its sheet.
        app.text("bob").performTouchInput { longClick() }
        tap("Close DM")
        // Closing the DM removes it from alice's list on the server.
        app.waitFor { runBlocking { alice.rest.dmChannels() }.isEmpty() }
    }
}
