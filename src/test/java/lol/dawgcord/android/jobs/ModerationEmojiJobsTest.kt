/*
 * Drives moderation and expression management through Kennel's server settings and confirms each
 * action over REST. ModerationEmojiJobsTest bans and times out members at a fixed screen size.
 * KickEmojiJobsTest, at the default size, kicks with a reason and uploads, renames and deletes
 * emoji and stickers, feeding the photo picker through picks. Members join through Kennel.joins
 * after openSettings has logged alice in.
 */
package lol.dawgcord.android.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 26: moderation from the server settings members page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ModerationEmojiJobsTest {
    @get:Rule val app = AppRule()

    @Test
    fun bansAndTimesOutMembersFromTheMembersPage() {
        val k = Kennel(app)
        k.openSettings()
        // joins returns each user's id, used below to match bans, members and the timeout.
        val carol = k.joins("carol"); val dave = k.joins("dave")
        k.tap("Members")
        k.tap("carol")
        k.tap("Ban carol")
        k.tap("Previous Hour")
        app.type("Reason for Ban", "barked all night")
        k.tap("Ban")
        // Waits for a ban on carol carrying the typed reason; the next line then requires her to
        // be gone from the member list.
        app.waitFor { runBlocking { k.rest.bans(k.gid) }.any { it.user.id == carol && it.reason == "barked all night" } }
        assertTrue(runBlocking { k.rest.guildMembers(k.gid) }.none { it.userId == carol })
        // Back returns from carol's page to the members list before dave is picked.
        Espresso.pressBack(); app.compose.waitForIdle()
        k.tap("dave")
        k.tap("Timeout dave")
        k.tap("1 hour")
        // The timeout must end more than 50 min (3,000,000 ms) from now, leaving 10 minutes' slack
        // under the chosen hour. A missing member or timeout counts as 0 and keeps the wait going.
        app.waitFor { (runBlocking { k.rest.member(k.gid, dave) }?.timeoutUntil ?: 0L) > System.currentTimeMillis() + 50 * 60_000L }
        // With carol banned, only alice and dave remain, sorted by username.
        assertEquals(listOf("alice", "dave"), runBlocking { k.rest.guildMembers(k.gid) }.map { it.user?.username }.sortedBy { it })
    }
}

/** Job 26 (kick, whose confirm dialog holds a text field) and job 27 (emoji, stickers), at the default screen size. */
@RunWith(RobolectricTestRunner::class)
class KickEmojiJobsTest {
    @get:Rule val app = AppRule()

    /** The photo picker that was just opened answers with a picture of the user's, [name]. */
    private fun picks(name: String) {
        val png = File(app.compose.activity.cacheDir, name)
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png)
        val picker = shadowOf(app.compose.activity)
        val asked = picker.nextStartedActivityForResult
        app.compose.runOnUiThread { picker.receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png))) }
    }

    @Test
    fun kicksAMemberWithAReason() {
        val k = Kennel(app)
        k.openSettings()
        val carol = k.joins("carol")
        k.tap("Members")
        k.tap("carol")
        k.tap("Kick carol")
        app.type("Reason for kick", "chewed the sofa")
        k.tap("Kick")
        app.waitFor { runBlocking { k.rest.guildMembers(k.gid) }.none { it.userId == carol } }
        // Filters the audit log to action type 20 and requires exactly one entry, whose target and
        // reason must be carol's id and the typed text.
        val entry = runBlocking { k.rest.auditLog(k.gid, actionType = 20) }!!.arr("audit_log_entries")!!.objects().single()
        assertEquals(carol to "chewed the sofa", entry.str("target_id") to entry.str("reason"))
    }

    @Test
    fun uploadsACroppedEmojiAndDeletesIt() {
        val k = Kennel(app)
        k.openSettings()
        k.tap("Emoji")
        k.tap("Upload Emoji")
        picks("bone.png")
        k.tapOn(hasText("Apply") and isEnabled()) // once the picture is read
        app.type("Emoji Name", "good bone")
        k.tap("Upload")
        // The typed name "good bone" is stored as "good_bone", the space replaced by an
        // underscore.
        app.until { runBlocking { k.rest.guild(k.gid) }!!.emojis.any { it.name == "good_bone" } }
        app.text(":good_bone:")
        k.tapOn(hasContentDescription("Delete") and hasClickAction())
        k.tap("Delete")
        app.until { runBlocking { k.rest.guild(k.gid) }!!.emojis.isEmpty() }
    }

    @Test
    fun uploadsRenamesAndDeletesASticker() {
        val k = Kennel(app)
        k.openSettings()
        k.tap("Stickers")
        k.tap("Upload Sticker")
        picks("ball.png")
        app.type("Sticker Name", "tennis ball")
        app.type("Related Emoji", "🎾")
        k.tapOn(hasText("Upload") and hasClickAction(), last = true)
        val stickers = { runBlocking { k.rest.getList("/guilds/${k.gid}/stickers") } }
        // The related emoji typed in the dialog is checked as the sticker's tags.
        app.until { stickers().any { it.str("name") == "tennis ball" && it.str("tags") == "🎾" } }
        k.tap("tennis ball")
        app.compose.onNode(hasSetTextAction() and hasText("tennis ball")).performTextReplacement("squeaky ball")
        k.tap("Save")
        // Exact list equality shows the rename changed the one sticker rather than adding another.
        app.until { stickers().map { it.str("name") } == listOf("squeaky ball") }
        k.tap("squeaky ball")
        k.tap("Delete Sticker")
        k.tap("Delete")
        app.until { stickers().isEmpty() }
    }
}
