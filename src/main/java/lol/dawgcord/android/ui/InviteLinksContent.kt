package lol.dawgcord.android.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

// Invite links as rows, one tap copies the link to the clipboard.
internal class InviteLinksContent(
    private val links: MutableState<List<String>>,
    private val vm: AppViewModel,
    private val palette: Palette,
    private val clipboard: Context,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) { with(scope) {
        // remember is positional inside this loop and new invites are prepended, so keying on link
        // rebuilds the lambda when a row's link shifts.
        links.value.forEach { link ->
            val cardAction: () -> Unit = remember(vm, link) {
                {
                    vm.copyToClipboard(link)
                    // The toast is set only after the copy call returns.
                    vm.setToast(t("Invite copied"))
                }
            }
            // Tapping anywhere on the row copies; the trailing content receives the clipboard
            // context separately.
            SettingsRow(
                title = link,
                leadingIcon = Icons.Filled.Link,
                chevron = false,
                trailing = { inviteRowContent(palette, vm, link, clipboard) },
                onClick = cardAction,
            )
        }
    } }
}
