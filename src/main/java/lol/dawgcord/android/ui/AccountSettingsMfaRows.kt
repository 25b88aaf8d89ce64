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
        // Rows only set editing to a key, so these strings must match whatever reads editing to
        // open the matching editor.
        SettingsRow(label = "Password".t(), icon = Icons.Filled.Password) { editing.value = "password" }
        RowDivider()
        // Exactly one of Enable or Remove is shown, chosen by mfa, and backup codes appear only
        // when it is on.
        if (mfa) {
            SettingsRow(label = "View Backup Codes".t(), icon = Icons.Filled.Key) { editing.value = "codes" }
            RowDivider()
            SettingsRow(label = "Remove Authenticator App".t(), icon = Icons.Filled.PhonelinkLock, danger = true, chevron = false) { editing.value = "disable2fa" }
        } else {
            SettingsRow(label = "Enable Authenticator App".t(), icon = Icons.Filled.PhonelinkLock, desc = "Protect your account with a code from an authenticator app when you log in.".t()) { editing.value = "enable2fa" }
        }
    }
}
