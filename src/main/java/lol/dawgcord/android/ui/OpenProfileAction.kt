/*
 * No-argument callback that opens the profile of the relationship's user, passing null as the
 * second argument.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Relationship

internal class OpenRelationshipAction(private val vm: AppViewModel, private val relationship: Relationship) : Function0<Unit> {
  override operator fun invoke() {
    vm.openProfile(relationship.userId, null)
  }
}
