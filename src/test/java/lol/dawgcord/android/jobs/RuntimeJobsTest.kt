/*
 * Robolectric tests drive the app against its test server through AppRule: one user acts over REST
 * while the logged-in user's app reacts. Background tests build a WorkManagerImpl by hand and set
 * it as the delegate. They then move the activity to CREATED so the app leaves the foreground,
 * enqueue CatchUpWorker, and pump the main looper until the work succeeds; stopWork closes that
 * instance after each test. Notification checks read what the shadow NotificationManager holds and
 * fire action PendingIntents directly, so their receivers run on the looper that idleUntil keeps
 * turning. Deep-link checks hand VIEW intents to the running activity.
 */
package lol.dawgcord.android.jobs

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.close
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.push.CatchUpWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 33, 34, 35: background catch-up and in-app banner, notification quick actions, deep links. */
@RunWith(RobolectricTestRunner::class)
class RuntimeJobsTest {
    /**
     * The rule supplies each test's users, login, compose test rule, view model and test server,
     * which the helpers below use.
     */
    @get:Rule val app = AppRule()

    /**
     * A getter rather than a stored value, so it always reads the current test's app instance.
     */
    private val ctx: Context get() = DawgcordApp.instance
    /**
     * The notifications the shadow NotificationManager currently holds; tests check it with
     * single() or isEmpty(), so any extra notification fails them.
     */
    private val shownNotes get() = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Sends [text] as [w] over REST with no attachments and returns the new message's id; the !!
     * fails the test at once if the reply has no id.
     */
    private fun say(w: AppRule.Who, channelId: String, text: String) =
        runBlocking { w.rest.sendMessage(channelId, buildJsonObject { put("content", text) }, emptyList()) }.str("id")!!

    /**
     * Opens the DM as [from] with [to] as its one recipient and returns the channel id.
     */
    private fun dm(from: AppRule.Who, to: AppRule.Who) = runBlocking { from.rest.openDm(listOf(to.id)) }!!.id

    /** WorkManager as the manifest's androidx.startup provider starts it on a phone (Robolectric starts no providers);
     *  one per test, as each test has a fresh Application, and stopped after it. */
    private var work: WorkManagerImpl? = null
    /**
     * Closes this test's WorkManager and clears the delegate, so the next test's getInstance does
     * not reach a manager built on an earlier Application; tests that never call background()
     * leave work null, and only the delegate reset runs.
     */
    @After fun stopWork() { work?.close(); WorkManagerImpl.setDelegate(null) }

    /** The app goes to the background (the user leaves it), then WorkManager runs the catch-up worker. */
    private fun background() {
        // Must come before moveToState: leaving the foreground schedules the catch-up, and that
        // needs WorkManager.getInstance to find this manager.
        work = WorkManagerImpl(ctx, Configuration.Builder().build()).also { WorkManagerImpl.setDelegate(it) }
        // CREATED stops the activity without destroying it, as pressing Home does, so the same
        // scenario can be used again later.
        app.compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        // Returns only once the app's own foreground flag is false, so later steps run with the
        // app backgrounded.
        app.waitFor { !DawgcordApp.instance.foreground }
    }

    /** Waits running the main looper: in the background no frames drive it, yet WorkManager starts workers and
     *  broadcasts reach receivers through it. */
    private fun idleUntil(cond: () -> Boolean) = app.waitFor { shadowOf(Looper.getMainLooper()).idle(); cond() }

    /**
     * Runs one catch-up on demand instead of waiting for the scheduled one: a fresh one-time
     * request, polled by its id until it reaches SUCCEEDED, so the test never moves on with the
     * worker still running.
     */
    private fun runCatchUp() {
        val wm = WorkManager.getInstance(ctx)
        val req = OneTimeWorkRequestBuilder<CatchUpWorker>().build()
        wm.enqueue(req)
        idleUntil { wm.getWorkInfoById(req.id).get()?.state == WorkInfo.State.SUCCEEDED }
    }

    /** Clicks a button by its action (it may sit below the fold). */
    private fun press(label: String) {
        // Text alone can also match plain labels; requiring a click action picks the button.
        val m = hasText(label) and hasClickAction()
        app.waitFor { app.compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        // The semantics action needs no touch on screen, and onLast takes the newest match when
        // several exist.
        app.compose.onAllNodes(m).onLast().performSemanticsAction(SemanticsActions.OnClick)
        app.compose.waitForIdle()
    }

    /**
     * The notification's body text, or null when it has none.
     */
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun catchUpNotifiesADmReceivedInTheBackground() {
        val bob = app.user("bob"); val alice = app.user("alice")
        app.login("alice")
        val c = dm(bob, alice)
        // The DM is opened while the app is in front; only the message is sent after
        // backgrounding, so the catch-up has something new to find.
        background()
        // Leaving the app scheduled the catch-up.
        val once = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("notification-catch-up").get()
        // Exactly one unique work by that name, still waiting to run.
        assertEquals(WorkInfo.State.ENQUEUED, once.single().state)
        say(bob, c, "where is my ball?")
        runCatchUp()
        // One message gives one notification, titled with the sender's name.
        val n = shownNotes.single()
        assertEquals("where is my ball?", n.text())
        assertEquals("bob", n.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString())
    }

    @Test
    fun catchUpSkipsSilentMessagesNamesMentionsAndNeverRepeats() {
        val bob = app.user("bob"); val alice = app.user("alice")
        // alice joins bob's server through an invite, so a mention in its first text channel
        // reaches her.
        val g = runBlocking { bob.rest.createGuild("Kennel", null) }.str("id")!!
        val general = runBlocking { bob.rest.guildChannels(g) }.first { it.type == 0 }.id
        runBlocking { alice.rest.joinInvite(bob.rest.createInvite(general)!!) }
        app.login("alice")
        val c = dm(bob, alice)
        background()
        // The test expects this DM, sent with flags 4096, to raise no notification.
        runBlocking { bob.rest.sendMessage(c, buildJsonObject { put("content", "shh"); put("flags", 4096) }, emptyList()) }
        // A mention of alice by id; the notification is expected to show it as @someone.
        say(bob, general, "<@${alice.id}> dinner")
        runCatchUp()
        runCatchUp() // a second run finds nothing new
        // Both runs together leave one notification: the DM was skipped and the mention was not
        // shown a second time.
        val n = shownNotes.single()
        assertEquals("@someone dinner", n.text())
        // The MessagingStyle title pairs sender and channel, and holding one message shows the
        // second run added none.
        val style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n)!!
        assertEquals("bob (#general)", style.conversationTitle.toString())
        assertEquals(1, style.messages.size)
    }

    @Test
    fun bannerShowsADmFromAnotherChatAndOpensIt() {
        val bob = app.user("bob"); val carol = app.user("carol"); val alice = app.user("alice")
        app.login("alice")
        val withBob = dm(bob, alice)
        // alice opens this DM, so carol's chat, not bob's, is on screen when bob writes.
        val withCarol = dm(alice, carol)
        app.tap("carol")
        app.waitFor { app.vm.openChannelId == withCarol }
        say(bob, withBob, "treats at five")
        // The looper is run so the incoming message reaches the push code, which is expected to
        // show a banner while the app is open.
        idleUntil { DawgcordApp.instance.push.banner?.body == "treats at five" }
        app.tap("treats at five")
        app.waitFor { app.vm.openChannelId == withBob }
        // In the foreground the message gives a banner only, never a system notification.
        assertTrue(shownNotes.isEmpty())
    }

    @Test
    fun replyAndMarkReadFromTheNotification() {
        val bob = app.user("bob"); val alice = app.user("alice")
        app.login("alice")
        val c = dm(bob, alice)
        background()
        val m = say(bob, c, "walk now?")
        runCatchUp()
        val n = shownNotes.single()
        // Fires the action's PendingIntent as the system would on a tap.
        n.actions.first { it.title.toString() == "Mark As Read" }.actionIntent.send()
        // read, then the notification is cleared (the receiver clears it once the server has answered)
        idleUntil { runBlocking { alice.rest.readStates(listOf(c)) }?.get(c) == m && shownNotes.isEmpty() }
        // n was captured before the notification was cleared, so its actions can still be fired;
        // the reply action is the one carrying a RemoteInput.
        val reply = n.actions.first { it.remoteInputs?.isNotEmpty() == true }
        val key = reply.remoteInputs.single().resultKey
        // Builds the fill-in intent the system would send, with the typed text stored under the
        // RemoteInput's result key.
        val typed = Intent().also { RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder(key).build()), it, Bundle().apply { putCharSequence(key, "yes please") }) }
        // send with a fill-in intent merges typed into the action's intent, as the notification
        // shade does.
        reply.actionIntent.send(ctx, 0, typed)
        // The reply shows in bob's view of the DM, written by alice.
        idleUntil { runBlocking { bob.rest.messages(c) }.any { it.str("content") == "yes please" && it.obj("author")?.str("id") == alice.id } }
    }

    @Test
    fun declineARingingCallFromItsNotification() {
        val bob = app.user("bob"); val alice = app.user("alice")
        app.login("alice")
        val c = dm(bob, alice)
        // bob rings alice on the server before the push arrives, so Decline has a ring to stop.
        runBlocking { bob.rest.ringCall(c, listOf(alice.id)) }
        // What the push provider hands over for the ring.
        DawgcordApp.instance.push.show(mapOf("kind" to "call", "channel_id" to c, "title" to "bob"))
        shownNotes.single().actions.first { it.title.toString() == "Decline" }.actionIntent.send()
        // Done once alice is no longer ringing in that call, or the call is gone, as != true also
        // covers null.
        idleUntil { app.server.state.calls[c]?.ringing?.contains(alice.id) != true }
        // Declining also removes the call notification.
        assertTrue(shownNotes.isEmpty())
    }

    @Test
    fun inviteAndChannelLinksOpenTheirScreens() {
        val bob = app.user("bob"); val alice = app.user("alice")
        app.login("alice")
        val g = runBlocking { bob.rest.createGuild("Kennel", null) }.str("id")!!
        val general = runBlocking { bob.rest.guildChannels(g) }.first { it.type == 0 }.id
        val code = runBlocking { bob.rest.createInvite(general) }!!
        say(bob, general, "welcome pups")
        // Hands the running activity a VIEW intent, as tapping a link does while the app is open,
        // so the new-intent path is what gets checked.
        fun open(path: String) = app.compose.activityRule.scenario.onActivity { a ->
            // The scenario knows its activity by the launch intent: it is put back, or close() waits forever.
            val launch = a.intent
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.example$path")))
            a.intent = launch
        }
        // alice is not yet a member, so the invite screen shows the server name and a join button.
        open("/invite/$code")
        app.text("Kennel")
        press("Join Server")
        app.text("Joined Kennel") // the join has finished (and left the invite screen)
        // The join also reaches the view model's server list.
        app.waitFor { app.vm.guilds.any { it.id == g } }
        open("/channels/$g/$general")
        // The channel link opens that chat, which then shows bob's earlier message.
        app.waitFor { app.vm.openChannelId == general }
        app.text("welcome pups")
    }
}
