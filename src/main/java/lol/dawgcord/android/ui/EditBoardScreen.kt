/*
 * Edits the profile Board, made of application widgets and game boards. One effect loads the
 * user's widgets: application widgets go into a list of (application id, widget id) pairs, and
 * each board type gets an ordered list of (game id, comment) pairs plus its existing widget id.
 * The details of every listed game are then fetched in one request. The game search sheet and the
 * app picker write into those same state holders. The top bar's save button receives all of them
 * together with the loaded flag.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.User
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

/** The game boards a profile can show, in the order they are edited and saved. */
internal val boardTypes = listOf("favorite_games", "played_games", "current_games", "want_to_play_games")

/**
 * Any type not matched here, including unknown ones, gets the "Want to Play" title.
 */
internal fun boardTitle(type: String): String = when (type) {
    "favorite_games" -> t("Favorite Game")
    "played_games" -> t("Games I Like")
    "current_games" -> t("In Rotation")
    else -> t("Want to Play")
}

/**
 * Any type other than favorite_games and current_games, unknown ones included, gets 10.
 */
internal fun boardLimit(type: String): Int = when (type) {
    "favorite_games" -> 1
    "current_games" -> 5
    else -> 10
}

/** A game's picture: its cover, else its application icon. */
internal fun gameIcon(vm: AppViewModel, game: JsonObject?, id: String): String? =
    game?.str("cover_image_url") ?: game?.str("icon")?.let { vm.endpoints.appIcon(id, it) }

/** Edits the profile Board: app widgets and the game boards, saved together. */
@Composable
fun EditBoardScreen(vm: AppViewModel) {
    // With no signed-in user the screen draws nothing.
    val me = vm.me ?: return
    val p = DC.p
    // Board type to its games in order; ids maps board type to existing widget id, names maps game
    // id to game object, and apps holds application id with widget id.
    val state = remember { mutableStateMapOf<String, List<Pair<String, String>>>() }
    val ids = remember { mutableStateMapOf<String, String>() }
    val names = remember { mutableStateMapOf<String, JsonObject>() }
    val apps = remember { mutableStateListOf<Pair<String, String?>>() }
    // Becomes true once the load has run, even if its requests failed.
    val loaded = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    val addingApp = remember { mutableStateOf(false) }
    // The board a game is being searched for; empty while no search is open.
    val search = remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        // If the request fails or has no widgets array, the loop below sees no widgets.
        val widgets = runCatching { vm.rest.widgets().arr("widgets") }.getOrNull()?.objects().orEmpty()
        for (w in widgets) {
            val data = w.obj("data") ?: continue
            // Widgets whose type is neither "application" nor a board type are ignored.
            when (val type = data.str("type")) {
                "application" -> data.str("application_id")?.let { apps += it to w.str("id") }
                in boardTypes -> {
                    // Matching "in boardTypes" means type is one of the four strings, so the !!
                    // cannot fail here.
                    w.str("id")?.let { ids[type!!] = it }
                    // Games without a game_id are dropped, and a missing comment becomes "".
                    state[type!!] = data.arr("games")?.objects().orEmpty().mapNotNull { g -> g.str("game_id")?.let { it to g.str("comment").orEmpty() } }
                }
            }
        }
        // Every board's games in one list for a single request: favorite [a] and played [b, c]
        // give [a, b, c].
        val gameIds = state.values.flatten().map { it.first }
        // Skipped when no board has games; on failure names stays empty.
        if (gameIds.isNotEmpty()) runCatching { vm.rest.games(gameIds) }.getOrNull()?.forEach { g -> g.str("id")?.let { names[it] = g } }
        loaded.value = true
    }
    Column(Modifier.fillMaxSize().background(p.surface)) {
        TopBar(t("Edit Board"), onBack = { vm.nav.pop() }, actions = {
            with(EditBoardSaveButton(vm, ids, me, saving, apps, state, loaded, p)) { Content() }
        })
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            EditBoardScreenContent(p, state, loaded, apps, vm, me, addingApp, names, search).invoke(this)
            Spacer(Modifier.height(24.dp))
        }
    }
    // A board type in search opens the sheet; the sheet clears it again when it closes.
    if (search.value.isNotEmpty()) GameSearchSheet(vm, search, state, names)
    if (addingApp.value) AppPickerSheet(vm, me, apps, addingApp)
}

@Composable
internal fun ColumnScope.EditBoardScreenContentAppWidgets(
    apps: SnapshotStateList<Pair<String, String?>>, vm: AppViewModel, me: User, palette: Palette, addingApp: MutableState<Boolean>,
) = EditBoardAppsContent(apps, vm, me, palette, addingApp)

/**
 * Inside this function t is a string parameter, so it hides the imported translation function t.
 */
@Composable
internal fun ColumnScope.EditBoardScreenContentBoard(
    games: List<Pair<String, String>>, t: String, vm: AppViewModel, names: Map<String, JsonObject>, palette: Palette,
    state: SnapshotStateMap<String, List<Pair<String, String>>>, search: MutableState<String>,
) = with(EditBoardRowsContent(games, t, vm, names, palette, state, search)) { Content() }

/** Finds a game (suggestions while the query is empty) and adds it to the board in [board]. */
@Composable
private fun GameSearchSheet(
    vm: AppViewModel, board: MutableState<String>,
    state: SnapshotStateMap<String, List<Pair<String, String>>>, names: SnapshotStateMap<String, JsonObject>,
) {
    // Query and results are keyed on the board, so searching for another board starts empty.
    val type = board.value
    var query by remember(type) { mutableStateOf("") }
    var results by remember(type) { mutableStateOf<List<JsonObject>?>(null) }
    // Restarted on each keystroke, so the 250 ms delay debounces; a blank query takes two
    // requests, first the suggested ids and then those games' details.
    LaunchedEffect(type, query) {
        delay(250)
        // A failure shows an empty list rather than leaving the sheet loading.
        results = runCatching {
            if (query.isBlank()) vm.rest.games(vm.rest.suggestedGames()) else vm.rest.searchGames(query)
        }.getOrDefault(emptyList())
    }
    // Clearing the board type closes the sheet, because the screen only shows it while search is
    // non-empty.
    DSheet(onDismiss = { board.value = "" }) {
        SearchField(query, { query = it }, t("Search for a game"), Modifier.padding(16.dp, 8.dp))
        val list = results
        if (list == null) Loading()
        else Column(Modifier.heightIn(max = 460.dp).verticalScroll(rememberScrollState())) {
            // Results without an id are skipped.
            list.forEach { g ->
                val id = g.str("id") ?: return@forEach
                // The tapped game is stored in names so its row can show its name and icon without
                // another fetch; it is added with an empty comment only if that board does not
                // already have it.
                SettingsRow(
                    g.str("name") ?: t("Unknown game"),
                    leading = { gameIcon(vm, g, id)?.let { AsyncImage(it, null, Modifier.size(32.dp).clip(RoundedCornerShape(6.dp))) } },
                    onClick = {
                        names[id] = g
                        val now = state[type].orEmpty()
                        if (now.none { it.first == id }) state[type] = now + (id to "")
                        board.value = ""
                    },
                )
            }
        }
    }
}

/** The apps with a widget for this user, to add one to the Board. */
@Composable
private fun AppPickerSheet(vm: AppViewModel, me: User, apps: SnapshotStateList<Pair<String, String?>>, adding: MutableState<Boolean>) {
    var list by remember { mutableStateOf<List<JsonObject>?>(null) }
    // Null until this request ends, then the identities or an empty list on failure.
    LaunchedEffect(me.id) { list = runCatching { vm.rest.applicationIdentities(me.id) }.getOrDefault(emptyList()) }
    DSheet(onDismiss = { adding.value = false }) {
        // Apps already on the Board are left out: identities for apps A and B with A present show
        // only B.
        val shown = list?.filter { id -> apps.none { it.first == id.str("application_id") } }
        when {
            shown == null -> Loading()
            shown.isEmpty() -> EmptyState(t("No widgets yet"), t("Apps you use or make in the developer portal can add widgets here."))
            else -> Column(Modifier.fillMaxWidth().heightIn(max = 460.dp).verticalScroll(rememberScrollState())) {
                shown.forEach { identity ->
                    val appId = identity.str("application_id") ?: return@forEach
                    // The label falls back from the application's name to the identity's name to
                    // the bare id; a picked app is added with no widget id, and the sheet closes.
                    SettingsRow(identity.obj("application")?.str("name") ?: identity.str("name") ?: appId, onClick = {
                        apps += appId to null
                        adding.value = false
                    })
                }
            }
        }
    }
}
