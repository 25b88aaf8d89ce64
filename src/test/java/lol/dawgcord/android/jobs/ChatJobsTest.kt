/*
 * Covers the chat screen end to end. openGeneral sets up two accounts and a guild on the server,
 * runs the caller's seeding, clears saved accounts, restarts the activity and logs alice in
 * through the UI until #general is open; every test calls it first. The test then acts through the
 * composer, long-press sheets and pickers, and checks results by reading the channel as bob
 * through REST or by fetching attachment URLs. The fields alice, bob, cid, bobToken and gid are
 * set only inside openGeneral, so no helper may run before it.
 */
package lol.dawgcord.android.jobs

import android.Manifest
import android.content.ClipboardManager
import android.net.Uri
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.data.RestClient
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.attach
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

/**
 * Base64 image data, sent as a data URL when addBone creates the server emoji.
 */
private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="

/** Jobs 6–11: reading a channel, composing, attachments, message actions, the expression picker, polls. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatJobsTest {
    @get:Rule val app = AppRule()
    private lateinit var alice: RestClient
    private lateinit var bob: RestClient
    private lateinit var cid: String
    private lateinit var bobToken: String
    private lateinit var gid: String

    /**
     * Posts plain text to #general as the given user.
     */
    private fun say(who: RestClient, text: String) = runBlocking { who.sendMessage(cid, buildJsonObject { put("content", text) }, emptyList()) }
    /**
     * Reads up to 100 of #general's messages as bob.
     */
    private fun messages(): List<JsonObject> = runBlocking { bob.messages(cid, limit = 100) }

    /** Alice owns "Kennel", bob joined it; [before] runs server-side, then alice opens #general from home. */
    private fun openGeneral(before: () -> Unit = {}) {
        alice = app.rest(app.account("alice")); bobToken = app.account("bob"); bob = app.rest(bobToken)
        gid = runBlocking { alice.createGuild("Kennel", null) }.str("id")!!
        // The guild is created with a channel named "general"; cid is its id.
        cid = runBlocking { alice.guildChannels(gid) }.first { it.name == "general" }.id
        runBlocking { bob.joinInvite(alice.createInvite(cid)!!) }
        // The seeding runs after bob has joined, so his join message comes before any seeded ones.
        before()
        // Saved accounts outlive a test here (a static store); the landing would list them all.
        app.vm.store.accounts.let { s -> s.all().forEach { s.forget(it.userId) } }
        // Restarting the activity makes it read the emptied account store.
        app.compose.activityRule.scenario.recreate()
        // The landing's "Log In" sometimes misses its first tap here: tap until the form shows.
        val form = hasSetTextAction() and hasText("Email or Username", substring = true)
        // Returns true once the login form is shown; until then it taps "Log In", ignoring a
        // failed tap while the button isn't there yet.
        app.waitFor { app.compose.onAllNodes(form).fetchSemanticsNodes().isNotEmpty().also { if (!it) runCatching { app.tap("Log In") } } }
        app.type("Email or Username", "alice")
        app.type("Password", "password1")
        // The submit button is the first clickable node whose text is exactly "Log In".
        app.compose.onAllNodes(hasText("Log In") and hasClickAction()).onFirst().performClick()
        app.waitFor(15_000) { app.vm.me?.username == "alice" }
        app.waitFor { app.vm.guilds.any { it.id == gid } }
        app.tap("K")
        app.tap("general")
        // The channel counts as open only once the view model reports its id.
        app.waitFor { app.vm.openChannelId == cid }
    }

    /** An emoji cell of the picker (by its image's description). */
    private fun pick(emoji: String) {
        val cell = hasContentDescription(emoji) and hasClickAction()
        app.waitFor { app.compose.onAllNodes(cell).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(cell).onFirst().performClick()
        app.compose.waitForIdle()
    }
    /** The server's own emoji "bone" (the picker lists a server's emoji first). */
    private fun addBone(): String = runBlocking { alice.createEmoji(gid, "bone", "data:image/png;base64,$PNG") }.str("id")!!
    /**
     * The composer is the first editable node on the screen.
     */
    private fun composer() = app.compose.onAllNodes(hasSetTextAction()).onFirst()
    private fun send() { app.compose.onNode(hasContentDescription("Send") and hasClickAction()).performClick(); app.compose.waitForIdle() }
    private fun longPress(text: String) { app.text(text).performTouchInput { longClick() }; app.compose.waitForIdle() }
    /**
     * Alice's message with exactly this content, or null when there isn't one.
     */
    private fun mine(content: String) = messages().firstOrNull { it.str("content") == content && it.obj("author")?.str("username") == "alice" }

    @Test
    fun readsAChannelWithLiveMessagesAndOlderHistory() {
        // Sixty messages go in before alice opens the channel, so not all of them are in the first
        // load and the oldest must be fetched later.
        openGeneral { repeat(60) { say(bob, "bark $it") } }
        app.text("bark 59")
        say(bob, "live woof")
        app.text("live woof")
        // Scrolling up to the top of the first page loads the older one from the server.
        val list = app.compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("bark", substring = true)))
        // Every retry swipes once more, until "bark 0" appears or 30 000 ms pass.
        app.waitFor(30_000) {
            list.performTouchInput { swipeDown() }
            app.compose.onAllNodes(hasText("bark 0")).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(62, app.vm.messages[cid]!!.size) // 60 barks, bob's join, the live one
    }

    @Test
    fun sendsRepliesEditsAndSeesOthersTyping() {
        openGeneral { say(bob, "who wants a walk?") }
        // Bob, online elsewhere, sees alice typing.
        val typers = java.util.concurrent.CopyOnWriteArrayList<String>()
        val bobGw = Gateway(DawgcordApp.http)
        val scope = CoroutineScope(Dispatchers.IO)
        // Records the user_id for TYPING_START and the event type for every other dispatch, so
        // "READY" marks a ready connection.
        scope.launch { bobGw.eventFlow.collect { if (it is Gateway.Event.Dispatch) typers += if (it.type == "TYPING_START") it.data.str("user_id")!! else it.type } }
        bobGw.connect(app.vm.endpoints.gateway, bobToken)
        try {
            // Typing starts only after READY, so bob's connection cannot miss alice's typing
            // event.
            app.waitFor { "READY" in typers }
            composer().performTextInput("hello pack")
            app.waitFor { app.vm.me!!.id in typers }
        } finally { bobGw.disconnect(); scope.cancel() }
        send()
        app.waitFor { mine("hello pack") != null }
        longPress("who wants a walk?")
        app.tap("Reply")
        app.text("Replying to")
        composer().performTextInput("me!")
        send()
        app.waitFor { mine("me!") != null }
        val walk = messages().first { it.str("content") == "who wants a walk?" }.str("id")
        // The reply's message_reference must point at the message that was long-pressed.
        assertEquals(walk, mine("me!")!!.obj("message_reference")?.str("message_id"))
        longPress("hello pack")
        app.tap("Edit Message")
        app.text("Editing message")
        composer().performTextReplacement("hello pack, let's go")
        send()
        // An edit shows up as a non-null edited_timestamp on the same message.
        app.waitFor { mine("hello pack, let's go")?.str("edited_timestamp") != null }
        // Bob starts typing through REST, and alice's screen must name him.
        runBlocking { bob.typing(cid) }
        app.text("bob is typing")
    }

    @Test
    fun aRejectedSendStaysMarkedFailed() {
        openGeneral()
        // 501 repeats give 2004 characters; the server refuses this message, as the check that
        // nothing starting with "woof" was stored shows.
        composer().performTextInput("woof".repeat(501))
        send()
        app.text("Message could not be sent.")
        assertTrue(messages().none { it.str("content").orEmpty().startsWith("woof") })
    }

    @Test
    fun attachesAFileThatGoesUpAndTheCdnServes() {
        openGeneral()
        val bytes = "crunchy kibble\n".toByteArray()
        val file = File(app.compose.activity.cacheDir, "kibble.txt").apply { writeBytes(bytes) }
        // What the composer's file picker hands over.
        app.compose.runOnUiThread { app.vm.attach(Uri.fromFile(file)) }
        app.text("kibble.txt")
        send()
        app.waitFor { messages().any { it.arr("attachments")?.isNotEmpty() == true } }
        val att = messages().first().arr("attachments")!!.objects().single()
        assertEquals("kibble.txt", att.str("filename"))
        // Downloads the attachment with the app's HTTP client and compares it byte for byte with
        // the file.
        val served = DawgcordApp.http.newCall(Request.Builder().url(att.str("url")!!).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(bytes, served)
    }

    @Test
    fun recordsAndSendsAVoiceMessage() {
        openGeneral()
        // The permission is granted before the press, so recording can start.
        shadowOf(app.compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val mic = app.compose.onNode(hasContentDescription("Hold to record a voice message"))
        // A down with no up holds the mic button while the test writes the file.
        mic.performTouchInput { down(center) }
        app.compose.waitForIdle()
        // The stand-in recorder writes nothing: the test plays the microphone's part.
        val sound = "OggS fake opus".toByteArray()
        File(app.compose.activity.cacheDir, "voice-message.ogg").writeBytes(sound)
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        mic.performTouchInput { up() }
        app.waitFor { messages().any { it.arr("attachments")?.isNotEmpty() == true } }
        val m = messages().first()
        val att = m.arr("attachments")!!.objects().single()
        assertEquals("audio/ogg", att.str("content_type"))
        assertTrue(att.str("duration_secs")!!.toDouble() >= 1.5)
        // The message's flags must have the 8192 bit set.
        assertEquals(8192L, m.str("flags")!!.toLong() and 8192L)
        val served = DawgcordApp.http.newCall(Request.Builder().url(att.str("url")!!).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(sound, served)
    }

    @Test
    fun messageSheetReactsPinsCopiesAndDeletes() {
        // bone is assigned inside openGeneral's seeding, once the emoji exists.
        var bone = ""
        openGeneral { say(bob, "good dog"); say(alice, "oops typo"); bone = addBone() }
        val good = messages().first { it.str("content") == "good dog" }.str("id")!!
        longPress("good dog")
        app.tap("Add Reaction")
        app.type("Find the perfect emoji", "bone")
        pick("bone")
        // Checked through bob: alice must be listed among the users who reacted with the bone
        // emoji.
        app.waitFor { runBlocking { bob.reactionUsers(cid, good, bone, "bone") }.any { it.username == "alice" } }
        longPress("good dog")
        app.tap("Pin Message")
        app.waitFor { runBlocking { bob.pins(cid) }.any { it.str("id") == good } }
        longPress("good dog")
        app.tap("Copy Text")
        val clip = app.compose.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip
        assertEquals("good dog", clip?.getItemAt(0)?.text?.toString())
        longPress("oops typo")
        app.tap("Delete Message")
        // hasText matches whole text, so the sheet's "Delete Message" isn't matched; the last
        // clickable "Delete" is the one in the confirmation.
        app.compose.onAllNodes(hasText("Delete") and hasClickAction()).onLast().performClick()
        app.waitFor { messages().none { it.str("content") == "oops typo" } }
    }

    @Test
    fun picksAnEmojiIntoTheComposer() {
        var bone = ""
        openGeneral { bone = addBone() }
        composer().performTextInput("good ")
        app.compose.onNode(hasContentDescription("Emoji") and hasClickAction()).performClick()
        app.type("Find the perfect emoji", "bone")
        pick("bone")
        // The field shows the emoji's name; what goes out is its markup.
        app.compose.onNode(hasSetTextAction() and hasText("good :bone:")).assertExists()
        app.compose.onNode(hasContentDescription("Keyboard") and hasClickAction()).performClick()
        send()
        // What is sent uses the markup <:name:id>, built from the id that addBone returned.
        app.waitFor { mine("good <:bone:$bone>") != null }
    }

    @Test
    fun createsAPollAndVotes() {
        openGeneral()
        app.compose.onNode(hasContentDescription("Attach") and hasClickAction()).performClick()
        app.tap("Poll")
        app.type("What question do you want to ask?", "Best treat?")
        app.type("Type your answer", "Bone")
        app.type("Type your answer", "Cheese")
        app.tap("Post")
        app.waitFor { messages().any { it.obj("poll") != null } }
        val poll = messages().first { it.obj("poll") != null }
        assertEquals("Best treat?", poll.obj("poll")!!.obj("question")!!.str("text"))
        val mid = poll.str("id")!!
        runBlocking { bob.votePoll(cid, mid, listOf(2)) }
        app.tap("Bone")
        app.tap("Vote")
        // Alice's vote for "Bone" shows her among the voters for answer 1.
        app.waitFor { runBlocking { bob.pollVoters(cid, mid, 1, 10) }.any { it.username == "alice" } }
        // The tally counts bob's vote and alice's: two in all.
        app.text("2 votes")
        assertTrue(runBlocking { bob.pollVoters(cid, mid, 2, 10) }.any { it.username == "bob" })
    }
}
