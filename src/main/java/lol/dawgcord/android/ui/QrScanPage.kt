/*
 * Confirms a login for another device from its login QR code. Text from an external scanner app or
 * a pasted link goes through submit, which pulls out the fingerprint and starts scanQrRemoteAuth
 * with the scanned and handshake states. While handshake holds a token, a sheet asks the user to
 * confirm with finishRemoteAuth or decline with cancelRemoteAuth. A token still held when the
 * screen leaves composition is cancelled.
 */
package lol.dawgcord.android.ui

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** The fingerprint in a login QR code's link (…/ra/<fingerprint>), or null for any other code. */
private fun loginFingerprint(text: String): String? = Regex("""/ra/([A-Za-z0-9_-]{8,})""").find(text.trim())?.groupValues?.get(1)

/** Logs in another device by its login QR code: read by a scanner app (or the code's link pasted),
 *  then confirmed here. */
@Composable
fun QrScanPage(vm: AppViewModel) {
    val p = DC.p
    // Set once a valid code is submitted and cleared on decline; while no token has arrived it
    // keeps the Scan button in its loading state.
    val scanned = remember { mutableStateOf(false) }
    // A non-null token is what brings up the confirmation sheet below.
    val handshake = remember { mutableStateOf<String?>(null) }
    var link by remember { mutableStateOf("") }
    // The fingerprint is the first run of at least 8 letters, digits, _ or - after /ra/ in the
    // trimmed text, so …/ra/abcd1234 yields abcd1234 while …/ra/abc is rejected with a toast.
    val submit = { text: String ->
        val fp = loginFingerprint(text)
        if (fp == null) vm.setToast(t("That isn't a Dawgcord login QR code."))
        else { scanned.value = true; vm.launch { scanQrRemoteAuth(vm, fp, scanned, handshake) } }
    }
    // Reads the scanner's SCAN_RESULT extra; a cancelled scan or a missing extra does nothing.
    val scanner = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        r.data?.getStringExtra("SCAN_RESULT")?.let(submit)
    }
    // Leaving with a login still unconfirmed turns it down.
    DisposableEffect(Unit) { onDispose { handshake.value?.let { token -> vm.launch { cancelRemoteAuth(vm, token) } } } }
    Page(t("QR code"), onBack = { vm.nav.pop() }) {
        Text(t("Log in on the web or desktop app by scanning its QR code."), color = p.header, fontSize = 16.sp)
        Text(t("Scan the QR code on the login page of Dawgcord on the web or desktop."), Modifier.padding(vertical = 6.dp), color = p.muted, fontSize = 14.sp)
        DButton(t("Scan"), {
            // Starting an activity that no installed app handles throws, which lands in onFailure
            // as a toast.
            runCatching { scanner.launch(Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_MODE", "QR_CODE_MODE")) }
                .onFailure { vm.setToast(t("Scan failed: %s", errorText(it))) }
        }, Modifier.fillMaxWidth().padding(vertical = 8.dp), icon = Icons.Filled.QrCodeScanner, loading = scanned.value && handshake.value == null)
        Group(title = t("Open link")) {
            Column(Modifier.padding(12.dp)) {
                DTextField(link, { link = it }, placeholder = vm.endpoints.web + "/ra/…")
                // The pasted link goes through the same submit as a scan, so the same fingerprint
                // check applies.
                DButton(t("Continue"), { submit(link) }, Modifier.fillMaxWidth().padding(top = 8.dp), enabled = link.isNotBlank(), kind = ButtonKind.SECONDARY)
            }
        }
        Text(t("Never scan a login QR code from another user or application."), color = p.danger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
    handshake.value?.let { token ->
        val decline = { vm.launch { cancelRemoteAuth(vm, token) }; handshake.value = null; scanned.value = false }
        DSheet(onDismiss = decline) {
            Column(Modifier.padding(16.dp)) {
                Text(t("Log in on a new device?"), color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(t("Never scan a login QR code from another user or application."), Modifier.padding(vertical = 8.dp), color = p.muted, fontSize = 14.sp)
                DButton(t("Yes, log me in"), { vm.launch { finishRemoteAuth(vm, token, handshake) } }, Modifier.fillMaxWidth())
                DButton(t("Cancel"), decline, Modifier.fillMaxWidth().padding(top = 8.dp), kind = ButtonKind.SECONDARY)
            }
        }
    }
}
