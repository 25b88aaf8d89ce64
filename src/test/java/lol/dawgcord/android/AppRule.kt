package lol.dawgcord.android

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import kotlinx.coroutines.runBlocking
import lol.dawgcord.android.data.RestClient
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.AppViewModel
import lol.dawgcord.stub.StubServer
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * Test helper: a fresh stand-in server (stubs/server) and the real MainActivity pointed at it
 * through the `dawgcord.server` setting, as the app runs on a phone.
 * Use as `@get:Rule val app = AppRule()`.
 */
class AppRule : TestRule {
    val server = StubServer()
    lateinit var base: String
    val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> =
        createAndroidComposeRule<MainActivity>()
    val vm: AppViewModel get() = compose.activity.vm

    private val serverRule = object : ExternalResource() {
        override fun before() {
            // The view-model factory is a process-wide singleton holding the first test's Application:
            // without this reset every later test's AppViewModel would use that old app (and its preferences).
            androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
            server.heartbeatMs = 5_000
            base = server.start()
            System.setProperty("dawgcord.server", base)
        }
        override fun after() {
            server.shutdown()
            System.clearProperty("dawgcord.server")
        }
    }

    /** Runs while the activity is still up: the session's call and gateway end with the test, so
     *  nothing of it reconnects into the next test's server. */
    private val sessionRule = object : ExternalResource() {
        override fun after() {
            runCatching { DawgcordApp.instance.voice.leave() }
            runCatching { vm.gateway.disconnect() }
        }
    }

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(serverRule).around(compose).around(sessionRule).apply(base, description)

    /** Waits (in app time, idling the main looper) until [cond] holds; fails after [ms]. */
    fun waitFor(ms: Long = 10_000, cond: () -> Boolean) = compose.waitUntil(ms) { runCatching(cond).getOrDefault(false) }

    /** Polls the server between idle passes (inside [waitFor] the app's main-thread step between two calls can stall). */
    fun until(ms: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { if (runCatching(cond).getOrDefault(false)) return; compose.waitForIdle(); Thread.sleep(200) }
        org.junit.Assert.assertTrue(cond())
    }

    fun text(s: String): SemanticsNodeInteraction {
        waitFor { compose.onAllNodesWithText(s, substring = true).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(s, substring = true).onFirst()
    }

    fun tap(s: String) { text(s).performClick(); compose.waitForIdle() }

    /** Types into the first text field whose label, placeholder or text contains [hint]. */
    fun type(hint: String, value: String) {
        val field = hasSetTextAction() and hasText(hint, substring = true)
        waitFor { compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(field).onFirst().performTextInput(value)
        compose.waitForIdle()
    }

    /** A user the server knows; returns its token. */
    fun account(name: String, password: String = "password1"): String = server.createAccount(name, password)

    /** The app's own REST client acting as the user with [token] (to set up or check what the server holds). */
    fun rest(token: String?) = RestClient(DawgcordApp.http).apply { this.token = token }

    /** Another user: their REST client and id. */
    class Who(val rest: RestClient, val id: String)

    /** A new account [name] acting through its own REST client. */
    fun user(name: String): Who {
        val r = rest(account(name))
        return Who(r, runBlocking { r.meRaw() }.str("id")!!)
    }

    /** Taps the last node matching [m] (screens pushed over home come later in the tree), scrolled into view. */
    fun tapNode(m: SemanticsMatcher) {
        compose.waitForIdle()
        waitFor { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(m).onLast().apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
    }

    /** Clicks the first (or [last]) clickable node matching [m] by its action (it may sit below the fold). */
    fun click(m: SemanticsMatcher, last: Boolean = false) {
        val n = m and hasClickAction()
        waitFor { compose.onAllNodes(n).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(n).let { if (last) it.onLast() else it.onFirst() }.performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Logs in through the login screen and waits for READY to fill the session. "Log In" is clicked by its
     *  action: saved accounts can push it below the fold, and a toast can lie over it. */
    fun login(name: String, password: String = "password1") {
        val logIn = hasText("Log In") and hasClickAction()
        waitFor { compose.onAllNodes(logIn).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(logIn).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        type("Email or Username", name)
        type("Password", password)
        compose.onAllNodes(logIn).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitFor(15_000) { vm.me?.username == name }
        compose.waitForIdle()
    }
}
