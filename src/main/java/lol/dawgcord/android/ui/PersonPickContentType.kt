/*
 * Turns a content-type function over PersonHit into one over list indices.
 */
package lol.dawgcord.android.ui

private class PersonPickContentType(
    private val contentType: (PersonHit) -> Any?,
    private val items: List<PersonHit>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
