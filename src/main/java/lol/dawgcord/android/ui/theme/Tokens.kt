/*
 * Holds a fixed table of named color tokens, each a Token built from four Long color literals
 * followed by two optional GradientRule values. Tokens is a Kotlin object, so all entries are
 * constructed together, in declaration order, on first access, and are then shared by every
 * reader. Nothing in this table chooses among the four colors or applies a rule; it only supplies
 * values. Every token passes either two GradientRule values or two nulls, never one of each.
 */
package lol.dawgcord.android.ui.theme

/**
 * Many properties repeat another's four colors exactly, but each makes its own Token call, so
 * changing a shared shade means editing every copy. For example, TEXT_DEFAULT, INPUT_TEXT_DEFAULT
 * and ICON_DEFAULT all hold 0xFF2E2E34, 0xFFF3F3F4, 0xFFEFEFF1 and 0xFFD4D5D8.
 */
object Tokens {
    /**
     * In the second color slot the background ladder rises in every channel from LOWEST through
     * SURFACE_HIGHEST: 0x2C2D32, 0x323339, 0x36373E, 0x393A41, 0x3C3D45, 0x3F4048. New steps
     * should keep that order.
     */
    val BACKGROUND_BASE_LOWEST: Token = Token(0xFFF3F3F4L, 0xFF2C2D32L, 0xFF121214L, 0xFF000000L, GradientRule("white", 0.8f, null, null), GradientRule("black", 0.7f, null, null))
    val BACKGROUND_BASE_LOWER: Token = Token(0xFFFBFBFBL, 0xFF323339L, 0xFF1A1A1EL, 0xFF000000L, GradientRule("white", 0.8f, null, null), GradientRule("black", 0.7f, null, null))
    val BACKGROUND_BASE_LOW: Token = Token(0xFFFBFBFBL, 0xFF36373EL, 0xFF202024L, 0xFF000000L, GradientRule("white", 0.8f, null, null), GradientRule("black", 0.7f, null, null))
    /**
     * The two rules mirror each other: the first passes "0.9" and the second "0.1", which sum to
     * 1. The same mirroring appears below with "0.08" and "0.92".
     */
    val BACKGROUND_SURFACE_HIGH: Token = Token(0xFFFFFFFFL, 0xFF393A41L, 0xFF242429L, 0xFF0A0A0CL, GradientRule("mid", 1.0f, "0.9", null), GradientRule("mid", 1.0f, "0.1", null))
    /**
     * This is the only step in the base/surface ladder with no gradient rules.
     */
    val BACKGROUND_SURFACE_HIGHER: Token = Token(0xFFFFFFFFL, 0xFF3C3D45L, 0xFF28282DL, 0xFF121214L, null, null)
    val BACKGROUND_SURFACE_HIGHEST: Token = Token(0xFFFFFFFFL, 0xFF3F4048L, 0xFF2C2D32L, 0xFF17181BL, GradientRule("white", 0.5f, null, null), GradientRule("black", 0.5f, null, null))
    /**
     * The MOD tokens share the RGB 97979F and differ only in the top (ARGB alpha) byte. MUTED
     * 0x14=20, SUBTLE 0x1F=31, NORMAL 0x29=41 and STRONG 0x3D=61 give about 8%, 12%, 16% and 24%
     * of 255.
     */
    val BACKGROUND_MOD_SUBTLE: Token = Token(0x1F97979FL, 0x1F97979FL, 0x1F97979FL, 0x1F97979FL, GradientRule("secondary", 0.075f, "0.08", "1"), GradientRule("secondary", 0.075f, "0.92", "1"))
    /**
     * NORMAL is the only MOD token without gradient rules.
     */
    val BACKGROUND_MOD_NORMAL: Token = Token(0x2997979FL, 0x2997979FL, 0x2997979FL, 0x3397979FL, null, null)
    val BACKGROUND_MOD_STRONG: Token = Token(0x3D97979FL, 0x3397979FL, 0x3397979FL, 0x3D97979FL, GradientRule("secondary", 0.1f, "0.08", "1"), GradientRule("secondary", 0.1f, "0.92", "1"))
    val BACKGROUND_MOD_MUTED: Token = Token(0x1497979FL, 0x1497979FL, 0x1497979FL, 0x1497979FL, GradientRule("secondary", 0.05f, "0.08", "1"), GradientRule("secondary", 0.05f, "0.92", "1"))
    /**
     * The top byte is 0x85 (133, about 52%) in the first slot and 0xB8 (184, about 72%) in the
     * other three.
     */
    val BACKGROUND_SCRIM: Token = Token(0x85000000L, 0xB8000000L, 0xB8000000L, 0xB8000000L, GradientRule("start", 0.7f, "0.3", "0.2"), GradientRule("start", 0.7f, "0.1", "0.25"))
    /**
     * The top byte is 0xEB (235, about 92%) in all four slots.
     */
    val BACKGROUND_SCRIM_LIGHTBOX: Token = Token(0xEB000000L, 0xEB000000L, 0xEB000000L, 0xEB000000L, null, null)
    /**
     * Unlike most rules above, these pass strings with a leading asterisk ("*0.5", "*0.2", "*1.2")
     * rather than plain numbers. The second rule's last argument differs from the first's.
     */
    val BACKGROUND_ACCENT: Token = Token(0xFF6D6F78L, 0xFF41434AL, 0xFF383A43L, 0xFF2C2D35L, GradientRule("mid", 0.9f, "*0.5", "*0.2"), GradientRule("mid", 0.8f, "*0.5", "*1.2"))
    /**
     * The feedback backgrounds each use one color in all four slots, with top byte 0x14.
     * NOTIFICATION is the only one that is fully opaque.
     */
    val BACKGROUND_CODE: Token = Token(0x0A5865F2L, 0x145865F2L, 0x145865F2L, 0x145865F2L, null, null)
    val BACKGROUND_FEEDBACK_CRITICAL: Token = Token(0x14D22D39L, 0x14D22D39L, 0x14D22D39L, 0x14D22D39L, null, null)
    val BACKGROUND_FEEDBACK_INFO: Token = Token(0x140074E3L, 0x140074E3L, 0x140074E3L, 0x140074E3L, null, null)
    val BACKGROUND_FEEDBACK_POSITIVE: Token = Token(0x14008545L, 0x14008545L, 0x14008545L, 0x14008545L, null, null)
    val BACKGROUND_FEEDBACK_WARNING: Token = Token(0x14F8A300L, 0x14F8A300L, 0x14F8A300L, 0x14F8A300L, null, null)
    val BACKGROUND_FEEDBACK_NOTIFICATION: Token = Token(0xFFD22D39L, 0xFFD22D39L, 0xFFD22D39L, 0xFFD22D39L, null, null)
    /**
     * In the second and third slots this is darker than BACKGROUND_BASE_LOWEST (0x25262A vs
     * 0x2C2D32, 0x070709 vs 0x121214).
     */
    val APP_FRAME_BACKGROUND: Token = Token(0xFFE8E8EAL, 0xFF25262AL, 0xFF070709L, 0xFF000000L, null, null)
    /**
     * Same four colors as BACKGROUND_SURFACE_HIGH, CARD_BACKGROUND_DEFAULT and EMBED_BACKGROUND,
     * but with no gradient rules.
     */
    val MODAL_BACKGROUND: Token = Token(0xFFFFFFFFL, 0xFF393A41L, 0xFF242429L, 0xFF0A0A0CL, null, null)
    /**
     * Both rules here use "white", with 0.75 and 0.1. EMBED_BACKGROUND below uses 0.25 and 0.1
     * with the same colors.
     */
    val CARD_BACKGROUND_DEFAULT: Token = Token(0xFFFFFFFFL, 0xFF393A41L, 0xFF242429L, 0xFF0A0A0CL, GradientRule("white", 0.75f, null, null), GradientRule("white", 0.1f, null, null))
    val CARD_SECONDARY_BG: Token = Token(0x1F97979FL, 0x1F97979FL, 0x1F97979FL, 0x1F97979FL, GradientRule("white", 0.4f, null, null), GradientRule("white", 0.1f, null, null))
    val EMBED_BACKGROUND: Token = Token(0xFFFFFFFFL, 0xFF393A41L, 0xFF242429L, 0xFF0A0A0CL, GradientRule("white", 0.25f, null, null), GradientRule("white", 0.1f, null, null))
    /**
     * The two rules mirror around 1 with "*1.05" and "*0.95".
     */
    val MOBILE_EXPRESSION_PICKER_BACKGROUND_DEFAULT: Token = Token(0xFFFFFFFFL, 0xFF393A41L, 0xFF242429L, 0xFF0A0A0CL, GradientRule("end", 1.0f, "*1.05", null), GradientRule("end", 1.0f, "*0.95", null))
    /**
     * Black with a top byte that rises across the slots: 0x05, 0x14, 0x1F, 0x1F.
     */
    val INPUT_BACKGROUND_DEFAULT: Token = Token(0x05000000L, 0x14000000L, 0x1F000000L, 0x1F000000L, GradientRule("black", 0.1f, null, null), GradientRule("black", 0.3f, null, null))
    /**
     * Identical colors to BORDER_NORMAL.
     */
    val INPUT_BORDER_DEFAULT: Token = Token(0x6697979FL, 0x3397979FL, 0x3397979FL, 0x3D97979FL, null, null)
    val INPUT_BORDER_ACTIVE: Token = Token(0xFF5865F2L, 0xFF5865F2L, 0xFF5865F2L, 0xFF5865F2L, null, null)
    /**
     * Unlike most tokens, the two rules name different colors, "black" then "white".
     */
    val INPUT_PLACEHOLDER_TEXT_DEFAULT: Token = Token(0xFF696A73L, 0xFFA4A5ABL, 0xFF8F9097L, 0xFF7D7E87L, GradientRule("black", 0.6f, null, null), GradientRule("white", 0.55f, null, null))
    val INPUT_TEXT_DEFAULT: Token = Token(0xFF2E2E34L, 0xFFF3F3F4L, 0xFFEFEFF1L, 0xFFD4D5D8L, null, null)
    /**
     * TEXT_STRONG, MOBILE_TEXT_HEADING_PRIMARY, INTERACTIVE_TEXT_ACTIVE, INTERACTIVE_ICON_ACTIVE,
     * ICON_STRONG and CONTROL_SECONDARY_TEXT_DEFAULT all share these four colors.
     */
    val TEXT_STRONG: Token = Token(0xFF28282DL, 0xFFFFFFFFL, 0xFFFBFBFBL, 0xFFDCDCDFL, null, null)
    val TEXT_DEFAULT: Token = Token(0xFF2E2E34L, 0xFFF3F3F4L, 0xFFEFEFF1L, 0xFFD4D5D8L, null, null)
    val TEXT_MUTED: Token = Token(0xFF6C6D76L, 0xFFABACB2L, 0xFF96979EL, 0xFF81828AL, null, null)
    val TEXT_SUBTLE: Token = Token(0xFF595A63L, 0xFFC5C6CAL, 0xFFABACB2L, 0xFF96979EL, null, null)
    /**
     * TEXT_LINK and ICON_LINK are identical, and TEXT_BRAND, ICON_BRAND and TABS_INDICATOR_DEFAULT
     * share one set.
     */
    val TEXT_LINK: Token = Token(0xFF006DD4L, 0xFF76AFF6L, 0xFF4D96EEL, 0xFF2781E7L, null, null)
    val TEXT_BRAND: Token = Token(0xFF525FE0L, 0xFF94A8FFL, 0xFF798DF9L, 0xFF6374F4L, null, null)
    val TEXT_CODE: Token = Token(0xFF36373EL, 0xFFFFFFFFL, 0xFFE4E4E6L, 0xFFC9CACEL, null, null)
    /**
     * These feedback colors recur in the ICON_FEEDBACK_* tokens, and the critical set recurs in
     * BORDER_FEEDBACK_CRITICAL.
     */
    val TEXT_FEEDBACK_CRITICAL: Token = Token(0xFFB92733L, 0xFFFFA09BL, 0xFFF87E7AL, 0xFFEB5F5EL, null, null)
    val TEXT_FEEDBACK_POSITIVE: Token = Token(0xFF01713AL, 0xFF7ECB94L, 0xFF5EB479L, 0xFF41A063L, null, null)
    val TEXT_FEEDBACK_WARNING: Token = Token(0xFF945300L, 0xFFFCB529L, 0xFFEA9800L, 0xFFCE8100L, null, null)
    val TEXT_FEEDBACK_INFO: Token = Token(0xFF0361BCL, 0xFF8EBEFAL, 0xFF66A5F3L, 0xFF4591ECL, null, null)
    val MOBILE_TEXT_HEADING_PRIMARY: Token = Token(0xFF28282DL, 0xFFFFFFFFL, 0xFFFBFBFBL, 0xFFDCDCDFL, null, null)
    /**
     * CHANNELS_DEFAULT and CHANNEL_ICON hold the same four colors.
     */
    val CHANNELS_DEFAULT: Token = Token(0xFF666770L, 0xFF999AA1L, 0xFF81828AL, 0xFF7A7B83L, null, null)
    val CHANNEL_ICON: Token = Token(0xFF666770L, 0xFF999AA1L, 0xFF81828AL, 0xFF7A7B83L, null, null)
    val INTERACTIVE_TEXT_DEFAULT: Token = Token(0xFF595A63L, 0xFFC5C6CAL, 0xFFABACB2L, 0xFF96979EL, null, null)
    val INTERACTIVE_TEXT_ACTIVE: Token = Token(0xFF28282DL, 0xFFFFFFFFL, 0xFFFBFBFBL, 0xFFDCDCDFL, null, null)
    /**
     * THREAD_CHANNEL_SPINE repeats these colors without the rules.
     */
    val INTERACTIVE_MUTED: Token = Token(0xFFC4C9CEL, 0xFF4E5058L, 0xFF4D505BL, 0xFF4D505BL, GradientRule("black", 0.3f, null, null), GradientRule("white", 0.3f, null, null))
    val INTERACTIVE_ICON_DEFAULT: Token = Token(0xFF595A63L, 0xFFC5C6CAL, 0xFFABACB2L, 0xFF96979EL, null, null)
    val INTERACTIVE_ICON_ACTIVE: Token = Token(0xFF28282DL, 0xFFFFFFFFL, 0xFFFBFBFBL, 0xFFDCDCDFL, null, null)
    /**
     * These three reuse the MOD colors: DEFAULT equals MUTED, ACTIVE equals NORMAL and SELECTED
     * equals STRONG, but without gradient rules.
     */
    val INTERACTIVE_BACKGROUND_DEFAULT: Token = Token(0x1497979FL, 0x1497979FL, 0x1497979FL, 0x1497979FL, null, null)
    val INTERACTIVE_BACKGROUND_ACTIVE: Token = Token(0x2997979FL, 0x2997979FL, 0x2997979FL, 0x3397979FL, null, null)
    val INTERACTIVE_BACKGROUND_SELECTED: Token = Token(0x3D97979FL, 0x3397979FL, 0x3397979FL, 0x3D97979FL, null, null)
    val ICON_DEFAULT: Token = Token(0xFF2E2E34L, 0xFFF3F3F4L, 0xFFEFEFF1L, 0xFFD4D5D8L, null, null)
    val ICON_MUTED: Token = Token(0xFF6C6D76L, 0xFFABACB2L, 0xFF96979EL, 0xFF81828AL, null, null)
    val ICON_SUBTLE: Token = Token(0xFF595A63L, 0xFFC5C6CAL, 0xFFABACB2L, 0xFF96979EL, null, null)
    val ICON_STRONG: Token = Token(0xFF28282DL, 0xFFFFFFFFL, 0xFFFBFBFBL, 0xFFDCDCDFL, null, null)
    val ICON_BRAND: Token = Token(0xFF525FE0L, 0xFF94A8FFL, 0xFF798DF9L, 0xFF6374F4L, null, null)
    val ICON_LINK: Token = Token(0xFF006DD4L, 0xFF76AFF6L, 0xFF4D96EEL, 0xFF2781E7L, null, null)
    val ICON_FEEDBACK_CRITICAL: Token = Token(0xFFB92733L, 0xFFFFA09BL, 0xFFF87E7AL, 0xFFEB5F5EL, null, null)
    val ICON_FEEDBACK_POSITIVE: Token = Token(0xFF01713AL, 0xFF7ECB94L, 0xFF5EB479L, 0xFF41A063L, null, null)
    val ICON_FEEDBACK_WARNING: Token = Token(0xFF945300L, 0xFFFCB529L, 0xFFEA9800L, 0xFFCE8100L, null, null)
    /**
     * This is the same opaque D22D39 in all slots as BACKGROUND_FEEDBACK_NOTIFICATION.
     */
    val ICON_FEEDBACK_NOTIFICATION: Token = Token(0xFFD22D39L, 0xFFD22D39L, 0xFFD22D39L, 0xFFD22D39L, null, null)
    /**
     * In the status and voice icons the last three slots are identical and only the first differs.
     * For example, ONLINE is 0x01783E first and 0x3D9E60 after, and VOICE_SPEAKING shares those
     * last three.
     */
    val ICON_STATUS_ONLINE: Token = Token(0xFF01783EL, 0xFF3D9E60L, 0xFF3D9E60L, 0xFF3D9E60L, null, null)
    val ICON_STATUS_IDLE: Token = Token(0xFFFAAA00L, 0xFFFFCB6EL, 0xFFFFCB6EL, 0xFFFFCB6EL, null, null)
    val ICON_STATUS_DND: Token = Token(0xFFD22D39L, 0xFFDC4247L, 0xFFDC4247L, 0xFFDC4247L, null, null)
    val ICON_STATUS_OFFLINE: Token = Token(0xFF5F606AL, 0xFF9D9EA5L, 0xFF9D9EA5L, 0xFF9D9EA5L, null, null)
    val ICON_VOICE_SPEAKING: Token = Token(0xFF269153L, 0xFF3D9E60L, 0xFF3D9E60L, 0xFF3D9E60L, null, null)
    val ICON_VOICE_MUTED: Token = Token(0xFFD22D39L, 0xFFDA3E44L, 0xFFDA3E44L, 0xFFDA3E44L, null, null)
    /**
     * Here the first slot is the most opaque (0x47 vs 0x1F in the middle slots).
     * REACTION_BORDER_DEFAULT repeats these colors.
     */
    val BORDER_SUBTLE: Token = Token(0x4797979FL, 0x1F97979FL, 0x1F97979FL, 0x3397979FL, null, null)
    val BORDER_NORMAL: Token = Token(0x6697979FL, 0x3397979FL, 0x3397979FL, 0x3D97979FL, null, null)
    val BORDER_STRONG: Token = Token(0x8597979FL, 0x7097979FL, 0x7097979FL, 0x7097979FL, null, null)
    val BORDER_FEEDBACK_CRITICAL: Token = Token(0xFFB92733L, 0xFFFFA09BL, 0xFFF87E7AL, 0xFFEB5F5EL, null, null)
    /**
     * MENTION_BACKGROUND and REACTION_BACKGROUND_REACTED_DEFAULT are both 0x3D5865F2 everywhere.
     */
    val MENTION_BACKGROUND: Token = Token(0x3D5865F2L, 0x3D5865F2L, 0x3D5865F2L, 0x3D5865F2L, null, null)
    val MENTION_FOREGROUND: Token = Token(0xFF2E3C88L, 0xFFCDD7FFL, 0xFFA9BBFFL, 0xFF8CA0FDL, null, null)
    /**
     * Same value as BACKGROUND_FEEDBACK_WARNING.
     */
    val MESSAGE_MENTIONED_BACKGROUND_DEFAULT: Token = Token(0x14F8A300L, 0x14F8A300L, 0x14F8A300L, 0x14F8A300L, null, null)
    val MESSAGE_HIGHLIGHT_BACKGROUND_DEFAULT: Token = Token(0x295865F2L, 0x295865F2L, 0x295865F2L, 0x295865F2L, null, null)
    /**
     * The first two slots use 0x0D over F23F43, and the last two switch to 0x14 over FA777B.
     */
    val MESSAGE_AUTOMOD_BACKGROUND_DEFAULT: Token = Token(0x0DF23F43L, 0x0DF23F43L, 0x14FA777BL, 0x14FA777BL, null, null)
    /**
     * Same as BACKGROUND_MOD_SUBTLE's colors, without rules.
     */
    val REACTION_BACKGROUND_DEFAULT: Token = Token(0x1F97979FL, 0x1F97979FL, 0x1F97979FL, 0x1F97979FL, null, null)
    val REACTION_BACKGROUND_REACTED_DEFAULT: Token = Token(0x3D5865F2L, 0x3D5865F2L, 0x3D5865F2L, 0x3D5865F2L, null, null)
    val REACTION_BORDER_DEFAULT: Token = Token(0x4797979FL, 0x1F97979FL, 0x1F97979FL, 0x3397979FL, null, null)
    val REACTION_BORDER_REACTED_DEFAULT: Token = Token(0xFF5865F2L, 0xFF5865F2L, 0xFF5865F2L, 0xFF5865F2L, null, null)
    /**
     * The opaque 5865F2 is also used by INPUT_BORDER_ACTIVE and REACTION_BORDER_REACTED_DEFAULT.
     */
    val CONTROL_PRIMARY_BACKGROUND_DEFAULT: Token = Token(0xFF5865F2L, 0xFF5865F2L, 0xFF5865F2L, 0xFF5865F2L, null, null)
    val CONTROL_PRIMARY_BACKGROUND_ACTIVE: Token = Token(0xFF3A48A3L, 0xFF3A48A3L, 0xFF3A48A3L, 0xFF3A48A3L, null, null)
    /**
     * The colors match BACKGROUND_MOD_SUBTLE, and the rule strength is 0.12 instead of 0.075.
     * ACTIVE below matches MOD_STRONG's colors with 0.2 instead of 0.1.
     */
    val CONTROL_SECONDARY_BACKGROUND_DEFAULT: Token = Token(0x1F97979FL, 0x1F97979FL, 0x1F97979FL, 0x1F97979FL, GradientRule("secondary", 0.12f, "0.08", "1"), GradientRule("secondary", 0.12f, "0.92", "1"))
    val CONTROL_SECONDARY_BACKGROUND_ACTIVE: Token = Token(0x3D97979FL, 0x3397979FL, 0x3397979FL, 0x3D97979FL, GradientRule("secondary", 0.2f, "0.08", "1"), GradientRule("secondary", 0.2f, "0.92", "1"))
    val CONTROL_SECONDARY_TEXT_DEFAULT: Token = Token(0xFF28282DL, 0xFFFFFFFFL, 0xFFFBFBFBL, 0xFFDCDCDFL, null, null)
    val CONTROL_CRITICAL_PRIMARY_BACKGROUND_DEFAULT: Token = Token(0xFFD22D39L, 0xFFD22D39L, 0xFFD22D39L, 0xFFD22D39L, null, null)
    val CONTROL_BRAND_FOREGROUND: Token = Token(0xFF5865F2L, 0xFF949CF7L, 0xFF949CF7L, 0xFF949CF7L, null, null)
    /**
     * The last three slots share one value and only the first differs; SPEAKING is the exception,
     * using 23A55A in all four, which is POSITIVE's later value.
     */
    val STATUS_DANGER: Token = Token(0xFFDA373CL, 0xFFF23F43L, 0xFFF23F43L, 0xFFF23F43L, null, null)
    val STATUS_POSITIVE: Token = Token(0xFF24934EL, 0xFF23A55AL, 0xFF23A55AL, 0xFF23A55AL, null, null)
    val STATUS_WARNING: Token = Token(0xFFAF7615L, 0xFFF0B232L, 0xFFF0B232L, 0xFFF0B232L, null, null)
    val STATUS_SPEAKING: Token = Token(0xFF23A55AL, 0xFF23A55AL, 0xFF23A55AL, 0xFF23A55AL, null, null)
    /**
     * The colors step down across the four slots, from 0x8F9097 to 0x595A63.
     */
    val SPOILER_HIDDEN_BACKGROUND: Token = Token(0xFF8F9097L, 0xFF7D7E87L, 0xFF666770L, 0xFF595A63L, null, null)
    /**
     * The first two slots are opaque, and the last two are a translucent 0x296C6F7C.
     */
    val SPOILER_REVEALED_BACKGROUND: Token = Token(0xFFEBEDEFL, 0xFF232428L, 0x296C6F7CL, 0x296C6F7CL, null, null)
    /**
     * The first slot is white, and the other three share 0x2F3035.
     */
    val SWITCH_THUMB_ICON_DEFAULT: Token = Token(0xFFFFFFFFL, 0xFF2F3035L, 0xFF2F3035L, 0xFF2F3035L, null, null)
    val TABS_INDICATOR_DEFAULT: Token = Token(0xFF525FE0L, 0xFF94A8FFL, 0xFF798DF9L, 0xFF6374F4L, null, null)
    /**
     * Identical colors to INTERACTIVE_MUTED.
     */
    val THREAD_CHANNEL_SPINE: Token = Token(0xFFC4C9CEL, 0xFF4E5058L, 0xFF4D505BL, 0xFF4D505BL, null, null)
}
