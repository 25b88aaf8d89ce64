package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.i18n.t

@Composable
internal fun ColumnScope.ProfileLevelRows(
    model: AppViewModel,
    profileLevel: MutableState<Int?>,
) {
    // The first value of each triple is the level sent in the PATCH body.
    val options = listOf(
        Triple(0, t("Friends & All Servers"), t("Your friends and everyone in your servers see your full profile.")),
        Triple(1, t("Friends & Small Servers Only"), t("Your friends and people in servers with 200 members or fewer see your full profile.")),
        Triple(2, t("Friends Only"), t("Only your friends see your full profile.")),
    )
    for ((level, name, description) in options) {
        val selected = profileLevel.value == level
        // Keyed on level and model, so the lambda survives recomposition. It reads profileLevel
        // when clicked, not when composed.
        val onClick = remember(level, model) {
            {
                // Captured before the selection changes, so a failed PATCH can restore it. The
                // selection updates immediately, before the server answers.
                val previous = profileLevel.value
                profileLevel.value = level
                model.launch {
                    runCatching {
                        model.rest.send(
                            "PATCH",
                            "/users/@me/profile-privacy",
                            buildJsonObject { put("level", level) },
                        )
                    }.onFailure {
                        // Restore the previous choice when the server rejects the change
                        profileLevel.value = previous
                        model.toast = errorText(it)
                    }
                }
            }
        }
        RadioRow(
            title = name,
            selected = selected,
            onClick = onClick,
            description,
        )
    }
}
