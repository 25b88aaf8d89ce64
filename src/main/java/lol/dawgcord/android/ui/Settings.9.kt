/*
 * Builds two settings subpages, Notifications and Advanced, as Compose functions that draw grouped
 * rows inside a Page whose back action pops the view model's navigation stack. On the
 * notifications page, the push-testing flag and the last push result are held in remembered state.
 * The page passes those state holders to the system-push content, which can write them, and then
 * reads the result itself to draw a status line under that group. The advanced page shows two
 * switches, the instance's web address and a credits list.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/* ---------------- Notifications settings subpage ---------------- */

@Composable
internal fun NotificationsPage(vm: AppViewModel) {
    // The palette is read once here and supplies the status line's icon and text colors below.
    val p = DC.p
    // LocalContext can only be read during composition, so it is captured here and handed to the
    // push content.
    val context = LocalContext.current
    // Whether a push test is currently running.
    val testingState = remember { mutableStateOf(false) }; var testing by testingState
    // Result of the last push action: message text and whether it succeeded.
    val pushState = remember { mutableStateOf<Pair<String, Boolean>?>(null) }; var pushStatus by pushState
    // Every group below is stacked inside this one Page, and its back action leaves the page by
    // popping the navigation stack.
    Page(t("Notifications"), onBack = { vm.nav.pop() }) {
        // ── In-app ──────────────────────────────────────────────────────────
        Group(header = t("In-App Notifications")) {
            NotificationsRows(vm)
        }

        // ── OS push ─────────────────────────────────────────────────────────
        Group(
            header = t("Push Notifications"),
            footer = t("You won't get push notifications while you're set to Do Not Disturb or Invisible, or while Dawgcord is open. Sounds follow your phone's silent and vibrate modes."),
        ) {
            // The MutableState holders themselves are passed, not the delegated values, so the
            // push content can set testing and the result; setting pushState recomposes this page
            // and shows the status line.
            with(NotificationsSystemContent(context, vm, pushState, testingState, p)) { Content() }
        }
        // Status line for the last push action.
        pushStatus?.let { (text, ok) ->
            Row(
                Modifier.padding(start = 4.dp, top = 8.dp, end = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The outcome picks the icon: for example ("Sent", true) draws a check mark in the
                // positive color, and false draws an info icon in the danger color. The null
                // content description marks it as decorative.
                Icon(
                    if (ok) Icons.Filled.CheckCircle else Icons.Filled.Info,
                    null, Modifier.size(16.dp).padding(top = 2.dp), tint = if (ok) p.positive else p.danger,
                )
                Spacer(Modifier.width(6.dp))
                // Only a failed result colors the message with the danger color; a success uses
                // the normal text color.
                Text(text, color = if (ok) p.text else p.danger, fontSize = 13.sp)
            }
        }

        // ── "Also notify me about" ──────────────────────────────────────────
        Group(
            header = t("Also notify me about"),
            footer = t("These come from your server, like message notifications."),
        ) {
            with(NotificationsPushContent(vm)) { Content() }
        }
    }
}

/* ---------------- Advanced settings subpage ---------------- */

@Composable
internal fun AdvancedPage(vm: AppViewModel) {
    val p = DC.p
    Page(t("Advanced"), onBack = { vm.nav.pop() }) {
        // ── Developer Mode ──────────────────────────────────────────────────
        Group(footer = t("Developer Mode shows menu items for copying IDs of users, messages, channels and servers.")) {
            // The call's result is invoked with the group's scope as its argument, so the switch
            // draws inside this group.
            AdvancedPageDeveloperSwitch(vm)(this)
        }

        // ── Behavior ────────────────────────────────────────────────────────
        Group(header = t("Behavior")) {
            // Built the same way as the developer switch, with the group's scope passed in.
            AdvancedPageReopenSwitch(vm)(this)
        }

        // Web address of the instance currently in use.
        Text(
            t("Instance: %s", vm.endpoints.web),
            Modifier.padding(8.dp),
            color = p.muted, fontSize = 13.sp,
        )

        // ── Credits ─────────────────────────────────────────────────────────
        Group(header = t("Credits")) {
            // This shadows the outer palette with the same value, so the local helpers read their
            // colors from it.
            val p = DC.p
            // Three local helpers share padding and text sizes: bold muted headers at 12sp, plain
            // body text at 13sp, and monospace lists at 13sp.
            @Composable fun header(s: String) { Text(s, Modifier.padding(8.dp, 12.dp, 8.dp, 4.dp), color = p.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
            @Composable fun body(s: String) { Text(s, Modifier.padding(8.dp), color = p.text, fontSize = 13.sp) }
            @Composable fun mono(s: String) { Text(s, Modifier.padding(8.dp), color = p.text, fontSize = 13.sp, fontFamily = FontFamily.Monospace) }
            header(t("Pi-hole"))
            body(t("Donated by Pi-hole, the network-wide ad-blocking black hole for your smart TV."))
            header(t("Jordan Sample"))
            // run groups two Texts: a title in the link color with an underline, then its
            // description in normal text.
            kotlin.run {
                Text(
                    t("Jordan Sample"), Modifier.padding(8.dp),
                    color = p.link, fontSize = 13.sp, textDecoration = TextDecoration.Underline,
                )
                Text(
                    t("Voiced for the Jordan Sample themes in the Dawgcord demo server. If it moos, it's probably him."),
                    Modifier.padding(8.dp), color = p.text, fontSize = 13.sp,
                )
            }
            header(t("Example Group"))
            header(t("Idea:"))
            body(t("Example Group team"))
            header(t("Code:"))
            // The name lists go straight to the monospace helper without passing through t, so
            // they are never translated.
            mono("Alex Example, Sam Example, Casey Example, Robin Example, Taylor Example, Morgan Example")
            header(t("But without whom we couldn't survive:"))
            mono("Team Alpha, Team Beta, Team Gamma, Drew Example")
            // Further credits from SettingsCredits are drawn after the fixed entries, inside the
            // same group.
            SettingsCredits()
        }
    }
}
