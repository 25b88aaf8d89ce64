/*
 * Renders the end-to-end encryption settings screen as one composable that reads all encryption
 * state from the view model and sends every action back to it. Remembered local state holds the
 * typed text plus two dialog switches: a non-null newCode shows the recovery-code dialog and
 * resetOpen shows the reset dialog. Which sections appear depends on vm.e2eeStatus and
 * vm.e2eeBackupMode: the unlock form shows only while locked, key backup only when READY, and
 * reset whenever the status isn't OFF.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.E2ee
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// Settings page for end-to-end encryption: unlocking, key backup, devices and reset.
@Composable
internal fun EncryptionPage(vm: AppViewModel) {
    val p = DC.p
    // Form text and dialog switches use remember rather than saved state, so they survive
    // recomposition but start empty again whenever the page re-enters composition.
    var password by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // Null means no dialog; otherwise it holds the code being shown, which is later passed to
    // useRecoveryCode.
    var newCode by remember { mutableStateOf<String?>(null) }
    var lockPassword by remember { mutableStateOf("") }
    var resetPassword by remember { mutableStateOf("") }
    var resetOpen by remember { mutableStateOf(false) }
    // Keyed on Unit, so the device list refreshes once each time the page enters composition; the
    // device group below stays hidden until e2eeDevices is non-empty.
    LaunchedEffect(Unit) { vm.refreshE2eeDevices() }

    // Every status other than READY and OFF counts as locked, so any such status shows the unlock
    // form.
    val locked = vm.e2eeStatus != E2ee.Status.READY && vm.e2eeStatus != E2ee.Status.OFF
    // A plain string comparison; any other backup mode, including null, hides the recovery-code
    // unlock and the password switch below.
    val recovery = vm.e2eeBackupMode == "recovery"

    Page(t("Encryption"), { vm.nav.pop() }) {
        Text(
            t("Direct messages can be end-to-end encrypted. Your keys are protected with your password and only your devices can read encrypted messages."),
            color = p.muted, fontSize = 14.sp,
            modifier = Modifier.padding(vertical = 8.dp),
        )

        Group(null, t("Status")) {
            StatusContent(vm) {}
        }

        if (locked) {
            Spacer(Modifier.height(12.dp))
            // Submitting from the keyboard and tapping Unlock make the same unlockE2ee call, and
            // the typed password is not cleared here.
            DTextField(password, { password = it }, hint = t("Password"), isPassword = true,
                onSubmit = { vm.unlockE2ee(password) })
            Spacer(Modifier.height(8.dp))
            DButton(t("Unlock"), { vm.unlockE2ee(password) }, modifier = Modifier.fillMaxWidth(),
                loading = vm.e2eeBusy)
            if (recovery) {
                Spacer(Modifier.height(16.dp))
                Text(t("Or use the recovery code you saved when you switched to one."),
                    color = p.muted, fontSize = 14.sp)
                Spacer(Modifier.height(8.dp))
                // The placeholder only shows the expected grouping; the code is passed to the view
                // model exactly as typed.
                DTextField(code, { code = it }, hint = t("Recovery code"),
                    placeholder = "XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX",
                    onSubmit = { vm.unlockE2eeWithRecoveryCode(code) })
                Spacer(Modifier.height(8.dp))
                DButton(t("Unlock with recovery code"), { vm.unlockE2eeWithRecoveryCode(code) },
                    modifier = Modifier.fillMaxWidth(), kind = ButtonKind.SECONDARY, loading = vm.e2eeBusy)
            }
        }

        if (vm.e2eeStatus == E2ee.Status.READY) {
            // The cases are checked in order, so recovery wins first, then "password"; any other
            // mode falls through to the not-backed-up text.
            val keyText = when {
                recovery -> t("Your keys are backed up and locked with a recovery code. Your account password can also unlock a new device through this instance.")
                vm.e2eeBackupMode == "password" -> t("Your keys are backed up and locked with your account password, so a new device unlocks as soon as you sign in.")
                else -> t("Your keys aren't backed up yet. Unlock with your password once to back them up.")
            }
            Group(null, t("Key backup"), keyText) {
                // Whatever string KeyBackupContent passes to this callback becomes newCode, which
                // opens the recovery-code dialog further down.
                KeyBackupContent(vm, recovery) { newCode = it }
            }
            // Offered only in recovery mode when vm.e2eeHasSecret is true; the button stays
            // disabled until a password is typed, and the field-clearing lambda is handed to
            // useBackupPassword.
            if (recovery && vm.e2eeHasSecret) {
                Spacer(Modifier.height(8.dp))
                DTextField(lockPassword, { lockPassword = it },
                    hint = t("Account password"), isPassword = true)
                Spacer(Modifier.height(8.dp))
                DButton(t("Use my password instead"),
                    { vm.useBackupPassword(lockPassword) { lockPassword = "" } },
                    modifier = Modifier.fillMaxWidth(), kind = ButtonKind.SECONDARY,
                    enabled = lockPassword.isNotEmpty(), loading = vm.e2eeBusy)
            }
        }

        if (vm.e2eeDevices.isNotEmpty()) {
            Group(null, t("Your encryption devices")) {
                DeviceListContent(vm)
            }
        }

        // Shown for locked statuses too, so someone who can no longer unlock can still reach the
        // reset.
        if (vm.e2eeStatus != E2ee.Status.OFF) {
            Group(null, t("Reset encryption"),
                t("If nothing unlocks your keys anymore, reset encryption to keep chatting. Every device is signed out of encryption and messages sent before the reset can't be read anymore.")) {
                ResetContent { resetOpen = it }
            }
        }
    }

    // Tapping outside the dialog is ignored while a request is busy, so the code stays on screen
    // until the request finishes.
    newCode?.let { shown ->
        AlertDialog(
            onDismissRequest = { if (!vm.e2eeBusy) newCode = null },
            containerColor = p.sheet,
            title = { Text(t("Your recovery code"), color = p.header, fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Text(t("Save this code somewhere safe, like a password manager. Anyone with it and access to your account can read your encrypted messages. It's only shown once and replaces your password lock when you confirm."),
                        color = p.text, fontSize = 15.sp)
                    Spacer(Modifier.height(12.dp))
                    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                        .background(p.surfaceHighest).padding(12.dp)) {
                        // Show the code in rows of four groups
                        shown.split("-").chunked(4).forEach { row ->
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                                row.forEach { chunk ->
                                    Text(chunk, color = p.header, fontSize = 17.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        fontFamily = FontFamily.Monospace,
                                        modifier = Modifier.padding(vertical = 4.dp))
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    DButton(t("Copy code"), { vm.copyToClipboard(shown, t("Copied!")) },
                        modifier = Modifier.fillMaxWidth(), kind = ButtonKind.SECONDARY, compact = true)
                }
            },
            confirmButton = {
                DButton(t("I saved it"), {
                    // newCode is cleared only through the lambda passed to useRecoveryCode, so the
                    // dialog and its code stay up unless that lambda runs.
                    vm.useRecoveryCode(shown) { newCode = null }
                }, loading = vm.e2eeBusy, compact = true)
            },
            dismissButton = {
                TextButton(onClick = { newCode = null }, enabled = !vm.e2eeBusy) {
                    Text(t("Cancel"), color = p.header)
                }
            },
        )
    }

    if (resetOpen) {
        AlertDialog(
            onDismissRequest = { if (!vm.e2eeBusy) { resetOpen = false; resetPassword = "" } },
            containerColor = p.sheet,
            title = { Text(t("Reset encryption?"), color = p.header, fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Text(t("You get new encryption keys. Your other devices are signed out of encryption and need to unlock again, and messages sent before the reset can't be read anymore on any device."),
                        color = p.text, fontSize = 15.sp)
                    Spacer(Modifier.height(12.dp))
                    DTextField(resetPassword, { resetPassword = it },
                        hint = t("Account password"), isPassword = true)
                }
            },
            confirmButton = {
                DButton(t("Reset"), {
                    // The dialog closes and the password is cleared only through the lambda passed
                    // to resetE2ee; otherwise both stay as they are.
                    vm.resetE2ee(resetPassword) {
                        resetOpen = false; resetPassword = ""
                    }
                }, kind = ButtonKind.DANGER,
                    enabled = resetPassword.isNotEmpty(), loading = vm.e2eeBusy, compact = true)
            },
            dismissButton = {
                TextButton(onClick = { resetOpen = false; resetPassword = "" },
                    enabled = !vm.e2eeBusy) {
                    Text(t("Cancel"), color = p.header)
                }
            },
        )
    }
}
