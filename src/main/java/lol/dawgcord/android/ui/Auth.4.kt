/*
 * Renders the second login step as a Compose screen driven by AppViewModel. It reads the offered
 * methods, the login error and the busy flag from the view model, and sends the typed code with
 * the chosen method to vm.submitMfa. The code and the method live in local state that
 * rememberSaveable keeps across configuration changes. Switching method clears the code.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Second login step: asks for a verification code using one of the offered MFA methods. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MfaForm(vm: AppViewModel) {
    val p = DC.p
    var code by rememberSaveable { mutableStateOf("") }
    // Prefer the authenticator app, else the first offered method.
    var method by rememberSaveable {
        // Computed once per saved state, so a later change to vm.mfaMethods does not reset the
        // method. For example, ["sms","backup"] gives "sms", and an empty list gives "totp".
        mutableStateOf(vm.mfaMethods.firstOrNull { it == "totp" } ?: vm.mfaMethods.firstOrNull() ?: "totp")
    }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding().navigationBarsPadding()
            .padding(horizontal = 16.dp),
    ) {
        // Any method other than "backup" or "sms", including unrecognized ones, shows the
        // authenticator text.
        val sub = when (method) {
            "backup" -> t("Enter one of your 8-digit backup codes.")
            "sms" -> t("Enter the code we texted you.")
            else -> t("Enter the 6-digit code from your authenticator app.")
        }
        // The header's back action abandons MFA through vm.cancelMfa.
        AuthHeader(t("Multi-Factor Authentication"), sub) { vm.cancelMfa() }
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Box(Modifier.size(72.dp).clip(CircleShape).background(p.modSubtle), contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.Shield, null, tint = p.brandText, modifier = Modifier.size(36.dp))
            }
        }
        Spacer(Modifier.height(20.dp))
        // Chips appear only when more than one method is offered.
        if (vm.mfaMethods.size > 1) {
            FlowRow(modifier = Modifier.padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Unrecognized method names are dropped, so ["totp","email"] shows a single chip.
                // Because of this filter, the else label is reached only by "totp".
                vm.mfaMethods.filter { it in setOf("totp", "backup", "sms") }.forEach { m ->
                    val lbl = when (m) { "backup" -> t("Backup code"); "sms" -> t("SMS"); else -> t("Authenticator app") }
                    // Clearing the code keeps a partial code from one method from being submitted
                    // under another.
                    Chip(lbl, selected = method == m, onClick = { method = m; code = "" })
                }
            }
        }
        DTextField(
            value = code,
            onChange = { code = it.filter { c -> c.isLetterOrDigit() || c == '-' }.take(16) },
            placeholder = t("Code"),
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Go,
            onImeAction = { vm.submitMfa(code, method) },
        )
        vm.loginError?.let { Text(it, fontSize = 14.sp, color = p.danger, modifier = Modifier.padding(top = 8.dp)) }
        Spacer(Modifier.height(20.dp))
        // Hyphens count toward the length, so "12345" is disabled while "123-45" is enabled.
        val enabled = code.length >= 6
        DButton(t("Confirm"), onClick = { vm.submitMfa(code, method) }, modifier = Modifier.fillMaxWidth(),
            enabled = enabled, busy = vm.loginBusy)
    }
}
