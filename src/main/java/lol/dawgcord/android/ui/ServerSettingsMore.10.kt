package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.ApiException
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

// This part holds the security page's MFA change action and the automod rule title lookup.

// Change the guild's MFA level. If the API answers with error code 60003 and an inline MFA
// object, its ticket is stored so the user can verify and retry with the
// X-Discord-MFA-Authorization header.
internal fun securityPageChange(
        model: AppViewModel,
        busy: MutableState<Boolean>,
        guild: Guild,
        level: MutableState<Int>,
        ticket: MutableState<String?>,
        code: MutableState<String>,
        target: Int,
        auth: String?,
) {
    busy.value = true
    model.launch {
        try {
            model.rest.send(
                    "POST",
                    "/guilds/${guild.id}/mfa",
                    buildJsonObject { put("level", target) },
                    auth?.let { mapOf("X-Discord-MFA-Authorization" to it) } ?: emptyMap(),
            )
            // The local level changes only after a successful response.
            level.value = target
            // Clear the ticket and typed code only after the server accepts, so a used ticket is
            // not offered again.
            ticket.value = null
            code.value = ""
            model.setToast(t("Changes saved"))
        } catch (e: ApiException) {
            // A missing body or missing "mfa" object falls through to the generic error toast.
            val mfa = e.body?.obj("mfa")
            if (e.apiCode == 60003 && mfa != null) {
                // Hand the ticket to the UI to complete in a follow-up.
                ticket.value = mfa.str("ticket")
            } else {
                model.setToast(errorText(e))
            }
        } catch (e: Exception) {
            model.setToast(errorText(e))
        } finally {
            // Runs on success and on every failure, so busy never stays true after the request
            // ends.
            busy.value = false
        }
    }
}

// Human label for a rule's trigger type; unknown or missing types get a generic label.
internal fun automodTitle(trigger: Int?): String =
        when (trigger) {
            // Trigger 2 has no entry and gets the generic label.
            1 -> t("Custom keyword filter")
            3 -> t("Block suspected spam")
            4 -> t("Block commonly flagged words")
            5 -> t("Block mention spam")
            6 -> t("Block words in member profile names")
            else -> t("AutoMod rule")
        }
