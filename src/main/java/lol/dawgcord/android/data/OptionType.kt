/*
 * Integer codes for each kind of command option: subcommands use 1 and 2, and value kinds use 3 to
 * 11.
 */
package lol.dawgcord.android.data

object OptionType {
    const val SUB_COMMAND = 1
    const val SUB_COMMAND_GROUP = 2
    const val STRING = 3
    const val INTEGER = 4
    const val BOOLEAN = 5
    const val USER = 6
    const val CHANNEL = 7
    const val ROLE = 8
    const val MENTIONABLE = 9
    const val NUMBER = 10
    const val ATTACHMENT = 11
}
