/*
 * Fixed composable lambdas that a lazy list can use as items: two section headers and an
 * empty-state message for before any search. Each label goes through t before it is shown, and
 * both headers use the same label and insets.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t

/**
 * Typed as a LazyItemScope extension so it fits a lazy list item slot directly. Its 16dp start and
 * 12dp top insets match suggestedHeader.
 */
internal val groupDmsHeader: @Composable LazyItemScope.() -> Unit = {
    SectionLabel(t("Group DMs"), Modifier.padding(start = 16.dp, top = 12.dp))
}

/**
 * Change these insets together with groupDmsHeader so the headers stay aligned.
 */
internal val suggestedHeader: @Composable LazyItemScope.() -> Unit = {
    SectionLabel(t("Suggested"), Modifier.padding(start = 16.dp, top = 12.dp))
}

// Shown before anything has been searched for.
internal val searchEmptyState: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
        t("Search in DMs"),
        t("Find people, messages, media and files from all your conversations."),
        Icons.Filled.History
    )
}
