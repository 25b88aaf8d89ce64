/*
 * Builds the password and two-factor rows in the caller's column, choosing which MFA rows appear
 * from the mfa flag given at construction. Each row only writes a key into the shared editing
 * state: "password", "codes", "disable2fa" or "enable2fa". The screen that reads that state opens
 * the matching editor.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Password
import androidx.compose.material.icons.filled.PhonelinkLock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

// Password + the MFA rows. Disabled state offers "Enable Authenticator App"; enabled state hides
// it and instead offers "View Backup Codes" + the (danger) "Remove Authenticator App".
internal class AccountSettingsMfaRows(
    private val mfa: Boolean,
    private val editing: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope): Unit = with(scope) {
        SettingsRow(label = t("Password"), icon = Icons.Filled.Password) { editing.value = "password" }
        RowDivider()
        // mfa is a fixed constructor value, so the row set changes only when a new instance is
        // built with a different flag.
        if (mfa) {
            SettingsRow(label = t("View Backup Codes"), icon = Icons.Filled.Key) { editing.value = "codes" }
            RowDivider()
            SettingsRow(label = t("Remove Authenticator App"), icon = Icons.Filled.PhonelinkLock, danger = true, chevron = false) { editing.value = "disable2fa" }
        } else {
            SettingsRow(label = t("Enable Authenticator App"), icon = Icons.Filled.PhonelinkLock, desc = t("Protect your account with a code from an authenticator app when you log in.")) { editing.value = "enable2fa" }
        }
    }
}
