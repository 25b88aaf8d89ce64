/*
 * Drives assorted screens end to end as a signed-in user. Each test seeds state through RestClient
 * calls (a Kennel guild, users, DMs, invites, roles, stickers, events), signs in from the landing
 * screen, taps through the UI, then polls the server or the app's view model for the outcome. The
 * helpers set the order most tests follow. A Kennel is built first so k and general resolve,
 * signIn clears a leftover session and saved accounts before logging in, and openGeneral lands
 * alice in Kennel's #general. Tests that read general or call openGeneral must assign k first; the
 * DM, settings and connection tests never do.
 */
package lol.dawgcord.android.jobs

import android.util.Base64
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.RestClient
import lol.dawgcord.android.data.UploadFile
import lol.dawgcord.android.data.str
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The fuller parts joined into the screens that use them (jobs 1, 6, 7, 22, 23, 27, 30, 39, 40). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class JoinedMoreJobsTest {
    @get:Rule val app = AppRule()
    /**
     * Assigned at the start of each test that needs Kennel; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var k: Kennel
    /**
     * A getter, not a stored value: every read runs a blocking channel fetch for k.gid and returns
     * the id of the channel named general, throwing NoSuchElementException if there is none.
     */
    private val general get() = runBlocking { k.rest.guildChannels(k.gid) }.first { it.name == "general" }.id

    /**
     * Posts text as the user behind rest and returns the new message id. With replyTo set, the
     * body also carries message_reference.message_id, so say(rest, c, "sure", replyTo = first)
     * answers first. The trailing !! fails the test if the response has no id.
     */
    private fun say(rest: RestClient, channelId: String, text: String, replyTo: String? = null) = runBlocking {
        rest.sendMessage(channelId, buildJsonObject {
            put("content", text)
            replyTo?.let { put("message_reference", buildJsonObject { put("message_id", it) }) }
        }, emptyList())
    }.str("id")!!

    /** Logs [name] in from the landing screen, once the session of an earlier test in this JVM is gone with its saved accounts. */
    private fun signIn(name: String) {
        app.text("Welcome to Dawgcord")
        // Token, session and toast must all be null before the landing screen is used, so the
        // login starts from no earlier state.
        app.waitFor { app.vm.store.token == null && app.vm.session == null && app.vm.toast == null }
        // Forgetting the saved accounts is followed by recreating the activity so the landing
        // screen is drawn without them; with no saved accounts, nothing is recreated.
        app.vm.store.accounts.let { s -> if (s.all().isNotEmpty()) { s.all().forEach { s.forget(it.userId) }; app.compose.activityRule.scenario.recreate() } }
        app.login(name)
    }

    private fun desc(s: String) = app.click(hasContentDescription(s))

    /** alice opens Kennel's #general from the rail. */
    private fun openGeneral() {
        signIn("alice")
        // Waiting for k.gid in the view model's guilds keeps the tap on "K" from running before
        // the guild reaches the rail.
        app.waitFor { app.vm.guilds.any { it.id == k.gid } }
        app.tap("K")
        app.tap("general")
        // Confirms the tapped channel is the open one; reading general here runs another channel
        // fetch.
        app.waitFor { app.vm.openChannelId == general }
    }

    /**
     * Polls for any text field whose text contains s, so extra content around it, such as the
     * space after a mention, still matches.
     */
    private fun composerHas(s: String) = app.waitFor { app.compose.onAllNodes(hasSetTextAction() and hasText(s, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    // ── job 22: an invite link in a message shows its server's card, which joins it ──
    @Test
    fun joinsAServerFromTheCardOfAnInviteLinkInADm() {
        k = Kennel(app)
        val bob = app.user("bob")
        // createInvite returns the code; a null result fails the test here through !!.
        val code = runBlocking { k.rest.createInvite(general) }!!
        val dm = runBlocking { k.rest.openDm(listOf(bob.id)) }!!.id
        // The message text embeds a link built from app.base, "/invite/" and the code, which bob
        // then sees in the DM.
        say(k.rest, dm, "come over ${app.base}/invite/$code")
        signIn("bob")
        desc("Direct Messages")
        app.tap("alice")
        // The card shows the invited guild's name before Join is offered.
        app.text("Kennel")
        app.click(hasText("Join"))
        app.waitFor { app.vm.guilds.any { it.id == k.gid } }
    }

    // ── job 23: the server tag editor removes the tag ──
    @Test
    fun removesTheServerTag() {
        k = Kennel(app)
        // Seeds a tag so the editor has one to remove; the wait below passes once the profile's
        // tag reads as null.
        runBlocking { k.rest.updateGuildProfile(k.gid, buildJsonObject { put("tag", "DAWG") }) }
        k.openSettings()
        k.tap("Server Tag")
        k.tap("Remove Server Tag")
        app.waitFor { runBlocking { k.rest.guildProfile(k.gid) }.str("tag") == null }
    }

    // ── job 7: a blocked user's DM offers Unblock in place of the composer ──
    @Test
    fun unblocksFromTheBlockedNoticeInTheDm() {
        val bob = app.user("bob")
        val alice = app.user("alice")
        // bob opens a DM with alice and posts into it, so the conversation exists for alice before
        // she blocks him.
        say(bob.rest, runBlocking { bob.rest.openDm(listOf(alice.id)) }!!.id, "woof")
        runBlocking { alice.rest.block(bob.id) }
        signIn("alice")
        desc("Direct Messages")
        app.tap("bob")
        app.text("You can't send messages to a user you have blocked.")
        app.click(hasText("Unblock"))
        // Unblocking is complete when no relationship with bob's id remains.
        app.waitFor { runBlocking { alice.rest.relationships() }.none { it.userId == bob.id } }
    }

    // ── job 40: the credits name the emoji graphics ──
    @Test
    fun creditsNameTheEmojiGraphics() {
        app.account("alice")
        signIn("alice")
        desc("Settings")
        app.click(hasText("Advanced"))
        app.text("Twemoji © X Corp. and contributors, CC-BY 4.0")
    }

    // ── job 39: the privacy page sets who sees the full profile ──
    @Test
    fun privacyPageSetsWhoSeesTheFullProfile() {
        app.account("alice")
        signIn("alice")
        desc("Settings")
        app.click(hasText("Content & Social"))
        app.click(hasText("Friends Only"))
        // Checked right after the click: a toast present at that moment fails the test.
        assertNull(app.vm.toast)
    }

    // ── job 1: a connection down for a while shows the bar ──
    @Test
    fun showsTheConnectionBarWhileTheServerIsGone() {
        app.account("alice")
        signIn("alice")
        // Stopping the test server cuts the connection; the bar's text is then expected while it
        // stays down.
        app.server.shutdown()
        app.text("Connecting…")
    }

    // ── job 7: suggestions are rows with their kind's details ──
    @Test
    fun composerSuggestsEveryoneWithItsNote() {
        k = Kennel(app)
        openGeneral()
        // Typing into the first text field, the composer, brings up the suggestion rows.
        app.compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("@ev")
        app.tap("Notify everyone who has permission to view this channel.")
        // Choosing the suggestion writes the mention plus a trailing space into the composer.
        composerHas("@everyone ")
    }

    // ── job 6: a reply's line shows the answered message as plain text ──
    @Test
    fun replyLineShowsTheAnsweredMessageWithoutMarkup() {
        k = Kennel(app)
        // The answered message holds markup; shown as plain text, "**wag** now" reads "wag now".
        val first = say(k.rest, general, "**wag** now")
        say(k.rest, general, "sure", replyTo = first)
        openGeneral()
        app.text("sure")
        // Passes once some node's whole text is exactly "wag now" and no node contains the raw
        // "**wag**".
        app.waitFor { app.compose.onAllNodes(hasText("wag now")).fetchSemanticsNodes().size >= 1 &&
            app.compose.onAllNodes(hasText("**wag**", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    // ── job 27: a member who may create stickers edits their own ──
    @Test
    fun stickerCreatorRenamesTheirOwnSticker() {
        k = Kennel(app)
        val bob = app.user("bob")
        runBlocking {
            // bob joins through a fresh invite to general, then gets a role whose permissions
            // string carries only Perm.CREATE_EXPRESSIONS, so his edit rights come from that role
            // and not from owning the guild.
            bob.rest.joinInvite(k.rest.createInvite(general)!!)
            val makers = k.rest.createRole(k.gid, buildJsonObject { put("name", "Makers"); put("permissions", Perm.CREATE_EXPRESSIONS.toString()) })!!
            k.rest.addMemberRole(k.gid, bob.id, makers.id)
            // bob uploads the sticker himself, making it his own; PNG is Base64-decoded into the
            // file's bytes.
            bob.rest.uploadSticker(k.gid, "bone", "🦴", "", UploadFile("bone.png", "image/png", Base64.decode(PNG, Base64.DEFAULT)))
        }
        signIn("bob")
        app.waitFor { app.vm.guilds.any { it.id == k.gid } }
        app.tap("K")
        app.tap("Kennel")
        k.tap("Settings")
        k.tap("Stickers")
        k.tap("bone")
        // Text fields are found by their current contents, first the name and then the related
        // emoji, and each is replaced whole.
        app.compose.onAllNodes(hasSetTextAction() and hasText("bone")).onFirst().performTextReplacement("chewbone")
        app.compose.onAllNodes(hasSetTextAction() and hasText("🦴")).onFirst().performTextReplacement("🐕")
        k.tap("Save")
        // The related emoji goes out as the sticker's tags, the field the list shows.
        app.waitFor { runBlocking { bob.rest.getList("/guilds/${k.gid}/stickers") }.any { it.str("name") == "chewbone" && it.str("tags") == "🐕" } }
    }

    // ── job 30: the event editor clears an event's end time ──
    @Test
    fun eventEditorClearsTheEndTime() {
        k = Kennel(app)
        // Takes the guild's first voice channel, throwing if the new guild has none.
        val voice = runBlocking { k.rest.guildChannels(k.gid) }.first { it.isVoice }.id
        // The start is 86,400 s (one day) ahead; the end, set below, is 7,200 s (two hours) after
        // it, giving the editor an end time to clear.
        val start = java.time.Instant.now().plusSeconds(86_400)
        runBlocking { k.rest.createGuildEvent(k.gid, buildJsonObject {
            put("name", "Walkies"); put("privacy_level", 2); put("entity_type", 2); put("channel_id", voice)
            put("scheduled_start_time", start.toString()); put("scheduled_end_time", start.plusSeconds(7200).toString())
        }) }
        signIn("alice")
        app.waitFor { app.vm.guilds.any { it.id == k.gid } }
        app.tap("K")
        app.tap("Kennel")
        k.tap("Events")
        app.tap("Walkies")
        desc("More")
        k.tap("Edit Event")
        k.tap("Clear the end time")
        k.tap("Save")
        // single() also fails the test if editing left anything other than exactly one event.
        app.waitFor { runBlocking { k.rest.guildEvents(k.gid) }.single().end == null }
    }

    /**
     * Holds the Base64 text of the sticker image uploaded in stickerCreatorRenamesTheirOwnSticker.
     */
    private companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="
    }
}
