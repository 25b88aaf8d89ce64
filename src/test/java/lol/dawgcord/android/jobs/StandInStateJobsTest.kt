package lol.dawgcord.android.jobs

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 9, 10, 38, 39, 44 on the stand-in's own state: GIFs, What's New, account standing, data export, reports, connections. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StandInStateJobsTest {
    @get:Rule val app = AppRule()

    /** Taps the first (or, in a sheet over the screen, the [last]) clickable node matching [m], scrolled into view. */
    private fun tapOn(m: SemanticsMatcher, last: Boolean = false) {
        val n = m and hasClickAction() and !hasSetTextAction()
        app.waitFor { app.compose.onAllNodes(n).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(n).let { if (last) it.onLast() else it.onFirst() }.also { runCatching { it.performScrollTo() } }
            .performSemanticsAction(SemanticsActions.OnClick)
        app.compose.waitForIdle()
    }
    private fun row(s: String, last: Boolean = false) = tapOn(hasText(s), last)
    private fun settings(vararg rows: String) { tapOn(hasContentDescription("Settings")); rows.forEach { row(it) } }

    /** alice logs in; her server "Kennel" (which bob joined when [withBob]) is open at #general. Returns (alice, general's id). */
    private fun openGeneral(withBob: AppRule.Who? = null): Pair<AppRule.Who, String> {
        val alice = app.user("alice")
        val gid = runBlocking { alice.rest.createGuild("Kennel", null) }.str("id")!!
        val cid = runBlocking { alice.rest.guildChannels(gid) }.first { it.name == "general" }.id
        withBob?.let { runBlocking { it.rest.joinInvite(alice.rest.createInvite(cid)!!) } }
        app.login("alice")
        app.waitFor { app.vm.guilds.any { it.id == gid } }
        app.tap("K")
        app.tap("general")
        app.waitFor { app.vm.openChannelId == cid }
        return alice to cid
    }

    @Test
    fun gifPickerSendsAGif() {
        app.server.addGif("Sleepy pug", "tired")
        val gif = app.server.addGif("Happy dog zoomies", "excited")
        val (alice, cid) = openGeneral()
        tapOn(hasContentDescription("Emoji"))
        row("GIFs")
        app.text("excited")
        app.type("Search GIFs", "happy dog")
        // The search finds the happy dog: a GIF tile (the innermost clickable around a star).
        tapOn(hasAnyDescendant(hasContentDescription("Add to Favorites")), last = true)
        app.until { runBlocking { alice.rest.messages(cid) }.any { it.str("content")?.trim() == "${app.base}/gifs/$gif" } }
    }

    @Test
    fun stickerPickerSendsAStandardSticker() {
        app.server.addStickerPack("Dog Days", "wag", "sit")
        val (alice, cid) = openGeneral()
        tapOn(hasContentDescription("Emoji"))
        row("Stickers")
        app.text("Dog Days")
        tapOn(hasContentDescription("wag"))
        app.until { runBlocking { alice.rest.messages(cid) }.any { it.arr("sticker_items")?.objects()?.singleOrNull()?.str("name") == "wag" } }
    }

    /** Two sticker packs of the same name both show in the picker, and a sticker from the second one sends. */
    @Test
    fun stickerPickerShowsTwoPacksOfTheSameName() {
        app.server.addStickerPack("Dog Days", "wag")
        app.server.addStickerPack("Dog Days", "sit")
        val (alice, cid) = openGeneral()
        tapOn(hasContentDescription("Emoji"))
        row("Stickers")
        app.waitFor { app.compose.onAllNodes(hasText("Dog Days")).fetchSemanticsNodes().size == 2 }
        app.type("Find stickers", "sit")
        tapOn(hasContentDescription("sit"))
        app.until { runBlocking { alice.rest.messages(cid) }.any { it.arr("sticker_items")?.objects()?.singleOrNull()?.str("name") == "sit" } }
    }

    @Test
    fun discoverFiltersServersByCategory() {
        val bob = app.user("bob")
        val discoverable = buildJsonObject { put("features", JsonArray(listOf(JsonPrimitive("DISCOVERABLE")))) }
        val (park, garage) = listOf("Dog Park", "Garage").map { runBlocking { bob.rest.createGuild(it, null).str("id")!!.also { g -> bob.rest.updateGuild(g, discoverable) } } }
        app.server.addDiscoveryCategory("Pets", park)
        app.server.addDiscoveryCategory("Cars", garage)
        app.user("alice")
        app.login("alice")
        tapOn(hasContentDescription("Discover"))
        app.text("Garage")
        row("Pets")
        app.waitFor { app.compose.onAllNodes(hasText("Garage")).fetchSemanticsNodes().isEmpty() }
        app.text("Dog Park")
    }

    @Test
    fun serverSettingsListTheAppsInTheServer() {
        val kennel = Kennel(app)
        app.server.addCommand(kennel.gid, "Fetchbot", "fetch", "Throws a ball") { "ball!" }
        kennel.openSettings()
        kennel.tap("Integrations")
        kennel.tap("Bots and Apps")
        app.text("Fetchbot")
    }

    @Test
    fun whatsNewShowsThePostAndMarksItRead() {
        app.server.addNews("Threads got faster", "Old news")
        app.server.addNews("Fresh bones daily", "The **shop** now sells bones.")
        val alice = app.user("alice")
        app.login("alice")
        app.text("Fresh bones daily")
        app.text("now sells bones")
        row("Got it", last = true)
        app.until { (runBlocking { alice.rest.get("/whats-new") } as JsonObject).bool("has_read") == true }
    }

    @Test
    fun standingShowsAViolationStaffIssued() {
        val alice = app.user("alice")
        val staff = app.user("rex")
        app.server.makeStaff("rex")
        runBlocking { staff.rest.adminPost("/users/${alice.id}/violations", buildJsonObject { put("classification_type", 1); put("description", "Barked at the mail carrier") }) }
        app.login("alice")
        settings("Account", "Account Standing")
        app.text("1 violation")
        app.text("Barked at the mail carrier")
    }

    @Test
    fun requestsADataExport() {
        val alice = app.user("alice")
        app.login("alice")
        settings("Data & Privacy", "Request all of my data")
        app.until { runBlocking { alice.rest.harvestStatus() } is JsonObject }
        assertEquals(alice.id, (runBlocking { alice.rest.harvestStatus() } as JsonObject).str("user_id"))
    }

    @Test
    fun reportsAMessage() {
        val bob = app.user("bob")
        val (_, cid) = openGeneral(withBob = bob)
        val mid = runBlocking { bob.rest.sendMessage(cid, buildJsonObject { put("content", "cheap bones, click here") }, emptyList()) }.str("id")!!
        val sheet = hasText("Report Message") and hasClickAction()
        val form = hasText("Spam") and hasClickAction()
        // The form comes in by a call that the test harness resumes on the call's own thread, where the
        // sheet can miss its reply and stay loading: the stand-in holds the reply until the sheet has
        // composed, and a sheet still loading is closed and the message reported again.
        for (attempt in 1..3) {
            // The list may still settle under the first long press: press until the message's sheet shows.
            app.waitFor(20_000) {
                if (app.compose.onAllNodes(sheet).fetchSemanticsNodes().isEmpty()) { app.text("cheap bones, click here").performTouchInput { longClick() }; app.compose.waitForIdle() }
                app.compose.onAllNodes(sheet).fetchSemanticsNodes().isNotEmpty()
            }
            synchronized(app.server.state) { row("Report Message") }
            if (runCatching { app.waitFor(5_000) { app.compose.onAllNodes(form).fetchSemanticsNodes().isNotEmpty() } }.isSuccess) break
            tapOn(hasContentDescription("Close sheet"), last = true)
        }
        row("Spam", last = true)
        row("Submit Report", last = true)
        app.text("Thanks for your report")
        val report = synchronized(app.server.state) { app.server.state.reports.single() }
        assertEquals(listOf("message", mid, cid), listOf(report.str("type"), report.str("message_id"), report.str("channel_id")))
    }

    /** The sign-in sheet's web view (in the sheet's own window). */
    private fun webView(): WebView? {
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        @Suppress("UNCHECKED_CAST")
        val roots = wmg.getDeclaredField("mViews").apply { isAccessible = true }.get(wmg.getMethod("getInstance").invoke(null)) as List<View>
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return roots.firstNotNullOfOrNull(::find)
    }

    @Test
    fun connectsAServiceAndRemovesIt() {
        val alice = app.user("alice")
        app.login("alice")
        settings("Connections")
        // A tap while the page is still coming in can be lost with it: tap the service (at most every 2 s) until its sign-in sheet shows.
        var tapped = 0L
        app.waitFor(20_000) {
            val shown = app.compose.onAllNodes(hasText("Connect GitHub")).fetchSemanticsNodes().isNotEmpty()
            if (!shown && System.currentTimeMillis() - tapped > 2_000) {
                tapped = System.currentTimeMillis()
                runCatching { app.compose.onAllNodes(hasText("GitHub") and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick) }
            }
            shown
        }
        app.waitFor { webView()?.let { shadowOf(it).lastLoadedUrl } != null }
        // The web view loads the sign-in page (Robolectric's loads nothing): it answers with the app's callback at once.
        val web = webView()!!
        val page = DawgcordApp.http.newBuilder().followRedirects(false).build()
            .newCall(Request.Builder().url(shadowOf(web).lastLoadedUrl).build()).execute().use { it.header("Location")!! }
        web.webViewClient.onPageStarted(web, page, null)
        app.until { runBlocking { alice.rest.connections() }.map { it.str("type") } == listOf("github") }
        row("Unlink Connection")
        app.until { runBlocking { alice.rest.connections() }.isEmpty() }
        assertTrue(page.startsWith("${app.base}/connections/github?code="))
    }
}
