/*
 * Shows the guild's primary language by name and, on tap, writes the preferred_locale key into the
 * caller's picking state, replacing any key already there.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

@Composable
fun ColumnScope.CommunityLanguageRow(
    guild: Guild,
    picking: MutableState<String?>,
) {
    SettingsRow(
        t("Primary Language"),
        value = languageName(guild.preferredLocale)
    ) { picking.value = "preferred_locale" }
}
