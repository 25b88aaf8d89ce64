/*
 * Builds the banner options sheet as two actions separated by a divider. Change Banner hides the
 * menu and then calls pickBanner. Remove Banner hides the menu, raises the removeBanner flag and
 * clears the chosen banner Uri.
 */
package lol.dawgcord.android.ui

import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

/**
 * All three states come from the caller, so the writes made here are visible wherever those states
 * are read.
 */
class EditProfileBannerMenu(
    private val pickBanner: () -> Unit,
    private val removeBanner: MutableState<Boolean>,
    private val banner: MutableState<Uri?>,
    private val bannerMenu: MutableState<Boolean>
) {
    // Actions for changing or removing the banner; each one closes the menu.
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // bannerMenu is set to false before pickBanner runs.
        SheetAction(
            title = t("Change Banner"),
            icon = Icons.Filled.CameraAlt,
            onClick = { bannerMenu.value = false; pickBanner() }
        )
        RowDivider()
        // Removal sets a flag and clears the Uri rather than deleting anything itself. danger
        // marks it as destructive.
        SheetAction(
            title = t("Remove Banner"),
            icon = Icons.Filled.Delete,
            danger = true,
            onClick = {
                bannerMenu.value = false
                removeBanner.value = true
                banner.value = null
            }
        )
    }
}
