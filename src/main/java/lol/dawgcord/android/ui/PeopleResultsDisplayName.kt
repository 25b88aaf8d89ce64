package lol.dawgcord.android.ui

import lol.dawgcord.android.data.User

/** Yields a user's display name. */
private object PeopleResultsDisplayName : (User) -> CharSequence {
    /**
     * Returns the name as stored, with no trimming or fallback applied.
     */
    override fun invoke(it: User): CharSequence = it.displayName
}
