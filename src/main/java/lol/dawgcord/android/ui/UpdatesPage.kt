/*
 * Builds the in-app updates screen from the shared AppUpdater state. On each composition it reads
 * the installed version name, whether a release signature is required and the current update
 * state, then renders one panel for that state. Its buttons call AppUpdater's check, download,
 * install and dismissError, which move the state forward and so change which panel appears.
 * ReleaseInfo prints the headline and notes for any state that carries a release. formatSize turns
 * the download size into the button label.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.update.AppUpdater
import lol.dawgcord.android.update.UpdateNotifier

/**
 * Shows the installed version and walks the user through checking for,
 * downloading and installing an update. Every branch of [AppUpdater.State]
 * has a screen here.
 */
@Composable
fun UpdatesPage(vm: AppViewModel) {
    val p = DC.p
    val context = LocalContext.current
    // Only chooses which footer sentence is shown at the bottom of the page.
    val signed = AppUpdater.requiresSignature(context)
    // Only the second component, the display name, is used; the first is discarded.
    val (_, installedName) = AppUpdater.installedVersion(context)
    // Every panel below is chosen from this single value read during this composition.
    val state = AppUpdater.state

    // Opening the page clears the update notification and checks again
    // when nothing is known yet or the last attempt failed.
    LaunchedEffect(Unit) {
        UpdateNotifier.cancel(context)
        // The lambda captures the state from the first composition, and the Unit key keeps it from
        // rerunning, so later changes to the state do not trigger another automatic check.
        if (state is AppUpdater.State.Idle || state is AppUpdater.State.Failed) {
            // Uses the same manual = true flag as the Check buttons.
            AppUpdater.check(context, manual = true)
        }
    }

    Page(t("App Updates"), onBack = { vm.nav.pop() }) {
        Group(header = t("Installed version")) {
            SettingsRow(
                title = t("Dawgcord for Android"),
                icon = Icons.Filled.SystemUpdate,
                value = installedName
            )
        }

        Spacer(Modifier.height(16.dp))
        Column(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Smart casts on the data-carrying states let each branch read state.release,
            // state.progress or state.message directly.
            when (state) {
                AppUpdater.State.Idle -> DButton(
                    t("Check for updates"),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { AppUpdater.check(context, manual = true) }
                )

                // The click handler is empty, so tapping during a check cannot start a second one.
                AppUpdater.State.Checking -> DButton(
                    t("Checking for updates…"), modifier = Modifier.fillMaxWidth(), onClick = {}, loading = true
                )

                is AppUpdater.State.UpToDate -> {
                    Text(t("You're on the latest version."), color = p.text, fontSize = 15.sp)
                    DButton(
                        t("Check again"),
                        modifier = Modifier.fillMaxWidth(),
                        kind = ButtonKind.SECONDARY,
                        onClick = { AppUpdater.check(context, manual = true) }
                    )
                }

                is AppUpdater.State.Available -> {
                    ReleaseInfo(state.release)
                    // The label embeds the formatted size; for example, a 5,767,168-byte release
                    // reads "Download update (5.5 MB)".
                    DButton(
                        t("Download update (%s)", formatSize(state.release.size)),
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { AppUpdater.download(context) }
                    )
                }

                is AppUpdater.State.Downloading -> {
                    ReleaseInfo(state.release)
                    // The same fraction drives both the bar and the percentage text below it.
                    LinearProgressIndicator(
                        progress = { state.progress },
                        modifier = Modifier.fillMaxWidth(),
                        color = p.brand
                    )
                    // The percent is truncated, not rounded: a progress of 0.427 becomes 42.7,
                    // which shows as 42%, and 100% appears only once progress reaches 1.0.
                    Text(
                        t("Downloading… %d%%", (state.progress * 100).toInt()),
                        color = p.muted,
                        fontSize = 13.sp
                    )
                }

                is AppUpdater.State.Ready -> {
                    ReleaseInfo(state.release)
                    Text(
                        t("The update was downloaded and verified. Android will ask you to confirm installing it; your account and settings stay."),
                        color = p.muted,
                        fontSize = 13.sp
                    )
                    // The SUCCESS style marks the last user step before Android's own install
                    // prompt.
                    DButton(
                        t("Install update"),
                        modifier = Modifier.fillMaxWidth(),
                        kind = ButtonKind.SUCCESS,
                        onClick = { AppUpdater.install(context) }
                    )
                }

                is AppUpdater.State.NeedsInstallPermission -> {
                    ReleaseInfo(state.release)
                    Text(
                        t("Allow Dawgcord to install apps in the screen that opened, then come back here. Android asks this once, for updates from outside a store."),
                        color = p.muted,
                        fontSize = 13.sp
                    )
                    // Calls the same AppUpdater.install as the Ready state; only the label and the
                    // hint text differ.
                    DButton(
                        t("Open setting"),
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { AppUpdater.install(context) }
                    )
                }

                is AppUpdater.State.Installing -> {
                    ReleaseInfo(state.release)
                    // As with Checking, the button is inert while its loading indicator shows.
                    DButton(
                        t("Installing…"), modifier = Modifier.fillMaxWidth(), onClick = {}, loading = true
                    )
                }

                is AppUpdater.State.Failed -> {
                    // The failure message is shown as it is, without passing through t().
                    Text(state.message, color = p.danger, fontSize = 14.sp)
                    // One tap clears the error and then starts a new check.
                    DButton(
                        t("Try again"),
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { AppUpdater.dismissError(); AppUpdater.check(context, manual = true) }
                    )
                }
            }
        }

        // The host name is passed as the %s argument, so the translated sentence stays the same
        // wherever that host appears.
        Text(
            if (signed)
                t("Updates come from %s and are checked against Dawgcord's release signature before they're installed.", "updates.example")
            else
                t("Updates come from %s over HTTPS and are checked against their published checksum. Android only installs them when they're signed like this copy.", "updates.example"),
            color = p.muted, fontSize = 12.sp,
            modifier = Modifier.padding(start = 4.dp, end = 4.dp, top = 20.dp)
        )
    }
}

@Composable
private fun ReleaseInfo(release: AppUpdater.Release) {
    val p = DC.p
    Text(
        t("Dawgcord %s is available", release.versionName),
        color = p.header, fontSize = 17.sp, fontWeight = FontWeight.SemiBold
    )
    val notes = release.notes
    // Null, empty and whitespace-only notes all skip the notes text, leaving just the headline.
    if (!notes.isNullOrBlank()) {
        // Release notes are shown as plain text, capped at 2000 characters.
        Text(notes.take(2000), color = p.text, fontSize = 14.sp)
    }
}

/**
 * The MB branch starts at 1,048,576 bytes; for example, 3,145,728 bytes gives "3.0 MB". Below
 * that, integer division truncates, so 1,500 bytes shows "1 KB" and 500 bytes shows "0 KB".
 * String.format uses the default locale, so the decimal separator can be a comma.
 */
private fun formatSize(bytes: Long): String =
    if (bytes >= 1024 * 1024) "%.1f MB".format(bytes / 1024.0 / 1024.0) else "${bytes / 1024} KB"
