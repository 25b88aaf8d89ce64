package lol.dawgcord.android.ui

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import lol.dawgcord.android.R
import lol.dawgcord.android.data.NameStyle
import lol.dawgcord.android.i18n.t

/**
 * Custom name fonts + effects, looked up by id.
 *
 * Some fonts ship as bundled assets in res/font/, the rest map to a system family.
 * Fonts with `inPicker = false` still resolve by id but are never rolled by [NameStyles.random].
 */
data class NameFont(
  val id: Int,
  val name: String,
  val family: FontFamily?,
  val weight: FontWeight = FontWeight.Normal,
  val style: FontStyle = FontStyle.Normal,
  val spacing: Float = 0f,          // letter spacing in em (e.g. Tempo 0.02)
  val scaleX: Float = 1f,           // horizontal stretch
  val inPicker: Boolean = true,
)

/**
 * colorCount decides how many colours a style renders, and which template pool random() draws
 * from.
 */
data class NameEffect(
  val id: Int,
  val name: String,
  val colorCount: Int = 1,          // how many picker colours this effect renders with
)

/** A bundled font resource in its normal and bold weights. */
private fun bundled(res: Int): FontFamily =
  FontFamily(Font(res, FontWeight.Normal), Font(res, FontWeight.Bold))

object NameStyles {
  /**
   * This must equal the id of the "Default" entry in fonts.
   */
  const val DEFAULT_FONT = 11

  /**
   * These ids must match the ids in effects; applyTo tests the same raw numbers.
   */
  const val SOLID = 1
  const val GRADIENT = 2
  const val NEON = 3
  const val TOON = 4
  const val POP = 5
  const val GLOW = 6
  const val PRISM = 7

  /**
   * Lookup is by id, not position, so ids need not be in order or contiguous. A duplicate id would
   * be shadowed by the earlier entry.
   */
  val fonts: List<NameFont> = listOf(
    NameFont(11, "Default", FontFamily.SansSerif, FontWeight.Bold),
    NameFont(1, "Tempo", bundled(R.font.name_tempo), spacing = 0.02f),
    NameFont(3, "Sakura", bundled(R.font.name_sakura)),
    NameFont(4, "Jellybean", bundled(R.font.name_jellybean)),
    NameFont(6, "Modern", bundled(R.font.name_modern), FontWeight.Bold),
    NameFont(7, "Medieval", FontFamily.Serif, FontWeight.Bold),
    NameFont(8, "8Bit", bundled(R.font.name_8bit)),
    NameFont(10, "Vampyre", bundled(R.font.name_vampyre)),
    NameFont(13, "Monkey Bars", bundled(R.font.name_monkey_bars), FontWeight.Bold),
    NameFont(14, "Mainframe", bundled(R.font.name_mainframe), FontWeight.Bold),
    NameFont(16, "Journal", bundled(R.font.name_journal), FontWeight.Bold),
    NameFont(2, "Bio Rhyme", FontFamily.Serif, FontWeight.ExtraBold, inPicker = false),
    NameFont(5, "Compagnon", FontFamily.Monospace, inPicker = false),
    NameFont(9, "Ribes", FontFamily.SansSerif, FontWeight.Black, inPicker = false),
    NameFont(12, "Zilla Slab", FontFamily.Serif, FontWeight.Bold, inPicker = false),
    NameFont(15, "New Rocker", FontFamily.Serif, FontWeight.Bold, FontStyle.Italic, inPicker = false),
    NameFont(17, "Hexagon", FontFamily.Monospace, FontWeight.Bold, inPicker = false),
  )

  val effects: List<NameEffect> = listOf(
    NameEffect(1, "Solid"),
    NameEffect(2, "Gradient", colorCount = 2),
    NameEffect(3, "Neon"),
    NameEffect(4, "Toon"),
    NameEffect(5, "Pop"),
    NameEffect(6, "Glow"),
    NameEffect(7, "Prism", colorCount = 5),
  )

  /**
   * A null or unknown id returns null, so callers keep their base style.
   */
  fun font(id: Int?): NameFont? = fonts.firstOrNull { it.id == id }
  fun effect(id: Int?): NameEffect? = effects.firstOrNull { it.id == id }
  /**
   * Unknown ids still get a translated label, "Default" or "Solid".
   */
  fun fontName(id: Int?): String = t(font(id)?.name ?: "Default")
  fun effectName(id: Int?): String = t(effect(id)?.name ?: "Solid")
  /**
   * An unknown effect renders with one colour.
   */
  fun colorCount(effectId: Int?): Int = effect(effectId)?.colorCount ?: 1

  /** Fixed colour templates for the multi-colour effects; one is picked whole, not
   *  mixed from the palette. */
  val gradientTemplates: List<List<Int>> = listOf(
    listOf(0x5865F2, 0xEB459E), listOf(0xFF7A00, 0xFFD000), listOf(0x00C6FF, 0x0072FF),
    listOf(0xF953C6, 0xB91D73), listOf(0x43E97B, 0x38F9D7), listOf(0xFA709A, 0xFEE140),
    listOf(0x7F00FF, 0xE100FF), listOf(0xED4245, 0x5865F2),
  )
  /**
   * Each row holds five colours, matching Prism's colorCount.
   */
  val prismTemplates: List<List<Int>> = listOf(
    listOf(0xFF0000, 0xFF9900, 0xFFEE00, 0x33DD55, 0x3399FF),
    listOf(0xFF5ECD, 0xB65CFF, 0x5C7CFF, 0x5CE1FF, 0x5CFFB1),
    listOf(0xFF6B6B, 0xFFA36B, 0xFFE66B, 0xA3FF6B, 0x6BFFD8),
    listOf(0x2B2E83, 0x5A33C7, 0xB13CE0, 0xF25FBD, 0xFF9AA2),
    listOf(0x00F5A0, 0x00D9F5, 0x0096F5, 0x6A5CFF, 0xC85CFF),
    listOf(0xFFD1DC, 0xFFE5B4, 0xFFFACD, 0xD4F0F0, 0xE0D4FF),
  )

  /** A random style: a random effect, a whole template for the multi-colour effects
   *  (one palette colour otherwise) and a random picker font. */
  fun random(): NameStyle {
    val e = effects.random()
    // Only colorCount 2 and 5 have template pools. Any other count, including 1, gets one colour
    // from the fixed palette.
    val colors = when (e.colorCount) {
      2 -> gradientTemplates.random()
      5 -> prismTemplates.random()
      else -> listOf(listOf(0x5865F2, 0xEB459E, 0x57F287, 0xFEE75C, 0xED4245, 0x9B59B6, 0x1ABC9C).random())
    }
    // Pick the font from the picker fonts only.
    val f = fonts.filter { it.inPicker }.random()
    // The font id is always one with inPicker set.
    return NameStyle(f.id, e.id, colors)
  }
}
