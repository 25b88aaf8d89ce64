package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

// Libellé du bouton « sauvegarder » de l'écran de statut.
@Composable
private fun SetStatusSaveText(p: Palette) = Text(t("Save"), color = p.brandText, fontWeight = FontWeight.SemiBold)
