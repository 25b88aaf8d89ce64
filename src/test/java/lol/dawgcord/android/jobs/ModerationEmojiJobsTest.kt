package lol.dawgcord.android.jobs

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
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
import org.robolectric.annotation.Config

/** Job 26: moderation from the server settings members page. */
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
}
