/*
 * Draws a red, pill-shaped "Turn off" text button for a user's two-factor. After a confirmation
 * dialog, it launches turnOffMfa on the view model for the id and passes it the reload callback.
 * Nothing is drawn when on is false or self is true.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

/**
 * "Turn off" button for a user's two-factor; only shown when [on] is true
 * and [self] is false. Clicking asks for confirmation, then turns two-factor
 * off for [id] and calls [reloadMfa].
 */
class AdminUserSecurityTurnOffButton(
    private val on: Boolean,
    private val self: Boolean,
    private val palette: Palette,
    private val vm: AppViewModel,
    private val id: String,
    private val reloadMfa: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Returning before any composable call means a hidden button takes up no space in the
        // layout.
        if (!on || self) return
        val turnOffLabel = t("Turn off")
        // The fields are copied into locals so the click lambda captures these values rather than
        // reading them from the class.
        val ownPalette = palette
        val ownVm = vm
        val ownId = id
        // A click only opens the dialog. Two-factor is turned off only from the confirm callback.
        val onTurnOffClick = {
            ownVm.confirm(
                title = t("Turn off two-factor"),
                body = t("Their authenticator app, security keys and backup codes stop working, and they can sign in with only their password."),
                confirmLabel = t("Turn Off")) { ownVm.launch { turnOffMfa(ownVm, ownId, reloadMfa) } }
        }
        Text(
            turnOffLabel,
            modifier = Modifier.clip(CircleShape).clickable(onClick = onTurnOffClick)
                .padding(horizontal = 10.dp, vertical = 6.dp),
            color = ownPalette.danger,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
