/*
 * Checks the rules that turn message text into styled text and back. render passes text through
 * InlineBuilder.lines into an AnnotatedString, and the helpers read back the text covered by
 * chosen span styles or by link annotations. A lazily built AppViewModel supplies the users, DM,
 * guild, role, emojis and nicknames that mentions and emoji resolve against. Other tests call
 * plainText, Twemoji, isJumboEmoji, or render MarkdownText and Composer with the Compose rule.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import androidx.test.core.app.ApplicationProvider
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.GuildEmoji
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.data.User
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The markdown, mention and emoji rules messages are rendered and sent with. */
@RunWith(RobolectricTestRunner::class)
class ParsingRulesTest {
    @get:Rule val compose = createComposeRule()

    // Any stray request (member lookups, the send) stays on a closed loopback port.
    @Before fun offline() { System.setProperty("dawgcord.server", "http://127.0.0.1:9") }
    @After fun online() { System.clearProperty("dawgcord.server") }

    /**
     * bob has display name "Bobby"; alice has none.
     */
    private val alice = User("1", "alice", null, null)
    private val bob = User("2", "bob", "Bobby", null)
    private val general = Channel("10", 0, "g", "general", 0, null, null, emptyList(), null)
    private val dm = Channel("20", Channel.DM, null, null, 0, null, null, listOf(bob), null)
    private val vm by lazy {
        AppViewModel(ApplicationProvider.getApplicationContext()).apply {
            me = alice; users["2"] = bob; dms = listOf(dm)
            guilds = listOf(Guild("g", "Kennel", null, listOf(general), roles = listOf(Role("5", "Mods", 0xFF0000)),
                emojis = listOf(GuildEmoji("77", "party", false, "g"), GuildEmoji("78", "dance", true, "g"))))
            // bob's nickname is a single space, so his mentions fall back to "Bobby"; alice's
            // nickname "Ally" wins over her username.
            guildMembers["g"] = mapOf("1" to Member("1", alice, "Ally", emptyList(), null), "2" to Member("2", bob, " ", emptyList(), null))
        }
    }

    /**
     * revealed lists the spoilers, by index in the text, that render their content instead of the
     * clickable hidden form.
     */
    private fun render(text: String, actions: MdActions = MdActions(), revealed: List<Int> = emptyList()): Pair<AnnotatedString, InlineBuilder> {
        val ib = InlineBuilder(MdContext(vm, "g"), actions, revealed, {}, 16.sp, false, false, DC.palette)
        val b = AnnotatedString.Builder()
        with(ib) { b.lines(text) }
        return b.toAnnotatedString() to ib
    }

    /**
     * Returns, in span order, the text under each span style that pick accepts.
     */
    private fun AnnotatedString.styled(pick: (androidx.compose.ui.text.SpanStyle) -> Boolean) =
        spanStyles.filter { pick(it.item) }.map { text.substring(it.start, it.end) }

    /**
     * Pairs each link's covered text with its URL or clickable tag; any other annotation type
     * makes the cast throw.
     */
    private fun AnnotatedString.links() = getLinkAnnotations(0, length).map { r ->
        text.substring(r.start, r.end) to r.item.let { (it as? LinkAnnotation.Url)?.url ?: (it as LinkAnnotation.Clickable).tag }
    }

    @Test
    fun nestedMarkdownCodeSpansAndEscapes() {
        // Only the AnnotatedString is kept from the pair.
        val (s) = render("**bold *it* x** `**raw** <@1>` \\*no\\* snake_case_name _yes_ __u ~~s~~__")
        // Markers are removed and escapes lose their backslash. Underscores inside snake_case_name
        // stay literal. The code span keeps its content raw, padded with a space on each side.
        assertEquals("bold it x  **raw** <@1>  *no* snake_case_name yes u s", s.text)
        assertEquals(listOf("bold it x"), s.styled { it.fontWeight == FontWeight.Bold })
        assertEquals(listOf("it", "yes"), s.styled { it.fontStyle == FontStyle.Italic })
        assertEquals(listOf(" **raw** <@1> "), s.styled { it.fontFamily == FontFamily.Monospace })
        // Nested decorations give two spans: underline over "u s" and strikethrough over "s".
        assertEquals(listOf("u s", "s"), s.styled { it.textDecoration != null })
        assertTrue(s.links().isEmpty())

        val (l) = render("# Head\n- one\n  - two\n3. three\n-# small")
        // A heading loses "# ", bullets become "•" and a nested "◦" indented by four spaces, "3."
        // gets two spaces, and "-# " marks small text.
        assertEquals("Head\n• one\n    ◦ two\n3.  three\nsmall", l.text)
        assertEquals(listOf("Head"), l.styled { it.fontWeight == FontWeight.Bold })

        // Fenced code is split out before inline parsing; a quote renders its own markdown.
        compose.setContent { MarkdownText("> quoted **b**\n```kt\n**raw** <@1>\n```\nafter _x_", MdContext(vm, "g")) }
        listOf("quoted b", "**raw** <@1>", "after x").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun linksAndSpoilers() {
        val (s) = render("see https://a.io/x). <https://b.io> [site](https://c.io/p) ||one **b**|| ||two **b**||", revealed = listOf(1))
        // The bare link stops before the trailing ")." and angle brackets disappear. Spoiler 0
        // stays hidden with its markdown raw; revealed spoiler 1 renders bold.
        assertEquals("see https://a.io/x). https://b.io site one **b** two b", s.text)
        assertEquals(listOf("https://a.io/x" to "https://a.io/x", "https://b.io" to "https://b.io", "site" to "https://c.io/p",
            "one **b**" to "spoiler:0"), s.links())
        assertEquals(listOf("b"), s.styled { it.fontWeight == FontWeight.Bold })
    }

    @Test
    fun mentionsResolveToNamesAndUnknownIdsFallBack() {
        val taps = mutableListOf<String>()
        val actions = MdActions({ taps += "u$it" }, { taps += "c$it" }, { taps += "r$it" })
        // Unknown ids 99, 404 and 6 still render, with fallback names, and keep their tags;
        // @everyone stays plain text and is not a link.
        val (s) = render("<@1> <@!2> <@99> <#10> <#404> <@&5> <@&6> @everyone", actions)
        val unknown = t("unknown-user")
        assertEquals("@Ally @Bobby @$unknown #general #${t("unknown")} @Mods @${t("deleted-role")} @everyone", s.text)
        assertEquals(listOf("user:1", "user:2", "user:99", "channel:10", "channel:404", "role:5", "role:6"), s.links().map { it.second })
        // Firing every listener proves each tag reaches the right callback with its id.
        s.getLinkAnnotations(0, s.length).forEach { (it.item as LinkAnnotation.Clickable).linkInteractionListener!!.onClick(it.item) }
        assertEquals(listOf("u1", "u2", "u99", "c10", "c404", "r5", "r6"), taps)
        // A role mention takes the role's colour; a deleted role the plain mention colour.
        assertEquals(listOf(Color(0xFFFF0000), DC.palette.mentionFg),
            s.getLinkAnnotations(0, s.length).filter { (it.item as LinkAnnotation.Clickable).tag.startsWith("role") }.map { it.item.styles?.style?.color })

        // plainText drops markdown, names mentions, writes custom emoji as :name:, hides spoilers
        // behind blocks, keeps a link's label and keeps code text.
        assertEquals("hi @Ally in #general :party: ▇▇▇▇ site x", plainText(MdContext(vm, "g"), "**hi** <@1> in <#10> <:party:77> ||boo|| [site](https://c.io) `x`"))
    }

    /** A timestamp past the dates a clock can hold shows in the ISO form instead of crashing. */
    @Test
    fun aTimestampPastTheDateRangeFallsBack() {
        assertEquals("at +1000000000-12-31T23:59:59Z", plainText(MdContext(vm, "g"), "at <t:9000000000000000000:f>"))
    }

    @Test
    fun customAndUnicodeEmoji() {
        // Custom emoji render as :name: text, and ib.emojis maps "emoji:<id>" to its 48-pixel URL
        // with the animated flag set for dance. Only 👍🏽 and ❤️ enter twemoji; © and the code span
        // stay text.
        val (s, ib) = render("hi 👍🏽 <:party:77><a:dance:78> ❤️ © `<:party:77>`")
        assertEquals("hi 👍🏽 :party::dance: ❤️ ©  <:party:77> ", s.text)
        assertEquals(mapOf("emoji:77" to vm.endpoints.emoji("77", false, 48), "emoji:78" to vm.endpoints.emoji("78", true, 48)), ib.emojis)
        assertEquals(mapOf("tw:1f44d-1f3fd" to "👍🏽", "tw:2764" to "❤️"), ib.twemoji)

        assertEquals("1f3f3-fe0f-200d-1f308", Twemoji.code("🏳️‍🌈"))
        // The split separates emoji from text runs; a lone regional indicator joins the following
        // text, giving "🇦 ©" as text.
        assertEquals(listOf("a" to false, "🇫🇷" to true, "5️⃣" to true, "🇦 ©" to false), Twemoji.split("a🇫🇷5️⃣🇦 ©"))
        // A message counts as jumbo only when it holds emoji and nothing else; a sound tag alone
        // does not qualify.
        assertTrue(isJumboEmoji("👍 <:party:77> <sound:1:2>"))
        assertFalse(isJumboEmoji("👍 hi"))
        assertFalse(isJumboEmoji("<sound:1:2>"))
    }

    @Test
    fun composerAutocompleteSendsMarkup() {
        // The DM is opened and its message list set empty, so the sent message is the single entry
        // read back afterwards.
        vm.nav.push(Route.Chat(dm.id))
        vm.messages[dm.id] = emptyList()
        compose.setContent { Composer(vm, dm, remember { FocusRequester() }, false, {}) }
        val field = compose.onNode(hasSetTextAction())
        // A colon right after a letter or digit starts no emoji query.
        field.performTextInput("at 10:par")
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(hasText(":party:")).fetchSemanticsNodes().isEmpty())
        field.performTextInput(" @bo")
        // "@bo" matches bob; picking him shows "@Bobby " in the field.
        compose.onNode(hasText("@Bobby") and hasClickAction()).performClick()
        field.performTextInput(":par")
        // Picking the emoji replaces the ":par" query with ":party: ".
        compose.onNode(hasText(":party:") and hasClickAction()).performClick()
        field.assert(hasText("at 10:par @Bobby :party: "))
        compose.onNode(hasContentDescription("Send") and hasClickAction()).performClick()
        compose.waitForIdle()
        // Sending turns the visible names into markup, while the earlier "10:par" stays as typed.
        assertEquals("at 10:par <@2> <:party:77> ", vm.messages[dm.id]!!.single().content)
    }
}
