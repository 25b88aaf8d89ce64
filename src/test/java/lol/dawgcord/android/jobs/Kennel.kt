package lol.dawgcord.android.jobs

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.coroutines.runBlocking
import lol.dawgcord.android.AppRule
import lol.dawgcord.android.data.RestClient
import lol.dawgcord.android.data.str

/** alice's server "Kennel" and its settings, opened the way a user does: rail → server header → sheet → Settings. */
internal class Kennel(private val app: AppRule) {
    val rest: RestClient = app.rest(app.account("alice"))
    val gid: String = runBlocking { rest.createGuild("Kennel", null) }.str("id")!!

    /** Opens them as [who] (alice, the owner, unless given). */
    fun openSettings(who: String = "alice") {
        app.text("Welcome to Dawgcord")
        // Earlier tests in this JVM leave their session (refused, with a toast over "Log In") and saved accounts (which push
        // "Log In" off the landing screen): let the refusal pass, drop the stale accounts and show the landing screen afresh.
        app.waitFor { app.vm.store.token == null && app.vm.session == null && app.vm.toast == null }
        if (app.vm.store.accounts.all().isNotEmpty()) {
            app.vm.store.accounts.all().forEach { app.vm.store.accounts.forget(it.userId) }
            app.compose.activityRule.scenario.recreate()
        }
        app.login(who)
        app.waitFor { app.vm.guilds.any { it.id == gid } }
        app.tap("K")
        app.tap("Kennel")
        tapOn(hasText("Settings"))
        app.text("Server Settings")
    }

    /** Taps the first (or, in a sheet over the page, the [last]) node matching [m], scrolled into view, once no
     *  toast covers the screen's bottom. */
    fun tapOn(m: SemanticsMatcher, last: Boolean = false) {
        app.waitFor { app.compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() && app.vm.toast == null }
        app.compose.onAllNodes(m).let { if (last) it.onLast() else it.onFirst() }.apply { runCatching { performScrollTo() } }.performClick(); app.compose.waitForIdle()
    }
    fun tap(s: String) = tapOn(hasText(s) and hasClickAction() and !hasSetTextAction())

    /** [name] joins Kennel through an invite of alice's; returns the id. */
    fun joins(name: String): String {
        val them = app.rest(app.account(name))
        val code = runBlocking { rest.createInvite(rest.guildChannels(gid).first { it.name == "general" }.id) }!!
        runBlocking { them.joinInvite(code) }
        return runBlocking { them.meRaw() }.str("id")!!
    }
}
