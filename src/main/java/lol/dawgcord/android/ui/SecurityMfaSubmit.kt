/*
 * Finishes an MFA challenge by posting the trimmed code and the stored ticket to /mfa/finish, then
 * hands the returned token, the page states and target to securityPageChange. Any exception,
 * including a missing token, clears busy and shows its text as a toast.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

internal class SecurityMfaSubmit(
    private val vm: AppViewModel,
    private val target: Int,
    private val code: MutableState<String>,
    private val ticket: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val guild: Guild,
    private val level: MutableState<Int>,
) {
    suspend operator fun invoke() {
        try {
            // Codes longer than six characters are treated as backup codes
            val kind = if (code.value.trim().length > 6) "backup" else "totp"
            val mfa = vm.rest.send("POST", "/mfa/finish", buildJsonObject {
                put("ticket", ticket.value)
                put("mfa_type", kind)
                put("data", code.value.trim())
            }) as? JsonObject
            // A reply that is not an object, or that lacks a token, becomes an exception here so
            // it goes through the same catch path.
            val token = mfa?.str("token") ?: throw IllegalStateException(t("That code didn't work."))
            securityPageChange(vm, busy, guild, level, ticket, code, target, token)
        } catch (e: Exception) {
            busy.value = false
            vm.setToast(errorText(e))
        }
    }
}
