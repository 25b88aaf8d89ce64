/*
 * Draws one shop-kind filter chip per lazy-list index, labelling it through a fixed kind-to-text
 * mapping and marking it selected when the shared kind state equals that item. KindSelect sets the
 * shared state to its kind, or clears it back to null when that kind is already chosen.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t

class KindChipItem(
    private val items: List<String>,
    private val kind: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val k = items[index]
        // Unmapped kinds get underscores turned into spaces and the first letter capitalised, so
        // "gift_cards" is labelled "Gift cards"; only "orbs" gets a leading icon.
        Chip(
            shopKindLabel(k),
            currentKind(kind) == k,
            remember(kind, k) { KindToggle(k, kind) },
            leadingIcon = if (k == "orbs") Icons.Filled.AutoAwesome else null,
        )
    }
}

// Chip label of a shop kind.
private fun shopKindLabel(kind: String): String = when (kind) {
    "avatar_decorations", "decorations" -> t("Avatar Decorations")
    "profile_effects", "effects" -> t("Profile Effects")
    "nameplates" -> t("Nameplates")
    "orbs" -> t("Orbs")
    "bundles" -> t("Bundles")
    else -> kind.replace('_', ' ').replaceFirstChar { it.uppercase() }
}

/**
 * Reading the state during composition makes each chip recompose when the chosen kind changes.
 */
private fun currentKind(kind: MutableState<String?>): String? = kind.value

// Picks a kind; tapping the selected one clears the filter back to all kinds.
private class KindSelect(private val kind: String, private val state: MutableState<String?>) : () -> Unit {
    /**
     * With state "orbs", tapping "orbs" gives null and tapping "bundles" gives "bundles".
     */
    override fun invoke() { state.value = if (state.value == kind) null else kind }
}
