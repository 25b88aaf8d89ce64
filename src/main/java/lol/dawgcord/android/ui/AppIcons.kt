/*
 * Lets the user pick among alternate launcher icons, each one a manifest activity-alias named from
 * its variant id. The list of variants drives both reading and writing: current asks the package
 * manager which alias is live, and set enables one alias and disables every other one, including
 * retired ids. migrate uses set to move anyone still on a retired alias back to Default.
 */
package lol.dawgcord.android.ui

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.DrawableRes
import lol.dawgcord.android.R

/** Alternate launch icons. Each variant is an <activity-alias> in the manifest, disabled by default; “Default” is enabled.
 *  Selecting one calls setComponentEnabledSetting which makes Android hot-swap the launcher icon + name. */
object AppIcons {
    /**
     * id becomes the alias class suffix and is what current returns and set takes; name is the
     * label shown for it; bg and fg are drawable resource ids for the icon layers.
     */
    class Variant(val id: String, val name: String, @DrawableRes val bg: Int, @DrawableRes val fg: Int)

    /**
     * The order matters: current returns the first match, and Default comes first.
     */
    val all = listOf(
        Variant("Default", "Dawgcord", R.drawable.ic_launcher_bg_default, R.drawable.ic_launcher_fg_default),
        Variant("Midnight", "Onyx", R.drawable.ic_launcher_bg_midnight, R.drawable.ic_launcher_fg_midnight),
        Variant("Light", "Light", R.drawable.ic_launcher_bg_light, R.drawable.ic_launcher_fg_light),
        Variant("Blurple", "Midnight Blurple", R.drawable.ic_launcher_bg_blurple, R.drawable.ic_launcher_fg_blurple),
        Variant("Pink", "Cotton Candy", R.drawable.ic_launcher_bg_pink, R.drawable.ic_launcher_fg_pink),
        Variant("Green", "Mint Apple", R.drawable.ic_launcher_bg_green, R.drawable.ic_launcher_fg_green),
        Variant("Sunset", "Sunset", R.drawable.ic_launcher_bg_sunset, R.drawable.ic_launcher_fg_sunset),
        Variant("Ocean", "Aurora", R.drawable.ic_launcher_bg_ocean, R.drawable.ic_launcher_fg_ocean),
        Variant("Chroma", "Chroma Glow", R.drawable.ic_launcher_bg_chroma, R.drawable.ic_launcher_fg_chroma),
        Variant("Neon", "Neon Nights", R.drawable.ic_launcher_bg_neon, R.drawable.ic_launcher_fg_neon),
        Variant("Crimson", "Crimson Moon", R.drawable.ic_launcher_bg_crimson, R.drawable.ic_launcher_fg_crimson),
        Variant("Forest", "Forest", R.drawable.ic_launcher_bg_forest, R.drawable.ic_launcher_fg_forest),
        Variant("Strawberry", "Strawberry Lemonade", R.drawable.ic_launcher_bg_strawberry, R.drawable.ic_launcher_fg_strawberry),
        Variant("Grape", "Grape Soda", R.drawable.ic_launcher_bg_grape, R.drawable.ic_launcher_fg_grape),
        Variant("Citrus", "Citrus Punch", R.drawable.ic_launcher_bg_citrus, R.drawable.ic_launcher_fg_citrus),
        Variant("Sea", "Under The Sea", R.drawable.ic_launcher_bg_sea, R.drawable.ic_launcher_fg_sea),
        Variant("Bubblegum", "Bubblegum", R.drawable.ic_launcher_bg_bubblegum, R.drawable.ic_launcher_fg_bubblegum),
        Variant("Lemon", "Lemon Lime", R.drawable.ic_launcher_bg_lemon, R.drawable.ic_launcher_fg_lemon),
        Variant("Dusk", "Dusk", R.drawable.ic_launcher_bg_dusk, R.drawable.ic_launcher_fg_dusk),
        Variant("Mono", "Greyscale", R.drawable.ic_launcher_bg_mono, R.drawable.ic_launcher_fg_mono),
        Variant("Sakura", "Sakura", R.drawable.ic_launcher_bg_sakura, R.drawable.ic_launcher_fg_sakura),
    )

    // Icons no longer offered; their activity-alias components may still be enabled,
    // so a user currently on one gets switched to Default.
    private val retired = listOf("Classic")

    /**
     * For example, id "Pink" maps to the component lol.dawgcord.android.IconPink in this app's
     * package.
     */
    private fun component(ctx: Context, id: String) =
        ComponentName(ctx.packageName, "lol.dawgcord.android.Icon$id")

    fun current(ctx: Context): String {
        val pm = ctx.packageManager
        // Example: after set(ctx, "Pink"), Default is DISABLED and Pink is ENABLED, so this
        // returns "Pink". Retired ids are not checked here, so a user on a retired alias reads as
        // "Default".
        return all.firstOrNull { v ->
            when (pm.getComponentEnabledSetting(component(ctx, v.id))) {
                // An alias that was never changed keeps its manifest state, and only Default is
                // live in that state, as on a fresh install.
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> v.id == "Default"
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
                else -> false
            }
        }?.id ?: "Default"
    }

    fun set(ctx: Context, id: String) {
        val pm = ctx.packageManager
        // If any call throws, the rest of the loop is skipped silently, which can leave more than
        // one alias enabled.
        runCatching {
            // The target is enabled before the others are disabled, so no step leaves every alias
            // off. DONT_KILL_APP keeps the process running.
            pm.setComponentEnabledSetting(component(ctx, id),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            // Disable all the others, including any retired alias components, so only one is live.
            (all.map { it.id } + retired).filter { it != id }.forEach { other ->
                pm.setComponentEnabledSetting(component(ctx, other),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
            }
        }
    }

    /** If the user is on a retired icon, move them to Default. */
    fun migrate(ctx: Context) {
        val pm = ctx.packageManager
        // If a lookup fails, it yields null, which never equals ENABLED, so that id is skipped.
        if (retired.any { id ->
            runCatching { pm.getComponentEnabledSetting(component(ctx, id)) }.getOrNull() ==
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        }) set(ctx, "Default")
    }
}
