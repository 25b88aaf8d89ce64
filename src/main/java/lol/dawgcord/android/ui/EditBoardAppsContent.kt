/*
 * Lists the app widgets held in a caller-owned snapshot list and lets the user remove entries or
 * ask to add one. Removal edits that shared list directly, and adding only flips the caller's
 * addingApp flag.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Pair
import lol.dawgcord.android.data.User
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

// App widget section of the board editor: one card per app with a remove link,
// followed by a row that opens the "add app" flow.
@Composable
internal fun ColumnScope.EditBoardAppsContent(
    apps: SnapshotStateList<Pair<String, String?>>,
    vm: AppViewModel,
    me: User,
    p: Palette,
    addingApp: MutableState<Boolean>,
) {
    // Only the first element of each pair, the app id, is read here. Tapping Remove on the middle
    // of [a, b, c] removes index 1, leaving [a, c].
    apps.forEachIndexed { index, (appId, _) ->
        Column(Modifier.padding(12.dp)) {
            AppWidgetCard(vm, me.id, appId)
            Text(
                t("Remove"),
                modifier = Modifier
                    .padding(top = 6.dp)
                    .clickable { apps.removeAt(index) }
                    .padding(4.dp),
                color = p.danger,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // A divider follows every entry, including the last one before the add row.
        RowDivider(16.dp)
    }
    SettingsRow(t("Add an app widget"), icon = Icons.Filled.Add) {
        // Only raises the flag; clearing it is left to whatever observes addingApp.
        setAddingApp(addingApp, true)
    }
}

/**
 * Writes the flag without reading its previous value.
 */
private fun setAddingApp(addingApp: MutableState<Boolean>, adding: Boolean) {
    addingApp.value = adding
}
