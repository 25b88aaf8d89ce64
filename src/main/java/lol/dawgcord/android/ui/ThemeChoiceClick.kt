package lol.dawgcord.android.ui

// Click handler for a theme swatch: applies the chosen theme.
internal class ThemeChoiceClick(
    private val choice: ThemeChoice,
    private val vm: AppViewModel,
) : () -> Unit {
    /**
     * Delegates to the choice itself, so no theme logic lives here.
     */
    override fun invoke() = choice.apply(vm)
}
