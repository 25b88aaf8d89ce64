/*
 * Function object that calls start with its stored connection type when invoked.
 */
package lol.dawgcord.android.ui

internal class ConnectionStartAction(
    private val start: (String) -> Unit,
    private val type: String,
) : () -> Unit {
    override fun invoke() {
        start(type)
    }
}
