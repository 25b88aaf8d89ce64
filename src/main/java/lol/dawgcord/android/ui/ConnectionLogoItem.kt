/*
 * Holds a connection type so its logo can be drawn later through Content.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable

internal class ConnectionLogoItem(private val type: String) {
    @Composable
    fun Content() {
        ConnectionLogo(type)
    }
}
