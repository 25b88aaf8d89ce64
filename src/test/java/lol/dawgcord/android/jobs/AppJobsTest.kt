/*
 * Drives four Settings pages end to end. Each test logs in a fresh account, opens a Settings entry
 * through openSettings and tapRow, acts, and then polls until the effect shows up in the server's
 * settings JSON, in AppUpdater's state, or in the package manager's component state. The @After
 * hook puts the global locale back, since the language test changes it.
 */
package lol.dawgcord.android.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.coroutines.runBlocking
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.MainActivity
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.I18n
import lol.dawgcord.android.ui.nav.Route
import androidx.compose.ui.semantics.SemanticsProperties
import lol.dawgcord.android.update.AppUpdater
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 36, 39, 40, 41: app self-update check, privacy toggle, app icon, language switch. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppJobsTest {
    val app = AppRule()
    @get:Rule val chain = freshApp(app)

    /**
     * The language test leaves I18n.locale set, and freshApp resets it only before the next test.
     */
    @After fun english() { I18n.locale = "en-US" }


    /** Opens Settings from home, then the entry titled [entry]. */
    private fun openSettings(entry: String) {
        app.waitFor { app.compose.onAllNodesWithContentDescription("Settings").fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodesWithContentDescription("Settings").onFirst().performClick()
        tapRow(entry)
    }

    private fun tapRow(s: String) {
        val n = hasText(s) and hasClickAction()
        app.waitFor { app.compose.onAllNodes(n).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(n).onFirst().also { runCatching { it.performScrollTo() } }.performClick()
        app.compose.waitForIdle()
    }

    @Test
    fun languageSwitchShowsHungarianAndSyncs() {
        val t = app.account("alice")
        app.login("alice")
        openSettings("Language")
        tapRow("Magyar")
        app.text("Beállítások")
        // The UI switch must also reach the server: its localization.locale must become "hu".
        app.waitFor { runBlocking { app.rest(t).settingsJson() }?.obj("localization")?.str("locale") == "hu" }
        tapRow("English, US")
        app.text("Settings")
        app.waitFor { runBlocking { app.rest(t).settingsJson() }?.obj("localization")?.str("locale") == "en-US" }
    }

    @Test
    fun updatesPageShowsThePublishedRelease() {
        // The release is published before login so that the app's update check finds it.
        app.server.publishUpdate(999_999, "9.9.9", "new apk".toByteArray(), "Faster paws")
        app.account("alice")
        app.login("alice")
        openSettings("App Updates")
        // Waits for any automatic check to finish before deciding whether to tap a button.
        app.waitFor { AppUpdater.state !is AppUpdater.State.Checking }
        // Taps whichever of the three check buttons is showing; if none is, the page is expected
        // to show the release already.
        app.compose.onAllNodes(hasClickAction() and (hasText("Check for updates") or hasText("Check again") or hasText("Try again")))
            .fetchSemanticsNodes().firstOrNull()?.let { tapRow(it.config[SemanticsProperties.Text].first().text) }
        app.text("Dawgcord 9.9.9 is available")
        assertEquals("9.9.9", (AppUpdater.state as AppUpdater.State.Available).release.versionName)
    }

    @Test
    fun privacyToggleReachesServerSettings() {
        val t = app.account("alice")
        app.login("alice")
        openSettings("Data & Privacy")
        tapRow("Use data to improve Dawgcord")
        // The JSON value is compared as text, so the test only needs the literal false.
        app.waitFor { runBlocking { app.rest(t).settingsJson() }?.obj("privacy")?.get("allowUsageStatistics")?.toString() == "false" }
    }

    @Test
    fun appIconSwitchEnablesItsAlias() {
        app.account("alice")
        app.login("alice")
        openSettings("App Icon Style")
        tapRow("Mint Apple")
        val pm = app.compose.activity.packageManager
        // Each icon style is an activity alias named "Icon" plus an id; this test expects "Mint
        // Apple" to enable the alias IconGreen.
        fun state(id: String) = pm.getComponentEnabledSetting(ComponentName(app.compose.activity, "lol.dawgcord.android.Icon$id"))
        app.waitFor { state("Green") == PackageManager.COMPONENT_ENABLED_STATE_ENABLED }
        // Switching to another icon also disables the default alias.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("Default"))
    }
}
