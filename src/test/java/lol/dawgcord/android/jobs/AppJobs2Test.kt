/*
 * Holds shared Compose helpers for the job tests, plus two of those tests. row, settings and
 * replace each wait through AppRule until the target node exists, act on it, and then wait for
 * idle, so callers can chain them without sleeping. freshApp wraps an AppRule in a RuleChain so
 * that stored preferences and the locale are reset before the activity launches. AccountJobsTest
 * renames an account and turns on authenticator MFA, checking both through the REST client.
 * CrashReportJobTest makes a thread die before launch and then expects the crash dialog.
 */
package lol.dawgcord.android.jobs

import android.content.Context
import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.lifecycle.Lifecycle
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.ProgressUpdater
import androidx.work.ForegroundUpdater
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.WorkerParameters
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.E2ee
import lol.dawgcord.android.i18n.I18n
import lol.dawgcord.android.data.KeyValueStore
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.SessionStore
import lol.dawgcord.android.push.CatchUpWorker
import lol.dawgcord.android.push.NotificationActionReceiver
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.str
import lol.dawgcord.stub.Totp
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Clicks the first clickable node whose text equals s exactly.
 */
internal fun AppRule.row(s: String) {
    val n = hasText(s) and hasClickAction()
    waitFor { compose.onAllNodes(n).fetchSemanticsNodes().isNotEmpty() }
    // performScrollTo throws when the node has no scrollable parent, so failures are ignored and
    // the click still goes ahead.
    compose.onAllNodes(n).onFirst().also { runCatching { it.performScrollTo() } }.performClick()
    compose.waitForIdle()
}

internal fun AppRule.settings(entry: String) {
    // Home may not be composed yet, so this waits for the Settings button before clicking it.
    waitFor { compose.onAllNodesWithContentDescription("Settings").fetchSemanticsNodes().isNotEmpty() }
    compose.onAllNodesWithContentDescription("Settings").onFirst().performClick()
    row(entry)
}

/** Replaces the text of the field labelled [label] (the first text field after that label, or one whose own text holds it). */
internal fun AppRule.replace(label: String, value: String) {
    // The matcher takes in both editable fields and the nodes that show the label, so a label and
    // the field after it sit in one ordered list.
    val m = hasSetTextAction() or hasText(label, substring = true)
    fun idx() = compose.onAllNodes(m).fetchSemanticsNodes().let { ns ->
        val setText = { i: Int -> SemanticsActions.SetText in ns[i].config }
        val l = ns.indexOfFirst { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { label in it.text } }
        // If the label node is itself editable, it is used; otherwise the first editable node
        // after it is used, and -1 means it isn't there yet. For example, with [label "Username",
        // field, label "Current Password", field] and the label "Current Password", l is 2 and the
        // result is 3.
        if (l < 0 || setText(l)) l else (l + 1 until ns.size).firstOrNull(setText) ?: -1
    }
    waitFor { idx() >= 0 }
    // idx() is computed again after the wait because the node list may have changed while waiting.
    compose.onAllNodes(m)[idx()].performTextReplacement(value)
    compose.waitForIdle()
}

/** Clears what the last test's app left in the shared preferences, before the activity starts. */
internal fun freshApp(app: AppRule, before: () -> Unit = {}): TestRule = RuleChain.outerRule(object : ExternalResource() {
    override fun before() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // commit writes synchronously, so the preferences are empty before the app first reads
        // them.
        listOf("session", "accounts", "e2ee_keys", "push").forEach { ctx.getSharedPreferences(it, 0).edit().clear().commit() }
        // I18n.locale is global and a test may switch language, so each run starts from en-US.
        I18n.locale = "en-US"
        // The caller's hook runs after the cleanup and still before launch.
        before()
    }
}).around(app)


/** Job 38: account and security settings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountJobsTest {
    val app = AppRule()
    @get:Rule val chain = freshApp(app)

    @Test
    fun changeUsernameThenEnableTotp() {
        // t is the token that account returns; later checks read the server as alice through it.
        val t = app.account("alice")
        app.login("alice")
        app.settings("Account")
        app.row("Username")
        app.replace("Username", "alice2")
        app.replace("Current Password", "password1")
        app.row("Done")
        // Waits until the server itself reports the new name, not just the screen.
        app.waitFor { runBlocking { app.rest(t).meRaw() }.str("username") == "alice2" }
        app.text("Username changed")

        app.row("Enable Authenticator App")
        // The secret is shown as four groups of four base32 characters separated by spaces.
        val key = Regex("^[A-Z2-7]{4}( [A-Z2-7]{4}){3}$")
        // An empty substring matches every node that has text, so this collects all visible
        // strings.
        fun texts() = app.compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
            .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }
        app.waitFor { texts().any(key::matches) }
        val secret = texts().first(key::matches).replace(" ", "")
        app.row("Continue")
        // The second argument is the number of 30-second steps since the epoch, computed from the
        // current time.
        app.replace("6-digit", Totp.code(secret, System.currentTimeMillis() / 30_000))
        app.replace("Current Password", "password1")
        app.row("Activate")
        app.text("Save these backup codes")
        // The server must report mfa_enabled once the backup codes are shown.
        assertTrue(runBlocking { app.rest(t).meRaw() }.bool("mfa_enabled") == true)
    }
}

/** Job 44: a crash in the last run shows the crash report on the next start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CrashReportJobTest {
    val app = AppRule()
    // Before the activity starts: a thread dies with an uncaught exception, which the app's handler writes down.
    @get:Rule val chain = freshApp(app) { Thread { throw IllegalStateException("kaboom in the kennel") }.apply { start(); join() } }

    @Test
    fun stagedCrashShowsTheDialogOnNextStart() {
        app.text("Dawgcord closed unexpectedly")
        app.text("kaboom in the kennel")
        app.row("Close")
        // Closing the dialog must clear the view model's crash report.
        app.waitFor { app.vm.crashReport == null }
    }
}
