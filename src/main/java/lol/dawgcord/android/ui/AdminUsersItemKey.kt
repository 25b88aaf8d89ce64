package lol.dawgcord.android.ui

/** Yields null for every item. */
object AdminUsersItemKey : (Any?) -> Nothing? {
  /**
   * The argument is ignored, so every item gets the same null result.
   */
  override fun invoke(idx: Any?): Nothing? = null
}
