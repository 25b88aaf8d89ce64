/*
 * Data for a confirmation prompt; danger defaults to true and input to null.
 */
package lol.dawgcord.android.ui

data class ConfirmDialog(val title: String, val body: String, val confirm: String, val danger: Boolean = true, val input: String? = null, val action: (String) -> Unit)
