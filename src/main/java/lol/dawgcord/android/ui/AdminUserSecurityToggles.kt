package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

/**
 * The password reset options: "Email the link to <address>" (only when the
 * user has an email) and "Sign them out everywhere".
 *
 * Takes [u], [emailState], and [revokeState] hoisted as constructor fields;
 * called inside a ColumnScope.
 */
class AdminUserSecurityToggles(
    private val u: JsonObject,
    private val emailState: MutableState<Boolean>,
    private val revokeState: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The email row appears only when the user has an "email" value, so emailState can only be
        // switched on from here for such users.
        if (str(u, "email") != null) {
            SwitchRow(
                t("Email the link to %s", str(u, "email") ?: ""),
                emailState.value,
                { checked -> emailState.value = checked },
                t("Only sent when the instance has email set up."),
            )
        }
        // Always shown. Each switch writes straight to hoisted state that sendPasswordReset reads.
        SwitchRow(
            t("Sign them out everywhere"),
            revokeState.value,
            { checked -> revokeState.value = checked },
            t("Use this when the account might be compromised."),
        )
    }
}
