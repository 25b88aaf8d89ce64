/*
 * Shows each admin report as one settings row in the column, in list order. A report's title is
 * its AI categories or its stated reason, and its subtitle joins AI confidence, target name, guild
 * name and age with " · ". Tapping a row pushes the admin route for that report id. The private
 * helpers below read an AI flag's "elements" object, which may list categories either as an array
 * or as a map of name to flag.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.double
import lol.dawgcord.android.data.strings
import kotlin.math.roundToInt
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.parseTime
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.Palette

internal class AdminReportItem(
    private val list: List<JsonObject>,
    private val model: AppViewModel,
    private val palette: Palette,
) {
    @Composable
    fun invoke(scope: ColumnScope) {
                for (report in list) {
                    // Reports with no string id are skipped entirely, because the id builds the
                    // click route and keys the remembered click handler.
                    val id = report.str("id") ?: continue
                    val target = report.obj("reported_user")
                    // Only type "ai_message" is treated as an AI flag; every other type uses the
                    // plain reason path.
                    val isAi = report.str("type") == "ai_message"
                    val elements = report.obj("elements")
                    val categories = if (isAi) aiCategories(elements) else emptyList()
                    // If an AI report has no flagged categories, the joined string is blank and
                    // the title falls back to "AI flag".
                    val categoryLabel =
                        if (isAi) categories.joinToString(", ") { aiCategoryLabel(it) }
                            .ifBlank { t("AI flag") }
                        else report.str("reason") ?: t("Report")
                    // listOfNotNull drops missing parts, so absent guild or time leave no empty
                    // segment. For example, confidence 0.874 (shown as 87), guild "Lounge" and a
                    // recent time give "AI · 87% sure · Lounge · " followed by the short age.
                    val sub = listOfNotNull(
                        if (isAi) {
                            val conf = aiConfidence(elements)
                            if (conf != null) t("AI · %d%% sure", conf) ?: t("AI moderation")
                            else t("AI moderation")
                        } else null,
                        target?.let {
                            // The target name prefers global_name, then username, then id, and
                            // falls back to an empty name.
                            t("Against %s", it.str("global_name") ?: it.str("username") ?: it.str("id") ?: "")
                        },
                        report.obj("guild")?.str("name"),
                        parseTime(report.str("created_at"))?.let(::shortAge),
                    ).joinToString(" · ")
                    SettingsRow(
                        label = categoryLabel,
                        sub = sub,
                        rows = { AdminReportDetail(report, palette, aiMode = isAi) },
                        onClick = remember(model, id) { { model.nav.push(Route.Admin("report", "$id")) } },
                    )
                }
    }
}

// An AI flag's elements: "categories" as a list of names, or as a name → flagged map.
private fun aiCategories(elements: JsonObject?): List<String> =
    elements?.arr("categories")?.strings()
        ?: elements?.obj("categories")?.filterValues { (it as? JsonPrimitive)?.booleanOrNull == true }?.keys?.toList().orEmpty()

// "self_harm/intent" → "Self harm intent".
private fun aiCategoryLabel(category: String): String =
    category.replace('_', ' ').replace('/', ' ').replaceFirstChar { it.uppercase() }

// Confidence as a whole percent; a 0..1 score is scaled up.
private fun aiConfidence(elements: JsonObject?): Int? =
    elements?.double("confidence")?.let { (if (it <= 1.0) it * 100 else it).roundToInt() }
