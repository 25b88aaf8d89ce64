/*
 * Exercises server and user settings pages end to end. Most tests build a Kennel through
 * openSettings, seed data over REST (webhooks, invites, roles, overwrites), tap through the page
 * with the local helpers and poll the server until the change lands. Two tests skip Kennel. The
 * appeal test logs alice in after a staff account records a violation against her. The voice test
 * checks that slider and switch changes are read back by a new VoiceManager. The rule JUnit
 * applies is the value of freshApp(app), not app itself.
 */
package lol.dawgcord.android.jobs

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.voice.VoiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The fuller parts joined into the settings pages (jobs 23, 24, 28, 29, 31, 38). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class JoinedPartsJobsTest {
    /**
     * Not annotated as a rule itself; it is handed to freshApp below, whose returned value is the
     * rule.
     */
    val app = AppRule()
    @get:Rule val chain = freshApp(app)
    private lateinit var k: Kennel

    /**
     * Assigns k as a side effect, so every helper below that reads k needs this called first.
     */
    private fun openSettings() { k = Kennel(app); k.openSettings() }
    /**
     * Unlike Kennel.tap, this matches a substring and does not exclude text fields, so "Channels"
     * also matches any clickable row whose text merely contains it.
     */
    private fun tap(s: String) = k.tapOn(hasText(s, substring = true) and hasClickAction())
    private fun channels() = runBlocking { k.rest.guildChannels(k.gid) }
    /**
     * Goes Channels → general → section, the route into one channel's settings.
     */
    private fun openChannel(section: String) { tap("Channels"); k.tapOn(hasText("general")); tap(section) }
    private fun hook() = runBlocking { k.rest.createWebhook(channels().first { it.name == "general" }.id, "Hooky") }
    /** Confirms the dialog's Delete, then waits for the guild's webhooks to be gone. */
    private fun confirmHookDeleted() {
        // last = true takes the final matching node, which tapOn's contract reserves for a sheet
        // or dialog drawn over the page.
        k.tapOn(hasText("Delete") and hasClickAction(), last = true)
        app.waitFor { runBlocking { k.rest.guildWebhooks(k.gid) }.isEmpty() }
    }

    @Test
    fun appealGoesWithItsReason() {
        val alice = app.user("alice")
        // makeStaff lets mod post to the admin violations route against alice.
        val mod = app.user("mod"); app.server.makeStaff("mod")
        runBlocking { mod.rest.post("/admin/users/${alice.id}/violations", buildJsonObject { put("classification_type", 1); put("description", "Barked at the mailman") }) }
        app.login("alice")
        app.settings("Account")
        app.row("Account Standing")
        app.row("Request a Review")
        app.row("I disagree with the penalty")
        app.row("Submit")
        app.text("We received your request")
        // Keeps polling until the single classification has an appeal_status whose signal is 2. A
        // missing appeal_status yields null and keeps the wait going, while zero or several
        // classifications make single() throw.
        app.until { runBlocking { alice.rest.accountStanding() }.arr("classifications")!!.objects().single().obj("appeal_status")?.int_("signal") == 2 }
        app.text("Your appeal is being reviewed.")
    }

    @Test
    fun voiceSettingsAreSavedForTheNextStart() {
        app.account("alice")
        app.login("alice")
        app.settings("Voice & Video")
        // A press held on the Input Volume track (the second slider), released where it went down.
        val input = app.compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[1]
        input.performTouchInput { down(Offset(width * 0.8f, centerY)) }
        app.compose.mainClock.advanceTimeBy(300)
        input.performTouchInput { up() }
        app.compose.waitForIdle()
        // The value the slider shows after release is what the saved input volume must equal
        // below.
        val shown = input.fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current
        app.row("Echo Cancellation")
        app.row("Start calls on speaker")
        app.row("Automatically determine input sensitivity")
        // The next start: a new VoiceManager reads the saved settings.
        val next = VoiceManager(DawgcordApp.instance, DawgcordApp.http).apply { loadAudioPrefs(app.vm.store) }
        assertTrue(!next.echoCancellation && !next.speakerByDefault && next.voiceThreshold == -50f)
        assertEquals(shown, next.inputVolume, 0.001f)
        // The shown value must exceed 1.2, so a press that changed nothing fails.
        assertTrue(shown > 1.2f)
    }

    @Test
    fun autoModRuleOfANewTypeIsAddedAndDeleted() {
        openSettings()
        tap("AutoMod")
        tap("Block suspected spam")
        // A lambda, so each call re-fetches the rules.
        val rules = { runBlocking { k.rest.getList("/guilds/${k.gid}/auto-moderation/rules") } }
        // singleOrNull is null for zero or several rules, so this waits for exactly one rule, with
        // trigger_type 3.
        app.waitFor { rules().singleOrNull()?.int_("trigger_type") == 3 }
        app.click(hasContentDescription("Delete"))
        k.tapOn(hasText("Delete") and hasClickAction(), last = true)
        app.waitFor { rules().isEmpty() }
    }

    @Test
    fun revokesAnInvite() {
        openSettings()
        // Created after openSettings, which builds k, and before the Invites page is opened.
        runBlocking { k.rest.createInvite(channels().first { it.name == "general" }.id) }
        k.tapOn(hasText("Invites") and hasClickAction())
        app.click(hasContentDescription("Revoke"))
        app.waitFor { runBlocking { k.rest.guildInvites(k.gid) }.isEmpty() }
    }

    @Test
    fun deletesAServerWebhookAfterConfirming() {
        openSettings()
        hook()
        tap("Integrations")
        tap("Webhooks")
        app.text("Created by alice")
        tap("Hooky")
        tap("Delete Webhook")
        confirmHookDeleted()
    }

    @Test
    fun deletesAChannelWebhook() {
        openSettings()
        hook()
        openChannel("Integrations")
        app.text("Hooky")
        app.click(hasContentDescription("Delete Webhook"))
        confirmHookDeleted()
    }

    @Test
    fun overviewSwitchesOffSetupTips() {
        openSettings()
        tap("Overview")
        tap("Send helpful tips for server setup.")
        // The guild's systemChannelFlags must read exactly 4 after the switch is turned off.
        app.waitFor { runBlocking { k.rest.guild(k.gid) }!!.systemChannelFlags == 4 }
    }

    @Test
    fun makesAChannelPrivateKeepingItsDenyAndAddsARole() {
        openSettings()
        val role = runBlocking { k.rest.createRole(k.gid, buildJsonObject { put("name", "Pups") }) }!!
        val general = { channels().first { it.name == "general" } }
        // Seeds an overwrite for k.gid with 0L and 2048L as its last two arguments; the deny check
        // below treats 2048 as the deny side.
        runBlocking { k.rest.setOverwrite(general().id, k.gid, 0, 0L, 2048L) }
        openChannel("Permissions")
        k.tapOn(hasText("Private Channel") and hasClickAction())
        // Making the channel private must add 1024 to that deny without dropping 2048: 2048 or
        // 1024 is 3072.
        app.waitFor { general().overwrites.any { it.id == k.gid && it.deny == (2048L or 1024L) } }
        tap("Add a role or member")
        tap("Pups")
        // The added role Pups gets an overwrite whose allow is exactly 1024.
        app.waitFor { general().overwrites.any { it.id == role.id && it.allow == 1024L } }
    }
}
