/*
 * Switch row that sets whether the new channel or category is private. It writes straight into the
 * isPrivate state that the submit button later sends with the create request.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

@Composable
internal fun ColumnScope.CreateChannelPrivateSwitch(
    route: Route.CreateChannel,
    isPrivate: MutableState<Boolean>,
) {
    // The wording depends on whether the route creates a category.
    SwitchRow(
        if (route.category) t("Private Category") else t("Private Channel"),
        isPrivate.value,
        { isPrivate.value = it },
        icon = Icons.Filled.Lock,
    )
}
