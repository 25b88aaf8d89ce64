/*
 * Lists NameStyles.effects as radio rows in a column, marking the entry matching the current
 * effectId; tapping one stores it and calls close.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.NameStyle
import lol.dawgcord.android.i18n.t

// ─── EFFECT RADIO LIST ───────────────────────────────────────────────────────

internal class NameStyleScreenEffects(
  private val style: MutableState<NameStyle>,
  private val close: () -> Unit,
) {
  @Composable
  operator fun ColumnScope.invoke() {
	for (fx in NameStyles.effects) {
	  val label = t(fx.name)
	  val selected = fx.id == style.value.effectId
	  DRadioRow(label, selected) {
		// The style is updated before close runs, so the choice is stored first.
		style.value = withEffect(style.value, fx.id)
		close()
	  }
	}
  }
}
