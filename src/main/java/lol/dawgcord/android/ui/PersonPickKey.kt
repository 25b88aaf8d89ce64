/*
 * Turns a key function over PersonHit into one over list indices.
 */
package lol.dawgcord.android.ui

private class PersonPickKey(
    private val key: (PersonHit) -> Any,
    private val items: List<PersonHit>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
