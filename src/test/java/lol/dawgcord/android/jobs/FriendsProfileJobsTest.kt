package lol.dawgcord.android.jobs

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 17 and 19: friend requests declined, friends removed, blocked, ignored and renamed; the own profile edited. */
@RunWith(RobolectricTestRunner::class)
class FriendsProfileJobsTest {
    @get:Rule val app = AppRule()

    private fun id(token: String) = runBlocking { app.rest(token).meRaw() }.str("id")!!

    /** Clicks the last matching node: sheets and dialogs come later in the tree. */
    private fun click(m: SemanticsMatcher) = app.click(m, last = true)
    private fun button(s: String) = click(hasText(s))

    /** The relationship [me] holds with [other] on the server. */
    private fun rel(me: String, other: String) = runBlocking { app.rest(me).relationships() }.firstOrNull { it.userId == other }

    /** Opens [name]'s profile from the All tab and its "more" menu (the button without a label). */
    private fun menuOf(name: String) {
        button("All"); button(name)
        more()
    }
    private fun more() = click(hasText("") and !hasSetTextAction())

    @Test
    fun declinesARequestAndRemovesAFriend() {
        val bob = app.account("bob"); val carol = app.account("carol"); val alice = app.account("alice")
        val (bobId, carolId, aliceId) = listOf(bob, carol, alice).map(::id)
        runBlocking { app.rest(bob).sendFriendRequest("alice"); app.rest(carol).addFriend(aliceId); app.rest(alice).addFriend(carolId) }
        app.login("alice")
        app.tap("Friends"); click(hasText("Pending", substring = true))
        click(hasContentDescription("Ignore"))
        app.until { rel(alice, bobId) == null }
        assertNull(rel(bob, aliceId))
        menuOf("carol")
        button("Remove Friend"); button("Remove Friend")
        app.until { rel(alice, carolId) == null }
        assertNull(rel(carol, aliceId))
    }

    @Test
    fun renamesIgnoresAndBlocksAFriend() {
        val dave = app.account("dave"); val alice = app.account("alice")
        val (daveId, aliceId) = listOf(dave, alice).map(::id)
        runBlocking { app.rest(dave).addFriend(aliceId); app.rest(alice).addFriend(daveId) }
        app.login("alice")
        app.tap("Friends")
        menuOf("dave")
        button("Edit Friend Nickname")
        app.compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Davey")
        button("Save")
        app.until { rel(alice, daveId)?.nickname == "Davey" }
        app.text("Davey") // the friend's row now goes by the nickname
        more()
        button("Ignore")
        app.until { rel(alice, daveId)?.ignored == true }
        more()
        button("Block"); button("Block")
        app.until { rel(alice, daveId)?.type == 2 }
        assertNull(rel(dave, aliceId))
    }

    @Test
    fun editsTheBio() {
        val alice = app.account("alice")
        app.login("alice")
        app.tap("alice")
        button("Edit Profile")
        app.waitFor { app.vm.profiles[id(alice)] != null } // the fields are seeded from the saved profile once it loads
        app.type("Tell everyone a little about yourself", "Chases squirrels")
        app.type("Add your pronouns", "she/her")
        button("Save")
        app.until { runBlocking { app.rest(alice).profile(id(alice), null) }.bio == "Chases squirrels" }
        assertEquals("she/her", runBlocking { app.rest(alice).profile(id(alice), null) }.pronouns)
    }
}
