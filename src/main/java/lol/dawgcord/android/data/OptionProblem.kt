/*
 * Lists each way a command option's value can fail as a sealed class, so a `when` over it can be
 * exhaustive; each limit case carries the bound it broke.
 */
package lol.dawgcord.android.data

/**
 * Why a command option's value doesn't work.
 */
sealed class OptionProblem {
    data object Required : OptionProblem()
    data class TooShort(val min: Int) : OptionProblem()
    data class TooLong(val max: Int) : OptionProblem()
    /**
     * Numeric bounds are held as strings, unlike the Int length bounds above.
     */
    data class TooSmall(val min: String) : OptionProblem()
    data class TooBig(val max: String) : OptionProblem()
    data object NotAChoice : OptionProblem()
    data object NotWholeNumber : OptionProblem()
    data object NotNumber : OptionProblem()
}
