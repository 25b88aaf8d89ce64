/*
 * Renders the board-editing screen body. Until loaded is true it shows only a loading indicator.
 * After that it shows an intro line, an App Widgets group, and one group for each entry in
 * boardTypes. Each board group takes its games from state under that board type's key. The shared
 * state holders are passed down to child composables, so changes to them trigger recomposition
 * here.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.User
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

class EditBoardScreenContent(
    private val palette: Palette,
    private val state: SnapshotStateMap<String, List<Pair<String, String>>>,
    private val loaded: MutableState<Boolean>,
    private val apps: SnapshotStateList<Pair<String, String?>>,
    private val vm: AppViewModel,
    private val me: User,
    private val addingApp: MutableState<Boolean>,
    private val names: Map<String, JsonObject>,
    private val search: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The early return means nothing below is emitted while loading. The groups appear on the
        // recomposition after loaded.value becomes true.
        if (!loaded.value) { Loading(); return }
        Text(
            t("Your Board shows the games you love on your profile."),
            color = palette.muted,
            fontSize = 14.sp,
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp)
        )
        Group(
            title = t("App Widgets"),
            footer = t("Widgets from apps, like the ones made in the developer portal.")
        ) {
            EditBoardScreenContentAppWidgets(apps = apps, vm = vm, me = me, palette = palette, addingApp = addingApp)
        }
        // Inside this loop, t names the board type and not the imported translation function.
        boardTypes.forEach { t ->
            val games = state[t].orEmpty()
            Group(
                title = boardTitle(t),
                footer = plural(boardLimit(t), "Up to %d game", "Up to %d games")
            ) { EditBoardScreenContentBoard(games = games, t = t, vm = vm, names = names, palette = palette, state = state, search = search) }
        }
    }
}
