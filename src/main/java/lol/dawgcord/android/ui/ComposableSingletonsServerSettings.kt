/*
 * Two fixed column-scoped page bodies: a message for a deleted role, and a loading indicator.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

internal val deletedRolePage: @Composable ColumnScope.() -> Unit = {
    EmptyState(t("This role was deleted."))
}

internal val loadingPage: @Composable ColumnScope.() -> Unit = {
    Loading()
}
