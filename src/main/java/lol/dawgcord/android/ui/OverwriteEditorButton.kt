/*
 * Draws an Apply button for one permission overwrite on a channel. It draws nothing unless editing
 * is allowed, and it is disabled until the state is dirty. A click sends the current allow and
 * deny masks to the view model and then pops navigation.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
private fun RowScope.OverwriteEditorButton(
    canEdit: Boolean,
    vm: AppViewModel,
    c: Channel,
    targetId: String,
    isRole: Boolean,
    allow: MutableLongState,
    deny: MutableLongState,
    dirty: Boolean,
    p: Palette,
) {
    if (!canEdit) return
    TextButton(
        onClick =
            remember(vm, c, targetId, isRole, allow, deny) {
                {
                    // The cached lambda reads longValue when clicked, so it sends the latest masks
                    // even though those values are not remember keys. The type argument is 0 for a
                    // role target and 1 otherwise.
                    vm.setOverwrite(
                        c.id,
                        targetId,
                        if (isRole) 0 else 1,
                        allow.longValue,
                        deny.longValue,
                    )
                    // Runs only after setOverwrite has been called, so the editor closes once the
                    // change has been handed off.
                    vm.nav.pop()
                }
            },
        enabled = dirty,
    ) {
        Text(t("Apply"), color = if (dirty) p.brand else p.subtle, fontWeight = FontWeight.Bold, fontSize = 14.sp)
    }
}
