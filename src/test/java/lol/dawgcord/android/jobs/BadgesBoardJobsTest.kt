/*
 * Checks the profile editor's badge and board pages. Each test seeds server data for alice, drives
 * the editor through AppRule's tap, click and type, then waits for the change through alice's REST
 * client before asserting on its exact shape.
 */
package lol.dawgcord.android.jobs

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import kotlinx.coroutines.runBlocking
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 19 (rest): profile badges and the profile board. */
@RunWith(RobolectricTestRunner::class)
class BadgesBoardJobsTest {
    @get:Rule val app = AppRule()

    private fun button(s: String) = app.click(hasText(s))

    @Test
    fun hidesAndReordersBadges() {
        val token = app.account("alice")
        // Creates two badges, gives each to alice, and destructures their ids in creation order.
        val (pup, sniffer) = listOf("Early Pup", "Bug Sniffer").map { app.server.addBadge(it).also { id -> app.server.giveBadge("alice", id) } }
        app.login("alice")
        app.tap("alice")
        button("Edit Profile")
        button("Profile Badges")
        app.text("Bug Sniffer")
        app.click(hasContentDescription("Hide badge"))
        // Drags the second handle up 200 px over 500 ms so it moves above the first.
        app.compose.onAllNodes(hasContentDescription("Drag to reorder"))[1].performTouchInput { swipeUp(centerY, centerY - 200f, 500) }
        app.compose.waitForIdle()
        button("Save changes")
        val rest = app.rest(token)
        // Waits until the server marks pup as hidden, which shows that the save landed.
        app.until { runBlocking { rest.myBadges() }.arr("badges")?.objects()?.firstOrNull { it.str("id") == pup }?.bool("hidden") == true }
        val held = runBlocking { rest.myBadges() }.arr("badges")!!.objects()
        // After the drag, sniffer comes first and is visible, while pup is second and hidden.
        assertEquals(listOf(sniffer to false, pup to true), held.map { it.str("id") to it.bool("hidden") })
        // The public profile lists only badges that aren't hidden.
        assertEquals(listOf("Bug Sniffer"), runBlocking { rest.profile(app.vm.me!!.id, null) }.badges.map { it.description })
    }

    @Test
    fun addsAGameToTheBoard() {
        val token = app.account("alice")
        app.server.addGame("Squirrel Hunt")
        val fetch = app.server.addGame("Fetch Quest")
        app.login("alice")
        app.tap("alice")
        button("Edit Board")
        button("Add a game")
        app.type("Search for a game", "fetch")
        button("Fetch Quest")
        button("Save")
        val rest = app.rest(token)
        // Waits until the widgets mention the new game's id.
        app.until { runBlocking { rest.widgets() }.toString().contains(fetch) }
        val w = runBlocking { rest.widgets() }.arr("widgets")!!.objects().single()
        // Exactly one widget must exist: a favorite_games widget holding only the chosen game,
        // with no trace of the other one.
        assertTrue(w.toString(), w.toString().contains("\"favorite_games\"") && !w.toString().contains("Squirrel"))
    }
}
