package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

/** Requests a password reset for the user, then stores the returned link and
 *  a summary note; a failure is shown as a toast. Clears the busy flag at the end. */
suspend fun sendPasswordReset(
    model: AppViewModel,
    id: String,
    emailState: MutableState<Boolean>,
    revokeState: MutableState<Boolean>,
    u: JsonObject,
    linkState: MutableState<String?>,
    noteState: MutableState<String?>,
    busyState: MutableState<Boolean>,
) {
    runCatching {
        // A reply that is not a JSON object becomes null, which leaves the link null and gives no
        // "emailed" note.
        model.rest.adminPost(
            "/users/$id/password-reset",
            buildJsonObject {
                put("send_email", emailState.value)
                put("revoke_sessions", revokeState.value)
            },
        ) as? JsonObject
    }.onSuccess { r ->
        linkState.value = r?.let { str(it, "link") }
        // With emailed false, email switch on and revoke on, the note is "Email isn't set up on
        // this instance, so nothing was sent. Their sessions were ended."
        val parts = listOfNotNull(
            if (r?.let { bool(it, "emailed") } == true) {
                t("Also emailed to %s.", str(u, "email") ?: "")
            } else if (emailState.value) {
                t("Email isn't set up on this instance, so nothing was sent.")
            } else null,
            if (revokeState.value) t("Their sessions were ended.") else null,
        )
        // With no parts the note is an empty string, not null.
        noteState.value = parts.joinToString(" ")
    }.onFailure { e -> model.setToast(errorText(e)) }
    // Reached after either success or failure, because runCatching catches the error.
    busyState.value = false
}
