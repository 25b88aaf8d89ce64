/*
 * Lists every language from I18n as a radio row, and marks the row whose code equals the current
 * locale.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.i18n.I18n

@Composable
fun ColumnScope.LanguageRows(vm: AppViewModel) {
    // Clicking a row stores the code through the view model, then calls
    // createNotificationChannels.
    I18n.languages.forEach { lang ->
        RadioRow(
            title = lang.native,
            selected = I18n.locale == lang.code,
            onClick = { vm.setLanguage(lang.code); DawgcordApp.instance.createNotificationChannels() },
            subtitle = lang.english,
            leading = { Text(lang.flag, fontSize = 22.sp) },
        )
    }
}
