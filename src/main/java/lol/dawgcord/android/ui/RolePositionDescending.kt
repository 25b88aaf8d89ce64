package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Role

/** Orders roles highest position first. */
class RolePositionDescending : Comparator<Role> {

    /**
     * The operands are swapped, so position 5 sorts before 2.
     */
    override fun compare(a: Role, b: Role): Int = b.position.compareTo(a.position)
}
