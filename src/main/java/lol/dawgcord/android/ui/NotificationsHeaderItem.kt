package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t

/**
 * Takes the two toggles as MutableState so NotificationsSwitchesContent can both read and flip
 * them, while the caller keeps them across recompositions.
 */
internal class NotificationsHeaderItem(
    private val vm: AppViewModel,
    private val showRoles: MutableState<Boolean>,
    private val showIndirect: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Group(Modifier.padding(horizontal = 16.dp), t("Notifications")) { NotificationsSwitchesContent(vm, showRoles, showIndirect)(this) }
    }
}
