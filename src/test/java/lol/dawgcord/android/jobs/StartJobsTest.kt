/*
 * Robolectric tests of launch, session restore, gateway reconnect, login with and without
 * two-factor auth, registration, account switching, device logout and the home screen, driven
 * through Compose. Accounts are created over REST (app.account returns a token), and the UI login
 * happens separately, so a test can hold several sessions for one user. Results are checked in
 * three places: the view model (me, connection, savedAccounts, nav), the screen text, and the
 * server through RestClient calls. rejected polls until the server refuses a token, and totp
 * computes the two-factor codes the server expects.
 */
package lol.dawgcord.android.jobs

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.MainActivity
import lol.dawgcord.android.data.ApiException
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.data.RestClient
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.data.strings
import lol.dawgcord.android.ui.AppViewModel
import lol.dawgcord.android.ui.RailItem
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.savedAccounts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 1–5: start, log in, register, accounts and devices, home — driven through the screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartJobsTest {
    @get:Rule val app = AppRule()

    /**
     * Sends a plain text message with no attachments and blocks until the server replies.
     */
    private fun say(c: RestClient, channelId: String, text: String) =
        runBlocking { c.sendMessage(channelId, buildJsonObject { put("content", text) }, emptyList()) }
    /**
     * True only for a 401 ApiException from the profile call; a success or any other failure gives
     * false.
     */
    private fun rejected(token: String) = runCatching { runBlocking { app.rest(token).meRaw() } }
        .exceptionOrNull().let { it is ApiException && it.status == 401 }

    /** A clickable node whose text is exactly [label] (in a dialog when [dialog]). */
    private fun press(label: String, dialog: Boolean = false) {
        // When dialog is false, the third term repeats hasClickAction, so only the dialog case
        // narrows the match to nodes inside a dialog.
        val m = hasText(label) and hasClickAction() and (if (dialog) hasAnyAncestor(isDialog()) else hasClickAction())
        app.waitFor { app.compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        // The scroll is attempted and its failure ignored; performClick then injects a real touch
        // on the node.
        app.compose.onAllNodes(m).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        app.compose.waitForIdle()
    }
    /** Types into the [i]th text field on screen (the register fields carry their label outside). */
    private fun field(i: Int, value: String) {
        // Waits until more than i fields exist, so index i is valid; for example, field(1, …)
        // needs two fields on screen.
        app.waitFor { app.compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > i }
        app.compose.onAllNodes(hasSetTextAction())[i].performTextInput(value)
        app.compose.waitForIdle()
    }
    private fun icon(desc: String) {
        app.waitFor { app.compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodesWithContentDescription(desc).onFirst().performClick()
        app.compose.waitForIdle()
    }
    /**
     * Substring match: true when no node's text contains s at all.
     */
    private fun gone(s: String) = app.compose.onAllNodesWithText(s, substring = true).fetchSemanticsNodes().isEmpty()
    private fun loginForm(name: String, password: String) {
        // The first Log In tap opens the form and the pressed one submits it.
        app.tap("Log In"); app.type("Email or Username", name); app.type("Password", password); press("Log In")
    }

    /** RFC 6238: HMAC-SHA1 over the 30 s step counter, dynamic truncation, 6 digits. */
    private fun totp(secret: String, step: Long = System.currentTimeMillis() / 30_000): String {
        // Base32 decoding: each character adds 5 bits to buf. Whenever 8 or more bits are pending,
        // the oldest 8 become one byte and bits drops back below 8. Eight characters, or 40 bits,
        // give 5 bytes. Bits shifted out of the Int are never read, because bits stays under 13.
        var buf = 0; var bits = 0
        val key = java.io.ByteArrayOutputStream()
        for (c in secret) { buf = (buf shl 5) or "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c); bits += 5
            if (bits >= 8) { key.write((buf shr (bits - 8)) and 255); bits -= 8 } }
        // The counter is written as 8 big-endian bytes, ByteBuffer's default order.
        val h = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
            .doFinal(ByteBuffer.allocate(8).putLong(step).array())
        // The low 4 bits of the last byte of the 20-byte SHA-1 give an offset from 0 to 15, so the
        // 4-byte read at o always fits.
        val o = h[19].toInt() and 15
        // Reads 4 bytes big-endian and clears the sign bit, giving a non-negative 31-bit value.
        val v = ByteBuffer.wrap(h, o, 4).int and 0x7fffffff
        // Keeps the last six digits and zero-pads them; for example, 1234 becomes "001234".
        return "%06d".format(v % 1_000_000)
    }

    // ── 1. start, session restore, reconnect ─────────────────────────────────

    @Test
    fun savedSessionOpensHomeOnNextLaunchWithoutLogin() {
        app.account("alice")
        app.login("alice")
        // Closing the first activity forces the second launch to restore the session from storage
        // instead of reusing the live view model.
        app.compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use { next ->
            var vm: AppViewModel? = null
            next.onActivity { vm = it.vm }
            // Both the user and a CONNECTED gateway are needed, which shows the restored token was
            // accepted.
            app.waitFor(15_000) { vm!!.me?.username == "alice" && vm!!.connection == Gateway.State.CONNECTED }
            app.text("Messages")
            assertTrue(gone("Welcome to Dawgcord"))
            next.onActivity { it.vm.gateway.disconnect() }
        }
    }

    @Test
    fun droppedGatewayComesBackAndCatchesUp() {
        val bob = app.rest(app.account("bob"))
        app.account("alice")
        app.login("alice")
        val me = app.vm.me!!.id
        val dm = runBlocking { bob.openDm(listOf(me)) }!!
        // Closes every live gateway socket of alice with code 4000 while holding the server state
        // lock that guards that shared state.
        synchronized(app.server.state) { app.server.state.gw.live(me).forEach { it.ws?.close(4000, "Going away") } }
        // Waits for the drop first, so bob's message is sent while alice is disconnected.
        app.waitFor { app.vm.connection != Gateway.State.CONNECTED }
        say(bob, dm.id, "missed while away")
        // The resumed session replays what happened meanwhile: the DM opens in the list.
        app.waitFor(20_000) { app.vm.connection == Gateway.State.CONNECTED && app.vm.dms.any { it.id == dm.id } }
        app.text("bob")
    }

    @Test
    fun sessionEndedElsewhereSignsOutToTheLandingScreen() {
        app.account("alice")
        app.login("alice")
        // Revokes alice's session from outside the app with an unauthenticated client.
        runBlocking { app.rest(null).logoutWith(app.vm.session!!) }
        app.text("Welcome to Dawgcord")
        assertNull(app.vm.store.token)
        // The revoked account is also removed from the saved accounts, not just signed out.
        assertTrue(app.vm.savedAccounts().isEmpty())
    }

    // ── 2. log in, MFA, errors, forgot password ──────────────────────────────

    @Test
    fun logsInWithTwoFactorCode() {
        val token = app.account("alice")
        val secret = "JBDUJ6KNLOQU7WGFHDTLU1RE"
        runBlocking { app.rest(token).enableTotp(secret, totp(secret), "password1") }
        loginForm("alice", "password1")
        app.text("Multi-Factor Authentication")
        // A wrong code must show the inline error and create no session.
        app.type("Code", "000000")
        press("Confirm")
        app.text("Invalid two-factor code")
        assertNull(app.vm.session)
        // Replaces the wrong code instead of appending to it, using a code freshly computed for
        // the current step.
        app.compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(totp(secret))
        press("Confirm")
        app.waitFor(15_000) { app.vm.me?.username == "alice" }
        app.text("Messages")
        assertEquals("alice", runBlocking { app.rest(app.vm.session).meRaw() }.str("username"))
    }

    @Test
    fun loginErrorsShowInlineAndForgotPasswordAnswers() {
        app.account("alice")
        app.tap("Log In")
        app.tap("Forgot your password?")
        // Asking for a reset before typing an identifier only shows a prompt; the reset goes out
        // once a name is entered.
        app.text("Enter your email first.")
        app.type("Email or Username", "alice")
        app.type("Password", "wrong-password")
        press("Log In")
        app.text("Login or password is invalid.")
        assertNull(app.vm.session)
        app.tap("Forgot your password?")
        app.text("reset link is on its way")
    }

    // ── 3. register ──────────────────────────────────────────────────────────

    @Test
    fun registersThroughTheRegisterScreens() {
        press("Register")
        app.text("Enter email"); field(0, "rex@example.com"); press("Next")
        app.text("What should everyone call you?"); field(0, "Rex"); press("Next")
        app.text("Next, create an account"); field(0, "Rex_1"); field(1, "password1")
        app.tap("I have read and agree"); press("Next")
        press("Create an account")
        // The username was typed as Rex_1, but the checks expect it lowercased.
        app.waitFor(15_000) { app.vm.me?.username == "rex_1" }
        val me = runBlocking { app.rest(app.vm.session).meRaw() }
        assertEquals("rex_1", me.str("username"))
        assertEquals("Rex", me.str("global_name"))
        app.text("Messages")
    }

    // ── 4. accounts and devices ──────────────────────────────────────────────

    @Test
    fun addsSwitchesAndRemovesAccounts() {
        app.account("alice"); app.account("bob")
        app.login("alice")
        icon("Settings"); app.tap("Switch Accounts"); app.tap("Add an Account")
        app.text("Continue as")
        app.login("bob")
        // Bob's token is captured before the logout so the test can confirm afterwards that the
        // server revoked it.
        val bobToken = app.vm.savedAccounts().first { it.username == "bob" }.token
        icon("Settings"); app.tap("Switch Accounts")
        app.tap("alice")
        app.waitFor(15_000) { app.vm.me?.username == "alice" && app.vm.connection == Gateway.State.CONNECTED }
        icon("Settings"); app.tap("Switch Accounts")
        icon("Log Out")
        press("Log Out", dialog = true)
        // Logging out from the list removes bob and revokes his token, while alice stays the
        // current user.
        app.waitFor { app.vm.savedAccounts().none { it.username == "bob" } && rejected(bobToken) }
        assertEquals("alice", app.vm.me?.username)
    }

    @Test
    fun switchingToASignedOutAccountKeepsTheCurrentOne() {
        app.account("alice"); app.account("bob")
        app.login("alice")
        val aliceToken = app.vm.session!!
        icon("Settings"); app.tap("Switch Accounts"); app.tap("Add an Account")
        app.login("bob")
        // Alice's saved session is revoked on the server while bob is active.
        runBlocking { app.rest(null).logoutWith(aliceToken) }
        icon("Settings"); app.tap("Switch Accounts"); app.tap("alice")
        app.text("That account was signed out")
        assertEquals("bob", app.vm.me?.username)
        // Choosing the revoked account shows a message, keeps bob and removes alice from the saved
        // list.
        assertTrue(app.vm.savedAccounts().none { it.username == "alice" })
    }

    @Test
    fun devicesLogOutAnotherDeviceThenLogOut() {
        // The REST login and the UI login give alice two separate sessions: other and mine.
        val other = app.account("alice")
        app.login("alice")
        val mine = app.vm.session!!
        icon("Settings"); app.tap("Devices")
        app.text("(Current)")
        // The first Log out entry belongs to the other session, since only that token becomes
        // rejected while mine still works.
        app.tap("Log out")
        app.waitFor { rejected(other) }
        assertTrue(!rejected(mine))
        // Pops back off the devices screen so the Log Out entry for this session can be reached.
        app.vm.nav.pop(); app.compose.waitForIdle()
        press("Log Out"); press("Log Out", dialog = true)
        app.text("Welcome to Dawgcord")
        app.waitFor { rejected(mine) }
        assertNull(app.vm.store.token)
    }

    // ── 5. home: rail, channels, DMs, folders ────────────────────────────────

    @Test
    fun homeShowsServerChannelsAndOpensADmFromTheList() {
        val bobId = runBlocking { app.rest(app.account("bob")).meRaw() }.str("id")!!
        val alice = app.rest(app.account("alice"))
        runBlocking { alice.createGuild("Kennel", null) }
        val dm = runBlocking { alice.openDm(listOf(bobId)) }!!
        app.login("alice")
        app.tap("bob")
        // The DM row opens a Chat route for that DM's channel.
        app.waitFor { (app.vm.nav.top as? Route.Chat)?.channelId == dm.id }
        app.text("beginning of your direct message history with bob")
        // Returns from the chat before opening the server from the rail.
        app.vm.nav.pop(); app.compose.waitForIdle()
        app.tap("K")
        app.text("general"); app.text("TEXT CHANNELS")
    }

    @Test
    fun createsAFolderOfServers() {
        val alice = app.rest(app.account("alice"))
        val kennel = runBlocking { alice.createGuild("Kennel", null) }.str("id")!!
        val yard = runBlocking { alice.createGuild("Yard", null) }.str("id")!!
        app.login("alice")
        app.tap("K")
        app.tap("Kennel")
        app.tap("Add to Folder")
        app.tap("Create Folder")
        app.type("Folder Name", "Pack")
        app.tap("Yard")
        press("Create Folder")
        app.waitFor {
            val f = runBlocking { alice.settingsJson() }?.obj("guildFolders")?.arr("folders")?.objects().orEmpty()
            // The folder must be named Pack and hold exactly both guilds, in any order.
            f.any { it.str("name") == "Pack" && it.arr("guildIds")?.strings()?.toSet() == setOf(kennel, yard) }
        }
        // The local rail must show the same folder, with both guilds, as the server settings.
        assertTrue(app.vm.railItems.any { it is RailItem.Folder && it.guilds.map { g -> g.id }.toSet() == setOf(kennel, yard) })
    }
}
