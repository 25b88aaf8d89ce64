/*
 * Wraps onPick as a no-argument action that passes the hit's id.
 */
package lol.dawgcord.android.ui

private class PersonPickAction(
    private val onPick: (String) -> Unit,
    private val hit: PersonHit,
) : () -> Unit {

    override fun invoke() = onPick(hit.id)
}
