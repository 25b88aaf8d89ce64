/*
 * Compose UI tests for the server settings pages, built on the Kennel helper, which supplies the
 * REST client, the guild id, opening settings, joining users and tapping. Each test taps through
 * one or more settings pages and waits until the change shows on the server over REST, or checks
 * what a page lists. k is a lateinit set in openSettings, so it must run before rest or gid are
 * read. The up-arrow test sets k itself so it can add roles over REST before opening settings as
 * bob.
 */
package lol.dawgcord.android.jobs

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A phone-sized screen, so that pages need little scrolling.
@Config(qualifiers = "w411dp-h891dp")
class ServerSettingsJobsTest {
    @get:Rule val app = AppRule()
    /**
     * Set by openSettings or by a test itself; reading rest or gid before that throws.
     */
    private lateinit var k: Kennel
    /**
     * Getters, so they always follow the current k.
     */
    private val rest get() = k.rest
    private val gid get() = k.gid

    private fun openSettings() { k = Kennel(app); k.openSettings() }
    private fun tapOn(m: SemanticsMatcher) = k.tapOn(m)
    private fun tap(s: String) = tapOn(hasText(s, substring = true))
    /**
     * tapExact needs the whole text, so short labels such as general or Save do not also match
     * longer ones that contain them.
     */
    private fun tapExact(s: String) = tapOn(hasText(s))

    /**
     * Replaces the text of the first editable field whose text contains [hint], after waiting for
     * it to appear; replacement drops the old text, which typing would keep.
     */
    private fun replace(hint: String, value: String) {
        val field = hasSetTextAction() and hasText(hint, substring = true)
        app.waitFor { app.compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(field).onFirst().performTextReplacement(value); app.compose.waitForIdle()
    }

    /**
     * Whole-text match that must be clickable, for labels that also appear as plain text.
     */
    private fun tapClickable(s: String) = tapOn(hasText(s) and hasClickAction())

    /**
     * Takes the first Back button in tree order.
     */
    private fun back() { app.compose.onAllNodesWithContentDescription("Back").onFirst().performClick(); app.compose.waitForIdle() }

    /**
     * Reads the guild again on each call, so waits see updates.
     */
    private fun guild() = runBlocking { rest.guild(gid) }!!

    @Test
    fun renamesTheServerSetsItsModerationLevelAndProfile() {
        openSettings()
        tap("Overview")
        // The name field is found by its current text Kennel.
        replace("Kennel", "Doghouse")
        tap("Save changes")
        app.waitFor { guild().name == "Doghouse" }
        back()
        tapClickable("Moderation")
        tap("High")
        // After tapping High the server must store verification level 3.
        app.waitFor { guild().verificationLevel == 3 }
        back()
        tap("Server Profile")
        tap("Only Joined Members")
        // After Only Joined Members the profile's visibility must be 2.
        app.waitFor { runBlocking { rest.guildProfile(gid) }.int_("visibility") == 2 }
        app.text("Changes saved")
    }

    @Test
    fun makesAChannelPrivateAndCreatesAChannel() {
        openSettings()
        tap("Channels")
        tapExact("general")
        tap("Permissions")
        tapExact("Private Channel")
        // A lambda, so each wait reads the channels again.
        val general = { runBlocking { rest.guildChannels(gid) }.first { it.name == "general" } }
        // The test expects Private Channel to set bit 1024 in the deny of the overwrite whose id
        // equals the guild id.
        app.waitFor { general().overwrites.any { it.id == gid && it.deny and 1024L != 0L } }
        // Two backs: out of the permissions page, then out of the channel.
        back(); back()
        tap("New Channel")
        // Types Dog Park into the field hinted new-channel; the test expects the server to store
        // it as dog-park.
        app.type("new-channel", "Dog Park")
        tapExact("Create")
        app.waitFor { runBlocking { rest.guildChannels(gid) }.any { it.name == "dog-park" && it.type == 0 } }
    }

    @Test
    fun createsARoleGivesItAPermissionAndAMember() {
        openSettings()
        // bob joins, and his id is kept for the member check.
        val bobId = k.joins("bob")
        tapExact("Roles")
        tap("Create Role")
        app.type("new role", "Mods")
        tapClickable("Create")
        tap("Permissions")
        // Matched by substring of the permission row's text.
        tap("Kick, Approve")
        tapExact("Save")
        // Null until the Mods role exists on the server.
        val mods = { runBlocking { rest.roles(gid) }.firstOrNull { it.name == "Mods" } }
        // The role's permissions must include the KICK_MEMBERS bit.
        app.waitFor { mods()?.permissions?.and(Perm.KICK_MEMBERS) == Perm.KICK_MEMBERS }
        tapExact("Members")
        tap("Add Members")
        tapExact("bob")
        // Waits until bob's member record lists the Mods role id.
        app.waitFor { runBlocking { rest.member(gid, bobId) }?.roles?.contains(mods()!!.id) == true }
    }

    /** A role directly below the user's own top role offers no up arrow (it swapped with a role they may not edit). */
    @Test
    fun aRoleJustBelowOnesOwnTopRoleHasNoUpArrow() {
        k = Kennel(app)
        val bobId = k.joins("bob")
        runBlocking {
            // Mods carries MANAGE_ROLES, sent as a number string, and bob gets it, so Mods is his
            // top role.
            val mods = rest.createRole(gid, buildJsonObject { put("name", "Mods"); put("permissions", Perm.MANAGE_ROLES.toString()) })!!
            rest.createRole(gid, buildJsonObject { put("name", "Pups") }) // below Mods
            rest.addMemberRole(gid, bobId, mods.id)
        }
        // Opens settings as bob rather than the owner, so his top role is Mods.
        k.openSettings("bob")
        tapExact("Roles")
        app.text("Pups")
        // Pups is the last row, so it offers Delete and Edit only: no down arrow, and no up arrow past Mods.
        assertEquals(2, app.compose.onNode(hasText("Pups") and hasClickAction()).onChildren().filter(hasClickAction()).fetchSemanticsNodes().size)
    }

    @Test
    fun createsAnAutoModRuleAndSeesItInTheAuditLog() {
        openSettings()
        tap("AutoMod")
        tap("Create blocked-word rule")
        // The single AutoMod rule, or null while there is none or more than one.
        val rule = { runBlocking { rest.getList("/guilds/$gid/auto-moderation/rules") }.singleOrNull() }
        // The tap creates a rule with trigger_type 1.
        app.waitFor { rule()?.int_("trigger_type") == 1 }
        tap("Blocked words")
        app.type("Separate words", "squirrel, cat*")
        tapExact("Save")
        // The saved words end up in trigger_metadata; the check looks for cat* in its JSON text.
        app.waitFor { rule()?.get("trigger_metadata")?.toString()?.contains("cat*") == true }
        back()
        tap("Audit Log")
        // Both the create and the update are expected as audit log entries.
        app.text("AutoMod Rule Create")
        app.text("AutoMod Rule Update")
    }

    @Test
    fun makesAWebhookAndATemplateAndListsInvites() {
        openSettings()
        // The invite is made over REST first, so the Invites page has its code to list.
        val code = runBlocking { rest.createInvite(rest.guildChannels(gid).first { it.name == "general" }.id) }!!
        tap("Integrations")
        tap("Webhooks")
        tapExact("New")
        tap("# general")
        // The new webhook is expected under the name New-DAWGy.
        app.waitFor { runBlocking { rest.guildWebhooks(gid) }.any { it.str("name") == "New-DAWGy" } }
        back(); back()
        tap("Server Template")
        // The template name field starts with the server name.
        replace("Kennel", "Kennel kit")
        tap("Generate Template")
        // The template list on the server must hold one named Kennel kit.
        app.waitFor { runBlocking { rest.getList("/guilds/$gid/templates") }.any { it.str("name") == "Kennel kit" } }
        back()
        tapExact("Invites")
        app.text(code)
    }

    @Test
    fun liftsABanFromTheBansPage() {
        openSettings()
        val bobId = k.joins("bob")
        runBlocking { rest.ban(gid, bobId, 0, "chewed the cables") }
        tapClickable("Bans")
        app.text("bob")
        // Unban on bob's row must leave the server's ban list empty.
        tapExact("Unban")
        app.waitFor { runBlocking { rest.bans(gid) }.isEmpty() }
    }
}
