package lol.dawgcord.android.jobs

import androidx.compose.ui.test.SemanticsMatcher
import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.espresso.Espresso
import kotlinx.coroutines.runBlocking
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.RestClient
import lol.dawgcord.android.data.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 26 (kick, ban and timeout from the members page) and 27 (server emoji). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ModerationEmojiJobsTest {
    @get:Rule val app = AppRule()
    private lateinit var rest: RestClient
    private lateinit var gid: String

    /** alice owns "Kennel", logs in and opens its settings: rail → server header → sheet → Settings. */
    private fun openSettings() {
        rest = app.rest(app.account("alice"))
        gid = runBlocking { rest.createGuild("Kennel", null) }.str("id")!!
        app.text("Welcome to Dawgcord")
        app.waitFor { app.vm.store.token == null && app.vm.session == null && app.vm.toast == null }
        if (app.vm.store.accounts.all().isNotEmpty()) {
            app.vm.store.accounts.all().forEach { app.vm.store.accounts.forget(it.userId) }
            app.compose.activityRule.scenario.recreate()
        }
        app.login("alice")
        app.waitFor { app.vm.guilds.any { it.id == gid } }
        app.tap("K")
        app.tap("Kennel")
        tapOn(hasText("Settings"))
        app.text("Server Settings")
    }

    /** Taps the first node matching [m], scrolled into view, once no toast covers the screen's bottom. */
    private fun tapOn(m: SemanticsMatcher) {
        app.waitFor { app.compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() && app.vm.toast == null }
        app.compose.onAllNodes(m).onFirst().apply { runCatching { performScrollTo() } }.performClick(); app.compose.waitForIdle()
    }
    private fun tap(s: String) = tapOn(hasText(s) and hasClickAction())

    /** [name] joins Kennel through an invite of alice's; returns the id. */
    private fun joins(name: String): String {
        val them = app.rest(app.account(name))
        val code = runBlocking { rest.createInvite(rest.guildChannels(gid).first { it.name == "general" }.id) }!!
        runBlocking { them.joinInvite(code) }
        return runBlocking { them.meRaw() }.str("id")!!
    }

    @Test
    fun bansAndTimesOutMembersFromTheMembersPage() {
        openSettings()
        val carol = joins("carol"); val dave = joins("dave")
        tap("Members")
        tap("carol")
        tap("Ban carol")
        tap("Previous Hour")
        app.type("Reason for Ban", "barked all night")
        tap("Ban")
        app.waitFor { runBlocking { rest.bans(gid) }.any { it.user.id == carol && it.reason == "barked all night" } }
        assertTrue(runBlocking { rest.guildMembers(gid) }.none { it.userId == carol })
        Espresso.pressBack(); app.compose.waitForIdle()
        tap("dave")
        tap("Timeout dave")
        tap("1 hour")
        app.waitFor { (runBlocking { rest.member(gid, dave) }?.timeoutUntil ?: 0L) > System.currentTimeMillis() + 50 * 60_000L }
        assertEquals(listOf("alice", "dave"), runBlocking { rest.guildMembers(gid) }.map { it.user?.username }.sortedBy { it })
    }

    /** A small PNG in the app's cache, as the photo picker would hand it back. */
    private fun png(): android.net.Uri {
        val f = java.io.File(app.compose.activity.cacheDir, "dog.png")
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f)
        return android.net.Uri.fromFile(f)
    }

    @Test
    fun uploadsAnEmojiThroughThePickerAndDeletesIt() {
        openSettings()
        tap("Emoji")
        tap("Upload Emoji")
        val shadow = shadowOf(app.compose.activity)
        val picker = shadow.nextStartedActivityForResult
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(png()))
        app.text("Crop Image")
        tap("Apply")
        app.type("Emoji Name", "good_dog")
        tap("Upload")
        val emojis = { runBlocking { rest.getList("/guilds/$gid/emojis") } }
        app.waitFor { emojis().any { it.str("name") == "good_dog" } }
        app.text(":good_dog:")
        tapOn(hasContentDescription("Delete") and hasClickAction())
        tap("Delete")
        app.waitFor { emojis().isEmpty() }
        app.waitFor { app.compose.onAllNodes(hasText(":good_dog:")).fetchSemanticsNodes().isEmpty() }
    }
}
