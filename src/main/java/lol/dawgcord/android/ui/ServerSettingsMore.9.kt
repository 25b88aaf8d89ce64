/*
 * Composable screen that toggles whether the guild requires two-factor authentication for
 * moderator actions. The first button calls securityPageChange with no code. Once ticket holds a
 * value, the screen swaps to a code field. Confirm then launches SecurityMfaSubmit with the
 * entered code. Both helpers receive the same level, busy, ticket and code state holders that
 * drive this UI.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
fun SecurityPage(vm: AppViewModel, g: Guild) {
    val p = DC.p
    val owner = vm.isOwner(g.id)
    // Keyed on g.mfaLevel, so a new guild value resets the local level; otherwise the remembered
    // value survives recomposition.
    val level = remember(g.mfaLevel) { mutableStateOf(g.mfaLevel) }
    val busy = remember { mutableStateOf(false) }
    // Null means the first step; any non-null value switches the page to code entry.
    val ticket = remember { mutableStateOf<String?>(null) }
    val code = remember { mutableStateOf("") }
    // Level to switch to: off when 2FA is currently required, on otherwise
    val target = if (level.value == 1) 0 else 1
    // Passes every state holder along so the helper can update busy, level, ticket and code
    // directly.
    fun change(codeText: String?) = securityPageChange(vm, busy, g, level, ticket, code, target, codeText)
    Page(t("Security"), { vm.nav.pop() }) {
        Spacer(Modifier.height(24.dp))
        Text(
            t("Require 2FA for moderator actions"),
            color = p.header,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        Spacer(Modifier.height(16.dp))
        // The toggle and the code form are never shown together; ticket alone decides which
        // appears.
        if (ticket.value == null) {
            // Only the owner can press this; busy shows the loading state while a request runs.
            DButton(
                if (level.value == 1) t("Remove 2FA Requirement") else t("Enable 2FA Requirement"),
                { change(null) },
                Modifier.align(Alignment.CenterHorizontally),
                if (level.value == 1) ButtonKind.DANGER else ButtonKind.PRIMARY,
                enabled = owner,
                loading = busy.value,
            )
        } else {
            DTextField(
                code.value,
                { code.value = it },
                label = t("Authentication code"),
                placeholder = "123456",
            )
            Spacer(Modifier.height(10.dp))
            DButton(
                t("Confirm"),
                {
                    // Set before launching so the button shows loading at once, even before the
                    // coroutine starts.
                    busy.value = true
                    vm.launch(
                        SecurityMfaSubmit(
                            vm,
                            target,
                            code,
                            ticket,
                            busy,
                            g,
                            level
                        )::invoke
                    )
                },
                Modifier.fillMaxWidth(),
                enabled = code.value.isNotBlank(),
                loading = busy.value,
            )
        }
        Spacer(Modifier.height(24.dp))
        // The two help sentences are translated separately and then joined with one space.
        Text(
            t("When enabled, this requires members with moderation powers to have two-factor authentication enabled on their account in order to take moderation actions (e.g. kick, ban, and delete message). This can help prevent malicious people who compromise a mod or admin's account from taking destructive actions.") +
                " " +
                t("This setting can only be changed by the server owner if they have 2FA enabled on their account."),
            color = p.muted,
            fontSize = 13.sp,
        )
    }
}
