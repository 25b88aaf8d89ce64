/*
 * Draws one switch tied to the "renderEmbeds" text setting: it shows what textSetting returns and
 * saves each toggle under that same key.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

/** Render embeds/websites toggle setting. */
@Composable
internal fun ColumnScope.ChatSettingsEmbedSwitch(vm: AppViewModel) {
    SwitchRow(t("Show embeds and preview website links pasted into chat"),
        checked = vm.textSetting("renderEmbeds", true), onCheckedChange = { vm.setTextSetting("renderEmbeds", it) })
}
