/*
 * Robolectric UI tests that drive the app through its Compose semantics tree and then check the
 * result on the server over REST. The private helpers find a node by content description, text or
 * sibling label. Each one waits until a match exists, acts on it, and then waits for idle so the
 * next step sees the updated tree. Tests create users with app.account before app.login, navigate
 * by taps, and then poll with app.waitFor or app.until until the server, the view model or the
 * screen shows the change.
 */
package lol.dawgcord.android.jobs

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.ApiException
import lol.dawgcord.android.data.UploadFile
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.theme.BaseTheme
import lol.dawgcord.android.ui.theme.DC
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs that the stand-in server's added routes and mended shapes make runnable: QR login approval (4),
 *  Media tab (15), wishlist (18), server tag (23), disable and delete account, instance invite (38), adopt a server tag (39), theme (40). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StandInRoutesJobsTest {
    @get:Rule val app = AppRule()

    /**
     * Fires the OnClick semantics action on the first clickable node with exactly this content
     * description, rather than injecting a touch. Unlike tapNode it never scrolls, so the node
     * must already be in the tree.
     */
    private fun desc(s: String) {
        val n = hasContentDescription(s) and hasClickAction()
        app.waitFor { app.compose.onAllNodes(n).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(n).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        app.compose.waitForIdle()
    }

    /** Taps the first (or, in a sheet over the screen, the [last]) clickable node with the exact text [s]. */
    private fun row(s: String, last: Boolean = false) = tapNode(hasText(s) and hasClickAction() and !hasSetTextAction(), last)

    private fun tapNode(n: SemanticsMatcher, last: Boolean = false) {
        app.waitFor { app.compose.onAllNodes(n).fetchSemanticsNodes().isNotEmpty() }
        // Some nodes have no scrollable parent, and performScrollTo throws for those; runCatching
        // drops that failure so the click still goes ahead.
        app.compose.onAllNodes(n).let { if (last) it.onLast() else it.onFirst() }.also { runCatching { it.performScrollTo() } }.performSemanticsAction(SemanticsActions.OnClick)
        app.compose.waitForIdle()
    }

    /** Types into the text field whose label (a sibling) is [label]. */
    private fun field(label: String, value: String) {
        // Matches an editable node that has a sibling with exactly the label text; the first match
        // receives the input.
        val n = hasSetTextAction() and hasAnySibling(hasText(label))
        app.waitFor { app.compose.onAllNodes(n).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(n).onFirst().performTextInput(value)
        app.compose.waitForIdle()
    }

    /**
     * True only when the profile call fails with an ApiException of status 401. A success, a
     * different status or any other exception gives false, so waitFor keeps polling until the
     * server revokes the token.
     */
    private fun rejected(token: String) = runCatching { runBlocking { app.rest(token).meRaw() } }
        .exceptionOrNull().let { it is ApiException && it.status == 401 }

    /** alice, logged in, on her account settings; returns her token. */
    private fun accountSettings(): String {
        // The token comes back from account creation and is unaffected by the UI login that
        // follows, so tests can later check whether the server still honours it.
        val token = app.account("alice")
        app.login("alice")
        desc("Settings")
        row("Account")
        return token
    }

    @Test
    fun approvesAQrLoginOfAnotherDevice() {
        app.account("alice")
        app.login("alice")
        // A pending login from another device; its token stays null until alice approves it.
        val other = app.server.remoteLogin()
        desc("Settings")
        row("Scan QR Code")
        app.type("/ra/", other.link)
        row("Continue")
        app.text("Log in on a new device?")
        row("Yes, log me in", last = true)
        // Polls until the server hands the other device a token, then confirms that the token
        // resolves to alice.
        app.waitFor { other.token != null }
        assertEquals("alice", runBlocking { app.rest(other.token).meRaw() }.str("username"))
    }

    @Test
    fun disablingTheAccountLogsOutUntilTheNextLogin() {
        val token = accountSettings()
        row("Disable Account")
        field("Current Password", "password1")
        row("Done", last = true)
        // After disabling, the app returns to the landing screen and the old token is refused, yet
        // a fresh login still succeeds.
        app.text("Welcome to Dawgcord")
        app.waitFor { rejected(token) }
        // "Log in again any time to turn it back on."
        app.login("alice")
    }

    @Test
    fun deletedAccountIsLoggedOutAndCantLogInAgain() {
        val token = accountSettings()
        row("Delete Account")
        field("Current Password", "password1")
        row("Done", last = true)
        app.text("Welcome to Dawgcord")
        app.waitFor { rejected(token) }
        row("Log In")
        app.type("Email or Username", "alice"); app.type("Password", "password1")
        row("Log In")
        // Unlike a disabled account, a deleted one cannot log in again: the same credentials now
        // give the invalid-login error.
        app.text("Login or password is invalid.")
    }

    @Test
    fun serverTagIsSavedAndReadBack() {
        val k = Kennel(app)
        k.openSettings()
        k.tap("Server Tag")
        app.type("DAWG", "WOOF")
        k.tap("Save")
        // Polls the guild profile over REST until the saved tag arrives, so the UI save really
        // reached the server.
        app.waitFor { runBlocking { k.rest.guildProfile(k.gid) }.str("tag") == "WOOF" }
        k.tap("Server Tag")
        // Reopening the screen shows an editable field already holding WOOF, which proves the
        // value is read back and not kept from the earlier typing.
        app.waitFor { app.compose.onAllNodes(hasSetTextAction() and hasText("WOOF")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun plainThemeAfterAGradientOne() {
        val token = app.account("alice")
        app.login("alice")
        desc("Settings")
        row("Appearance")
        row("Theme")
        // The theme swatches: clickable tiles without text or role, the plain themes (Light, Ash, Dark, Onyx) first.
        val swatch = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)
        // Fetches the settings again on every call; a null settings response or a missing
        // appearance object yields null.
        val appearance = { runBlocking { app.rest(token).settingsJson() }?.obj("appearance") }
        // More than 4 swatches are needed so that index 4 exists. With the four plain themes first
        // at indices 0–3, index 4 is the first gradient one and index 2 is Dark.
        app.waitFor { app.compose.onAllNodes(swatch).fetchSemanticsNodes().size > 4 }
        app.compose.onAllNodes(swatch)[4].performSemanticsAction(SemanticsActions.OnClick)
        app.until { appearance()?.obj("clientThemeSettings") != null }
        app.compose.onAllNodes(swatch)[2].performSemanticsAction(SemanticsActions.OnClick)
        // Choosing a plain theme must set the theme to Dark and also clear clientThemeSettings on
        // the server.
        app.until { appearance()?.let { it.str("theme") == BaseTheme.DARK.proto && it.obj("clientThemeSettings") == null } == true }
        // Locally, the theme spec must also drop its preset id.
        app.waitFor { DC.spec.presetId == null }
    }

    @Test
    fun mediaTabFindsAnImage() {
        val bob = app.user("bob")
        val alice = app.user("alice")
        val dm = runBlocking { bob.rest.openDm(listOf(alice.id)) }!!.id
        runBlocking { bob.rest.sendMessage(dm, buildJsonObject { put("content", "look") }, listOf(UploadFile("rex.png", "image/png", lol.dawgcord.stub.png(0x3BA55C)))) }
        // A text-only message sent alongside, so the Media tab has a message without an attachment
        // to leave out.
        runBlocking { bob.rest.sendMessage(dm, buildJsonObject { put("content", "no picture") }, emptyList()) }
        app.login("alice")
        desc("Direct Messages")
        row("bob")
        desc("Members")
        row("Media")
        app.waitFor { app.compose.onAllNodes(hasContentDescription("rex.png")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun adoptsAServerTag() {
        val k = Kennel(app)
        // Gives the guild a tag and badge over REST before alice logs in, so the picker can offer
        // it.
        runBlocking { k.rest.updateGuild(k.gid, buildJsonObject { put("tag", "WOOF"); put("badge", 3) }) }
        app.login("alice")
        desc("Settings")
        app.text("Account")
        app.compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("No tag")
        row("No tag")
        row("WOOF · Kennel")
        app.waitFor { app.vm.me?.serverTag?.tag == "WOOF" }
        // Besides the local view model, the server's primary_guild must now name this guild.
        assertEquals(k.gid, runBlocking { k.rest.meRaw() }.obj("primary_guild")?.str("identity_guild_id"))
    }

    @Test
    fun addsAShopItemToTheWishlist() {
        val token = app.account("alice")
        val sku = app.server.addProduct("Dog Days", "Golden Bone")
        app.login("alice")
        desc("Settings")
        row("Shop")
        row("Golden Bone")
        row("Add to Wishlist", last = true)
        val rest = app.rest(token)
        app.until {
            // Takes the first key of wishlist_settings as the wishlist id.
            val wid = runBlocking { rest.profileRaw(app.vm.me!!.id, null) }.obj("wishlist_settings")!!.keys.first()
            // Checks whether the SKU appears anywhere in the wishlist's JSON text, without looking
            // at its structure.
            sku in runBlocking { rest.wishlist(wid) }.toString()
        }
    }

    @Test
    fun createsAnInstanceInvite() {
        app.account("alice")
        app.login("alice")
        desc("Settings")
        row("Invite to Dawgcord")
        row("Create an invite")
        // The created invite shows as a registration link carrying a token.
        app.text("/register?token=")
    }
}
