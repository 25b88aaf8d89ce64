/*
 * Draws the phone icon in the theme's strong icon color; the null content description leaves it
 * unannounced by accessibility services.
 */
package lol.dawgcord.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import lol.dawgcord.android.ui.theme.DC

@Composable
internal fun VoiceUiPhoneIcon() {
    Icon(
        Icons.Filled.PhoneAndroid, null,
        tint = DC.p.iconStrong,
    )
}
