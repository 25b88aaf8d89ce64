/*
 * Shows a pending crash report from the view model as an alert dialog, and every way out of it
 * clears that report. Copy puts the report text on the clipboard and shows a toast. Close, or
 * dismissing the dialog, only clears the report. When the report is flagged as happening in a
 * call, the dialog adds its own explanation and a button that stores false under "daveEnabled"
 * before closing. Setting vm.crashReport to null makes the next recomposition return early, so the
 * dialog disappears.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// Crash report dialog: lets the user copy the report text to share it.
@Composable
fun CrashReportDialog(vm: AppViewModel) {
    // Draws nothing when no report is pending; the non-null local is what the button lambdas below
    // capture.
    val report = vm.crashReport ?: return
    val p = DC.p
    val clipboard = LocalClipboardManager.current
    // Each button and outside dismissal ends by nulling crashReport, which is the only thing that
    // hides the dialog.
    AlertDialog(
        onDismissRequest = { vm.crashReport = null },
        confirmButton = {
            TextButton(onClick = {
                clipboard.setText(AnnotatedString(report.text)); vm.toast = t("Copied"); vm.crashReport = null
            }) { Text(t("Copy"), color = p.brandText, fontWeight = FontWeight.SemiBold) }
        },
        dismissButton = {
            TextButton(onClick = { vm.crashReport = null }) { Text(t("Close"), color = p.brandText, fontWeight = FontWeight.SemiBold) }
        },
        title = { Text(t("Dawgcord closed unexpectedly"), color = p.header, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                // nativeInCall picks the message, steering call crashes toward the encryption
                // switch and all others toward sending the report.
                Text(
                    if (report.nativeInCall) t("It happened during a call. If it keeps happening when you join calls, turn off voice encryption below and send this report.") else t("Copy this report and send it to the developer so it can be fixed."),
                    color = p.text, fontSize = 14.sp
                )
                Spacer(Modifier.height(10.dp))
                // The box is capped at 280dp and scrolls vertically, so a long report cannot push
                // the buttons off screen.
                Text(
                    report.text,
                    modifier = Modifier.fillMaxWidth().heightIn(max = 280.dp).clip(RoundedCornerShape(8.dp))
                        .background(p.input).verticalScroll(rememberScrollState()).padding(8.dp),
                    color = p.muted, fontSize = 11.sp, fontFamily = FontFamily.Monospace
                )
                if (report.nativeInCall) {
                    Spacer(Modifier.height(8.dp))
                    // Writes false under "daveEnabled" and then closes; the toast names where to
                    // turn it back on.
                    TextButton(onClick = {
                        vm.store.putBool("daveEnabled", false)
                        vm.toast = t("Voice encryption is off. You can turn it back on in Settings → Voice.")
                        vm.crashReport = null
                    }) { Text(t("Turn off voice encryption"), color = p.brandText, fontWeight = FontWeight.SemiBold) }
                }
            }
        },
        containerColor = p.sheet
    )
}
