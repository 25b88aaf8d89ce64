/*
 * Draws one switch tied to the "renderReactions" text setting, reading it through textSetting and
 * saving each change under that same key.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

/** Render emoji reactions toggle setting. */
@Composable
internal fun ColumnScope.ChatSettingsReactionSwitch(vm: AppViewModel) {
    SwitchRow(t("Show emoji reactions on messages"),
        checked = vm.textSetting("renderReactions", true), onCheckedChange = { vm.setTextSetting("renderReactions", it) })
}
