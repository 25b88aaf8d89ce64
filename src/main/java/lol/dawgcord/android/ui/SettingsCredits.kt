/*
 * Shows two tappable credit rows, split by a divider, each with a license line and a link opened
 * through the composition's URI handler.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t

@Composable
internal fun ColumnScope.SettingsCredits() {
    val uri = LocalUriHandler.current
    // runCatching swallows any exception openUri throws, so a link that nothing can open just does
    // nothing.
    SettingsRow(
        t("Emoji graphics"),
        value = "Twemoji © X Corp. and contributors, CC-BY 4.0",
        onClick = { runCatching { uri.openUri("https://repo.example/twemoji") } },
    )
    RowDivider(16.dp)
    SettingsRow(
        t("Voice encryption"),
        value = "davey (DAVE protocol), MIT",
        onClick = { runCatching { uri.openUri("https://repo.example/davey") } },
    )
}
