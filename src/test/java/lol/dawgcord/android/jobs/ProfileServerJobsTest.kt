/*
 * Covers the user's own profile and status, the add-server hub, invites, scheduled events and the
 * notifications inbox. Each test creates accounts with app.account, seeds what it needs through
 * RestClient, then logs in. It drives the UI with app.tap, app.type and the local button and icon
 * helpers, and checks the result on the server, in app.vm or in app.server.state. button fires a
 * node's click action directly, while icon performs a click on the first clickable node with a
 * content description.
 */
package lol.dawgcord.android.jobs

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import androidx.compose.ui.test.onAllNodesWithText
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.str
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.int
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 19–22 and 30: own profile, status and inbox, servers hub, invites, scheduled events. */
@RunWith(RobolectricTestRunner::class)
class ProfileServerJobsTest {
    @get:Rule val app = AppRule()

    /** Clicks the first clickable node with exactly this text by its action (it may sit below the fold). */
    private fun button(s: String) { val m = hasText(s) and hasClickAction()
        // Waits until at least one match exists, because onFirst fails on an empty set.
        app.waitFor { app.compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        // Sending OnClick through semantics skips the touch gesture, so no scroll into view is
        // needed.
        app.compose.onAllNodes(m).onFirst().performSemanticsAction(SemanticsActions.OnClick); app.compose.waitForIdle() }
    /**
     * Waits for any node with the description, clickable or not, then clicks the first one that is
     * also clickable in the merged tree.
     */
    private fun icon(desc: String) { app.waitFor { app.compose.onAllNodes(hasContentDescription(desc)).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(hasContentDescription(desc) and hasClickAction(), useUnmergedTree = false).onFirst().performClick(); app.compose.waitForIdle() }

    @Test
    fun appliesANameStyle() {
        val token = app.account("alice")
        app.login("alice")
        app.tap("alice")
        button("Edit Profile")
        button("Display Name Style")
        button("Effect")
        button("Neon")
        button("Apply")
        // effect_id 3 must reach both the server's user record and, below, app.vm.me.
        app.waitFor { runBlocking { app.rest(token).meRaw() }.obj("display_name_styles")?.int("effect_id") == 3 }
        assertEquals(3, app.vm.me?.nameStyle?.effectId)
    }

    @Test
    fun setsStatusAndCustomStatusThatOthersSee() {
        val token = app.account("alice")
        app.login("alice")
        app.tap("alice")
        button("Add Status")
        app.type("What's up?", "walking the dog")
        app.tap("Do Not Disturb")
        // The status goes out on the tap, the custom status on Save, each in its own request: as a user
        // would, Save comes once the first has landed.
        val settings = { runBlocking { app.rest(token).settingsJson() }.toString() }
        // The "dnd" status must be saved before Save is pressed.
        app.until { settings().contains("dnd") }
        button("Save")
        val me = app.vm.me!!.id
        app.until { settings().contains("walking the dog") }
        // Others see the result through the server's presence for alice: status "dnd" and the
        // custom text somewhere in that presence.
        app.until { app.server.state.presence(me).let { it.str("status") == "dnd" && it.toString().contains("walking the dog") } }
    }

    @Test
    fun createsAServerFromTheHub() {
        val token = app.account("alice")
        app.login("alice")
        icon("Add a Server")
        app.tap("Create a server")
        app.tap("Create My Own")
        app.waitFor { app.compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // The first text field, the server name, gets "Kennel".
        app.compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("Kennel")
        button("Create Server")
        app.waitFor { app.vm.guilds.any { it.name == "Kennel" } }
        assertTrue(runBlocking { app.rest(token).myGuilds() }.any { it.name == "Kennel" })
        app.text("Kennel")
    }

    /** A template picked before the activity is recreated (a rotation) still gives the new server its channels. */
    @Test
    fun createsAServerFromATemplateAcrossRecreation() {
        val token = app.account("alice")
        app.login("alice")
        icon("Add a Server")
        app.tap("Create a server")
        app.tap("Gaming")
        app.waitFor { app.compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Recreation falls between picking the template and creating the server; the field is
        // waited for again after it.
        app.compose.activityRule.scenario.recreate()
        app.waitFor { app.compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("Kennel")
        button("Create Server")
        app.waitFor { app.vm.guilds.any { it.name == "Kennel" } }
        val gid = app.vm.guilds.first { it.name == "Kennel" }.id
        // The template's channel named looking-for-group must still be created after recreation.
        app.until { runBlocking { app.rest(token).guildChannels(gid) }.any { it.name == "looking-for-group" } }
    }

    @Test
    fun joinsAServerByInviteCode() {
        val token = app.account("alice")
        val bob = app.rest(app.account("bob"))
        val gid = runBlocking { bob.createGuild("Park", null) }.str("id")!!
        // The invite goes to the first of bob's channels with type 0.
        val code = runBlocking { bob.createInvite(bob.guildChannels(gid).first { it.type == 0 }.id) }!!
        app.login("alice")
        icon("Add a Server")
        app.tap("Join with an invite")
        // The field is found by that label string as it stands and filled with the code.
        app.type("hTKzmak", code)
        button("Join Server")
        app.waitFor { app.vm.guilds.any { it.id == gid } }
        assertTrue(runBlocking { app.rest(token).myGuilds() }.any { it.id == gid })
    }

    @Test
    fun joinsADiscoverableServer() {
        val token = app.account("alice")
        val bob = app.rest(app.account("bob"))
        val gid = runBlocking { bob.createGuild("Park", null) }.str("id")!!
        // Only Park gets the DISCOVERABLE feature; Hidden Park is created without it and must not
        // be listed.
        runBlocking { bob.createGuild("Hidden Park", null); bob.updateGuild(gid, buildJsonObject { put("features", JsonArray(listOf(JsonPrimitive("DISCOVERABLE")))) }) }
        app.login("alice")
        icon("Discover")
        app.tap("Park")
        assertTrue(app.compose.onAllNodesWithText("Hidden Park").fetchSemanticsNodes().isEmpty())
        button("Join Server")
        app.waitFor { app.vm.guilds.any { it.id == gid } }
        assertTrue(runBlocking { app.rest(token).myGuilds() }.any { it.id == gid })
    }

    @Test
    fun invitesPeopleFromTheServerSheet() {
        val token = app.account("alice")
        val gid = runBlocking { app.rest(token).createGuild("Kennel", null) }.str("id")!!
        val bob = app.rest(app.account("bob"))
        app.login("alice")
        app.tap("K")
        app.tap("Kennel")
        app.tap("Invite People")
        // The shown text is joined from its pieces, and the code is what follows the last '/', so
        // text ending in /invite/abc gives abc.
        val link = app.text("/invite/").fetchSemanticsNode().config[SemanticsProperties.Text].joinToString("")
        runBlocking { bob.joinInvite(link.substringAfterLast('/')) }
        // bob's own guild list shows that the code read from the screen worked.
        assertTrue(runBlocking { bob.myGuilds() }.any { it.id == gid })
    }

    @Test
    fun schedulesAnEventAndRsvps() {
        val token = app.account("alice")
        val r = app.rest(token)
        val gid = runBlocking { r.createGuild("Kennel", null) }.str("id")!!
        // A channel of type 2 named Lounge is added to the guild before the event is created in
        // the UI.
        runBlocking { r.createChannel(gid, buildJsonObject { put("name", "Lounge"); put("type", 2) }) }
        app.login("alice")
        app.tap("K")
        app.tap("Kennel")
        app.tap("Events")
        icon("Create Event")
        app.type("What's your event", "Walkies")
        button("Create Event")
        app.text("1 Event")
        app.tap("Walkies")
        button("I'm Interested")
        // Exactly one event must exist, named Walkies, with alice interested and a count of 1.
        app.waitFor { runBlocking { r.guildEvents(gid) }.singleOrNull()?.let { it.name == "Walkies" && it.meInterested && it.userCount == 1 } == true }
        app.text("1 Interested")
    }

    @Test
    fun inboxListsMentions() {
        val alice = app.account("alice")
        val bob = app.rest(app.account("bob"))
        val gid = runBlocking { bob.createGuild("Park", null) }.str("id")!!
        val general = runBlocking { bob.guildChannels(gid) }.first { it.type == 0 }.id
        runBlocking { app.rest(alice).joinInvite(bob.createInvite(general)!!) }
        val aliceId = runBlocking { app.rest(alice).meRaw() }.str("id")
        // bob posts a message whose content mentions alice by her id in <@…> form.
        runBlocking { bob.sendMessage(general, buildJsonObject { put("content", "<@$aliceId> fetch the ball") }, emptyList()) }
        app.login("alice")
        icon("Notifications")
        app.text("fetch the ball")
    }
}
