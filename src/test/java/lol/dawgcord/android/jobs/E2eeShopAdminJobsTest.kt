package lol.dawgcord.android.jobs

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.E2ee
import lol.dawgcord.android.data.KeyValueStore
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.data.strings
import lol.dawgcord.android.ui.OwnedCollectibles
import lol.dawgcord.android.ui.ShopCache
import lol.dawgcord.android.ui.canOpenAdmin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 37 (E2EE), 42 (shop) and 43 (admin panel). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class E2eeShopAdminJobsTest {
    @get:Rule val app = AppRule()

    /** Another device's key store. */
    private class Mem : KeyValueStore {
        val m = HashMap<String, String>()
        override fun read(name: String) = m[name]
        override fun write(name: String, value: String) { m[name] = value }
        override fun delete(name: String) { m.remove(name) }
    }

    private fun desc(s: String) {
        val n = hasContentDescription(s) and hasClickAction()
        app.waitFor { app.compose.onAllNodes(n).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(n).onFirst().performClick()
        app.compose.waitForIdle()
    }

    /** Taps the first (or, in a sheet over the screen, the [last]) clickable node with the exact text [s]. */
    private fun row(s: String, last: Boolean = false) {
        val n = hasText(s) and hasClickAction() and !hasSetTextAction()
        app.waitFor { app.compose.onAllNodes(n).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(n).let { if (last) it.onLast() else it.onFirst() }.also { runCatching { it.performScrollTo() } }.performSemanticsAction(SemanticsActions.OnClick)
        app.compose.waitForIdle()
    }

    /** Types into the first text field matching [m] (fields whose label or placeholder is a sibling). */
    private fun field(m: SemanticsMatcher, value: String) {
        val n = hasSetTextAction() and m
        app.waitFor { app.compose.onAllNodes(n).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(n).onFirst().performTextInput(value)
        app.compose.waitForIdle()
    }

    private fun settings(entry: String?) {
        desc("Settings")
        entry?.let(::row)
    }

    /** [who] logs in and opens the shop. */
    private fun openShop(who: String) {
        app.login(who)
        // The shop's caches live as long as the process: an earlier test's server may have filled them.
        ShopCache.shop = null
        runBlocking { OwnedCollectibles.load(app.vm, force = true) }
        settings("Shop")
    }

    /** bob with his keys on his own device (another key store); then alice logs in here and her keys get ready. */
    private fun bobWithKeysThenAliceHere(): Pair<AppRule.Who, E2ee> {
        val bob = app.user("bob")
        val keys = E2ee(bob.rest, Mem())
        runBlocking { keys.start(bob.id, "password1") }
        app.account("alice")
        app.login("alice")
        app.waitFor(60_000) { app.vm.e2eeStatus == E2ee.Status.READY }
        return bob to keys
    }

    /** bob writes [text] to alice, encrypted on his device; returns their DM's id. */
    private fun bobWrites(bob: AppRule.Who, keys: E2ee, text: String): String {
        val dm = runBlocking { bob.rest.openDm(listOf(app.vm.me!!.id)) }!!.id
        val nonce = System.currentTimeMillis().toString()
        runBlocking { bob.rest.sendMessage(dm, buildJsonObject { put("nonce", nonce); put("content", "")
            put("encrypted", keys.encrypt(dm, buildJsonObject { put("content", text) }, nonce, null)) }, emptyList()) }
        return dm
    }

    @Test
    fun encryptedDmsOpenOnBothSidesWhileTheServerHoldsCiphertext() {
        val (bob, bobKeys) = bobWithKeysThenAliceHere()
        assertEquals(E2ee.Status.READY, bobKeys.status)
        settings("Encryption")
        app.text("This device")
        desc("Back"); desc("Back")
        // Bob writes first, encrypted on his own device: alice's screen shows it decrypted.
        val dm = bobWrites(bob, bobKeys, "meet me at the park")
        app.tap("bob")
        app.text("meet me at the park")
        field(hasAnySibling(hasText("Message @bob")), "the bone is under the porch")
        desc("Send")
        app.until(20_000) { runBlocking { bob.rest.messages(dm) }.size == 2 }
        val raw = runBlocking { bob.rest.messages(dm) }.first { it.obj("author")?.str("id") != bob.id }
        assertFalse(raw.toString().contains("porch"))
        assertEquals("x25519-hpke-aes256gcm-ed25519", raw.obj("encrypted")?.str("alg"))
        val opened = runBlocking { bobKeys.decryptAll(listOf(Message.parse(raw)!!)) }.values.single().getOrThrow()
        assertEquals("the bone is under the porch", opened.content)
    }

    @Test
    fun aPhoneThatLostItsKeysUnlocksWithThePasswordInTheComposer() {
        val (bob, bobKeys) = bobWithKeysThenAliceHere()
        bobWrites(bob, bobKeys, "dinner is at six")
        // Bob signs in on this phone too; then the phone's key store is lost and alice switches back to her
        // saved account, which restarts her session without her password.
        settings("Switch Accounts")
        row("Add an Account")
        app.login("bob")
        app.waitFor(60_000) { app.vm.e2eeStatus == E2ee.Status.READY }
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("e2ee_keys", 0).edit().clear().commit()
        settings("Switch Accounts")
        row("alice", last = true) // in the switcher, over bob's DM with alice
        app.waitFor { app.vm.me?.username == "alice" }
        app.waitFor(30_000) { app.vm.e2eeStatus == E2ee.Status.NEEDS_PASSWORD }
        app.tap("bob")
        field(hasAnySibling(hasText("Password")), "password1")
        row("Unlock")
        app.waitFor(60_000) { app.vm.e2eeStatus == E2ee.Status.READY }
        app.text("dinner is at six")
    }

    @Test
    fun shopShowsTheCatalogueEquipsAnOwnedItemAndRefusesAPremiumClaim() {
        val token = app.account("alice")
        val bone = app.server.addProduct("Dog Days", "Golden Bone")
        app.server.addProduct("Dog Days", "Party Hat")
        app.server.grantProduct("alice", bone)
        openShop("alice")
        row("Golden Bone")
        row("Use Now")
        app.waitFor { app.compose.onAllNodes(hasText("Includes")).fetchSemanticsNodes().isEmpty() } // equipped: the sheet closes
        app.waitFor { runBlocking { app.rest(token).meRaw() }.obj("avatar_decoration_data")?.str("sku_id") == bone }
        // The next card is tapped again until its sheet is up (the first sheet may still be closing).
        val claim = hasText("Claim for Free") and hasClickAction()
        app.waitFor {
            if (app.compose.onAllNodes(claim).fetchSemanticsNodes().isEmpty())
                runCatching { app.compose.onAllNodes(hasText("Party Hat") and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick) }
            app.compose.onAllNodes(claim).fetchSemanticsNodes().isNotEmpty()
        }
        // The toast's 2.8 s would pass within one idle pass of the test clock: hold the clock while it is read.
        app.compose.mainClock.autoAdvance = false
        row("Claim for Free")
        app.until { shadowOf(Looper.getMainLooper()).idle(); app.vm.toast == "A premium subscription is needed to claim this." }
        app.compose.mainClock.autoAdvance = true
        assertEquals(listOf(bone), runBlocking { app.rest(token).purchases() }.map { it.str("sku_id") })
    }

    /** A frame is worn as the profile's frame, beside the decoration and not in its place. */
    @Test
    fun usingAFrameKeepsTheDecoration() {
        val token = app.account("alice")
        val bone = app.server.addProduct("Dog Days", "Golden Bone")
        val frame = app.server.addProduct("Dog Days", "Kennel Frame", type = 3)
        listOf(bone, frame).forEach { app.server.grantProduct("alice", it) }
        val me = runBlocking { app.rest(token).updateMe(buildJsonObject { put("avatar_decoration_sku_id", bone) }) }.str("id")!!
        openShop("alice")
        row("Kennel Frame")
        row("Use Now")
        app.waitFor { runBlocking { app.rest(token).profile(me, null) }.frameSku == frame }
        assertEquals(bone, runBlocking { app.rest(token).meRaw() }.obj("avatar_decoration_data")?.str("sku_id"))
    }

    @Test
    fun staffFindsAUserLogsThemOutEverywhereIssuesAViolationAndGivesABadge() {
        val bob = app.rest(app.account("bob"))
        val bobId = runBlocking { bob.meRaw() }.str("id")!!
        val pup = app.server.addBadge("Early Pup"); val good = app.server.addBadge("Good Boy")
        app.server.giveBadge("bob", pup)
        val staff = app.account("alice")
        app.server.makeStaff("alice")
        app.login("alice")
        settings("Admin Panel")
        row("Users")
        app.type("Search by name, email or ID", "bob")
        row("bob")
        row("Log out of all devices")
        app.waitFor { runCatching { runBlocking { bob.meRaw() } }.isFailure }
        row("Add a violation")
        app.type("Shown to the user", "Chewed the furniture")
        row("Issue Violation")
        app.waitFor { "Chewed the furniture" in runBlocking { app.rest(staff).admin("/users/$bobId/standing") }.toString() }
        app.text("1 violation")
        row("Badges")
        row("Good Boy", last = true)
        row("Save", last = true)
        app.until { (runBlocking { app.rest(staff).admin("/users/$bobId") } as JsonObject).arr("badge_ids")?.strings() == listOf(pup, good) }
    }

    @Test
    fun normalUserHasNoAdminPanel() {
        val token = app.account("bob")
        app.login("bob")
        settings(null)
        app.type("Search", "Admin")
        app.text("No results found")
        assertFalse(app.vm.canOpenAdmin)
        assertTrue(runCatching { runBlocking { app.rest(token).admin("/users") } }.isFailure)
    }
}
