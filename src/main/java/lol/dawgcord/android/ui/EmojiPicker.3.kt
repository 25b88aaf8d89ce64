/*
 * Lets the user search, browse and favorite GIFs, and sends a picked GIF out as its URL. GifGrid
 * holds the query, the favorites flag, the search results, the trending payload and the last
 * error. Its effects load trending and favorites once and run a delayed search whenever the query
 * changes. Each recomposition it picks one view: the favorites grid, an error message, a loading
 * spinner, or the grid from gridContent. gridContent gets the same state holders, so its tiles can
 * switch views and change the query.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Gif
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

// GIF search and favorites: a search row on top, below it the favorites, the results or trending GIFs, or a message.
@Composable
internal fun GifGrid(model: AppViewModel, onPick: (String) -> Unit) {
    val p = DC.p
    // The query and favorites flag use rememberSaveable, so they outlive activity recreation;
    // results, trending and error use plain remember and are refetched instead.
    val queryState = rememberSaveable { mutableStateOf("") }
    var query by queryState
    val favoritesState = rememberSaveable { mutableStateOf(false) }
    var showFavorites by favoritesState
    // The results State object is kept apart from its delegate so gridContent can read it
    // directly.
    val resultsState = remember { mutableStateOf<List<JsonObject>?>(null) }
    var results by resultsState
    var trending by remember { mutableStateOf<JsonObject?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // The Unit key runs this once when GifGrid enters composition. A failure stores only the
    // message, which is shown just when there are no GIFs to show.
    LaunchedEffect(Unit) {
        runCatching { model.rest.gifTrending() }
            .onSuccess { trending = it }
            .onFailure { error = it.message }
    }
    LaunchedEffect(Unit) { FavoriteGifs.load(model) }
    // Each change of query cancels the previous run, including its delay. Typing "c", "ca", "cat"
    // within 350 ms therefore sends one search, for "cat".
    LaunchedEffect(query) {
        // A blank query clears the results, which brings back the trending view.
        if (query.isBlank()) { results = null; return@LaunchedEffect }
        showFavorites = false // a search switches out of favorites view
        delay(350)
        // The request uses the trimmed query, but the effect key is the raw text, so adding a
        // trailing space starts another search.
        runCatching { model.rest.gifSearch(query.trim()) }
            .onSuccess { results = it; error = null }
            .onFailure { error = it.message }
    }

    // Search row: a back button and title while viewing favorites, otherwise the search field.
    Column {
        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            if (showFavorites) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = t("Back"), modifier = Modifier.size(36.dp).clip(CircleShape).clickable { showFavorites = false }.padding(6.dp), tint = p.iconStrong)
                Text(t("Favorites"), color = p.header, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 4.dp))
            } else {
                // weight comes from the Row's scope and lets the field take the row's remaining
                // width.
                SearchField(query, { query = it }, t("Search GIFs"), Modifier.weight(1f))
            }
        }
        // Search results take precedence over trending GIFs. The value is null while there is no
        // search and trending has not loaded.
        val gifs = results ?: trending?.let { arr(it, "gifs") }?.let { objects(it) }
        // Categories appear only on the trending view, not during a search or in favorites.
        val categories = if (results == null && !showFavorites) trending?.let { arr(it, "categories") }?.let { objects(it) } ?: emptyList() else emptyList()
        // The fixed height keeps the picker the same size whichever view is shown.
        Box(modifier = Modifier.fillMaxWidth().height(336.dp), contentAlignment = Alignment.TopStart) {
            when {
                showFavorites ->
                    if (FavoriteGifs.list.isEmpty()) EmptyState(t("No favorites yet"), t("Tap the star on a GIF to save it here."), Icons.Filled.StarBorder)
                    else LazyVerticalGrid(columns = GridCells.Fixed(2), modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each favorite keeps its saved size, so the tile has its aspect ratio.
                        items(FavoriteGifs.list, key = { "f:" + it.url }) { g ->
                            GifTile(model, g.url, g.src, g.width, g.height, { onPick("\n" + it) })
                        }
                    }
                // If a search fails while trending is loaded, gifs still holds the trending list,
                // so the grid is shown instead of this message.
                error != null && gifs == null -> EmptyState(t("GIFs aren't available"), error, Icons.Filled.Gif)
                // With no GIFs and no error, a request is still pending.
                gifs == null -> Loading(Modifier.align(Alignment.Center))
                else -> LazyVerticalGrid(columns = GridCells.Fixed(2), modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    gridContent(categories, gifs, resultsState, p, favoritesState, queryState, model, onPick, this)
                }
            }
        }
    }
}

// The GIF grid: on the trending view a Favorites tile and the category tiles (tapping one searches
// it), then the GIFs; a picked GIF goes out as its URL on a new line.
private fun gridContent(
    categories: List<JsonObject>, gifs: List<JsonObject>, results: MutableState<List<JsonObject>?>, p: Palette,
    favorites: MutableState<Boolean>, query: MutableState<String>, model: AppViewModel, onPick: (String) -> Unit,
    grid: LazyGridScope,
) = with(grid) {
    // The Favorites tile appears only when no search results are shown.
    if (results.value == null) item(key = "favorites") {
        Box(Modifier.fillMaxWidth().height(96.dp).clip(RoundedCornerShape(12.dp)).background(p.modSubtle)
            .clickable { favorites.value = true }, contentAlignment = Alignment.Center) {
            Text(t("Favorites"), color = p.header, fontWeight = FontWeight.Bold)
        }
    }
    val category = GifGridItem(categories, p, query)
    // Keys must be unique within the grid. The "k:", "g:" and "f:" prefixes keep categories, GIFs
    // and favorites apart, and the index stands in for a missing name.
    items(categories.size, key = { "k:" + (str(categories[it], "name") ?: it) }) { i -> category.invoke(this, i) }
    val tile = JsonGifItemContent(gifs, model) { onPick("\n" + it) }
    // The key falls back from url to src to the index. For example, a GIF with only a src "x" gets
    // the key "g:x".
    items(gifs.size, key = { "g:" + (str(gifs[it], "url") ?: str(gifs[it], "src") ?: it) }) { i -> tile(this, i) }
}
