package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

// One chip per tab; tapping a chip selects its index.
private fun LazyListScope.channelTabItems(tabs: List<String>, tab: MutableState<Int>) {
    // The chip whose index equals tab.value is shown as selected.
    items(tabs.size) { i ->
        Chip(tabs[i], tab.value == i, { tab.value = i })
    }
}
