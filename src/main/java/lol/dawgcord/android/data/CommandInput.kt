package lol.dawgcord.android.data

import kotlin.math.abs
import kotlin.math.floor
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Reading a command's option tree, and turning what the user typed into the payload Discord
 * expects.
 */
object CommandInput {
    /**
     * Subcommand levels hold their own options, so the deepest chosen level wins; with an empty
     * path the command's top-level options are read. A missing list gives empty.
     */
    fun options(command: JsonObject, path: List<JsonObject>): List<JsonObject> {
        val container = path.lastOrNull() ?: command
        return container.arr("options")?.objects() ?: emptyList()
    }

    /** Option type, defaulting to 3 (string). */
    fun type(option: JsonObject): Int = option.int("type") ?: 3

    /** True while the level still hands out subcommand choices (types 1 and 2) rather than an argument form. */
    fun isSubcommandLevel(options: List<JsonObject>): Boolean =
        options.any { type(it) == 1 || type(it) == 2 }

    /**
     * A missing or non-boolean flag counts as optional.
     */
    fun required(option: JsonObject): Boolean = option.bool("required") == true

    fun choices(option: JsonObject): List<JsonObject> =
        option.arr("choices")?.objects() ?: emptyList()

    /** True when the option is flagged for autocomplete, has no fixed choices and is a string, integer or number. */
    fun autocompletes(option: JsonObject): Boolean =
        option.bool("autocomplete") == true &&
            choices(option).isEmpty() &&
            type(option) in listOf(3, 4, 10)

    fun channelTypes(option: JsonObject): List<Int> =
        option.arr("channel_types")?.ints() ?: emptyList()

    /** The choice's value as text, or empty when it has none. */
    fun choiceValue(choice: JsonObject): String =
        (choice["value"] as? JsonPrimitive)?.contentOrNull ?: ""

    private fun bound(option: JsonObject, key: String): Double? =
        (option[key] as? JsonPrimitive)?.doubleOrNull

    /**
     * Whole finite bounds print without a fraction, e.g. 5.0 shows as "5" and 2.5 as "2.5".
     * Infinity keeps its text because toLong would clamp it.
     */
    private fun shown(value: Double): String =
        if (value == floor(value) && !value.isInfinite()) value.toLong().toString()
        else value.toString()

    /** Accepts a comma as decimal separator; non-finite results are rejected. */
    fun parseNumber(raw: String): Double? {
        val value = raw.trim().replace(',', '.').toDoubleOrNull() ?: return null
        return if (abs(value) <= Double.MAX_VALUE) value else null
    }

    /**
     * Only whole numbers within Long range parse; "3.0" or "1,5" give null.
     */
    fun parseInteger(raw: String): Long? = raw.trim().toLongOrNull()

    /** Null once the value is usable, otherwise the reason it isn't. */
    fun problem(option: JsonObject, raw: String?): OptionProblem? {
        val text = raw?.trim().orEmpty()
        // Whitespace-only input counts as empty, which fails only required options.
        if (text.isEmpty()) return if (required(option)) OptionProblem.Required else null

        val listed = choices(option)
        // The choice check runs before any type check and compares the trimmed text with each
        // choice value's text.
        if (listed.isNotEmpty() && listed.none { choiceValue(it) == text }) {
            return OptionProblem.NotAChoice
        }

        when (type(option)) {
            3 -> { // string
                // Length counts code points, so an emoji made of a surrogate pair counts as one.
                val length = text.codePointCount(0, text.length)
                option.int("min_length")?.let { if (length < it) return OptionProblem.TooShort(it) }
                option.int("max_length")?.let { if (length > it) return OptionProblem.TooLong(it) }
            }
            4 -> { // integer
                val number = parseInteger(text) ?: return OptionProblem.NotWholeNumber
                // The Long is compared against a Double bound, so a bound of 2.5 rejects 2.
                bound(option, "min_value")?.let { if (number < it) return OptionProblem.TooSmall(shown(it)) }
                bound(option, "max_value")?.let { if (number > it) return OptionProblem.TooBig(shown(it)) }
            }
            10 -> { // number
                val number = parseNumber(text) ?: return OptionProblem.NotNumber
                bound(option, "min_value")?.let { if (number < it) return OptionProblem.TooSmall(shown(it)) }
                bound(option, "max_value")?.let { if (number > it) return OptionProblem.TooBig(shown(it)) }
            }
        }
        return null
    }

    /** Options without a name are not checked. */
    fun ready(options: List<JsonObject>, values: Map<String, String>): Boolean =
        options.all { option -> option.str("name")?.let { problem(option, values[it]) } == null }

    private fun typedValue(type: Int, raw: String): JsonPrimitive = when (type) {
        // Text that doesn't parse becomes 0 or 0.0, and a boolean is true only for the exact
        // lowercase "true".
        4 -> JsonPrimitive(parseInteger(raw) ?: 0L)
        10 -> JsonPrimitive(parseNumber(raw) ?: 0.0)
        5 -> JsonPrimitive(raw == "true")
        else -> JsonPrimitive(raw)
    }

    /** The filled options as typed values, skipping blank ones. */
    fun leaf(options: List<JsonObject>, values: Map<String, String>): JsonArray = buildJsonArray {
        for (option in options) {
            val name = option.str("name") ?: continue
            // Values are trimmed, and absent or blank ones are left out entirely.
            val value = values[name]?.trim() ?: continue
            if (value.isEmpty()) continue
            val optionType = type(option)
            addJsonObject {
                put("type", optionType)
                put("name", name)
                put("value", typedValue(optionType, value))
            }
        }
    }

    /**
     * The focused field goes as its raw text without validation and marked as focused; other
     * filled fields go as typed values once they pass validation.
     */
    fun autocompleteLeaf(
        options: List<JsonObject>,
        values: Map<String, String>,
        focused: String,
    ): JsonArray = buildJsonArray {
        for (option in options) {
            val name = option.str("name") ?: continue
            val optionType = type(option)
            val value = values[name]?.trim() ?: ""
            if (name == focused) {
                addJsonObject {
                    // The focused value is sent untrimmed and as a string even for numeric types,
                    // and empty when unset.
                    put("type", optionType); put("name", name); put("value", values[name] ?: "")
                    put("focused", true)
                }
            } else if (value.isNotEmpty() && problem(option, value) == null) {
                addJsonObject { put("type", optionType); put("name", name); put("value", typedValue(optionType, value)) }
            }
        }
    }

    /** Wrap the leaf options in whatever subcommand levels lead down to them. */
    fun wrap(path: List<JsonObject>, leaf: JsonArray): JsonArray {
        var inner = leaf
        // Building from the innermost level outward leaves path[0] outermost. For example, [group,
        // sub] gives [{group, options:[{sub, options: leaf}]}].
        for (level in path.asReversed()) {
            val built = inner
            inner = buildJsonArray {
                addJsonObject {
                    // A level without a type is sent as a subcommand (1).
                    put("type", level.int("type") ?: 1)
                    put("name", level.str("name") ?: "")
                    put("options", built)
                }
            }
        }
        return inner
    }

    /**
     * Follow the more specific commands spelled out in the slash text and return the path taken,
     * or null when a word names no subcommand.
     */
    fun typedPath(command: JsonObject, words: List<String>): List<JsonObject>? {
        var options = command.arr("options")?.objects() ?: emptyList()
        val path = mutableListOf<JsonObject>()
        for (word in words) {
            // An empty word, such as one after a trailing space, ends the walk with the path so
            // far.
            if (word.isEmpty()) return path
            // Once a level takes arguments, the remaining words are argument text, not subcommand
            // names.
            if (!isSubcommandLevel(options)) return path
            // Names match case-insensitively, and an option without a name never matches.
            val match = options.firstOrNull { it.str("name").equals(word, true) } ?: return null
            path += match
            options = match.arr("options")?.objects() ?: emptyList()
        }
        return path
    }

    /** A choice resolved to its name and value, carrying the numeric value when it is one. */
    fun choiceOf(o: JsonObject): Pair<String, String>? {
        val value = o["value"] as? JsonPrimitive ?: return null
        // A whole value is written through Long, and anything else uses its text. The name falls
        // back to the value.
        val raw = value.longOrNull?.toString() ?: value.contentOrNull ?: return null
        return (o.str("name") ?: raw) to raw
    }
}
