/*
 * Defines a fixed catalog of gradient presets and a lookup by id. Each entry is built from
 * positional arguments: an integer id, a name, a Boolean flag, a float, an integer and a list of
 * GradientStop values. Within every list the stop positions rise and stay between 0 and 100. The
 * list is built once, when the object is first used, and byId scans it in declaration order.
 */
package lol.dawgcord.android.ui.theme

/**
 * Being a Kotlin object, it gives every caller the same list instance.
 */
object GradientPresets {

    /**
     * Declaration order is not id order: the eight entries flagged true come first, and later ids
     * run 20, 21, then 19, 22, so a preset's index here must never be used as its id. Stop colors
     * are Long because values such as 0xFF56B69F exceed Int.MAX_VALUE (0x7FFFFFFF). Most presets
     * start after 0 and end before 100 (Neon Nights uses exactly 0, 50, 100). Retro Raincloud and
     * Retro Storm repeat a color at 26.38 and 49.92, so the color does not change across that
     * span.
     */
    val all: List<GradientPreset> = listOf(
        GradientPreset(
            0, "Mint Apple", true, 180f, 27,
            listOf(GradientStop(0xFF56B69FL, 6.15f), GradientStop(0xFF63BC61L, 48.70f), GradientStop(0xFF9ECA67L, 93.07f)),
        ),
        GradientPreset(
            1, "Citrus Sherbert", true, 180f, 27,
            listOf(GradientStop(0xFFF3B336L, 31.10f), GradientStop(0xFFEE8558L, 67.09f)),
        ),
        GradientPreset(
            2, "Retro Raincloud", true, 148.71f, 50,
            listOf(GradientStop(0xFF3A7CA1L, 5.64f), GradientStop(0xFF7F7EB9L, 26.38f), GradientStop(0xFF7F7EB9L, 49.92f), GradientStop(0xFF3A7CA1L, 73.12f)),
        ),
        GradientPreset(
            3, "Hanami", true, 38.08f, 50,
            listOf(GradientStop(0xFFEFAAB3L, 3.56f), GradientStop(0xFFEFD696L, 35.49f), GradientStop(0xFFA6DAA2L, 68.78f)),
        ),
        GradientPreset(
            4, "Sunrise", true, 154.19f, 50,
            listOf(GradientStop(0xFF9F4175L, 8.62f), GradientStop(0xFFC49064L, 48.07f), GradientStop(0xFFA6953DL, 76.04f)),
        ),
        GradientPreset(
            5, "Cotton Candy", true, 180.14f, 50,
            listOf(GradientStop(0xFFF4ABB8L, 8.50f), GradientStop(0xFFB1C2FCL, 94.28f)),
        ),
        GradientPreset(
            6, "LoFi Vibes", true, 179.52f, 27,
            listOf(GradientStop(0xFFA4C0F7L, 7.08f), GradientStop(0xFFA9E4E8L, 34.94f), GradientStop(0xFFB0E2B8L, 65.12f), GradientStop(0xFFCFDFA2L, 96.23f)),
        ),
        GradientPreset(
            7, "Desert Khaki", true, 38.99f, 50,
            listOf(GradientStop(0xFFE7DBD0L, 12.92f), GradientStop(0xFFDFD0B2L, 32.92f), GradientStop(0xFFE0D6A3L, 52.11f)),
        ),
        GradientPreset(
            8, "Sunset", false, 141.68f, 35,
            listOf(GradientStop(0xFF48288CL, 27.57f), GradientStop(0xFFDB7F4BL, 71.25f)),
        ),
        GradientPreset(
            9, "Chroma Glow", false, 128.92f, 15,
            listOf(GradientStop(0xFF0EB5BFL, 3.94f), GradientStop(0xFF4C0CE0L, 26.10f), GradientStop(0xFFA308A7L, 39.82f), GradientStop(0xFF9A53FFL, 56.89f), GradientStop(0xFF218BE0L, 76.45f)),
        ),
        GradientPreset(
            10, "Forest", false, 162.27f, 50,
            listOf(GradientStop(0xFF142215L, 11.20f), GradientStop(0xFF2D4D39L, 29.93f), GradientStop(0xFF454C32L, 48.64f), GradientStop(0xFF5A7C58L, 67.85f), GradientStop(0xFFA98E4BL, 83.54f)),
        ),
        GradientPreset(
            11, "Crimson Moon", false, 64.92f, 30,
            listOf(GradientStop(0xFF950909L, 16.17f), GradientStop(0xFF000000L, 72.00f)),
        ),
        GradientPreset(
            12, "Midnight Blurple", false, 48.17f, 24,
            listOf(GradientStop(0xFF5348CAL, 11.21f), GradientStop(0xFF140730L, 61.92f)),
        ),
        GradientPreset(
            13, "Mars", false, 170.82f, 50,
            listOf(GradientStop(0xFF895240L, 14.61f), GradientStop(0xFF8F4343L, 74.62f)),
        ),
        GradientPreset(
            14, "Dusk", false, 180f, 50,
            listOf(GradientStop(0xFF665069L, 12.84f), GradientStop(0xFF91A3D1L, 85.99f)),
        ),
        GradientPreset(
            15, "Under the Sea", false, 179.14f, 50,
            listOf(GradientStop(0xFF647962L, 1.91f), GradientStop(0xFF588575L, 48.99f), GradientStop(0xFF6A8482L, 96.35f)),
        ),
        GradientPreset(
            17, "Retro Storm", false, 148.71f, 61,
            listOf(GradientStop(0xFF3A7CA1L, 5.64f), GradientStop(0xFF58579AL, 26.38f), GradientStop(0xFF58579AL, 49.92f), GradientStop(0xFF3A7CA1L, 73.12f)),
        ),
        GradientPreset(
            18, "Neon Nights", false, 180f, 50,
            listOf(GradientStop(0xFF01A89EL, 0f), GradientStop(0xFF7D60BAL, 50f), GradientStop(0xFFB43898L, 100f)),
        ),
        GradientPreset(
            20, "Strawberry Lemonade", false, 161.03f, 32,
            listOf(GradientStop(0xFFAF1A6CL, 18.79f), GradientStop(0xFFC26B20L, 49.76f), GradientStop(0xFFE7A525L, 80.72f)),
        ),
        GradientPreset(
            21, "Aurora", false, 239.16f, 34,
            listOf(GradientStop(0xFF062053L, 10.39f), GradientStop(0xFF191FBBL, 26.87f), GradientStop(0xFF13929AL, 48.31f), GradientStop(0xFF218573L, 64.98f), GradientStop(0xFF051A81L, 92.50f)),
        ),
        GradientPreset(
            19, "Sepia", false, 69.98f, 50,
            listOf(GradientStop(0xFF857664L, 14.14f), GradientStop(0xFF5B4421L, 60.35f)),
        ),
        GradientPreset(
            22, "Blurple Twilight", false, 47.61f, 50,
            listOf(GradientStop(0xFF2C3FE7L, 11.18f), GradientStop(0xFF261D83L, 64.54f)),
        ),
    )

    /**
     * Returns the first preset whose id equals the argument, or null when none matches. If two
     * entries ever shared an id, the earlier one in the list would always win.
     */
    fun byId(id: Int?): GradientPreset? {
        // A linear scan over the 22 entries, in list order.
        return all.firstOrNull { it.id == id }
    }
}
