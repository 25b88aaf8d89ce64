/*
 * Shows the server banner editor: a tappable area that calls pickBanner, plus a remove row when
 * the guild has a banner. The preview image comes from the view model's endpoint lookup, and
 * removal calls setGuildImage with a null value.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

internal class ServerSettingsOverviewPage4(
    private val palette: Palette,
    private val pickBanner: () -> Unit,
    private val guild: Guild,
    private val model: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
                    // A 2.4 aspect ratio makes the area 100 tall for a width of 240.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(2.4f)
                            .background(palette.modSubtle)
                            .clickable { pickBanner() },
                        contentAlignment = Alignment.Center,
                    ) {
                        // AsyncImage returns Unit, so the elvis branch runs only when no banner
                        // URL comes back, and it shows the upload prompt instead.
                        model.endpoints.guildBanner(guild)?.let {
                            AsyncImage(
                                it,
                                null,
                                Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        } ?: Text(t("Tap to upload a banner"), color = palette.muted)
                    }
                    // Whether this row shows depends on the banner field of the guild object
                    // passed in, not on the URL lookup above.
                    if (guild.banner != null) {
                        SettingsRow(
                            t("Remove Banner"),
                            destructive = true,
                            chevron = false,
                            onClick = { model.setGuildImage(guild.id, "banner", null) },
                        )
                    }
    }
}
