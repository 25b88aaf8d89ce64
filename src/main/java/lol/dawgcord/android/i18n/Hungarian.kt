/*
 * Builds one lookup table that turns English interface text into Hungarian. The table is filled in
 * a single HashMap the first time the strings property is read. Thirteen private helpers each
 * write a batch of key-value pairs into that same map, which is their only shared state. They run
 * in a fixed order, and because put replaces, the last write for a repeated key wins. Keys match
 * exactly, including case, spacing, punctuation and placeholders such as %s, %d and %%. Once the
 * lazy block returns, callers see the table only through the read-only Map type.
 */
package lol.dawgcord.android.i18n

import java.util.HashMap

/**
 * A Kotlin object has one instance per class loader, so the table below is built once and shared
 * by every reader in the process. strings is its only public member. The part functions are
 * private and are reached only from the lazy initializer, so nothing outside can add entries after
 * the map is returned.
 */
object Hungarian {

    /**
     * The block runs on the first read of strings. Kotlin's default lazy mode is synchronized, so
     * the map is built once even if several threads read at the same moment, and later reads
     * return the stored map without calling any part again. If the block threw, no value would be
     * stored and the next read would start over with a fresh, empty map.
     */
    val strings: Map<String, String> by lazy {
        // 2392 is only a sizing hint. HashMap rounds it up to a table of 4096 buckets, and with
        // the default load factor of 0.75 it resizes only after 3072 entries. Inserts below that
        // count need no rehashing, and more entries still fit because the map just grows.
        val map = HashMap<String, String>(2392)
        // The calls write into the same map in the listed order. Since put overwrites an existing
        // key, a key written in two parts would end with the later part's Hungarian text.
        // Reordering these calls therefore changes the result only for such repeated keys, not for
        // unique ones.
        part0(map)
        part1(map)
        part2(map)
        part3(map)
        part4(map)
        part5(map)
        // part6 is declared as an extension on HashMap, so it is called with the map as receiver
        // instead of as an argument. It writes into the same object as its neighbours. Its slot
        // between part5 and part7 keeps the overwrite order the same as for the other calls.
        map.part6()
        part7(map)
        part8(map)
        part9(map)
        part10(map)
        part11(map)
        part12(map)
        // The HashMap itself becomes the lazy value. Declaring strings as Map<String, String>
        // means code using this property gets no put or remove through its type, so the entries
        // written above are the whole table.
        map
    }

    /**
     * Writes the first batch of keys. Within this batch, and continuing through part1 to part4,
     * keys appear in character-code order: '%' before '(', then digits and '@', upper-case letters
     * before lower-case ones. HashMap ignores insertion order, so a new key can go anywhere
     * without changing lookups; the sorting only helps a reader find an entry.
     */
    private fun part0(m: HashMap<String, String>) {
        // A %d key expects an integer argument in java.util.Formatter syntax. Formatted with 3,
        // the value '%d emoji' gives '3 emoji'. The table only maps text to text, so the number is
        // inserted after the lookup, not by this map.
        m["%d Emoji"] = "%d emoji"
        // Singular and plural English keys both map to '%d elem', because the Hungarian noun stays
        // singular after a numeral. Whichever English form is looked up for a count, 1 yields '1
        // elem' and 5 yields '5 elem'. Adding a plural key means giving it the same value as its
        // singular partner.
        m["%d Item"] = "%d elem"
        m["%d Items"] = "%d elem"
        m["%d Member"] = "%d tag"
        m["%d Members"] = "%d tag"
        m["%d Mutual Friend"] = "%d közös ismerős"
        m["%d Mutual Friends"] = "%d közös ismerős"
        m["%d Mutual Server"] = "%d közös szerver"
        m["%d Mutual Servers"] = "%d közös szerver"
        m["%d Online"] = "%d elérhető"
        m["%d Result"] = "%d találat"
        m["%d Results"] = "%d találat"
        m["%d Role"] = "%d szerepkör"
        m["%d Roles"] = "%d szerepkör"
        // The decibel unit is copied unchanged, so this entry returns text identical to its key. A
        // lookup still succeeds, and it is kept as a pair so the English key is covered by the
        // table.
        m["%d dB"] = "%d dB"
        m["%d day"] = "%d nap"
        m["%d days"] = "%d nap"
        m["%d hour"] = "%d óra"
        m["%d hours"] = "%d óra"
        m["%d member"] = "%d tag"
        m["%d members"] = "%d tag"
        m["%d minute"] = "%d perc"
        m["%d minutes"] = "%d perc"
        m["%d people"] = "%d ember"
        m["%d people are in voice"] = "%d ember van hangban"
        m["%d person"] = "%d ember"
        m["%d person is in voice"] = "%d ember van hangban"
        m["%d role"] = "%d szerepkör"
        m["%d roles"] = "%d szerepkör"
        m["%d second"] = "%d másodperc"
        m["%d seconds"] = "%d másodperc"
        m["%d selected"] = "%d kiválasztva"
        m["%d server"] = "%d szerver"
        m["%d servers"] = "%d szerver"
        m["%d use"] = "%d használat"
        m["%d user"] = "%d felhasználó"
        m["%d users"] = "%d felhasználó"
        m["%d uses"] = "%d használat"
        m["%d violation"] = "%d szabálysértés"
        m["%d violations"] = "%d szabálysértés"
        // Compact time units: the letter after %d is the unit and is swapped for a Hungarian
        // initial. Formatting 5 into the values gives '5n', '5ó', '5p', '5hó' and '5é'. The month
        // key '%dmo' is two letters while its value '%dhó' is three, so the Hungarian label can be
        // one character wider.
        m["%dd"] = "%dn"
        m["%dh"] = "%dó"
        m["%dm"] = "%dp"
        m["%dmo"] = "%dhó"
        m["%dy"] = "%dé"
        // The second placeholder is followed by the accusative noun 'felhasználót', so the
        // inserted name reads as the object of 'hozzáadta'. The arguments keep their English
        // order, actor first and added person second: with X and Y the result is 'X hozzáadta Y
        // felhasználót a csoporthoz.'
        m["%s added %s to the group."] = "%s hozzáadta %s felhasználót a csoporthoz."
        m["%s ago"] = "%s ezelőtt"
        // The typing indicator has one-, two- and three-name keys plus a separate 'Several people
        // are typing…' key in part3. Each is a distinct entry, so choosing the form by how many
        // people are typing happens before the lookup. This map never counts names.
        m["%s and %s are typing…"] = "%s és %s éppen ír…"
        m["%s changed the channel icon."] = "%s megváltoztatta a csatorna ikonját."
        m["%s changed the channel name: %s"] = "%s megváltoztatta a csatorna nevét: %s"
        m["%s elapsed"] = "%s telt el"
        // In the value the second argument moves to the end after a colon. Placeholders are still
        // filled in order of appearance, so with X and Y the output is 'X hozzáadta ezt ehhez a
        // csatornához: Y.' The first placeholder takes the actor and the second the added item,
        // the same as in English.
        m["%s has added %s to this channel."] = "%s hozzáadta ezt ehhez a csatornához: %s."
        m["%s hopped into the server."] = "%s beugrott a szerverre."
        m["%s is here."] = "%s itt van."
        m["%s is typing…"] = "%s éppen ír…"
        m["%s joined the party."] = "%s csatlakozott a bulihoz."
        // The boost count is a %s here, not a %d, in both key and value. An argument formatted as
        // text works for it, while 'Level %d' in the next key needs an integer. Swapping the
        // specifier in only the key or only the value would make the two texts take different
        // argument types.
        m["%s just boosted the server %s times!"] = "%s épp %s alkalommal erősítette meg a szervert!"
        m["%s just boosted the server!"] = "%s épp megerősítette a szervert!"
        // The key mixes %s and %d, so the first argument is text and the second an integer. With X
        // and 2 the value reads 'a(z) 2. szintet'. The dot after the number makes it an ordinal,
        // and 'a(z)' stands for both article forms because the spoken number decides between 'a'
        // and 'az'.
        m["%s just boosted the server! The server has achieved Level %d!"] = "%s épp megerősítette a szervert! A szerver elérte a(z) %d. szintet!"
        m["%s just landed."] = "%s épp landolt."
        m["%s just showed up!"] = "%s épp megjelent!"
        m["%s just slid into the server."] = "%s épp becsúszott a szerverre."
        m["%s left the group."] = "%s kilépett a csoportból."
        m["%s pinned a message to this channel."] = "%s kitűzött egy üzenetet ebben a csatornában."
        m["%s purchased an item."] = "%s vásárolt valamit."
        m["%s removed %s from the group."] = "%s eltávolította %s felhasználót a csoportból."
        m["%s started a call that lasted %s."] = "%s hívást indított, ami %s ideig tartott."
        m["%s started a call."] = "%s hívást indított."
        m["%s started a thread: %s"] = "%s szálat indított: %s"
        m["%s uses"] = "%s használat"
        // The English possessive "'s" becomes the suffix on 'szervere' after the placeholder, so
        // the inserted name needs no ending of its own. With X the value gives 'X szervere'. This
        // keeps the name unchanged whatever its last sound is.
        m["%s's server"] = "%s szervere"
        m["%s, %s and %s are typing…"] = "%s, %s és %s éppen ír…"
        m["(edited)"] = "(szerkesztve)"
        m["(no text)"] = "(nincs szöveg)"
        m["1 day"] = "1 nap"
        m["1 hour"] = "1 óra"
        m["1 week"] = "1 hét"
        m["10 minutes"] = "10 perc"
        // The English phrase '2 to 4' becomes a numeric range with an en dash. The digits are
        // plain text, not placeholders, so changing the allowed length means editing this key, its
        // value and the sibling 'Use 2 to 4 letters or numbers.' entry together.
        m["2 to 4 letters or numbers."] = "2–4 betű vagy szám."
        m["30 minutes"] = "30 perc"
        m["4 hours"] = "4 óra"
        m["5 minutes"] = "5 perc"
        m["60 seconds"] = "60 másodperc"
        // Mention tokens such as @everyone and @here are kept verbatim in key and value. Only the
        // explanation around them changes. The middle-dot separator between the token and the
        // explanation is also kept in the same position.
        m["@everyone · applies to all server members"] = "@everyone · a szerver minden tagjára vonatkozik"
        m["@here and @everyone"] = "@here és @everyone"
        m["A longer swipe on your own message edits it."] = "Ha a saját üzenetedet tovább húzod, szerkesztheted."
        m["A poll has closed."] = "Egy szavazás lezárult."
        m["A space to share your passion and grow alongside others who get it."] = "Egy hely, ahol megoszthatod a szenvedélyedet, és fejlődhetsz azokkal, akik értik."
        m["A wild %s appeared."] = "Egy vad %s jelent meg."
        // Short all-capital labels map separately from their mixed-case forms: 'APP' keeps its
        // English letters, while the mixed-case 'App' in a later entry becomes 'Alkalmazás'.
        // Because keys are case-sensitive, the casing used at lookup picks which of the two texts
        // comes back.
        m["AI"] = "MI"
        m["APP"] = "APP"
        m["About"] = "Névjegy"
        m["About Me"] = "Rólam"
        m["Accent"] = "Kiemelő"
        m["Accept"] = "Fogadás"
        m["Accept Friend Request"] = "Ismerősnek jelölés elfogadása"
        m["Accessibility"] = "Akadálymentesség"
        m["Account"] = "Fiók"
        m["Account Information"] = "Fiókadatok"
        m["Account Settings"] = "Fiókbeállítások"
        m["Account Standing"] = "Fiók állapota"
        m["Actions"] = "Műveletek"
        m["Activities"] = "Tevékenységek"
        m["Add"] = "Hozzáadás"
        m["Add Friend"] = "Ismerős hozzáadása"
        m["Add Friends"] = "Barátok hozzáadása"
        m["Add Item"] = "Elem hozzáadása"
        m["Add Members"] = "Tagok hozzáadása"
        m["Add Reaction"] = "Reakció hozzáadása"
        m["Add Reactions"] = "Reakciók hozzáadása"
        m["Add Role"] = "Szerepkör hozzáadása"
        m["Add Status"] = "Állapot hozzáadása"
        m["Add Violation"] = "Szabálysértés hozzáadása"
        m["Add a Server"] = "Szerver hozzáadása"
        m["Add a comment (optional)"] = "Megjegyzés hozzáadása (nem kötelező)"
        m["Add a connection on the web"] = "Kapcsolat hozzáadása a weben"
        m["Add a game"] = "Játék hozzáadása"
        m["Add a member…"] = "Tag hozzáadása…"
        m["Add a note for other staff (optional)."] = "Írj megjegyzést a többi stábtagnak (nem kötelező)."
        m["Add a role or member"] = "Szerepkör vagy tag hozzáadása"
        m["Add a violation"] = "Szabálysértés hozzáadása"
        // Long help texts are keyed by the whole English sentence. One changed character in the
        // looked-up text, such as a missing period or a different comma, misses this entry
        // entirely. The value restates the rule of at least 2 characters from the key, with the
        // same number.
        m["Add custom emoji that anyone can use in this server. Names must be at least 2 characters and only contain letters, numbers and underscores."] = "Adj hozzá egyéni emojikat, amelyeket bárki használhat ezen a szerveren. A névnek legalább 2 karakter hosszúnak kell lennie, és csak betűket, számokat és aláhúzást tartalmazhat."
        m["Add items from the Shop so friends know what you'd love."] = "Adj hozzá elemeket a Boltból, hogy az ismerőseid tudják, minek örülnél."
        m["Add people to Voice Chat"] = "Emberek hozzáadása a hangcsevegéshez"
        m["Add to Wishlist"] = "Hozzáadás a kívánságlistához"
        m["Add widgets to your profile Board to share what you play."] = "Adj modulokat a profilod Táblájához, hogy megmutasd, mivel játszol."
        m["Add your pronouns"] = "Add meg a névmásaidat"
        m["Added to your wishlist"] = "Hozzáadva a kívánságlistádhoz"
        m["Admin Panel"] = "Adminpanel"
        m["Administrator"] = "Adminisztrátor"
        m["Administrator gives every permission and bypasses channel permissions. Only give it to people you trust."] = "Az Adminisztrátor minden jogosultságot megad, és felülírja a csatornajogosultságokat. Csak olyannak add meg, akiben megbízol."
        m["Advanced"] = "Speciális"
        m["Advanced Permissions"] = "Speciális jogosultságok"
        m["Against %s"] = "%s ellen"
        m["Age-Restricted Channel"] = "Korhatáros csatorna"
        m["All"] = "Mind"
        m["All Messages"] = "Minden üzenet"
        m["All good!"] = "Minden rendben!"
        m["Allow DMs from other members in servers"] = "Közvetlen üzenetek engedélyezése a szervereken lévő többi tagtól"
        m["Allow Direct Messages"] = "Közvetlen üzenetek engedélyezése"
        m["Allow anyone to @mention this role"] = "Bárki @említheti ezt a szerepkört"
        m["Allows apps that members have added to their account to post messages. When disabled, the messages will be private."] = "A tagok fiókjukhoz adott alkalmazásai üzeneteket küldhetnek. Ha ki van kapcsolva, az üzenetek privátak lesznek."
        m["Allows links that members share to show embedded content in text channels."] = "A tagok által megosztott linkek beágyazott tartalmat jeleníthetnek meg a szöveges csatornákban."
        m["Allows members to add custom emoji, stickers, and sounds in this server."] = "A tagok egyéni emojikat, matricákat és hangokat adhatnak hozzá a szerverhez."
        m["Allows members to add new emoji reactions to a message. If this permission is disabled, members can still react using any existing reactions on a message."] = "A tagok új emoji-reakciókat adhatnak az üzenetekhez. Ha ez a jogosultság ki van kapcsolva, a tagok továbbra is reagálhatnak a már meglévő reakciókkal."
        m["Allows members to be more easily heard in voice channels."] = "A tagokat könnyebben lehet hallani a hangcsatornákban."
        m["Allows members to change the nicknames of other members."] = "A tagok módosíthatják más tagok becenevét."
        m["Allows members to change their own nickname, a custom name for just this server."] = "A tagok módosíthatják a saját becenevüket, ami csak ezen a szerveren érvényes."
        m["Allows members to change this server's name, switch regions, view all invites, add apps to this server and create and update AutoMod rules."] = "A tagok módosíthatják a szerver nevét, régiót válthatnak, láthatják az összes meghívót, alkalmazásokat adhatnak a szerverhez, és létrehozhatják vagy frissíthetik az AutoMod szabályait."
        m["Allows members to create and edit voice channel status."] = "A tagok létrehozhatják és szerkeszthetik a hangcsatorna állapotát."
        m["Allows members to create events."] = "A tagok eseményeket hozhatnak létre."
        m["Allows members to create invite-only threads."] = "A tagok létrehozhatnak csak meghívással elérhető szálakat."
        m["Allows members to create new roles and edit or delete roles lower than their highest role. Also allows members to change permissions of individual channels that they have access to."] = "A tagok új szerepköröket hozhatnak létre, és szerkeszthetik vagy törölhetik a legmagasabb szerepkörüknél alacsonyabbakat. Módosíthatják azoknak a csatornáknak a jogosultságait is, amelyekhez hozzáférnek."
        m["Allows members to create polls."] = "A tagok szavazásokat hozhatnak létre."
        m["Allows members to create threads that everyone in a channel can view."] = "A tagok létrehozhatnak olyan szálakat, amelyeket a csatorna minden tagja láthat."
        m["Allows members to create, edit, or delete channels."] = "A tagok létrehozhatnak, szerkeszthetnek vagy törölhetnek csatornákat."
        m["Allows members to create, edit, or delete webhooks, which can post messages from other apps or sites into this server."] = "A tagok létrehozhatnak, szerkeszthetnek vagy törölhetnek webhookokat, amelyek más alkalmazásokból vagy oldalakról küldhetnek üzeneteket a szerverre."
        m["Allows members to deafen other members in voice channels, which means they won't be able to speak or hear others."] = "A tagok süketíthetnek más tagokat a hangcsatornákban, így azok nem tudnak beszélni és nem hallanak másokat."
        m["Allows members to delete messages by other members or pin any message."] = "A tagok törölhetik más tagok üzeneteit, és bármelyik üzenetet kitűzhetik."
        m["Allows members to disconnect or move other members between voice channels that the member with this permission has access to."] = "A tagok lecsatlakoztathatnak vagy áthelyezhetnek más tagokat azok között a hangcsatornák között, amelyekhez hozzáférnek."
        m["Allows members to edit and cancel events."] = "A tagok szerkeszthetik és lemondhatják az eseményeket."
        m["Allows members to edit or remove custom emoji, stickers, and sounds in this server."] = "A tagok szerkeszthetik vagy eltávolíthatják az egyéni emojikat, matricákat és hangokat ezen a szerveren."
        m["Allows members to invite new people to this server."] = "A tagok új embereket hívhatnak meg erre a szerverre."
        m["Allows members to join voice channels and hear others."] = "A tagok csatlakozhatnak hangcsatornákhoz, és hallhatnak másokat."
        m["Allows members to mute other members in voice channels for everyone."] = "A tagok mindenki számára elnémíthatnak más tagokat a hangcsatornákban."
        m["Allows members to permanently ban and delete the message history of other members from this server."] = "A tagok véglegesen kitilthatnak más tagokat a szerverről, és törölhetik az üzenetelőzményeiket."
        m["Allows members to read previous messages sent in channels. If this permission is disabled, members only see messages sent when they are online and focused on that channel."] = "A tagok elolvashatják a csatornákban korábban küldött üzeneteket. Ha ez ki van kapcsolva, a tagok csak azokat az üzeneteket látják, amelyeket akkor küldtek, amikor elérhetők voltak és a csatornát nézték."
        m["Allows members to rename, delete, close, and turn on slow mode for threads and posts. They can also view private threads."] = "A tagok átnevezhetik, törölhetik, lezárhatják a szálakat és bejegyzéseket, és bekapcsolhatják bennük a lassított módot. A privát szálakat is láthatják."
        m["Allows members to send messages in text channels and create posts in forum channels."] = "A tagok üzeneteket küldhetnek szöveges csatornákban, és bejegyzéseket hozhatnak létre fórumcsatornákban."
        m["Allows members to send messages in threads and in posts on forum channels."] = "A tagok üzeneteket küldhetnek szálakban és fórumcsatornák bejegyzéseiben."
        m["Allows members to send messages without waiting for the slowmode cooldown."] = "A tagok a lassított mód várakozási ideje nélkül küldhetnek üzeneteket."
        m["Allows members to send sounds from server soundboard."] = "A tagok hangokat küldhetnek a szerver hangtáblájáról."
        m["Allows members to send text-to-speech messages by starting a message with /tts."] = "A tagok szövegfelolvasós üzeneteket küldhetnek, ha az üzenetet /tts-sel kezdik."
        m["Allows members to send voice messages."] = "A tagok hangüzeneteket küldhetnek."
        m["Allows members to share their video, screen share, or stream a game in this server."] = "A tagok megoszthatják a videójukat vagy a képernyőjüket, illetve játékot közvetíthetnek ezen a szerveren."
        m["Allows members to speak in voice channels by simply talking. If this permission is disabled, members are required to use Push-to-talk."] = "A tagok egyszerűen beszéddel szólalhatnak meg hangcsatornákban. Ha ez ki van kapcsolva, a tagoknak Nyomd-és-beszélj módot kell használniuk."
        // The key embeds English double quotes as \" escapes, while the value quotes the Hungarian
        // permission name with Hungarian low-high quotation marks. Only the key is matched, so its
        // escaped quotes must stay exactly as written for a lookup to succeed.
        m["Allows members to talk in voice channels. If this permission is disabled, members are default muted until somebody with the \"Mute Members\" permission un-mutes them."] = "A tagok beszélhetnek hangcsatornákban. Ha ez ki van kapcsolva, a tagok alapból némítva vannak, amíg valaki a „Tagok némítása” jogosultsággal fel nem oldja őket."
        m["Allows members to upload files or media in text channels."] = "A tagok fájlokat vagy médiát tölthetnek fel a szöveges csatornákba."
        // The value quotes the Hungarian label of the 'Allow anyone to @mention this role' entry,
        // so both screens use the same wording. Both @everyone and @here stay untranslated, with
        // their scope given in parentheses in the same order as the English.
        m["Allows members to use @everyone (everyone in the server) or @here (only online members in that channel). They can also @mention all roles, even if the role's \"Allow anyone to mention this role\" permission is disabled."] = "A tagok használhatják az @everyone (mindenki a szerveren) vagy @here (csak a csatornában elérhető tagok) említést. Bármelyik szerepkört @említhetik, akkor is, ha a szerepkör „Bárki @említheti ezt a szerepkört” beállítása ki van kapcsolva."
        m["Allows members to use Activities."] = "A tagok használhatják a Tevékenységeket."
        m["Allows members to use commands from applications, including slash commands and context menu commands."] = "A tagok használhatják az alkalmazások parancsait, a perjeles és a helyi menü parancsokat is."
        m["Allows members to use emoji from other servers."] = "A tagok használhatnak más szerverekről származó emojikat."
        m["Allows members to use sounds from other servers."] = "A tagok használhatnak más szerverekről származó hangokat."
        m["Allows members to use stickers from other servers."] = "A tagok használhatnak más szerverekről származó matricákat."
        m["Allows members to view a record of who made which changes in this server."] = "A tagok megnézhetik, ki milyen változtatásokat végzett ezen a szerveren."
        m["Allows members to view channels by default (excluding private channels)."] = "A tagok alapértelmezetten láthatják a csatornákat (a privát csatornák kivételével)."
        m["Also plays animated avatars and GIF emoji."] = "Az animált profilképeket és GIF-emojikat is lejátssza."
        m["Always"] = "Mindig"
        m["Animals & Nature"] = "Állatok és természet"
        m["Announcement"] = "Bejelentés"
        m["Anyone in the server can message you"] = "A szerveren bárki írhat neked"
        m["App"] = "Alkalmazás"
        m["App Settings"] = "Alkalmazásbeállítások"
        m["Appearance"] = "Megjelenés"
        m["Apps Permissions"] = "Alkalmazásjogosultságok"
        m["Are you human?"] = "Ember vagy?"
        // These two keys differ only in their last sentence, 'This action cannot be undone.'
        // against 'This cannot be undone.', so each needs its own entry. The values differ the
        // same way, and both put the argument after 'ezt:' so it needs no case ending.
        m["Are you sure you want to delete %s? This action cannot be undone."] = "Biztosan törölni szeretnéd ezt: %s? Ez a művelet nem vonható vissza."
        m["Are you sure you want to delete %s? This cannot be undone."] = "Biztosan törölni szeretnéd ezt: %s? Ez nem vonható vissza."
        // 'a(z) %s szerepkört' places the role name between a flexible article and the accusative
        // noun. With X the output reads 'a(z) X szerepkört' whether the name starts with a vowel
        // or a consonant.
        m["Are you sure you want to delete the role %s? This cannot be undone."] = "Biztosan törölni szeretnéd a(z) %s szerepkört? Ez nem vonható vissza."
        m["Are you sure you want to delete this message?"] = "Biztosan törölni szeretnéd ezt az üzenetet?"
        // The inserted name is followed by 'felhasználót', the accusative of 'user', so the name
        // itself takes no suffix. The second sentence of the key, about rejoining with a new
        // invite, is kept as a second sentence in the value.
        m["Are you sure you want to kick %s from the server? They will be able to rejoin again with a new invite."] = "Biztosan kirúgod %s felhasználót a szerverről? Egy új meghívóval újra csatlakozhat."
        m["Are you sure you want to leave %s? You won't be able to rejoin this server unless you are re-invited."] = "Biztosan kilépsz innen: %s? Csak újabb meghívással tudsz visszalépni."
        m["Are you sure you want to leave? You won't be able to rejoin unless you are re-invited."] = "Biztosan kilépsz? Csak újabb meghívással tudsz visszalépni."
        m["Are you sure you want to log out?"] = "Biztosan ki akarsz jelentkezni?"
        m["Are you sure you want to remove %s from your friends?"] = "Biztosan eltávolítod %s felhasználót az ismerőseid közül?"
        m["Artists & Creators"] = "Művészek és alkotók"
        m["Ash"] = "Hamu"
        m["At risk"] = "Veszélyben"
        m["Attach"] = "Csatolás"
        m["Attach Files"] = "Fájlok csatolása"
        m["Audit Log"] = "Naplófájl"
        m["Aurora"] = "Sarki fény"
        m["Authenticator app"] = "Hitelesítő alkalmazás"
        m["AutoMod has blocked a message in this channel."] = "Az AutoMod blokkolt egy üzenetet ebben a csatornában."
        m["Automatically determine input sensitivity"] = "Bemeneti érzékenység automatikus megállapítása"
        m["Avatar Decoration"] = "Avatárdíszítés"
        m["Back"] = "Vissza"
        m["Backup code"] = "Tartalék kód"
        m["Badge"] = "Jelvény"
        m["Badge Colors"] = "Jelvény színei"
        m["Ban"] = "Kitiltás"
        m["Ban %s"] = "%s kitiltása"
        // Single quotes around the placeholder are copied into the value, so with X the result is
        // "'X' kitiltása". The form with quotes and the bare 'Ban %s' form are separate keys, and
        // each keeps its own punctuation.
        m["Ban '%s'"] = "'%s' kitiltása"
        m["Ban Members"] = "Tagok kitiltása"
        m["Ban evasion"] = "Kitiltás megkerülése"
        m["Ban revoked"] = "Kitiltás visszavonva"
        m["Banned %s"] = "%s kitiltva"
        m["Banned members show up here."] = "A kitiltott tagok itt jelennek meg."
        m["Bans"] = "Kitiltások"
        m["Behavior"] = "Viselkedés"
        m["Billing Settings"] = "Számlázási beállítások"
        m["Bio"] = "Bemutatkozás"
        m["Bitrate"] = "Bitráta"
        m["Block"] = "Letiltás"
        // The question becomes a verb followed by a colon and the argument. With X the output is
        // 'Letiltod: X?', and the question mark stays at the end as in the key.
        m["Block %s?"] = "Letiltod: %s?"
        m["Blocked"] = "Letiltva"
        m["Blocked Users"] = "Letiltott felhasználók"
        // Theme names are partly translated and partly kept: the invented colour word stays while
        // 'Twilight' is translated. The lookup key is still the full English name, so renaming a
        // theme in the interface text means adding a new key here.
        m["Blurple Twilight"] = "Blurple alkony"
        m["Board"] = "Tábla"
        m["Board saved"] = "Tábla mentve"
        m["Bots"] = "Botok"
        m["Brightness"] = "Fényerő"
        m["Browse Channels"] = "Csatornák böngészése"
        m["Browse the Shop"] = "Bolt böngészése"
        m["Bundle"] = "Csomag"
        m["By creating a server, you agree to Dawgcord's Community Guidelines."] = "A szerver létrehozásával elfogadod a Dawgcord közösségi irányelveit."
        m["By making a category private, only selected members and roles will be able to view this category. Synced channels in this category will automatically match this setting."] = "Ha priváttá teszed a kategóriát, csak a kiválasztott tagok és szerepkörök láthatják. A kategória szinkronizált csatornái automatikusan átveszik ezt a beállítást."
        m["By making a channel private, only select members and roles will be able to view this channel."] = "Ha priváttá teszed a csatornát, csak a kiválasztott tagok és szerepkörök láthatják."
        m["Bypass Slowmode"] = "Lassított mód megkerülése"
        m["Can chat, talk and share. A good default."] = "Csevegni, beszélni és megosztani tud. Jó alapértelmezés."
    }

    /**
     * Hungarian UI strings, keyed by their English text.
     */

    private fun part1(m: HashMap<String, String>) {
        // Declares a second name for the same HashMap, typed as MutableMap. Writes through map go
        // into m, since assignment copies the reference, not the entries. The narrower type only
        // hides HashMap-specific methods in this function.
        val map: MutableMap<String, String> = m
        map["Can delete messages, time out and kick members."] = "Törölhet üzeneteket, időkorlátot adhat és kirúghat tagokat."
        map["Can manage the server, channels and roles."] = "Kezelheti a szervert, a csatornákat és a szerepköröket."
        map["Cancel"] = "Mégse"
        map["Cannot transfer ownership to a bot."] = "Botra nem ruházható át a tulajdonjog."
        map["Captain Hook"] = "Kampó kapitány"
        map["Category"] = "Kategória"
        map["Category Name"] = "Kategória neve"
        map["Category Settings"] = "Kategóriabeállítások"
        map["Change"] = "Módosítás"
        map["Change Avatar"] = "Profilkép módosítása"
        map["Change Banner"] = "Borítókép módosítása"
        map["Change Icon"] = "Ikon módosítása"
        map["Change Nickname"] = "Becenév módosítása"
        map["Change Online Status"] = "Elérhetőségi állapot módosítása"
        map["Change Password"] = "Jelszó módosítása"
        map["Change your email"] = "E-mail-cím módosítása"
        map["Change your username"] = "Felhasználónév módosítása"
        map["Changes saved"] = "Változtatások mentve"
        map["Channel"] = "Csatorna"
        map["Channel Name"] = "Csatorna neve"
        map["Channel Settings"] = "Csatornabeállítások"
        map["Channel Topic"] = "Csatorna témája"
        map["Channel Type"] = "Csatorna típusa"
        map["Channel deleted"] = "Csatorna törölve"
        // The channel prefix '#' stays next to the placeholder in both texts. The argument is
        // therefore the channel name without '#': with 'general' the value gives
        // 'Csatornajogosultságok: #general'.
        map["Channel permissions for #%s"] = "Csatornajogosultságok: #%s"
        map["Channel permissions override server permissions. Grey means the permission comes from the server roles."] = "A csatornajogosultságok felülírják a szerverjogosultságokat. A szürke azt jelenti, hogy a jogosultság a szerver szerepköreiből jön."
        map["Channels"] = "Csatornák"
        map["Channels & Roles"] = "Csatornák és szerepkörök"
        map["Chat"] = "Csevegés"
        map["Chat Font Scaling"] = "Csevegés betűmérete"
        map["Chat, hang out and stay close with your friends and communities."] = "Csevegj, lógj és maradj kapcsolatban a barátaiddal és közösségeiddel."
        map["Check your inbox to confirm the new email."] = "Nézd meg a postafiókodat az új e-mail-cím megerősítéséhez."
        map["Choose a member"] = "Válassz egy tagot"
        map["Chroma Glow"] = "Króma ragyogás"
        map["Citrus Sherbert"] = "Citrusos sörbet"
        map["Clear"] = "Törlés"
        map["Clear After"] = "Törlés ennyi idő után"
        map["Clear Status"] = "Állapot törlése"
        map["Clear permissions"] = "Jogosultságok törlése"
        // These keys say 'Click' but their values use the Hungarian imperative for tap,
        // 'Koppints'. Lookup depends only on the English key text, so the on-screen verb can
        // differ from the key's verb without breaking the match.
        map["Click to add a note"] = "Koppints ide megjegyzés hozzáadásához"
        map["Click to see attachment"] = "Koppints a melléklet megtekintéséhez"
        map["Close"] = "Bezárás"
        map["Close DM"] = "Közvetlen üzenet bezárása"
        map["Code"] = "Kód"
        map["Code (optional)"] = "Kód (nem kötelező)"
        map["Collectible"] = "Gyűjthető elem"
        map["Color Themes"] = "Színtémák"
        map["Community Guidelines violation"] = "Közösségi irányelvek megsértése"
        map["Compact Mode"] = "Kompakt mód"
        map["Competing"] = "Versenyez"
        // Activity keys such as this one and 'Playing %s', 'Listening to %s', 'Watching %s' and
        // 'Streaming %s' become a verb, a colon and the argument. The inserted game or title is
        // then used as is and needs no Hungarian case suffix.
        map["Competing in %s"] = "Versenyez: %s"
        map["Component"] = "Összetevők"
        map["Confirm"] = "Megerősítés"
        map["Confirm New Password"] = "Új jelszó megerősítése"
        map["Confirm you're not a robot to continue."] = "A folytatáshoz erősítsd meg, hogy nem vagy robot."
        map["Confirmation Code"] = "Megerősítő kód"
        map["Connect"] = "Csatlakozás"
        map["Connect your accounts to show them on your profile. Spotify shows what you're listening to."] = "Kapcsold össze a fiókjaidat, hogy megjelenjenek a profilodon. A Spotify azt is mutatja, mit hallgatsz."
        // The trailing '…' is the single ellipsis character, not three periods. A lookup with
        // '...' would be a different string and would not find this entry. The same holds for
        // every key that ends with '…'.
        map["Connecting…"] = "Csatlakozás…"
        map["Connections"] = "Kapcsolatok"
        map["Content & Social"] = "Tartalom és közösség"
        map["Content you posted or something you did broke our Community Guidelines. See the details, how it affects your account, and what you can do on your Account Standing page."] = "Valami, amit közzétettél vagy csináltál, megszegte a közösségi irányelveinket. A részleteket, a fiókodra gyakorolt hatást és a lehetőségeidet a Fiók állapota oldalon találod."
        map["Copied to clipboard"] = "Vágólapra másolva"
        map["Copy"] = "Másolás"
        map["Copy Channel ID"] = "Csatornaazonosító másolása"
        map["Copy Link"] = "Link másolása"
        map["Copy Message ID"] = "Üzenetazonosító másolása"
        map["Copy Message Link"] = "Üzenet linkjének másolása"
        map["Copy Server ID"] = "Szerverazonosító másolása"
        map["Copy Text"] = "Szöveg másolása"
        map["Copy User ID"] = "Felhasználói azonosító másolása"
        map["Copy Username"] = "Felhasználónév másolása"
        map["Copy Webhook URL"] = "Webhook URL másolása"
        map["Cosmetic"] = "Kozmetikai"
        map["Cotton Candy"] = "Vattacukor"
        map["Couldn't attach that file"] = "Nem sikerült csatolni a fájlt"
        map["Couldn't connect to voice. Check your connection and try again."] = "Nem sikerült csatlakozni a hanghoz. Ellenőrizd a kapcsolatod, és próbáld újra."
        // The 'Couldn't …: %s' error keys keep the argument after a colon at the end. With
        // 'timeout' this value gives 'Nem sikerült meghívót létrehozni: timeout'. Whatever detail
        // is passed is inserted untranslated, because only the surrounding text comes from this
        // table.
        map["Couldn't create an invite: %s"] = "Nem sikerült meghívót létrehozni: %s"
        map["Couldn't create the group: %s"] = "Nem sikerült létrehozni a csoportot: %s"
        map["Couldn't decrypt"] = "Nem sikerült visszafejteni"
        map["Couldn't delete: %s"] = "Nem sikerült törölni: %s"
        map["Couldn't edit: %s"] = "Nem sikerült szerkeszteni: %s"
        map["Couldn't find that message"] = "Nem található az üzenet"
        map["Couldn't join: %s"] = "Nem sikerült csatlakozni: %s"
        map["Couldn't load channels: %s"] = "Nem sikerült betölteni a csatornákat: %s"
        map["Couldn't load messages: %s"] = "Nem sikerült betölteni az üzeneteket: %s"
        map["Couldn't load older messages: %s"] = "Nem sikerült betölteni a régebbi üzeneteket: %s"
        map["Couldn't load pins: %s"] = "Nem sikerült betölteni a kitűzéseket: %s"
        map["Couldn't load the report form"] = "Nem sikerült betölteni a jelentési űrlapot"
        map["Couldn't open that file"] = "Nem sikerült megnyitni a fájlt"
        map["Couldn't open the DM: %s"] = "Nem sikerült megnyitni a közvetlen üzenetet: %s"
        map["Couldn't pin: %s"] = "Nem sikerült kitűzni: %s"
        map["Couldn't play that sound"] = "Nem sikerült lejátszani a hangot"
        map["Couldn't play that sound: %s"] = "Nem sikerült lejátszani a hangot: %s"
        // The host argument follows 'ezt:', a demonstrative plus colon, so it needs no Hungarian
        // suffix. The check-your-connection sentence follows as a second sentence, in the same
        // order as the English key.
        map["Couldn't reach %s. Check your connection."] = "Nem sikerült elérni ezt: %s. Ellenőrizd a kapcsolatod."
        map["Couldn't react: %s"] = "Nem sikerült reagálni: %s"
        map["Couldn't remove embeds: %s"] = "Nem sikerült eltávolítani a beágyazásokat: %s"
        map["Couldn't remove that device: %s"] = "Nem sikerült eltávolítani az eszközt: %s"
        map["Couldn't save: %s"] = "Nem sikerült menteni: %s"
        map["Couldn't send the report: %s"] = "Nem sikerült elküldeni a jelentést: %s"
        map["Couldn't send: %s"] = "Nem sikerült elküldeni: %s"
        map["Couldn't start screen sharing"] = "Nem sikerült elindítani a képernyőmegosztást"
        map["Couldn't start the camera"] = "Nem sikerült elindítani a kamerát"
        // This key has no placeholder. It reads as a label whose value is shown elsewhere, so the
        // Hungarian 'Ennyi ideig számít ellene' likewise ends without a number and keeps the same
        // shape.
        map["Counts against them for"] = "Ennyi ideig számít ellene"
        map["Create"] = "Létrehozás"
        map["Create Category"] = "Kategória létrehozása"
        map["Create Channel"] = "Csatorna létrehozása"
        map["Create Events"] = "Események létrehozása"
        map["Create Expressions"] = "Kifejezések létrehozása"
        map["Create Group"] = "Csoport létrehozása"
        map["Create Invite"] = "Meghívó létrehozása"
        map["Create My Own"] = "Saját létrehozása"
        map["Create Polls"] = "Szavazások létrehozása"
        map["Create Private Threads"] = "Privát szálak létrehozása"
        map["Create Public Threads"] = "Nyilvános szálak létrehozása"
        map["Create Role"] = "Szerepkör létrehozása"
        map["Create Server"] = "Szerver létrehozása"
        map["Create Your Server"] = "Hozd létre a szerveredet"
        map["Create a server"] = "Szerver létrehozása"
        map["Create a space for organized discussions"] = "Hozz létre teret a rendezett beszélgetéseknek"
        map["Create an account"] = "Fiók létrehozása"
        map["Created"] = "Létrehozva"
        map["Creating an invite…"] = "Meghívó létrehozása…"
        map["Crimson Moon"] = "Bíbor hold"
        map["Current Password"] = "Jelenlegi jelszó"
        map["Custom Color"] = "Egyéni szín"
        map["Customize Your Server"] = "Szerver testreszabása"
        map["Danger Zone"] = "Veszélyzóna"
        map["Dark"] = "Sötét"
        map["Dawgcord needs camera access for video."] = "A Dawgcordnak kamerahozzáférés kell a videóhoz."
        map["Dawgcord needs microphone access to join voice."] = "A Dawgcordnak mikrofonhozzáférés kell a hanghoz való csatlakozáshoz."
        map["Deafen"] = "Süketítés"
        map["Deafen Members"] = "Tagok süketítése"
        map["Decline"] = "Elutasítás"
        map["Default"] = "Alapértelmezett"
        map["Default Notification Settings"] = "Alapértelmezett értesítési beállítások"
        map["Default Permissions"] = "Alapértelmezett jogosultságok"
        map["Delete"] = "Törlés"
        map["Delete '%s'"] = "'%s' törlése"
        // The colons around the placeholder are kept. With 'smile' this value gives 'Törlöd:
        // :smile:?', where the first colon belongs to the Hungarian question and the pair around
        // the name matches the key.
        map["Delete :%s:?"] = "Törlöd: :%s:?"
        map["Delete Category"] = "Kategória törlése"
        map["Delete Channel"] = "Csatorna törlése"
        map["Delete Emoji"] = "Emoji törlése"
        map["Delete Message"] = "Üzenet törlése"
        map["Delete Message History"] = "Üzenetelőzmények törlése"
        map["Delete Role"] = "Szerepkör törlése"
        map["Delete Server"] = "Szerver törlése"
        map["Delete Webhook"] = "Webhook törlése"
        map["Delete server"] = "Szerver törlése"
        map["Delete the message and resolve"] = "Üzenet törlése és megoldás"
        map["Deleted Role"] = "Törölt szerepkör"
        map["Description"] = "Leírás"
        map["Desert Khaki"] = "Sivatagi khaki"
        map["Details"] = "Részletek"
        map["Developer Mode"] = "Fejlesztői mód"
        map["Developer Mode shows menu items for copying IDs of users, messages, channels and servers."] = "A fejlesztői mód menüpontokat ad a felhasználók, üzenetek, csatornák és szerverek azonosítóinak másolásához."
        map["Devices"] = "Eszközök"
        map["Direct Messages"] = "Közvetlen üzenetek"
        map["Direct messages and mentions"] = "Közvetlen üzenetek és említések"
        map["Direct messages can be end-to-end encrypted. Your keys are protected with your password and only your devices can read encrypted messages."] = "A közvetlen üzenetek végpontok között titkosíthatók. A kulcsaidat a jelszavad védi, és a titkosított üzeneteket csak a saját eszközeid olvashatják."
        map["Disable account"] = "Fiók letiltása"
        map["Disabled"] = "Letiltva"
        map["Disconnect"] = "Lecsatlakozás"
        map["Disconnected from voice: %s"] = "Lecsatlakozva a hangról: %s"
        // 'Dismiss' and 'Decline' are different keys that map to the same 'Elutasítás'. A HashMap
        // allows any number of keys to share one value, and changing one entry leaves the other as
        // it is.
        map["Dismiss"] = "Elutasítás"
        map["Dismissed"] = "Elutasítva"
        map["Display"] = "Megjelenés"
        map["Display Images, Videos, and Lolcats"] = "Képek, videók és lolcicák megjelenítése"
        map["Display Name"] = "Megjelenített név"
        map["Display as your status"] = "Megjelenítés állapotként"
        map["Display current activity as a status message"] = "Jelenlegi tevékenység megjelenítése állapotüzenetként"
        map["Display on profile"] = "Megjelenítés a profilon"
        map["Display role members separately from online members"] = "A szerepkör tagjainak külön megjelenítése az elérhető tagoktól"
        map["Do Not Disturb"] = "Ne zavarjanak"
        map["Don't Delete Any"] = "Ne törölj semmit"
        map["Don't clear"] = "Ne töröld"
        map["Done"] = "Kész"
        map["Double-tap to react"] = "Dupla koppintás a reakcióhoz"
        map["Download"] = "Letöltés"
        map["Dusk"] = "Alkonyat"
        map["Edit"] = "Szerkesztés"
        map["Edit Board"] = "Tábla szerkesztése"
        map["Edit Category"] = "Kategória szerkesztése"
        map["Edit Channel"] = "Csatorna szerkesztése"
        map["Edit Friend Nickname"] = "Ismerős becenevének szerkesztése"
        map["Edit Message"] = "Üzenet szerkesztése"
        map["Edit Per-server Profile"] = "Szerverenkénti profil szerkesztése"
        map["Edit Profile"] = "Profil szerkesztése"
        map["Edit invite link"] = "Meghívólink szerkesztése"
        map["Editing message"] = "Üzenet szerkesztése"
        map["Email"] = "E-mail"
        map["Email or Username"] = "E-mail vagy felhasználónév"
        map["Emailed and copied the reset link"] = "A visszaállító linket elküldtük e-mailben és kimásoltuk"
        map["Embed Links"] = "Linkek beágyazása"
        map["Embeds and Link Previews"] = "Beágyazások és linkelőnézetek"
        map["Emoji"] = "Emoji"
        map["Emoji Name"] = "Emoji neve"
        map["Emoji added"] = "Emoji hozzáadva"
        map["Emoji deleted"] = "Emoji törölve"
        map["Enable account"] = "Fiók engedélyezése"
        map["Enable message requests from server members you may not know"] = "Üzenetkérések engedélyezése olyan szervertagoktól, akiket talán nem ismersz"
        map["Enabled"] = "Bekapcsolva"
        map["Encrypted message"] = "Titkosított üzenet"
        map["Encryption"] = "Titkosítás"
        map["End-to-end encrypted"] = "Végpontok közötti titkosítás"
        map["Enter a username"] = "Adj meg egy felhasználónevet"
        map["Enter an invite below to join an existing server."] = "Add meg alább a meghívót, hogy csatlakozz egy meglévő szerverhez."
        map["Enter email"] = "Add meg az e-mail-címed"
        // Digits inside keys are literal text, not placeholders. The '8-digit' and '6-digit'
        // phrases are copied as numerals into the values, so a change in code length needs both
        // the key and the value edited.
        map["Enter one of your 8-digit backup codes."] = "Add meg az egyik 8 számjegyű tartalék kódodat."
        map["Enter server name"] = "Írd be a szerver nevét"
        map["Enter the 6-digit code from your authenticator app."] = "Add meg a hitelesítő alkalmazásod 6 számjegyű kódját."
        map["Enter the code we texted you."] = "Add meg a kódot, amit SMS-ben küldtünk."
        map["Enter your email first."] = "Először add meg az e-mail-címed."
        map["Enter your email or username and password."] = "Add meg az e-mail-címed vagy felhasználóneved és a jelszavad."
        map["Enter your password to read and send encrypted messages."] = "Add meg a jelszavad a titkosított üzenetek olvasásához és küldéséhez."
        map["Events Permissions"] = "Eseményjogosultságok"
        map["Everyone"] = "Mindenki"
        // The inserted name is followed by 'felhasználót', so with X the greeting reads 'Mindenki
        // köszöntse X felhasználót!'. The exclamation mark stays at the end.
        map["Everyone welcome %s!"] = "Mindenki köszöntse %s felhasználót!"
        map["Expire After"] = "Lejárat"
        map["Expired"] = "Lejárt"
        map["Expires %s"] = "Lejár: %s"
        map["Favorite Game"] = "Kedvenc játék"
        map["Files"] = "Fájlok"
        map["Find messages by their text."] = "Keress üzeneteket a szövegük alapján."
        map["Find the perfect emoji"] = "Találd meg a tökéletes emojit"
        map["Fit more messages on screen."] = "Több üzenet fér el a képernyőn."
        map["Flags"] = "Zászlók"
        map["Fluttering in the moonlight \uD83C\uDF1D"] = "Repdesek a holdfényben \uD83C\uDF1D"
        map["Food & Drink"] = "Étel és ital"
        map["For hobbies"] = "Hobbikhoz"
        map["Forest"] = "Erdő"
        map["Forever"] = "Örökre"
        map["Forgot your password?"] = "Elfelejtetted a jelszavad?"
        map["Forum"] = "Fórum"
        map["Fraud and scams"] = "Csalás és átverés"
        map["Frequently Used"] = "Gyakran használt"
        map["Friend Nickname"] = "Ismerős beceneve"
        map["Friend Request Sent"] = "Ismerősnek jelölés elküldve"
        map["Friend Requests"] = "Barátkérelmek"
        map["Friend requests"] = "Barátkérelmek"
        map["Friends"] = "Ismerősök"
        map["Friends of Friends"] = "Barátok barátai"
        map["Frustrated"] = "Idegesít"
        map["Games I Like"] = "Kedvelt játékok"
        map["Gaming"] = "Gaming"
        map["General Server Permissions"] = "Általános szerverjogosultságok"
        map["Gestures"] = "Gesztusok"
        map["Get notifications within Dawgcord"] = "Értesítések fogadása a Dawgcordon belül"
        map["Getting good"] = "Egyre jobb vagyok"
        map["Give your new server a personality with a name and an icon. You can always change it later."] = "Adj személyiséget az új szerverednek egy névvel és egy ikonnal. Később bármikor módosíthatod."
    }

    /**
     * Hungarian translation table, keyed by the English source strings.
     */
    private fun part2(m: HashMap<String, String>) {
        // Same aliasing as in part1: map and m are one HashMap, so nothing here is copied. The
        // entries continue the alphabetical run from 'Glad' through 'Playing'.
        val map: MutableMap<String, String> = m
        map["Glad you're here, %s."] = "Örülünk, hogy itt vagy, %s."
        map["Go to Server"] = "Ugrás a szerverre"
        map["Good to see you, %s."] = "Jó látni téged, %s."
        map["Gradient themes sync with Dawgcord on the web."] = "A színátmenetes témák szinkronban vannak a webes Dawgcorddal."
        map["Hanami"] = "Hanami"
        map["Hang out together with voice, video, and screen share"] = "Lógjatok együtt hanggal, videóval és képernyőmegosztással"
        map["Harassment and bullying"] = "Zaklatás és megfélemlítés"
        map["Hateful conduct"] = "Gyűlöletkeltő viselkedés"
        map["Have an invite already?"] = "Van már meghívód?"
        map["Here are all the devices that are currently logged in with your Dawgcord account. You can log out of each one individually or all other devices."] = "Itt látod az összes eszközt, amelyen be vagy jelentkezve a Dawgcord-fiókoddal. Egyenként vagy az összes többi eszközről is kijelentkezhetsz."
        map["Hide Muted Channels"] = "Némított csatornák elrejtése"
        map["Hue"] = "Színárnyalat"
        // The value puts the new owner's name before 'tulajdona lesz', the possessive form. With X
        // it reads 'hivatalosan X tulajdona lesz', so the name needs no ending.
        map["I acknowledge that by transferring ownership of this server to %s, it officially belongs to them."] = "Tudomásul veszem, hogy a szerver tulajdonjogának átruházásával a szerver hivatalosan %s tulajdona lesz."
        map["I didn't break the rules"] = "Nem szegtem meg a szabályokat"
        map["I disagree with the penalty"] = "Nem értek egyet a büntetéssel"
        map["I have an invite link"] = "Van meghívólinkem"
        // 'a(z) %s' again leaves the article open because the inserted name's first sound is
        // unknown. The two document titles are capitalised in the value, as in the key.
        map["I have read and agree to %s's Terms of Service and Privacy Policy."] = "Elolvastam és elfogadom a(z) %s Szolgáltatási feltételeit és Adatvédelmi szabályzatát."
        map["Idle"] = "Tétlen"
        map["If that account has an email, a reset link is on its way."] = "Ha a fiókhoz tartozik e-mail-cím, már úton van a visszaállító link."
        map["If your account has an email, we can send you a code to confirm. If you use two-factor authentication you can enter a code from your authenticator app."] = "Ha a fiókodhoz tartozik e-mail-cím, küldhetünk egy megerősítő kódot. Ha kétlépcsős azonosítást használsz, megadhatod a hitelesítő alkalmazásod kódját is."
        map["Illicit goods"] = "Tiltott áruk"
        map["Impersonation"] = "Megszemélyesítés"
        map["Important updates for people in and out of the server"] = "Fontos hírek a szerveren belül és kívül lévőknek"
        map["In Rotation"] = "Rotációban"
        map["In-App Notifications"] = "Alkalmazáson belüli értesítések"
        map["Inactive Channel"] = "Inaktív csatorna"
        map["Inactive Timeout"] = "Inaktivitási időkorlát"
        map["Incoming Call…"] = "Bejövő hívás…"
        map["Incoming Friend Request"] = "Bejövő ismerősnek jelölés"
        map["Input Sensitivity"] = "Bemeneti érzékenység"
        map["Instance"] = "Példány"
        map["Instance settings, the shop, badges and status pages are in the full admin panel on the web."] = "A példány beállításai, a bolt, a jelvények és az állapotoldalak a teljes webes adminpanelen érhetők el."
        map["Instance staff can now review it."] = "A példány stábja most már felülvizsgálhatja."
        map["Instance: %s"] = "Példány: %s"
        map["Integrations"] = "Integrációk"
        map["Invisible"] = "Láthatatlan"
        map["Invite"] = "Meghívás"
        map["Invite Link"] = "Meghívólink"
        map["Invite People"] = "Emberek meghívása"
        map["Invite friends to %s"] = "Hívd meg az ismerőseidet ide: %s"
        map["Invites"] = "Meghívók"
        // The sample invite code and the '%s/invite/' path are copied unchanged. The single %s
        // appears once in each text, so the same host argument fills the same slot whichever
        // language is shown.
        map["Invites should look like hTKzmak, %s/invite/hTKzmak"] = "A meghívók így néznek ki: hTKzmak, %s/invite/hTKzmak"
        map["Issue Violation"] = "Szabálysértés kiosztása"
        map["Issue a violation"] = "Szabálysértés kiosztása"
        map["Join Server"] = "Csatlakozás a szerverhez"
        map["Join Voice"] = "Csatlakozás a hanghoz"
        map["Join a Server"] = "Csatlakozás szerverhez"
        map["Join with Video"] = "Csatlakozás videóval"
        map["Joined %s"] = "Csatlakoztál: %s"
        // The English "'s stream" becomes the possessive 'közvetítéséhez' after the name, so with
        // X the value reads 'Csatlakozás X közvetítéséhez…'. The ellipsis is the single character,
        // as in other progress keys.
        map["Joining %s's stream…"] = "Csatlakozás %s közvetítéséhez…"
        map["Jump to Present"] = "Ugrás a jelenhez"
        map["Kick"] = "Kirúgás"
        map["Kick %s"] = "%s kirúgása"
        map["Kick '%s' from server"] = "'%s' kirúgása a szerverről"
        map["Kick will remove other members from this server. Kicked members will be able to rejoin if they have another invite."] = "A kirúgás eltávolítja a többi tagot a szerverről. A kirúgott tagok újabb meghívóval visszaléphetnek."
        map["Kick, Approve, and Reject Members"] = "Tagok kirúgása, jóváhagyása és elutasítása"
        map["Kicked %s"] = "%s kirúgva"
        // All-capital badges such as LIVE, NEW, OFF, ON and OFFICIAL have their own upper-case
        // values. The capitalised 'On' and 'Off' are separate keys with mixed-case values, so the
        // casing used at lookup picks the form.
        map["LIVE"] = "ÉLŐ"
        map["Language"] = "Nyelv"
        map["Learn More"] = "További információ"
        map["Learning the ropes"] = "Most tanulom"
        map["Leave '%s'"] = "Kilépés innen: '%s'"
        map["Leave Group"] = "Kilépés a csoportból"
        map["Leave Server"] = "Kilépés a szerverről"
        map["Let everyone know how to use this channel!"] = "Tudasd mindenkivel, mire való ez a csatorna!"
        map["Let the group know you are here!"] = "Szólj a csoportnak, hogy itt vagy!"
        map["Light"] = "Világos"
        map["Like it"] = "Tetszik"
        map["Limited"] = "Korlátozott"
        map["Link copied"] = "Link kimásolva"
        map["Links"] = "Linkek"
        map["Listening to %s"] = "Hallgatja: %s"
        map["Listening to Spotify"] = "Spotifyt hallgat"
        map["LoFi Vibes"] = "LoFi hangulat"
        map["Local Community"] = "Helyi közösség"
        map["Locked"] = "Zárolva"
        map["Log In"] = "Bejelentkezés"
        map["Log Out"] = "Kijelentkezés"
        map["Log out of all devices"] = "Kijelentkeztetés minden eszközről"
        map["Logged out everywhere"] = "Kijelentkeztetve mindenhonnan"
        map["Logged out of that device"] = "Kijelentkeztél arról az eszközről"
        map["Login or password is invalid."] = "Érvénytelen bejelentkezési adat vagy jelszó."
        map["Look at me, I'm a beautiful butterfly"] = "Nézz rám, gyönyörű pillangó vagyok"
        map["Looking for group"] = "Csapatot keresek"
        map["Looking to learn"] = "Tanulni szeretnék"
        map["Main"] = "Fő"
        map["Main Profile"] = "Fő profil"
        map["Malicious conduct"] = "Rosszindulatú viselkedés"
        map["Manage"] = "Kezelés"
        map["Manage Channels"] = "Csatornák kezelése"
        map["Manage Events"] = "Események kezelése"
        map["Manage Expressions"] = "Kifejezések kezelése"
        map["Manage Messages"] = "Üzenetek kezelése"
        map["Manage Nicknames"] = "Becenevek kezelése"
        map["Manage Roles"] = "Szerepkörök kezelése"
        map["Manage Server"] = "Szerver kezelése"
        map["Manage Threads and Posts"] = "Szálak és bejegyzések kezelése"
        map["Manage Webhooks"] = "Webhookok kezelése"
        map["Manager"] = "Kezelő"
        // 'Mark As Read' and the later 'Mark as Read' differ only in the case of one letter.
        // String keys compare by exact characters, so both entries are needed, and both return the
        // same Hungarian.
        map["Mark As Read"] = "Megjelölés olvasottként"
        map["Mark Unread"] = "Megjelölés olvasatlanként"
        map["Mark as Read"] = "Megjelölés olvasottként"
        map["Mars"] = "Mars"
        map["Max Number of Uses"] = "Használatok maximális száma"
        map["Media"] = "Média"
        map["Member"] = "Tag"
        map["Member Since"] = "Tag ekkor óta"
        map["Members"] = "Tagok"
        map["Members can wear this tag next to their name across Dawgcord."] = "A tagok viselhetik ezt a címkét a nevük mellett az egész Dawgcordon."
        map["Members in timeout can't send messages, react, join voice, or speak."] = "Az időkorlát alatt álló tagok nem küldhetnek üzenetet, nem reagálhatnak, nem csatlakozhatnak hanghoz és nem beszélhetnek."
        map["Members use the color of the highest role they have on the roles list."] = "A tagok a szerepkörlistán legmagasabban álló szerepkörük színét használják."
        map["Members will be restricted to sending one message per this interval, unless they have Manage Channel or Manage Messages permissions."] = "A tagok csak egy üzenetet küldhetnek ennyi időnként, kivéve ha Csatornák kezelése vagy Üzenetek kezelése jogosultságuk van."
        map["Members with \"Mention @everyone, @here, and All Roles\" permission will always be able to ping this role."] = "Az „@everyone, @here és minden szerepkör említése” jogosultsággal rendelkező tagok mindig megpingelhetik ezt a szerepkört."
        map["Members with this permission will have every permission and will also bypass all channel specific permissions or restrictions (for example, these members would get access to all private channels). This is a dangerous permission to grant."] = "Az ezzel a jogosultsággal rendelkező tagok minden jogosultságot megkapnak, és minden csatornára vonatkozó jogosultságot vagy korlátozást megkerülnek (például hozzáférnek minden privát csatornához). Ezt veszélyes megadni."
        map["Membership Permissions"] = "Tagsági jogosultságok"
        map["Memberships"] = "Tagságok"
        map["Mention @everyone, @here, and All Roles"] = "@everyone, @here és minden szerepkör említése"
        map["Message"] = "Üzenet"
        // 'Message %s' and 'Message %s (encrypted)' are separate keys. The value keeps the
        // parenthesised marker after the placeholder, so with X the second reads 'Üzenet: X
        // (titkosított)'.
        map["Message %s"] = "Üzenet: %s"
        map["Message %s (encrypted)"] = "Üzenet: %s (titkosított)"
        map["Message failed to send."] = "Az üzenet küldése nem sikerült."
        map["Message not sent: %s"] = "Az üzenet nem lett elküldve: %s"
        map["Message pinned"] = "Üzenet kitűzve"
        map["Message unpinned"] = "Üzenet levéve"
        map["Messages"] = "Üzenetek"
        map["Messages in servers you get notified for"] = "Üzenetek azokon a szervereken, ahonnan értesítést kérsz"
        map["Messages sent to you and @mentions"] = "Neked küldött üzenetek és @említések"
        map["Midnight Blurple"] = "Éjféli blurple"
        map["Minimize"] = "Kis méret"
        map["Mint Apple"] = "Mentás alma"
        map["Mobile Push Notifications"] = "Mobil push-értesítések"
        map["Moderation"] = "Moderálás"
        map["Moderator"] = "Moderátor"
        map["More"] = "Továbbiak"
        map["Motion"] = "Mozgás"
        map["Move Down"] = "Lejjebb"
        map["Move Members"] = "Tagok áthelyezése"
        map["Move Up"] = "Feljebb"
        map["Multi-Factor Authentication"] = "Többlépcsős azonosítás"
        // The minimum length 8 is literal text in both the key and the value. It is not filled
        // from a setting, so a different minimum needs a new key or an edit to both texts.
        map["Must be at least 8 characters long"] = "Legalább 8 karakter hosszúnak kell lennie"
        map["Mute"] = "Némítás"
        map["Mute %s"] = "%s némítása"
        map["Mute Channel"] = "Csatorna némítása"
        map["Mute Members"] = "Tagok némítása"
        map["Mute New Events"] = "Új események némítása"
        map["NEW"] = "ÚJ"
        map["Nameplate"] = "Névtábla"
        map["Need an account?"] = "Nincs még fiókod?"
        map["Neon Nights"] = "Neonéjszakák"
        map["Never"] = "Soha"
        map["New Category"] = "Új kategória"
        map["New Message"] = "Új üzenet"
        map["New Owner"] = "Új tulajdonos"
        map["New Password"] = "Új jelszó"
        map["New Webhook"] = "Új webhook"
        map["New owner's user ID"] = "Az új tulajdonos felhasználói azonosítója"
        map["New registrations are currently closed on %s."] = "Az új regisztrációk jelenleg le vannak zárva itt: %s."
        map["Next"] = "Tovább"
        map["Next, create an account"] = "Most hozd létre a fiókodat"
        map["Nickname changed"] = "Becenév módosítva"
        map["No"] = "Nem"
        map["No Category"] = "Nincs kategória"
        map["No Inactive Channel"] = "Nincs inaktív csatorna"
        map["No Roles"] = "Nincsenek szerepkörök"
        map["No System Messages"] = "Nincsenek rendszerüzenetek"
        map["No bans"] = "Nincsenek kitiltások"
        map["No camera found"] = "Nem található kamera"
        map["No entries yet"] = "Még nincsenek bejegyzések"
        map["No files yet"] = "Még nincsenek fájlok"
        map["No flags available on this server."] = "Ezen a szerveren nincsenek elérhető zászlók."
        map["No friends found"] = "Nincs ilyen ismerős"
        map["No invites yet"] = "Még nincsenek meghívók"
        map["No limit"] = "Nincs korlát"
        map["No links yet"] = "Még nincsenek linkek"
        map["No media yet"] = "Még nincs média"
        map["No members have this role"] = "Senkinek sincs ez a szerepköre"
        map["No messages yet"] = "Még nincsenek üzenetek"
        map["No one is here yet. Join and others will see you're around."] = "Még senki sincs itt. Csatlakozz, és mások látni fogják, hogy itt vagy."
        // The value keeps the character name unchanged and adds the instrumental suffix directly
        // to it. A new value naming this character would follow the same pattern.
        map["No one's around to play with Wumpus."] = "Senki sincs itt, aki játszana Wumpusszal."
        map["No reason given."] = "Nincs megadva indok."
        map["No reports here"] = "Itt nincsenek jelentések"
        map["No results"] = "Nincs találat"
        map["No results found"] = "Nincs találat"
        map["No roles you can give"] = "Nincs olyan szerepkör, amit kioszthatnál"
        map["No servers yet"] = "Még nincsenek szervereid"
        map["No sounds yet"] = "Még nincsenek hangok"
        map["No tag"] = "Nincs címke"
        map["No violations"] = "Nincsenek szabálysértések"
        map["Noise Suppression"] = "Zajszűrés"
        map["None"] = "Nincs"
        map["Note (only visible to you)"] = "Megjegyzés (csak te látod)"
        map["Note from staff: %s"] = "A stáb megjegyzése: %s"
        map["Note: %s"] = "Megjegyzés: %s"
        map["Nothing"] = "Semmi"
        map["Nothing here yet"] = "Itt még nincs semmi"
        map["Nothing on the board yet"] = "A táblán még nincs semmi"
        map["Nothing on this wishlist yet"] = "Ezen a kívánságlistán még nincs semmi"
        map["Notification Settings"] = "Értesítési beállítások"
        map["Notifications"] = "Értesítések"
        map["Notify everyone online who has permission to view this channel."] = "Értesít mindenkit, aki elérhető, és joga van látni ezt a csatornát."
        map["Notify everyone who has permission to view this channel."] = "Értesít mindenkit, akinek joga van látni ezt a csatornát."
        map["OFF"] = "KI"
        map["OFFICIAL"] = "HIVATALOS"
        map["ON"] = "BE"
        map["Objects"] = "Tárgyak"
        map["Off"] = "Ki"
        map["Offline"] = "Offline"
        map["On"] = "Be"
        map["On Wishlist"] = "Kívánságlistán"
        map["On click"] = "Koppintásra"
        map["On servers I moderate"] = "Az általam moderált szervereken"
        map["Online"] = "Elérhető"
        map["Only @mentions"] = "Csak @említések"
        map["Only changes how members look. No extra permissions."] = "Csak a tagok kinézetét változtatja meg. Nincsenek extra jogosultságok."
        map["Only selected members and roles will be able to view this channel."] = "Csak a kiválasztott tagok és szerepkörök láthatják ezt a csatornát."
        map["Only you can see this"] = "Csak te látod ezt"
        map["Only you can see this nickname."] = "Ezt a becenevet csak te látod."
        map["Onyx"] = "Ónix"
        map["Open"] = "Nyitott"
        map["Open Chat"] = "Csevegés megnyitása"
        map["Open in Browser"] = "Megnyitás böngészőben"
        map["Open reports"] = "Nyitott jelentések"
        map["Open the Notifications tab to see your mentions."] = "Az említéseidet az Értesítések lapon találod."
        map["Open the full admin panel"] = "Teljes adminpanel megnyitása"
        map["Original message was deleted"] = "Az eredeti üzenetet törölték"
        map["Other"] = "Egyéb"
        map["Outgoing Friend Request"] = "Kimenő ismerősnek jelölés"
        map["Overview"] = "Áttekintés"
        map["Owner"] = "Tulajdonos"
        map["Ownership transferred"] = "Tulajdonjog átruházva"
        map["Password"] = "Jelszó"
        map["Password and Authentication"] = "Jelszó és hitelesítés"
        map["Password changed"] = "Jelszó módosítva"
        map["Password reset link"] = "Jelszó-visszaállító link"
        map["Passwords don't match"] = "A jelszavak nem egyeznek"
        map["Pending"] = "Függőben"
        map["People & Body"] = "Emberek és test"
        map["Per-server Profiles"] = "Szerverenkénti profilok"
        map["Permissions"] = "Jogosultságok"
        // The synced and not-synced messages are separate keys, each with the category name after
        // a colon. With X they give 'szinkronban vannak a kategóriával: X' and 'nincsenek
        // szinkronban a kategóriával: X'.
        map["Permissions are not synced with category: %s"] = "A jogosultságok nincsenek szinkronban a kategóriával: %s"
        map["Permissions synced"] = "Jogosultságok szinkronizálva"
        map["Permissions synced with category: %s"] = "A jogosultságok szinkronban vannak a kategóriával: %s"
        map["Photos & videos"] = "Fotók és videók"
        map["Pick a server tag to show next to your name everywhere. Servers set up their tag in Server Settings."] = "Válassz egy szervercímkét, ami mindenhol a neved mellett látszik. A szerverek a Szerverbeállításokban hozhatják létre a címkéjüket."
        map["Pick flags to show as badges on your profile. This is optional and you can change it later."] = "Válassz zászlókat, amelyek jelvényként jelennek meg a profilodon. Nem kötelező, és később módosíthatod."
        map["Pin Message"] = "Üzenet kitűzése"
        map["Pins"] = "Kitűzések"
        map["Play"] = "Lejátszás"
        map["Play Animated Emoji"] = "Animált emojik lejátszása"
        // The bare 'Playing' and 'Playing %s' in the next part are separate keys. The first is a
        // label with no argument, and the second adds a colon and the game name in Hungarian.
        map["Playing"] = "Játszik"
    }

    /**
     * Suppresses the IDE's spell-check inspection for this function only. It has no effect at
     * runtime or on the entries below.
     */
    @Suppress("SpellCheckingInspection")
    // Adds Hungarian translations of UI strings, keyed by their English text, to the given map.
    private fun part3(m: HashMap<String, String>) {
        // with(m) makes m the receiver, so each bare put below is m.put. Its return value, the
        // previous value for that key or null, is ignored.
        with(m) {
            put("Playing %s", "Játszik: %s")
            // The underscore is shown inside parentheses in the value. The spaces around the
            // underscore and the comma in the key are part of the key, so a lookup must reproduce
            // them exactly.
            put("Please only use numbers, letters, underscores _ , or periods.", "Csak számokat, betűket, aláhúzást ( _ ) vagy pontot használj.")
            // The 'Previous N' period keys carry their numbers as literal text. Each length is its
            // own entry, so a new period needs a new key rather than a formatted one.
            put("Previous 12 Hours", "Előző 12 óra")
            put("Previous 24 Hours", "Előző 24 óra")
            put("Previous 3 Days", "Előző 3 nap")
            put("Previous 6 Hours", "Előző 6 óra")
            put("Previous 7 Days", "Előző 7 nap")
            put("Previous Hour", "Előző óra")
            put("Primary", "Elsődleges")
            put("Priority Speaker", "Elsőbbségi beszélő")
            put("Privacy & Safety", "Adatvédelem és biztonság")
            put("Private Category", "Privát kategória")
            put("Private Channel", "Privát csatorna")
            put("Profile", "Profil")
            put("Profile Effect", "Profileffekt")
            put("Profile Theme", "Profiltéma")
            put("Profile saved", "Profil mentve")
            put("Profiles", "Profilok")
            put("Pronouns", "Névmások")
            put("Push Notifications", "Push-értesítések")
            put("Push notifications aren't set up on this server.", "Ezen a szerveren nincsenek beállítva a push-értesítések.")
            put("Push notifications work", "A push-értesítések működnek")
            put("Quick reaction", "Gyorsreakció")
            put("Reactions", "Reakciók")
            put("Read Message History", "Üzenetelőzmények olvasása")
            put("Reason", "Indok")
            put("Reason for Ban", "A kitiltás oka")
            put("Reason for kick", "A kirúgás oka")
            put("Reason: %s", "Indok: %s")
            put("Recent Activity", "Legutóbbi tevékenység")
            put("Reconnecting…", "Újracsatlakozás…")
            put("Reduce the saturation of colors in the app, like role colors and status dots.", "Csökkenti az alkalmazás színeinek telítettségét, például a szerepkörszínekét és az állapotjelzőkét.")
            put("Reduced Motion", "Csökkentett mozgás")
            put("Reduces the intensity of animations, like sliding pages and bouncy buttons.", "Csökkenti az animációk erősségét, például a becsúszó oldalakét és a rugalmas gombokét.")
            put("Register", "Regisztráció")
            put("Remove", "Eltávolítás")
            put("Remove '%s'", "'%s' eltávolítása")
            put("Remove Avatar", "Profilkép eltávolítása")
            put("Remove Banner", "Borítókép eltávolítása")
            put("Remove Embeds", "Beágyazások eltávolítása")
            put("Remove Friend", "Ismerős eltávolítása")
            put("Remove Icon", "Ikon eltávolítása")
            put("Remove Member", "Tag eltávolítása")
            put("Remove Role", "Szerepkör eltávolítása")
            put("Remove Server Tag", "Szervercímke eltávolítása")
            put("Remove Timeout", "Időkorlát feloldása")
            put("Removed from your wishlist", "Eltávolítva a kívánságlistádról")
            put("Reopen", "Újranyitás")
            put("Reopen the last channel on launch", "Az utolsó csatorna újranyitása indításkor")
            put("Reply", "Válasz")
            // The value ends with a colon that the key lacks. Whatever is shown after this label
            // follows that colon in Hungarian.
            put("Replying to", "Válasz neki:")
            put("Report", "Jelentés")
            put("Report Message", "Üzenet jelentése")
            put("Report Server", "Szerver jelentése")
            put("Report User Profile", "Felhasználói profil jelentése")
            put("Report updated", "Jelentés frissítve")
            put("Reported", "Jelentve")
            put("Reported by", "Bejelentő")
            put("Reported content", "Jelentett tartalom")
            put("Reported user", "Jelentett felhasználó")
            put("Reports", "Jelentések")
            put("Request a Review", "Felülvizsgálat kérése")
            put("Reset", "Visszaállítás")
            put("Reset link copied", "Visszaállító link kimásolva")
            put("Resolve", "Megoldás")
            put("Resolve report", "Jelentés megoldása")
            put("Resolved", "Megoldva")
            put("Retro Raincloud", "Retró esőfelhő")
            put("Retro Storm", "Retró vihar")
            put("Retry", "Újra")
            put("Revoke", "Visszavonás")
            put("Revoke Ban", "Kitiltás visszavonása")
            put("Role", "Szerepkör")
            put("Role Color", "Szerepkör színe")
            put("Role Icon", "Szerepkör ikonja")
            put("Role Name", "Szerepkör neve")
            put("Role Settings", "Szerepkör beállításai")
            put("Role deleted", "Szerepkör törölve")
            put("Roles", "Szerepkörök")
            put("Roles & Members", "Szerepkörök és tagok")
            put("SMS", "SMS")
            put("SPOILER", "SPOILER")
            put("SYSTEM", "RENDSZER")
            put("Saturation", "Telítettség")
            put("Save", "Mentés")
            put("Saving to Downloads", "Mentés a Letöltésekbe")
            put("School Club", "Iskolai klub")
            put("Screen sharing was cancelled", "A képernyőmegosztás megszakadt")
            put("Search", "Keresés")
            put("Search %s", "Keresés itt: %s")
            put("Search bans", "Kitiltások keresése")
            put("Search by name or ID", "Keresés név vagy azonosító alapján")
            put("Search by name, email or ID", "Keresés név, e-mail vagy azonosító alapján")
            put("Search failed: %s", "Sikertelen keresés: %s")
            put("Search for a game", "Játék keresése")
            put("Search for messages", "Üzenetek keresése")
            put("Search friends", "Ismerősök keresése")
            put("Search members", "Tagok keresése")
            put("Search permissions", "Jogosultságok keresése")
            put("Search results", "Találatok")
            put("Secondary", "Másodlagos")
            put("See Details", "Részletek")
            put("See all pinned messages", "Összes kitűzött üzenet megtekintése")
            put("Select a language", "Válassz nyelvet")
            put("Send", "Küldés")
            put("Send Code to Email", "Kód küldése e-mailben")
            put("Send Friend Request", "Ismerősnek jelölés küldése")
            put("Send Messages and Create Posts", "Üzenetek küldése és bejegyzések létrehozása")
            put("Send Messages in Threads and Posts", "Üzenetek küldése szálakban és bejegyzésekben")
            put("Send Text-to-Speech Messages", "Szövegfelolvasós üzenetek küldése")
            put("Send Voice Messages", "Hangüzenetek küldése")
            put("Send a test notification", "Tesztértesítés küldése")
            put("Send messages, images, GIFs, emoji, opinions, and puns", "Küldj üzeneteket, képeket, GIF-eket, emojikat, véleményeket és szóvicceket")
            // These count keys use the accusative after the number: with 3 the values give '3
            // fájlt küldött' and '3 képet küldött'. No singular variant exists for them, unlike
            // 'Sent a file'.
            put("Sent %d files", "%d fájlt küldött")
            put("Sent %d images", "%d képet küldött")
            put("Sent a file", "Fájlt küldött")
            put("Sent a sticker", "Matricát küldött")
            put("Sent a video", "Videót küldött")
            put("Sent a voice message", "Hangüzenetet küldött")
            put("Sent an attachment", "Mellékletet küldött")
            put("Sent an embed", "Beágyazást küldött")
            put("Sent an encrypted message", "Titkosított üzenetet küldött")
            put("Sent an image", "Képet küldött")
            // The English '(s)' plural marker has no Hungarian equivalent, and '%d eszközre'
            // covers every count. With 1 or 4 the value reads 'Elküldve 1 eszközre' or 'Elküldve 4
            // eszközre'.
            put("Sent to %d device(s). Close the app to see it.", "Elküldve %d eszközre. Zárd be az alkalmazást, hogy lásd.")
            put("Sepia", "Szépia")
            put("Server", "Szerver")
            put("Server Banner", "Szerver borítóképe")
            put("Server Deafen", "Szerveres süketítés")
            put("Server Guide", "Szerverkalauz")
            put("Server Members", "Szervertagok")
            put("Server Mute", "Szerveres némítás")
            put("Server Name", "Szerver neve")
            put("Server Nickname", "Szerveres becenév")
            put("Server Notification Settings", "Szerver értesítési beállításai")
            put("Server Settings", "Szerverbeállítások")
            put("Server Tag", "Szervercímke")
            put("Server Undeafen", "Szerveres süketítés feloldása")
            put("Server Unmute", "Szerveres némítás feloldása")
            put("Server deleted", "Szerver törölve")
            put("Server messages", "Szerverüzenetek")
            put("Server tag removed", "Szervercímke eltávolítva")
            put("Server tag updated", "Szervercímke frissítve")
            put("Servers", "Szerverek")
            put("Servers are where you and your friends hang out. Make yours and start talking.", "A szerverek azok a helyek, ahol a barátaiddal lógtok. Hozd létre a sajátodat, és kezdjetek beszélgetni.")
            put("Servers are where your communities hang out. Create one or join with an invite.", "A szervereken lógnak a közösségeid. Hozz létre egyet, vagy csatlakozz meghívóval.")
            put("Sessions", "Munkamenetek")
            put("Set Custom Status", "Egyéni állapot beállítása")
            put("Set Voice Channel Status", "Hangcsatorna állapotának beállítása")
            // The nickname key has the target's name before 'felhasználónak', the dative of
            // 'user'. The instruction to leave the field empty to reset is kept as a second
            // sentence.
            put("Set a nickname for %s in this server. Leave it empty to reset.", "Adj becenevet %s felhasználónak ezen a szerveren. Hagyd üresen a visszaállításhoz.")
            put("Set up permissions", "Jogosultságok beállítása")
            put("Settings", "Beállítások")
            put("Several people are typing…", "Többen is írnak…")
            put("Sexual content", "Szexuális tartalom")
            put("Share", "Megosztás")
            put("Share Invite Link", "Meghívólink megosztása")
            put("Sharing your screen", "Képernyő megosztása")
            put("Shop", "Bolt")
            put("Show Indirect Mentions", "Közvetett említések megjelenítése")
            put("Show Role Colors in Names", "Szerepkörszínek mutatása a nevekben")
            put("Show Role Mentions", "Rangemlítések megjelenítése")
            put("Show Spoiler Content", "Spoiler tartalom megjelenítése")
            put("Show a server's tag next to your name everywhere.", "Mutasd egy szerver címkéjét a neved mellett mindenhol.")
            put("Show embeds and preview website links pasted into chat", "Beágyazások és a csevegésbe illesztett weboldal-linkek előnézetének mutatása")
            put("Show emoji reactions on messages", "Emoji-reakciók megjelenítése az üzeneteken")
            put("Show off your favorite games", "Mutasd meg a kedvenc játékaidat")
            put("Show password", "Jelszó megjelenítése")
            put("Show who you are with different profiles for each of your servers.", "Mutasd meg magad másképp minden szervereden, külön profilokkal.")
            put("Show your pride", "Mutasd meg a büszkeséged")
            put("Shown to the user", "A felhasználó ezt látja")
            put("Shown while you're connected to voice", "Akkor látszik, amikor hanghoz csatlakozol")
            put("Silent message", "Néma üzenet")
            put("Slowmode", "Lassított mód")
            put("Slowmode is enabled", "A lassított mód be van kapcsolva")
            // The wait time goes in as an integer before 'másodpercet', the accusative singular
            // that Hungarian uses after any number. With 1 or 30 the output is 'Várj 1
            // másodpercet.' or 'Várj 30 másodpercet.'.
            put("Slowmode is on. Wait %d seconds.", "A lassított mód be van kapcsolva. Várj %d másodpercet.")
            put("Slowmode: %s", "Lassított mód: %s")
            put("Smileys & Emotion", "Hangulatjelek és érzelmek")
            put("Someone", "Valaki")
            put("Something else", "Valami más")
            put("Soundboard", "Hangtábla")
            put("Spam", "Spam")
            put("Speak", "Beszéd")
            put("Speaker", "Hangszóró")
            put("Start", "Indítás")
            put("Start Call", "Hívás indítása")
            put("Start Video Call", "Videohívás indítása")
            put("Start Voice Call", "Hanghívás indítása")
            put("Start a conversation with a friend.", "Kezdj beszélgetést egy ismerősöddel.")
            put("Start from a template", "Kezdés sablonból")
            put("Status", "Állapot")
            // The em dash with surrounding spaces is copied into the value, so the explanation
            // after it stays set apart as in the English.
            put("Stay focused on a conversation with a thread — a temporary text channel.", "Koncentrálj egy beszélgetésre egy szállal — egy ideiglenes szöveges csatornával.")
            put("Stop Watching", "Nézés befejezése")
            put("Strawberry Lemonade", "Epres limonádé")
            put("Streaming", "Közvetít")
            put("Streaming %s", "Közvetít: %s")
            put("Study Group", "Tanulócsoport")
            put("Submit", "Beküldés")
            put("Submit Report", "Jelentés beküldése")
            put("Success! Your friend request to %s was sent.", "Siker! Elküldtük az ismerősnek jelölésedet neki: %s.")
            put("Sunrise", "Napfelkelte")
            put("Sunset", "Naplemente")
            put("Suppress @everyone and @here", "@everyone és @here elnyomása")
            put("Suppress All Role @mentions", "Minden szerepkör-@említés elnyomása")
            put("Suspended", "Felfüggesztve")
            put("Swipe a message to the left to reply.", "Húzz egy üzenetet balra a válaszhoz.")
            put("Swipe further to edit", "Húzás tovább a szerkesztéshez")
            put("Swipe to reply", "Húzás a válaszhoz")
            put("Switch Camera", "Kameraváltás")
            put("Symbols", "Szimbólumok")
            put("Sync Now", "Szinkronizálás most")
            put("Sync with device", "Szinkronizálás az eszközzel")
            put("System Messages", "Rendszerüzenetek")
            put("System Messages Channel", "Rendszerüzenetek csatornája")
            put("System notification settings", "Rendszer értesítési beállításai")
            put("Tag", "Címke")
            put("Tap a channel to edit it. Use the arrows to move channels up or down.", "Koppints egy csatornára a szerkesztéséhez. A nyilakkal mozgathatod fel vagy le.")
            put("Tap a sound to play it for everyone in the call. Long-press to preview.", "Koppints egy hangra, hogy mindenki hallja a hívásban. Nyomd hosszan az előnézethez.")
            put("Tap a sound to send it. Long-press to preview.", "Koppints egy hangra az elküldéséhez. Nyomd hosszan az előnézethez.")
            put("Tap to upload a banner", "Koppints borítókép feltöltéséhez")
            put("Tap to watch", "Koppints a nézéshez")
            put("Tell everyone a little about yourself", "Mesélj magadról egy kicsit")
            put("Tell us more (optional)", "Mondj el többet (nem kötelező)")
            put("Text", "Szöveg")
            put("Text Channel Permissions", "Szöveges csatorna jogosultságai")
            put("Thanks for following the Community Guidelines.", "Köszönjük, hogy betartod a közösségi irányelveket.")
            put("Thanks for your report", "Köszönjük a jelentést")
            put("That didn't work.", "Ez nem sikerült.")
            put("That didn't work: %s", "Ez nem sikerült: %s")
            // The 25 MB limit is literal text, not a placeholder, in both texts. A different limit
            // needs this key and value edited together.
            put("That file is too big (max 25 MB)", "A fájl túl nagy (max. 25 MB)")
            put("The decision was too strict or unfair", "A döntés túl szigorú vagy igazságtalan volt")
            put("The stream ended", "A közvetítés véget ért")
            put("Theme", "Téma")
            put("There are no pending friend requests.", "Nincsenek függőben lévő ismerősnek jelölések.")
            put("There are no threads.", "Nincsenek szálak.")
            put("They must be a member of the server.", "Tagnak kell lennie a szerveren.")
            put("They will be able to log in again.", "Újra be tud majd jelentkezni.")
            put("They will be logged out and can't log in until you enable the account again.", "Ki lesz jelentkeztetve, és nem tud bejelentkezni, amíg újra nem engedélyezed a fiókot.")
            put("They won't be able to message you, and you won't see their messages.", "Nem tud majd üzenni neked, és te sem látod az üzeneteit.")
            put("This channel doesn't have any pinned messages... yet.", "Ebben a csatornában még nincsenek kitűzött üzenetek... egyelőre.")
            put("This connection was revoked. Reconnect it on the web.", "Ezt a kapcsolatot visszavonták. Kapcsold össze újra a weben.")
            put("This deletes the server for everyone. It can't be undone.", "Ez mindenki számára törli a szervert. Nem vonható vissza.")
            put("This determines whether members who have not explicitly set their notification settings receive a notification for every message sent in this server or not.", "Ez határozza meg, hogy azok a tagok, akik nem állították be külön az értesítéseiket, kapnak-e értesítést minden üzenetről ezen a szerveren.")
            put("This device", "Ez az eszköz")
            put("This device isn't registered for push notifications yet.", "Ez az eszköz még nincs regisztrálva push-értesítésekre.")
            put("This is how others see you. You can use special characters and emoji.", "Mások így látnak téged. Használhatsz speciális karaktereket és emojikat is.")
            put("This is the beginning of your direct message history with %s.", "Itt kezdődik a közvetlen üzeneteid története vele: %s.")
            // The channel name follows '#' and comes before 'csatorna' in the value. With
            // 'general' the result is 'Itt kezdődik a #general csatorna.'
            put("This is the start of the #%s channel.", "Itt kezdődik a #%s csatorna.")
            put("This removes their authenticator app, security keys, SMS and backup codes.", "Ez eltávolítja a hitelesítő alkalmazást, a biztonsági kulcsokat, az SMS-t és a tartalék kódokat.")
            put("This role was deleted.", "Ezt a szerepkört törölték.")
            put("This setting is applied when you join a new server. It does not apply retroactively to your existing servers.", "Ez a beállítás akkor érvényes, amikor új szerverhez csatlakozol. A meglévő szervereidre visszamenőleg nem vonatkozik.")
            // Two %s placeholders are filled in order. The first goes before 'értesítéseknek' and
            // the second after 'A(z)' at the start of the next sentence, so the same two arguments
            // give a matching Hungarian text.
            put("This thread is reserved for official %s notifications. %s will never ask you for your password or account token.", "Ez a beszélgetés a hivatalos %s értesítéseknek van fenntartva. A(z) %s soha nem kéri el a jelszavadat vagy a fiókod tokenjét.")
        }
    }

    // Hungarian translations, keyed by the English source text.
    private fun part4(m: HashMap<String, String>) {
        m["This voice channel is full."] = "Ez a hangcsatorna megtelt."
        m["Threads"] = "Szálak"
        m["Timed out"] = "Időkorlát alatt"
        m["Timed out %s"] = "Időkorlát: %s"
        m["Timeout %s"] = "Időkorlát: %s"
        m["Timeout Members"] = "Tagok időkorlátozása"
        m["Timeout removed"] = "Időkorlát feloldva"
        m["Today"] = "Ma"
        // The time argument gets the suffix '-kor' attached by hyphen. With '9:05' the values give
        // 'Ma 9:05-kor' and, in the 'Yesterday at %s' entry, 'Tegnap 9:05-kor'. The argument
        // should be a bare time with no words of its own.
        m["Today at %s"] = "Ma %s-kor"
        m["Too easy"] = "Túl könnyű"
        m["Transfer"] = "Átruházás"
        m["Transfer Ownership"] = "Tulajdonjog átruházása"
        m["Transfer ownership"] = "Tulajdonjog átruházása"
        m["Transferring ownership is permanent. You will lose owner permissions unless the new owner gives them back."] = "A tulajdonjog átruházása végleges. Elveszíted a tulajdonosi jogosultságokat, hacsak az új tulajdonos vissza nem adja őket."
        m["Travel & Places"] = "Utazás és helyek"
        m["Turn Off"] = "Kikapcsolás"
        m["Turn off two-factor"] = "Kétlépcsős azonosítás kikapcsolása"
        m["Two colors that paint your profile card for everyone."] = "Két szín, amely mindenki számára kiszínezi a profilkártyádat."
        m["Two-Factor Authentication"] = "Kétlépcsős azonosítás"
        m["Two-factor authentication can be set up on the web version of Dawgcord."] = "A kétlépcsős azonosítást a Dawgcord webes verziójában állíthatod be."
        m["Two-factor turned off"] = "Kétlépcsős azonosítás kikapcsolva"
        m["UPLOAD"] = "FELTÖLTÉS"
        m["Unblock"] = "Letiltás feloldása"
        m["Undeafen"] = "Süketítés feloldása"
        m["Under the Sea"] = "A tenger alatt"
        m["Unknown"] = "Ismeretlen"
        m["Unknown User"] = "Ismeretlen felhasználó"
        m["Unknown game"] = "Ismeretlen játék"
        m["Unknown server"] = "Ismeretlen szerver"
        m["Unlock"] = "Feloldás"
        m["Unlock encrypted messages first"] = "Előbb oldd fel a titkosított üzeneteket"
        m["Unmute"] = "Némítás feloldása"
        m["Unmute Channel"] = "Csatorna némításának feloldása"
        m["Unpin Message"] = "Üzenet levétele"
        m["Unverified"] = "Nem ellenőrzött"
        // The uptime label becomes 'ennyi ideje' plus a colon before the argument. The duration
        // string is inserted untranslated, so any unit words in it come from its own lookup.
        m["Up for %s"] = "Működik ennyi ideje: %s"
        // Both the singular and plural English keys give 'Legfeljebb %d játék', so 1 and 5 format
        // to 'Legfeljebb 1 játék' and 'Legfeljebb 5 játék'.
        m["Up to %d game"] = "Legfeljebb %d játék"
        m["Up to %d games"] = "Legfeljebb %d játék"
        m["Update your password"] = "Jelszó frissítése"
        m["Upload"] = "Feltöltés"
        m["Upload Emoji"] = "Emoji feltöltése"
        m["Upload Image"] = "Kép feltöltése"
        m["Use 2 to 4 letters or numbers."] = "2–4 betűt vagy számot használj."
        m["Use Activities"] = "Tevékenységek használata"
        m["Use Application Commands"] = "Alkalmazásparancsok használata"
        m["Use Category Default"] = "A kategória alapértelmezésének használata"
        m["Use External Apps"] = "Külső alkalmazások használata"
        m["Use External Emoji"] = "Külső emojik használata"
        m["Use External Sounds"] = "Külső hangok használata"
        m["Use External Stickers"] = "Külső matricák használata"
        m["Use Soundboard"] = "Hangtábla használata"
        m["Use Voice Activity"] = "Hangaktivitás használata"
        m["Use light or dark to match your phone."] = "Világos vagy sötét, a telefonodhoz igazodva."
        m["Use roles to group your server members and assign permissions."] = "Szerepkörökkel csoportosíthatod a szerver tagjait és oszthatsz ki jogosultságokat."
        m["User"] = "Felhasználó"
        m["User Limit"] = "Felhasználói korlát"
        m["User Management"] = "Felhasználók kezelése"
        m["Username"] = "Felhasználónév"
        m["Username changed"] = "Felhasználónév módosítva"
        m["Users"] = "Felhasználók"
        m["Users will need to confirm they are of over legal age to view the content in this channel."] = "A felhasználóknak meg kell erősíteniük, hogy elmúltak nagykorúak, mielőtt megtekinthetik a csatorna tartalmát."
        m["Uses your phone's noise suppression to cut background sounds."] = "A telefonod zajszűrésével csökkenti a háttérzajt."
        m["Verified"] = "Ellenőrzött"
        m["Very limited"] = "Erősen korlátozott"
        m["Video"] = "Videó"
        m["View Audit Log"] = "Naplófájl megtekintése"
        m["View Channels"] = "Csatornák megtekintése"
        m["View Reactions"] = "Reakciók megtekintése"
        m["Violation added"] = "Szabálysértés hozzáadva"
        m["Violation issued"] = "Szabálysértés kiosztva"
        m["Violent content"] = "Erőszakos tartalom"
        m["Voice"] = "Hang"
        m["Voice & Video"] = "Hang és videó"
        m["Voice Activity"] = "Hangaktivitás"
        m["Voice Channel Permissions"] = "Hangcsatorna jogosultságai"
        m["Voice Connected"] = "Hang csatlakoztatva"
        m["Voice Processing"] = "Hangfeldolgozás"
        m["Voice calls"] = "Hanghívások"
        m["Voice, video and screen sharing connect to the Dawgcord voice server. Calls keep running in the background with a notification."] = "A hang, a videó és a képernyőmegosztás a Dawgcord hangszerveréhez csatlakozik. A hívások értesítéssel a háttérben is futnak."
        m["Voice: %s"] = "Hang: %s"
        m["Want to Play"] = "Ki akarom próbálni"
        m["Watching"] = "Néz"
        m["Watching %s"] = "Nézi: %s"
        m["We received your request"] = "Megkaptuk a kérésedet"
        m["We sent a code to your email."] = "Elküldtünk egy kódot az e-mail-címedre."
        m["We're so excited to see you again!"] = "Nagyon örülünk, hogy újra látunk!"
        m["Webhook"] = "Webhook"
        m["Webhook URL copied"] = "Webhook URL kimásolva"
        m["Webhooks"] = "Webhookok"
        m["Webhooks are a simple way to post messages from other apps and websites into this channel."] = "A webhookokkal egyszerűen küldhetsz üzeneteket más alkalmazásokból és weboldalakról ebbe a csatornába."
        m["Welcome %s. Say hi!"] = "Üdv, %s! Köszönj!"
        m["Welcome back!"] = "Üdv újra!"
        m["Welcome to #%s!"] = "Üdv a #%s csatornán!"
        m["Welcome to Dawgcord"] = "Üdv a Dawgcordon"
        m["Welcome to the beginning of the %s group."] = "Üdv a(z) %s csoport kezdetén."
        m["Welcome, %s. We hope you brought pizza."] = "Üdv, %s! Reméljük, hoztál pizzát."
        m["What did they break?"] = "Mit szegett meg?"
        m["What should everyone call you?"] = "Hogyan szólítson mindenki?"
        m["What's up?"] = "Mi újság?"
        m["When posted as links to chat"] = "Ha linkként küldik a csevegésbe"
        m["When uploaded directly to Dawgcord"] = "Ha közvetlenül a Dawgcordra töltik fel"
        m["When you put a user in timeout they will not be able to send messages in chat, reply within threads, react to messages, or speak in voice or Stage channels."] = "Ha egy felhasználót időkorlát alá helyezel, nem küldhet üzenetet a csevegésben, nem válaszolhat szálakban, nem reagálhat üzenetekre, és nem beszélhet hang- vagy színpadcsatornákban."
        m["Who would you like to add as a friend?"] = "Kit szeretnél ismerősnek jelölni?"
        m["Why should we review this?"] = "Miért vizsgáljuk felül?"
        m["Wishlist"] = "Kívánságlista"
        m["Wumpus is waiting on friends."] = "Wumpus ismerősökre vár."
        m["Yay you made it, %s!"] = "Juhé, megérkeztél, %s!"
        m["Yes"] = "Igen"
        m["Yesterday at %s"] = "Tegnap %s-kor"
        m["You"] = "Te"
        m["You broke our Community Guidelines"] = "Megszegted a közösségi irányelveinket"
        m["You can add friends with their Dawgcord username."] = "Ismerősöket a Dawgcord-felhasználónevük alapján adhatsz hozzá."
        m["You can add up to %d friends to a group."] = "Legfeljebb %d ismerőst adhatsz hozzá egy csoporthoz."
        m["You can attach up to 10 files."] = "Legfeljebb 10 fájlt csatolhatsz."
        m["You can fine-tune permissions after creating the role."] = "A létrehozás után finomhangolhatod a jogosultságokat."
        m["You can skip this and add one later."] = "Ezt kihagyhatod, és később is megadhatod."
        m["You can't edit this role because it's higher than your highest role."] = "Ezt a szerepkört nem szerkesztheted, mert magasabban van, mint a legmagasabb szerepköröd."
        m["You can't send messages to a user you have blocked."] = "Nem küldhetsz üzenetet olyan felhasználónak, akit letiltottál."
        m["You can't unblock the Wumpus."] = "Wumpust nem oldhatod fel."
        m["You didn't enter the server name correctly"] = "Nem jól írtad be a szerver nevét"
        m["You do not have permission to send messages in this channel."] = "Nincs jogosultságod üzenetet küldeni ebben a csatornában."
        m["You don't have access to the admin panel."] = "Nincs hozzáférésed az adminpanelhez."
        m["You don't have permission to do that."] = "Ehhez nincs jogosultságod."
        m["You don't have permission to join this voice channel."] = "Nincs jogosultságod csatlakozni ehhez a hangcsatornához."
        m["You don't have permission to use the soundboard here."] = "Itt nincs jogosultságod a hangtáblát használni."
        m["You don't have permission to use video here."] = "Itt nincs jogosultságod videót használni."
        m["You don't have to though!"] = "De nem kötelező!"
        m["You haven't blocked anyone"] = "Még senkit sem tiltottál le"
        m["You will not appear online, but will have full access to Dawgcord."] = "Nem fogsz elérhetőnek látszani, de teljes hozzáférésed lesz a Dawgcordhoz."
        m["You will not receive any desktop notifications."] = "Nem kapsz asztali értesítéseket."
        m["You won't get push notifications while you're set to Do Not Disturb or Invisible, or while Dawgcord is open. Sounds follow your phone's silent and vibrate modes."] = "Nem kapsz push-értesítést, amíg a Ne zavarjanak vagy a Láthatatlan állapot be van állítva, vagy amíg a Dawgcord nyitva van. A hangok a telefonod néma és rezgő módját követik."
        // The value splits the key's second sentence around a colon. The time argument ends up
        // last, after 'Ekkor írhatsz újra:', instead of at the end of an English clause.
        m["You're currently timed out. You can send messages again %s."] = "Jelenleg ki vagy tiltva az írásból (időtúllépés). Ekkor írhatsz újra: %s."
        m["You: %s"] = "Te: %s"
        m["Your Board shows the games you love on your profile."] = "A Táblád megmutatja a profilodon a kedvenc játékaidat."
        m["Your account is %s"] = "A fiókod állapota: %s"
        m["Your account is in good standing"] = "A fiókod jó állapotban van"
        m["Your appeal is being reviewed."] = "A fellebbezésedet felülvizsgáljuk."
        m["Your appeal was accepted. This no longer counts against you."] = "A fellebbezésedet elfogadtuk. Ez már nem számít ellened."
        m["Your appeal was reviewed and the decision stands."] = "Felülvizsgáltuk a fellebbezésedet, és a döntés érvényben marad."
        m["Your encryption devices"] = "Titkosítási eszközeid"
        m["Your invite link can be used %d time."] = "A meghívólinked %d alkalommal használható."
        m["Your invite link can be used %d times."] = "A meghívólinked %d alkalommal használható."
        // 'múlva' after the placeholder means 'from now', so the argument should be a plain
        // duration: with '7 nap' the value gives 'A meghívólinked lejár: 7 nap múlva.'.
        m["Your invite link expires in %s."] = "A meghívólinked lejár: %s múlva."
        m["Your invite link never expires."] = "A meghívólinked soha nem jár le."
        m["Your language is saved to your account, so Dawgcord on the web switches too."] = "A nyelv a fiókodba is mentésre kerül, így a webes Dawgcord is átvált."
        m["Your mentions and friend requests show up here."] = "Itt jelennek meg az említéseid és az ismerősnek jelölések."
        // The maximum length 4000 is literal and only the current length is formatted. With 4123
        // the value reads 'Az üzeneted túl hosszú (4123/4000).'
        m["Your message is too long (%d/4000)."] = "Az üzeneted túl hosszú (%d/4000)."
        m["Your server is where you and your friends hang out. Make yours and start talking."] = "A szervered az a hely, ahol a barátaiddal lógtok. Hozd létre a sajátod, és kezdjetek beszélgetni."
        m["Your session expired. Please log in again."] = "A munkameneted lejárt. Kérjük, jelentkezz be újra."
        m["Your wishlist is empty"] = "A kívánságlistád üres"
        // These lower-case keys are predicates without a subject. Their values are lower-case
        // Hungarian verb phrases, so they can follow an actor name shown before them.
        m["added an app"] = "hozzáadott egy alkalmazást"
        m["banned a member"] = "kitiltott egy tagot"
        // 'by %s' and the later 'on %s' become labelled fields, 'előadó: %s' and 'album: %s'. The
        // argument goes after the colon, so any title can be inserted without a suffix.
        m["by %s"] = "előadó: %s"
        m["changed channel permissions"] = "módosította a csatornajogosultságokat"
        m["created a channel"] = "létrehozott egy csatornát"
        m["created a role"] = "létrehozott egy szerepkört"
        m["created a webhook"] = "létrehozott egy webhookot"
        m["created an emoji"] = "létrehozott egy emojit"
        m["created an invite"] = "létrehozott egy meghívót"
        m["deleted a channel"] = "törölt egy csatornát"
        m["deleted a message"] = "törölt egy üzenetet"
        m["deleted a role"] = "törölt egy szerepkört"
        m["deleted a webhook"] = "törölt egy webhookot"
        m["deleted an emoji"] = "törölt egy emojit"
        m["deleted an invite"] = "törölt egy meghívót"
        m["deleted messages"] = "üzeneteket törölt"
        // Hyphenated placeholder names such as 'deleted-role', 'new-channel' and 'unknown-user'
        // get hyphenated Hungarian values with the same shape, so they still read as single
        // tokens.
        m["deleted-role"] = "törölt-szerepkör"
        m["disconnected a member"] = "lecsatlakoztatott egy tagot"
        m["expires %s"] = "lejár: %s"
        // The key's preposition becomes a postposition, so the argument now comes first. With '5
        // perc' the output is '5 perc múlva'.
        m["in %s"] = "%s múlva"
        m["kicked a member"] = "kirúgott egy tagot"
        m["made a change"] = "változtatott valamin"
        m["mentioned you"] = "megemlített"
        m["mentioned you in %s"] = "megemlített itt: %s"
        m["moved a member"] = "áthelyezett egy tagot"
        m["new role"] = "új szerepkör"
        m["new-channel"] = "új-csatorna"
        m["now"] = "most"
        m["on %s"] = "album: %s"
        m["pinned a message"] = "kitűzött egy üzenetet"
        m["pruned members"] = "tagokat távolított el"
        m["revoked a ban"] = "visszavont egy kitiltást"
        m["sent you a friend request."] = "ismerősnek jelölt."
        m["someone"] = "valaki"
        m["the server"] = "a szerverhez"
        m["unknown"] = "ismeretlen"
        m["unknown-user"] = "ismeretlen-felhasználó"
        m["unpinned a message"] = "levett egy kitűzött üzenetet"
        m["updated a channel"] = "frissített egy csatornát"
        m["updated a member"] = "frissített egy tagot"
        m["updated a member's roles"] = "módosította egy tag szerepköreit"
        m["updated a role"] = "frissített egy szerepkört"
        m["updated a webhook"] = "frissített egy webhookot"
        m["updated an emoji"] = "frissített egy emojit"
        m["updated an invite"] = "frissített egy meghívót"
        m["updated the server"] = "frissítette a szervert"
        // The value adds a colon the key does not have, so text shown after 'used' in the layout
        // follows 'használta:'.
        m["used"] = "használta:"
    }

    // It fills the given map with Hungarian translations for a batch of app UI strings.

    private fun part5(m: HashMap<String, String>) {
        // The singular key carries the literal 1 instead of %d. A vote count of exactly one is
        // therefore looked up as the fixed text '1 vote', and other counts go through '%d votes'.
        m["%d votes"] = "%d szavazat"
        // The countdown keys put 'még' ('still') before the number. With 3 they give 'még 3 nap',
        // 'még 3 óra' and 'még 3 perc'. The single-letter English units become full Hungarian
        // words here.
        m["%dd left"] = "még %d nap"
        m["%dh left"] = "még %d óra"
        m["%dm left"] = "még %d perc"
        m["1 vote"] = "1 szavazat"
        m["2 weeks"] = "2 hét"
        m["24 hours"] = "24 óra"
        m["3 days"] = "3 nap"
        m["8 hours"] = "8 óra"
        m["Accepted your friend request."] = "Elfogadta a barátkérésedet."
        m["Account Management"] = "Fiókkezelés"
        m["Account Status"] = "Fiók állapota"
        m["Activate"] = "Aktiválás"
        m["Activity"] = "Tevékenység"
        m["Add Connection"] = "Kapcsolat hozzáadása"
        m["Add another answer"] = "Újabb válasz hozzáadása"
        m["Added to your collection"] = "Hozzáadva a gyűjteményedhez"
        m["Allow Multiple Answers"] = "Több válasz engedélyezése"
        m["Also notify me about"] = "Értesíts ezekről is"
        m["Answers"] = "Válaszok"
        m["App Icon"] = "Alkalmazásikon"
        m["App Theme"] = "Alkalmazás témája"
        m["App icon changed"] = "Az alkalmazásikon megváltozott"
        // A long value is placed on the next line. It is still one assignment, so the key and its
        // text form one entry exactly as a single-line pair would.
        m["Are you sure you want to delete your account? This will immediately log you out and you will not be able to log in again."] =
            "Biztosan törlöd a fiókodat? Azonnal kijelentkezel, és többé nem tudsz belépni."
        m["At most once every 30 minutes per friend."] = "Barátonként legfeljebb 30 percenként egyszer."
        m["Audio Output"] = "Hangkimenet"
        m["Authentication code or backup code"] = "Hitelesítő kód vagy biztonsági kód"
        m["Automatic"] = "Automatikus"
        m["Backup Codes"] = "Biztonsági kódok"
        m["Bigger"] = "Nagyobb"
        m["Blurple"] = "Blurple"
        m["Camera"] = "Kamera"
        m["Change Audio Output"] = "Hangkimenet módosítása"
        m["Change Decoration"] = "Díszítés módosítása"
        m["Change Server"] = "Szerver módosítása"
        m["Check your connection and try again."] = "Ellenőrizd a kapcsolatot, és próbáld újra."
        m["Choose a server"] = "Válassz szervert"
        m["Claim for Free"] = "Ingyenes beváltás"
        m["Classic Paw"] = "Klasszikus mancs"
        m["Classic chat text size"] = "Klasszikus csevegőszöveg-méret"
        m["Collectibles are free on Dawgcord."] = "A gyűjthető tárgyak ingyenesek a Dawgcordon."
        m["Confirm your password to view your backup codes."] =
            "Erősítsd meg a jelszavadat a biztonsági kódok megtekintéséhez."
        m["Connected"] = "Csatlakoztatva"
        m["Continue"] = "Tovább"
        m["Copy codes"] = "Kódok másolása"
        m["Couldn't create the poll: %s"] = "Nem sikerült létrehozni a szavazást: %s"
        m["Couldn't open the camera"] = "Nem sikerült megnyitni a kamerát"
        m["Couldn't send the sticker: %s"] = "Nem sikerült elküldeni a matricát: %s"
        m["Couldn't start recording. Is another app using the microphone?"] =
            "Nem sikerült elindítani a felvételt. Másik alkalmazás használja a mikrofont?"
        m["Create Poll"] = "Szavazás létrehozása"
        m["DM List Message Previews"] = "Üzenetelőnézet a DM-listában"
        m["Data & Privacy"] = "Adatok és adatvédelem"
        m["Dawgcord"] = "Dawgcord"
        m["Dawgcord is run by your instance's owner. These preferences sync with your account."] =
            "A Dawgcordot a szerver tulajdonosa üzemelteti. Ezek a beállítások szinkronizálódnak a fiókoddal."
        m["Dawgcord needs camera access to scan QR codes."] = "A Dawgcordnak kamera-hozzáférés kell a QR-kódok beolvasásához."
        m["Dawgcord needs camera access to take photos."] = "A Dawgcordnak kamera-hozzáférés kell a fényképezéshez."
        m["Dawgcord needs microphone access to record voice messages."] = "A Dawgcordnak mikrofon-hozzáférés kell a hangüzenetek felvételéhez."
        m["Delete Account"] = "Fiók törlése"
        m["Disable Account"] = "Fiók letiltása"
        m["Disables all sound"] = "Minden hangot kikapcsol"
        m["Disconnect %s"] = "%s leválasztása"
        m["Download an authenticator app like Google Authenticator or Authy, then scan this QR code or enter the key."] =
            "Tölts le egy hitelesítő alkalmazást (pl. Google Authenticator vagy Authy), majd olvasd be ezt a QR-kódot, vagy írd be a kulcsot."
        m["Duration"] = "Időtartam"
        m["Each code works once. Used codes are crossed out."] =
            "Minden kód egyszer használható. A felhasznált kódok át vannak húzva."
        m["Enable Authenticator App"] = "Hitelesítő alkalmazás bekapcsolása"
        m["End Poll"] = "Szavazás lezárása"
        m["End Poll Now"] = "Szavazás lezárása most"
        m["Enjoy your trip!"] = "Jó utat!"
        m["Enter the 6-digit code"] = "Írd be a 6 jegyű kódot"
        m["Enter the code your authenticator app shows for Dawgcord, and your password."] =
            "Írd be a hitelesítő alkalmazásban a Dawgcordhoz látható kódot és a jelszavadat."
        m["Equipped"] = "Felszerelve"
        m["Error"] = "Hiba"
        m["Files are encrypted before they leave your phone."] = "A fájlok titkosítva hagyják el a telefonodat."
        m["Filters out background noise"] = "Kiszűri a háttérzajt"
        m["Find stickers"] = "Matricák keresése"
        // The upper-case configuration names in this key are copied unchanged into the value, as
        // they are identifiers, not prose. Renaming them means changing the key and the value
        // together.
        m["Firebase couldn't start on this phone. Check FCM_ANDROID_APP_ID and FCM_API_KEY on the server."] =
            "A Firebase nem tudott elindulni ezen a telefonon. Ellenőrizd az FCM_ANDROID_APP_ID és FCM_API_KEY értékét a szerveren."
        m["Firebase didn't deliver the test: %s"] = "A Firebase nem kézbesítette a tesztet: %s"
        m["Free"] = "Ingyenes"
        m["Friends coming online"] = "Barátok bejelentkezése"
        m["GIFs"] = "GIF-ek"
        m["GIFs aren't available"] = "A GIF-ek nem érhetők el"
        m["Games you play and music you listen to show up here."] = "Itt jelennek meg a játékaid és a zenéid, amiket hallgatsz."
        m["Generate New Codes"] = "Új kódok generálása"
        m["Go back to vote"] = "Vissza a szavazáshoz"
        m["Google Play services isn't available, so this phone can't get push notifications."] =
            "A Google Play-szolgáltatások nem érhetők el, így ez a telefon nem kaphat push-értesítést."
        m["Google refused this phone's push token: %s. Check that FCM_API_KEY and FCM_ANDROID_APP_ID belong to the same Firebase project."] =
            "A Google elutasította a telefon push-tokenjét: %s. Ellenőrizd, hogy az FCM_API_KEY és az FCM_ANDROID_APP_ID ugyanahhoz a Firebase-projekthez tartozik."
        m["Green"] = "Zöld"
        m["Hold to record a voice message"] = "Tartsd lenyomva hangüzenet felvételéhez"
        m["Hold to record, release to send."] = "Tartsd lenyomva a felvételhez, engedd el a küldéshez."
        m["How we use your data"] = "Hogyan használjuk az adataidat"
        m["How you sign into your account"] = "Hogyan jelentkezel be a fiókodba"
        m["I'll add them to the server"] = "Hozzáadom őket a szerverhez"
        m["Includes"] = "Tartalmazza"
        m["Incorrect password"] = "Hibás jelszó"
        m["Invalid two-factor code"] = "Érvénytelen kétlépcsős kód"
        m["Invalid verification key"] = "Érvénytelen ellenőrző kulcs"
        m["Invite to Voice"] = "Meghívás hangcsatornába"
        m["Is now online."] = "Most elérhető."
        m["Join and others will see you're around."] = "Csatlakozz, és mások látni fogják, hogy itt vagy."
        m["Less than a minute left"] = "Kevesebb mint egy perc van hátra"
        m["Log in on a new device?"] = "Bejelentkezel egy új eszközön?"
        m["Log in on the web or desktop app by scanning its QR code."] =
            "Jelentkezz be a weben vagy az asztali alkalmazásban a QR-kód beolvasásával."
        m["Match your device's light or dark mode."] = "Az eszköz világos vagy sötét módját követi."
        // Sample chat preview lines keep the speaker prefix and colon of their keys. Only the
        // words after the colon are translated.
        m["Mia: Can someone explain #4?"] = "Mia: Valaki elmagyarázná a 4-est?"
        m["Midnight"] = "Éjfél"
        m["Never scan a login QR code from another user or application."] =
            "Soha ne olvass be bejelentkezési QR-kódot más felhasználótól vagy alkalmazástól."
        m["No activity yet"] = "Még nincs tevékenység"
        m["No one is here yet"] = "Még senki sincs itt"
        m["No stickers yet"] = "Még nincsenek matricák"
        m["Ocean"] = "Óceán"
        m["Only Show Videos"] = "Csak videók mutatása"
        m["Open in authenticator app"] = "Megnyitás hitelesítő alkalmazásban"
        m["Open in browser"] = "Megnyitás böngészőben"
        m["Owned"] = "Saját"
        m["Pause"] = "Szünet"
        m["Phone"] = "Telefon"
        m["Photos"] = "Fotók"
        m["Pink"] = "Rózsaszín"
        m["Poll"] = "Szavazás"
        m["Poll closed"] = "A szavazás lezárult"
        m["Post"] = "Közzététel"
        m["Preview profile"] = "Profil előnézete"
        m["Protect your account with a code from an authenticator app when you log in."] =
            "Védd a fiókodat egy hitelesítő alkalmazás kódjával bejelentkezéskor."
        m["Push isn't set up on the server."] = "A push nincs beállítva a szerveren."
        m["Push isn't set up on the server: %s"] = "A push nincs beállítva a szerveren: %s"
        m["Push settings changed on the server. Restart the app to finish setting up."] =
            "A push-beállítások megváltoztak a szerveren. Indítsd újra az alkalmazást a befejezéshez."
        m["QR code"] = "QR-kód"
        m["Question"] = "Kérdés"
        // The reaction argument is placed before 'reakciót adott', so it is inserted as the object
        // of the sentence. The two-argument 'Reacted %s to: %s' key keeps its order: reaction
        // first, message text second.
        m["Reacted %s to your message"] = "%s reakciót adott az üzenetedre"
        m["Reacted %s to: %s"] = "%s reakció erre: %s"
        m["Reactions and friends"] = "Reakciók és barátok"
        m["Reactions to my messages"] = "Reakciók az üzeneteimre"
        m["Reactions to your messages, friend requests and friends coming online"] =
            "Reakciók az üzeneteidre, barátkérések és a barátok bejelentkezése"
        m["Release to cancel"] = "Engedd el a megszakításhoz"
        m["Remove Authenticator App"] = "Hitelesítő alkalmazás eltávolítása"
        m["Remove Vote"] = "Szavazat visszavonása"
        m["Remove from Wishlist"] = "Eltávolítás a kívánságlistáról"
        m["Request all of my data"] = "Összes adatom kérése"
        m["Request your data"] = "Adataid kérése"
        m["Reset to default"] = "Visszaállítás alapértelmezettre"
        m["Results"] = "Eredmények"
        m["Sam: Registration opens on the third!"] = "Sam: Harmadikán indul a regisztráció!"
        m["Same as Device Theme"] = "Eszköz témája szerint"
        m["Save these backup codes somewhere safe. Each one logs you in once if you lose your phone."] =
            "Tárold biztonságos helyen ezeket a kódokat. Ha elveszíted a telefonodat, mindegyikkel egyszer beléphetsz."
        m["Scan QR Code"] = "QR-kód beolvasása"
        m["Scan the QR code on the login page of Dawgcord on the web or desktop."] =
            "Olvasd be a Dawgcord webes vagy asztali bejelentkezési oldalán látható QR-kódot."
        m["Search GIFs"] = "GIF-ek keresése"
        m["Search the shop"] = "Keresés a boltban"
        m["Select one answer"] = "Válassz egy választ"
        m["Select one or more answers"] = "Válassz egy vagy több választ"
        m["Sent to %d device(s). Close the app or lock your phone to see it."] =
            "Elküldve %d eszközre. Zárd be az alkalmazást vagy zárold a telefont, hogy lásd."
        m["Sent you a friend request."] = "Barátkérést küldött neked."
        m["Share Your Screen"] = "Képernyő megosztása"
        m["Share my activity"] = "Tevékenységem megosztása"
        m["Share the games and music you're playing as your status."] = "A játékaid és zenéid megjelenítése állapotként."
        m["Show Chat"] = "Csevegés mutatása"
        m["Show Codes"] = "Kódok mutatása"
        m["Show My Own Camera"] = "Saját kamera mutatása"
        m["Show results"] = "Eredmények mutatása"
        m["Slide to cancel"] = "Húzd el a megszakításhoz"
        m["Smaller"] = "Kisebb"
        m["Something went wrong"] = "Hiba történt"
        m["Sound"] = "Hang"
        m["Standard"] = "Normál"
        m["Stickers"] = "Matricák"
        m["Study group"] = "Tanulócsoport"
        m["Tap to watch the stream"] = "Koppints a közvetítés megnézéséhez"
        m["That isn't a Dawgcord login QR code."] = "Ez nem Dawgcord bejelentkezési QR-kód."
        m["The server couldn't send a test: %s"] = "A szerver nem tudott tesztet küldeni: %s"
        m["The server didn't accept this phone: %s"] = "A szerver nem fogadta el ezt a telefont: %s"
        m["The server didn't answer. Is it updated?"] = "A szerver nem válaszolt. Frissítve van?"
        m["The server sent no Firebase API key."] = "A szerver nem küldött Firebase API-kulcsot."
        m["The server sent no Firebase app ID."] = "A szerver nem küldött Firebase alkalmazásazonosítót."
        m["The server sent no Firebase project ID."] = "A szerver nem küldött Firebase projektazonosítót."
        m["The server sent no Firebase sender ID."] = "A szerver nem küldött Firebase küldőazonosítót."
        m["The shop couldn't load"] = "A bolt nem töltődött be"
        m["The stream isn't available yet."] = "A közvetítés még nem érhető el."
        m["These come from your server, like message notifications."] =
            "Ezeket a szervered küldi, akárcsak az üzenetértesítéseket."
        m["This QR code expired. Refresh it and scan again."] = "A QR-kód lejárt. Frissítsd, és olvasd be újra."
        m["This connection was revoked. Connect it again."] = "Ezt a kapcsolatot visszavonták. Csatlakoztasd újra."
        m["This removes the connection from your profile."] = "Ez eltávolítja a kapcsolatot a profilodról."
        m["This will end the poll for everyone and show the results."] =
            "Ez mindenkinek lezárja a szavazást, és megmutatja az eredményt."
        m["Two-factor authentication is off"] = "A kétlépcsős azonosítás ki van kapcsolva"
        m["Two-factor authentication is on"] = "A kétlépcsős azonosítás be van kapcsolva"
        m["Two-factor key"] = "Kétlépcsős kulcs"
        m["Type your answer"] = "Írd be a válaszod"
        m["Unread DMs only"] = "Csak olvasatlan DM-ek"
        m["Use Now"] = "Használat most"
        m["Use data to improve Dawgcord"] = "Adatok felhasználása a Dawgcord fejlesztéséhez"
        m["Use data to personalize my Dawgcord experience"] = "Adatok felhasználása a Dawgcord személyre szabásához"
        m["Uses your headset when one is connected"] = "A fejhallgatót használja, ha csatlakoztatva van"
        m["Verification key"] = "Ellenőrző kulcs"
        m["View Backup Codes"] = "Biztonsági kódok megtekintése"
        m["Voice & Video Settings"] = "Hang- és videóbeállítások"
        m["Vote"] = "Szavazás"
        m["We emailed you a verification key. Enter it to see your backup codes."] =
            "E-mailben küldtünk egy ellenőrző kulcsot. Írd be a biztonsági kódok megtekintéséhez."
        m["We won't show non-video participants"] = "A videó nélküli résztvevők nem jelennek meg"
        m["We'll send a copy of your data to your email when it's ready."] =
            "Ha elkészült, e-mailben elküldjük az adataid másolatát."
        m["Weekend crew"] = "Hétvégi csapat"
        m["What question do you want to ask?"] = "Mit szeretnél kérdezni?"
        m["What time should we start tonight?"] = "Hánykor kezdjünk ma este?"
        m["When enabled uses a slightly smaller font size for the chat text."] =
            "Bekapcsolva kicsit kisebb betűméretet használ a csevegésben."
        m["Yes, log me in"] = "Igen, jelentkeztess be"
        m["You can always change this later!"] = "Ezt később bármikor módosíthatod!"
        m["You're logged in on the other device."] = "Bejelentkeztél a másik eszközön."
        m["Your account will be disabled and you'll be logged out. Log in again any time to turn it back on."] =
            "A fiókod le lesz tiltva, és kijelentkezel. Bármikor újra bejelentkezhetsz, hogy visszakapcsold."
        m["Your data request has been received."] = "Megkaptuk az adatkérésedet."
        m["Your home screen may take a moment to show the new icon. Some launchers close the app when it changes."] =
            "A kezdőképernyőn kis idő múlva jelenik meg az új ikon. Egyes indítók bezárják az alkalmazást váltáskor."
        m["Zoom level"] = "Nagyítás"
        m["okay, see you there"] = "oké, ott találkozunk"
        m["unknown error"] = "ismeretlen hiba"
        // From here the keys are no longer in alphabetical order. Placement does not change
        // HashMap lookups, so appended groups work the same as the sorted run.
        m["Credits"] = "Köszönetnyilvánítás"
        m["Emoji graphics"] = "Emoji grafikák"
        m["Voice encryption"] = "Hangtitkosítás"
        m["Add to Favorites"] = "Hozzáadás a kedvencekhez"
        m["Added to Favorites"] = "Hozzáadva a kedvencekhez"
        m["Applies to the next call you join."] = "A következő híváshoz való csatlakozáskor lép életbe."
        m["Calls are end-to-end encrypted (DAVE). People on the web and desktop app can only hear you while this is on."] =
            "A hívások végponttól végpontig titkosítottak (DAVE). A webes és asztali alkalmazás felhasználói csak akkor hallanak, ha ez be van kapcsolva."
        m["Copied"] = "Másolva"
        m["Copy this report and send it to the developer so it can be fixed."] =
            "Másold ki ezt a jelentést, és küldd el a fejlesztőnek, hogy javítani tudja."
        m["Couldn't save your favorites: %s"] = "Nem sikerült menteni a kedvenceket: %s"
        m["Dawgcord closed unexpectedly"] = "A Dawgcord váratlanul bezárult"
        m["End-to-end encryption"] = "Végponttól végpontig titkosítás"
        m["Favorites"] = "Kedvencek"
        m["It happened during a call. If it keeps happening when you join calls, turn off voice encryption below and send this report."] =
            "Hívás közben történt. Ha hívásba lépéskor újra előfordul, kapcsold ki lent a hangtitkosítást, és küldd el ezt a jelentést."
        m["No favorites yet"] = "Még nincsenek kedvencek"
        m["Not available on this phone."] = "Ezen a telefonon nem érhető el."
        m["Privacy"] = "Adatvédelem"
        m["Remove from Favorites"] = "Eltávolítás a kedvencek közül"
        m["Removed from Favorites"] = "Eltávolítva a kedvencek közül"
        m["Tap the star on a GIF to save it here."] = "Koppints egy GIF csillagjára, hogy ide mentsd."
        m["Turn off voice encryption"] = "Hangtitkosítás kikapcsolása"
        m["Voice encryption is off. You can turn it back on in Settings → Voice."] =
            "A hangtitkosítás ki van kapcsolva. A Beállítások → Hang alatt visszakapcsolhatod."
        // The key is the word 'and' with a space on each side. The value ' és ' keeps both spaces,
        // so joining names with it, such as 'X' + ' és ' + 'Y', needs no extra spacing.
        m[" and "] = " és "
        m["%d attempt"] = "%d próbálkozás"
        m["%d attempts"] = "%d próbálkozás"
        m["%d backup code left"] = "%d tartalékkód maradt"
        m["%d backup codes left"] = "%d tartalékkód maradt"
        m["%d file not scanned"] = "%d fájl nem lett átvizsgálva"
        m["%d files not scanned"] = "%d fájl nem lett átvizsgálva"
        m["%d image scanned"] = "%d kép átvizsgálva"
        m["%d images scanned"] = "%d kép átvizsgálva"
        m["%d security key"] = "%d biztonsági kulcs"
        m["%d security keys"] = "%d biztonsági kulcs"
        m["AI flag"] = "MI-jelzés"
        m["AI flags are suggestions, not confirmed violations. Check the message before acting."] =
            "Az MI-jelzések csak javaslatok, nem megerősített szabálysértések. Intézkedés előtt nézd meg az üzenetet."
        m["AI moderation"] = "MI-moderáció"
        m["AI \u00b7 %d%% sure"] = "MI · %d%%-ban biztos"
        m["All reports"] = "Minden jelentés"
        m["Also emailed to %s."] = "E-mailben is elküldve ide: %s."
        m["Copy link"] = "Link másolása"
        m["Doxxing"] = "Személyes adatok kiteregetése"
        m["Email isn't set up on this instance, so nothing was sent."] =
            "Ezen a példányon nincs beállítva e-mail, ezért semmi sem lett elküldve."
        m["Email the link to %s"] = "A link elküldése e-mailben ide: %s"
        m["Explicit sexual content"] = "Explicit szexuális tartalom"
        m["Failed"] = "Sikertelen"
        m["Flagged by AI"] = "MI által megjelölve"
        m["Graphic violence"] = "Naturalisztikus erőszak"
        m["Harassment"] = "Zaklatás"
        m["Hate"] = "Gyűlöletkeltés"
        m["Illegal activity"] = "Illegális tevékenység"
        m["Language: %s"] = "Nyelv: %s"
        m["Loading\u2026"] = "Betöltés…"
        m["Make a reset link that works for one hour. It can also be emailed to them."] =
            "Egy órán át érvényes visszaállító link készítése. E-mailben is elküldhető neki."
        m["Make a reset link that works for one hour. They have no email, so send them the link yourself."] =
            "Egy órán át érvényes visszaállító link készítése. Nincs e-mail-címe, ezért a linket neked kell elküldened neki."
        m["Make reset link"] = "Visszaállító link készítése"
        m["Not set up"] = "Nincs beállítva"
        m["On with %s"] = "Bekapcsolva: %s"
        m["Only sent when the instance has email set up."] = "Csak akkor megy ki, ha a példányon be van állítva az e-mail."
        m["Scam"] = "Csalás"
        m["Scan failed: %s"] = "Sikertelen vizsgálat: %s"
        m["Scan queued again"] = "A vizsgálat újra sorba állítva"
        m["Scanned"] = "Átvizsgálva"
        m["Scanning"] = "Vizsgálat folyamatban"
        m["Scanning new messages"] = "Az új üzenetek vizsgálata fut"
        m["Self-harm"] = "Önsértés"
        m["Set up, but turned off"] = "Beállítva, de kikapcsolva"
        m["Sexual content involving minors"] = "Kiskorúakat érintő szexuális tartalom"
        m["Sign them out everywhere"] = "Kijelentkeztetés mindenhonnan"
        m["Sign-in & security"] = "Bejelentkezés és biztonság"
        m["Their authenticator app, security keys and backup codes stop working, and they can sign in with only their password."] =
            "A hitelesítő alkalmazása, a biztonsági kulcsai és a tartalékkódjai nem működnek többé, és csak a jelszavával tud bejelentkezni."
        m["Their sessions were ended."] = "A munkamenetei le lettek zárva."
        m["Threats"] = "Fenyegetés"
        m["Turn off"] = "Kikapcsolás"
        m["Two-factor authentication"] = "Kétlépcsős azonosítás"
        m["Use this when the account might be compromised."] = "Akkor használd, ha a fiók feltörése gyanítható."
        m["User reports"] = "Felhasználói jelentések"
        m["Waiting"] = "Várakozik"
        m["Works once, for one hour, and stops working if they change their password another way."] =
            "Egyszer használható, egy órán át, és érvényét veszti, ha más módon változtatja meg a jelszavát."
        m["a method this app can't name"] = "egy módszerrel, amit az app nem ismer"
        m["an authenticator app"] = "hitelesítő alkalmazással"
        // The boost level becomes an ordinal: with 2 and 5 the two-placeholder key's value reads
        // '2. szintű gyorsítás · 5 gyorsítás'. The level comes first and the count second, as in
        // the English.
        m["Boost Level %d"] = "%d. szintű gyorsítás"
        m["Boost Level %d \u00b7 %d Boosts"] = "%d. szintű gyorsítás · %d gyorsítás"
        m["Community"] = "Közösség"
        m["Community Server"] = "Közösségi szerver"
        m["Explore servers"] = "Szerverek felfedezése"
        m["It may be private, or you may not have access."] = "Lehet, hogy privát, vagy nincs hozzáférésed."
        m["Join with an invite"] = "Csatlakozás meghívóval"
        m["No servers found"] = "Nem található szerver"
        m["Partnered"] = "Partner"
        m["Partnered Server"] = "Partnerszerver"
        m["This server is invite-only. Ask a member for an invite."] =
            "Erre a szerverre csak meghívóval lehet belépni. Kérj meghívót egy tagtól."
        m["This server isn't available"] = "Ez a szerver nem érhető el"
        m["Try another search, or ask a server owner to make their server discoverable."] =
            "Próbálj másik keresést, vagy kérd meg egy szerver tulajdonosát, hogy tegye felfedezhetővé."
        m["Verified Server"] = "Hitelesített szerver"
        m["Discover"] = "Felfedezés"
        m["Explore Discoverable Servers"] = "Felfedezhető szerverek böngészése"
        // Month and year counts follow the same collapse as other plurals: '%d month' and '%d
        // months' both give '%d hónap', so 1 and 12 become '1 hónap' and '12 hónap'.
        m["%d month"] = "%d hónap"
        m["%d months"] = "%d hónap"
        m["%d year"] = "%d év"
        m["%d years"] = "%d év"
        m["Add an app widget"] = "Alkalmazás-widget hozzáadása"
        m["App Widgets"] = "Alkalmazás-widgetek"
        m["Apps you use or make in the developer portal can add widgets here."] =
            "A használt vagy a fejlesztői portálon készített alkalmazások ide tehetnek widgeteket."
        m["No widgets yet"] = "Még nincsenek widgetek"
        m["Widgets from apps, like the ones made in the developer portal."] =
            "Alkalmazások widgetjei, például a fejlesztői portálon készítettek."
        m["From: %s"] = "Feladó: %s"
        m["No one found"] = "Senki sem található"
        m["No pinned messages"] = "Nincsenek kitűzött üzenetek"
        m["Open link"] = "Link megnyitása"
        m["Tap someone to see their messages"] = "Koppints valakire az üzenetei megtekintéséhez"
        m["Recent"] = "Legutóbbi"
        m["People"] = "Emberek"
        m["All Actions"] = "Minden művelet"
        m["All Users"] = "Minden felhasználó"
        // The three audit-log arguments keep their order. With 'name', 'a' and 'b' the value reads
        // 'name módosítva: a → b'. The arrow replaces 'from … to'.
        m["Changed %s from %s to %s"] = "%s módosítva: %s → %s"
        m["Filter by Action"] = "Szűrés művelet szerint"
        m["Filter by User"] = "Szűrés felhasználó szerint"
        m["Filters"] = "Szűrők"
        m["Gradient"] = "Színátmenet"
        m["Gradient and holographic role colors unlock with the Enhanced Role Styles perk (server boosts)."] =
            "A színátmenetes és holografikus rangszínek a Bővített rangstílusok előnnyel (szervergyorsítással) nyílnak meg."
        m["Holographic"] = "Holografikus"
        m["No details for this entry."] = "Ehhez a bejegyzéshez nincsenek részletek."
        m["Primary Color"] = "Elsődleges szín"
        // The old value moves into the parenthesis with 'korábban:'. With 'topic' and 'x' the
        // output is 'topic eltávolítva (korábban: x)'.
        m["Removed %s (was %s)"] = "%s eltávolítva (korábban: %s)"
        m["Secondary Color"] = "Másodlagos szín"
        m["Set %s to %s"] = "%s beállítva erre: %s"
        m["Solid"] = "Egyszínű"
        m["Community Guidelines"] = "Közösségi irányelvek"
        m["Terms of Service"] = "Szolgáltatási feltételek"
        m["Thank you for upholding Dawgcord's Terms of Service and Community Guidelines. If you have a violation, it will appear here."] =
            "Köszönjük, hogy betartod a Dawgcord Szolgáltatási feltételeit és Közösségi irányelveit. Ha szabálysértésed lesz, itt jelenik meg."
        m["You broke the Terms of Service or Community Guidelines. Your violations are listed below, with what you can still do."] =
            "Megszegted a Szolgáltatási feltételeket vagy a Közösségi irányelveket. A szabálysértéseid lent láthatók, azzal együtt, hogy mit tehetsz még."
        // This key ends in a space, and so does its value 'A fiókod állapota: '. The lower-case
        // status words that follow ('all good', 'at risk', 'limited', 'suspended', 'very limited')
        // have their own lower-case values, so a status word can be appended after this prefix.
        m["Your account is "] = "A fiókod állapota: "
        m["all good"] = "minden rendben"
        m["at risk"] = "veszélyben"
        m["limited"] = "korlátozott"
        m["suspended"] = "felfüggesztve"
        m["very limited"] = "erősen korlátozott"
        m["Avatar Decorations"] = "Profilkép-díszítések"
        m["Bundles"] = "Csomagok"
        m["Get more in the Shop"] = "Szerezz többet a Boltban"
        m["Nameplates"] = "Névtáblák"
        m["Orbs"] = "Gömbök"
        m["Profile Effects"] = "Profileffektek"
        m["Profile Frame"] = "Profilkeret"
        m["Profile Frames"] = "Profilkeretek"
        // Both 'Person' and 'People' keys give '%d ember hangcsatornában', so a count of 1 or 7
        // reads '1 ember hangcsatornában' or '7 ember hangcsatornában'.
        m["%d People in Voice"] = "%d ember hangcsatornában"
        m["%d Person in Voice"] = "%d ember hangcsatornában"
        m["Accounts stay signed in on this phone, protected by its secure hardware."] =
            "A fiókok bejelentkezve maradnak ezen a telefonon, a biztonsági hardver védelmével."
        m["Add an Account"] = "Fiók hozzáadása"
        m["Couldn't switch accounts: %s"] = "Nem sikerült fiókot váltani: %s"
        m["Current account"] = "Jelenlegi fiók"
        m["It will be removed from this phone."] = "Eltávolításra kerül erről a telefonról."
        m["Log out of %s?"] = "Kijelentkezel innen: %s?"
        m["Switch Accounts"] = "Fiókváltás"
        m["Switched to %s"] = "Átváltva: %s"
        m["That account was signed out. Log in to it again."] = "Ebből a fiókból kijelentkeztél. Jelentkezz be újra."
        m["You can have up to %d accounts on this phone."] = "Legfeljebb %d fiók lehet ezen a telefonon."
        m["Leave"] = "Kilépés"
        m["Rejoin"] = "Újracsatlakozás"
        // The placeholder touches the end of 'call' with no space in either text. Any separator or
        // punctuation before the inserted text must come from the argument itself.
        m["You're still in a call%s"] = "Még hívásban vagy%s"
        m["A number"] = "Egy szám"
        m["A whole number"] = "Egy egész szám"
        m["Apps added to this server or to your account show their commands here."] =
            "A szerverhez vagy a fiókodhoz adott alkalmazások parancsai itt jelennek meg."
        m["Apps with message commands show them here."] = "Az üzenetparancsokkal rendelkező alkalmazások itt jelennek meg."
        m["Commands"] = "Parancsok"
        // Boolean labels translate by capitalised key only. Lower-case 'true' or 'false' would be
        // different strings and would miss these entries.
        m["False"] = "Hamis"
        m["Make a selection"] = "Válassz"
        m["No apps here yet"] = "Itt még nincsenek alkalmazások"
        m["Search people"] = "Emberek keresése"
        m["The app didn't respond: %s"] = "Az alkalmazás nem válaszolt: %s"
        m["True"] = "Igaz"
        m["Continue as"] = "Folytatás mint"
        m["You can't reply to this account. To appeal, go to Settings → Account → Account Standing."] =
            "Erre a fiókra nem lehet válaszolni. Fellebbezéshez menj a Beállítások → Fiók → Fiók állapota menübe."
        m["Apps"] = "Alkalmazások"
        m["Thread"] = "Szál"
        m["Adopt Tag"] = "Címke felvétele"
        m["You're now wearing the %s tag"] = "Mostantól a(z) %s címkét viseled"
        m["%d Event"] = "%d esemény"
        m["%d Events"] = "%d esemény"
        m["%d people interested"] = "%d ember érdeklődik"
        m["%d person interested"] = "%d ember érdeklődik"
        m["Active Now"] = "Most zajlik"
        m["Event Details"] = "Esemény részletei"
        m["Schedule an event for any planned activity in your server."] =
            "Ütemezz eseményt bármilyen tervezett tevékenységhez a szervereden."
        m["There are no upcoming events."] = "Nincsenek közelgő események."
        m["Add to Folder"] = "Hozzáadás mappához"
        m["Create Folder"] = "Mappa létrehozása"
        m["Folder Color"] = "Mappa színe"
        m["Folder Name"] = "Mappa neve"
        m["Folder Settings"] = "Mappa beállításai"
        m["New Folder"] = "Új mappa"
        m["Remove from Folder"] = "Eltávolítás a mappából"
        m["Ungroup Folder"] = "Mappa feloszlatása"
        m["Add an optional message\u2026"] = "Opcionális üzenet hozzáadása…"
        // '%d of them' becomes '%d helyre' ('to %d places'), and 'Send to %d' uses the same noun.
        // With 2 they give '2 helyre nem sikerült továbbítani' and 'Küldés 2 helyre'.
        m["Couldn't forward to %d of them"] = "%d helyre nem sikerült továbbítani"
        m["Forward To"] = "Továbbítás ide"
        m["Send to %d"] = "Küldés %d helyre"
        m["Events"] = "Események"
        // These counts use %s, not %d, so a preformatted number string such as '1,204' can be
        // inserted. The value gives '1,204 tag'.
        m["%s Members"] = "%s tag"
        m["%s Online"] = "%s online"
        // The abbreviation 'Est.' becomes the full word 'Létrehozva:' before the date argument.
        m["Est. %s"] = "Létrehozva: %s"
        m["Invite Invalid"] = "Érvénytelen meghívó"
        m["Join"] = "Csatlakozás"
        m["This invite may be expired, or you might not have permission to join."] =
            "Lehet, hogy a meghívó lejárt, vagy nincs jogod csatlakozni."
        m["Forwarded"] = "Továbbítva"
        m["Full Screen"] = "Teljes képernyő"
        m["Couldn't create an invite"] = "Nem sikerült meghívót létrehozni"
        m["Couldn't open the DM"] = "Nem sikerült megnyitni a DM-et"
        m["Invite sent"] = "Meghívó elküldve"
        m["Invite to Server"] = "Meghívás szerverre"
        m["Shop This Look"] = "Vásárold meg ezt a megjelenést"
        m["After a date"] = "Egy dátum után"
        // The search-filter chips 'After:', 'Before:', 'In:', 'Mentions:' and 'On:' each keep a
        // colon before the argument. The argument is inserted as typed, with no Hungarian suffix.
        m["After: %s"] = "Után: %s"
        m["Before a date"] = "Egy dátum előtt"
        m["Before: %s"] = "Előtt: %s"
        m["Clear all"] = "Összes törlése"
        m["Filter results"] = "Találatok szűrése"
        m["Filter results\u2026"] = "Találatok szűrése…"
        m["Find people, messages, media and files from all your conversations."] =
            "Keress embereket, üzeneteket, médiát és fájlokat az összes beszélgetésedből."
        m["From a specific person"] = "Egy adott személytől"
        m["Group DMs"] = "Csoportos DM-ek"
        m["In a specific channel"] = "Egy adott csatornában"
        m["In a specific conversation"] = "Egy adott beszélgetésben"
        m["In: %s"] = "Itt: %s"
        m["Mentions someone"] = "Megemlít valakit"
        m["Mentions: %s"] = "Megemlíti: %s"
        m["Messages from them"] = "Tőle érkezett üzenetek"
        m["On: %s"] = "Napja: %s"
        m["Other People"] = "Mások"
        m["Search History"] = "Keresési előzmények"
        m["Search in DMs"] = "Keresés a DM-ekben"
        m["Sent on a date"] = "Adott napon küldve"
        m["Suggested"] = "Javasolt"
        m["We searched far and wide. Unfortunately, no results were found."] =
            "Mindenhol kerestük, de sajnos nincs találat."
        m["Message sounds"] = "Üzenethangok"
        m["Play a sound for new messages in other channels and DMs while the app is open."] =
            "Hang lejátszása az új üzeneteknél más csatornákban és DM-ekben, amíg az app nyitva van."
        m["What's New"] = "Újdonságok"
        m["Forward"] = "Továbbítás"
        m["%d message"] = "%d üzenet"
        m["%d messages"] = "%d üzenet"
        m["Active"] = "Aktív"
        m["Archived"] = "Archivált"
        m["Couldn't create the thread: %s"] = "Nem sikerült létrehozni a szálat: %s"
        m["Create Thread"] = "Szál létrehozása"
        m["Give it a name"] = "Adj neki nevet"
        m["New Thread"] = "Új szál"
        m["Older"] = "Régebbi"
        m["Only people you invite and moderators can see it."] = "Csak a meghívottak és a moderátorok láthatják."
        m["Private Thread"] = "Privát szál"
        m["Say something to get it going"] = "Írj valamit, hogy beinduljon"
        m["Starter Message"] = "Kezdő üzenet"
        m["Thread Name"] = "Szál neve"
        m["in #%s"] = "itt: #%s"
        m["You're offline. Showing saved messages."] = "Offline vagy. A mentett üzenetek láthatók."
        m["Watch Stream"] = "Közvetítés nézése"
        m["Got it"] = "Értem"
        m["Customize Group"] = "Csoport testreszabása"
        m["Group Name"] = "Csoport neve"
        m["Invite Links"] = "Meghívó linkek"
        m["Invite link copied"] = "Meghívó link másolva"
        m["Mute Conversation"] = "Beszélgetés némítása"
        m["Unmute Conversation"] = "Beszélgetés némításának feloldása"
        m["Keyboard"] = "Billentyűzet"
        m["Be the first to start a conversation here."] = "Indíts te elsőként beszélgetést itt."
        m["Couldn't create the post: %s"] = "Nem sikerült létrehozni a bejegyzést: %s"
        m["Give it a title"] = "Adj neki címet"
        m["New Post"] = "Új bejegyzés"
        m["No posts yet"] = "Még nincsenek bejegyzések"
        m["Post Guidelines"] = "Bejegyzési irányelvek"
        m["Post Title"] = "Bejegyzés címe"
        m["Say something about it"] = "Írj róla valamit"
        m["Tags"] = "Címkék"
        m["Tags (pick at least one)"] = "Címkék (válassz legalább egyet)"
        m["Allow Access"] = "Hozzáférés engedélyezése"
        m["Let Dawgcord see your photos to pick them right here."] =
            "Engedd, hogy a Dawgcord lássa a fotóidat, és itt választhass közülük."
        m["Share photos and videos"] = "Fotók és videók megosztása"
        m["Take a Photo"] = "Fénykép készítése"
        m["Call"] = "Hívás"
        m["More Options"] = "További lehetőségek"
        m["In settings pages"] = "A beállítási oldalakon"
        // The group limits are formatted as integers. With 10 the values give 'Egy csoportban
        // legfeljebb 10 tag lehet.' and 'Ez a csoport megtelt (10 tag).'
        m["A group can have up to %d members."] = "Egy csoportban legfeljebb %d tag lehet."
        m["This group is full (%d members)."] = "Ez a csoport megtelt (%d tag)."
        m["Couldn't reach the stream server."] = "Nem sikerült elérni a közvetítési szervert."
        // The closing reason is inserted inside parentheses in both texts. With 'timeout' the
        // value gives 'A közvetítés megszakadt (timeout).'
        m["The stream closed (%s)."] = "A közvetítés megszakadt (%s)."
        m["The stream connected but no video arrived."] = "A közvetítés csatlakozott, de nem érkezett videó."
        m["Couldn't load the stream"] = "Nem sikerült betölteni a közvetítést"
        m["Try Again"] = "Próbáld újra"
    }


    /** Adds the Hungarian translations of this group of strings to the map. */
    private fun HashMap<String, String>.part6() {
        // Inside this extension function, put is called on the receiver. These pairs go into the
        // same HashMap the lazy block created, with no alias variable.
        put("%s was removed from the group.", "%s el lett távolítva a csoportból.")
        // The arguments of a put may span several lines. The key is the first string and the value
        // the second, so layout does not change the entry.
        put(
            "%s won't sign you in inside the app. Open it in your browser and come back when it's done.",
            "A(z) %s nem engedi a bejelentkezést az alkalmazáson belül. Nyisd meg a böngésződben, és gyere vissza, ha megvan."
        )
        // Style and font names such as this one, 'Headlong', 'Jellybeans', 'Journal', 'Mainframe',
        // 'Medieval', 'Monkey Bars', 'Tempo' and 'Vampyre' map to themselves. The lookup succeeds
        // and returns the same text.
        put("8Bit", "8Bit")
        put("Always animate", "Mindig animáljon")
        put("Animate my Avatar Decoration", "Avatárdíszem animálása")
        put("Animate my Nameplate", "Névtáblám animálása")
        put("Animate on interaction", "Animálás érintésre")
        put("App Icon Style", "Alkalmazásikon stílusa")
        put("Apply", "Alkalmaz")
        put("Apps aren't available in encrypted chats.", "Az alkalmazások nem érhetők el titkosított beszélgetésekben.")
        put("Automatic Gain Control", "Automatikus hangerőszabályzás")
        put("Automatically play GIFs when possible.", "GIF-ek automatikus lejátszása, amikor lehetséges.")
        put("Blocked message", "Letiltott üzenet")
        put("Bubblegum", "Rágógumi")
        put("Cache cleared", "Gyorsítótár törölve")
        put("Cached pictures, videos and files are deleted from this phone. Nothing on your account changes.", "A gyorsítótárazott képek, videók és fájlok törlődnek erről a telefonról. A fiókodban semmi nem változik.")
        put("Call Ended", "Hívás véget ért")
        put("Calls", "Hívások")
        put("Change Display Name Style", "Megjelenítendő név stílusa")
        // This key spells 'colour' with a u, unlike the 'color' keys elsewhere. Keys match
        // exactly, so a lookup using the other spelling would not find this sentence.
        put("Choose how a member's top role colour is shown next to what they say.", "Válaszd ki, hogyan jelenjen meg a tag legfelső rangjának színe az üzenetei mellett.")
        put("Choose how the instance's own safety messages look.", "Válaszd ki, hogyan néznek ki a szerver saját biztonsági üzenetei.")
        put("Citrus Punch", "Citruspuncs")
        put("Clear Cache", "Gyorsítótár törlése")
        put("Color", "Szín")
        put("Connect %s", "%s csatlakoztatása")
        put("Contrast", "Kontraszt")
        put("Control whether your nameplate and avatar decoration animate in the You bar.", "Beállíthatod, hogy a névtáblád és az avatárdíszed animálódjon-e a saját sávodban.")
        put("Crop Banner", "Borítókép méretezése")
        put("Crop Image", "Kép méretezése")
        put("Dawgcord never reads your contacts on this phone; this only says whether people who have your number can find you.", "A Dawgcord soha nem olvassa be a telefonod névjegyeit; ez csak azt szabja meg, hogy megtalálhatnak-e, akiknek megvan a számod.")
        put("Display Name Styles", "Megjelenítendő név stílusai")
        put("Don't show role colors", "Ne jelenjenek meg a rangszínek")
        put("Drag or pinch to frame the picture.", "Húzd vagy csippentsd a képet a kívánt kivágáshoz.")
        put("Echo Cancellation", "Visszhangszűrés")
        put("Effect", "Effekt")
        // Both voice-processing help texts end with the same second sentence about the next call.
        // Each value translates it the same way, 'A következő hívástól lép életbe.', so the two
        // settings read alike.
        put("Evens out how loud you are. Applies to the next call you join.", "Kiegyenlíti, milyen hangosan hallanak. A következő hívástól lép életbe.")
        put("Fade the name from the first colour into a second one.", "A név átmegy az első színből egy másodikba.")
        put("File", "Fájl")
        put("Font", "Betűtípus")
        put("Glow", "Ragyogás")
        put("Grape Soda", "Szőlős üdítő")
        put("Greyscale", "Szürkeárnyalatos")
        put("Group Chat", "Csoportos beszélgetés")
        put("Headlong", "Headlong")
        put("Hides people with their camera off while someone is on video.", "Elrejti azokat, akiknek ki van kapcsolva a kamerája, amíg valaki videózik.")
        put("How loud soundboard sounds play for you.", "Milyen hangosan szólnak neked a hangpanel hangjai.")
        put("Ignore", "Figyelmen kívül hagyás")
        put("Ignored message", "Figyelmen kívül hagyott üzenet")
        put("Input Volume", "Bemeneti hangerő")
        put("Invite to join a group chat", "Meghívó egy csoportos beszélgetésbe")
        put("Jellybeans", "Jellybeans")
        put("Join Group", "Csatlakozás a csoporthoz")
        put("Journal", "Journal")
        put("Lemon Lime", "Citrom-lime")
        put("Let others add you by your phone's contacts", "Mások megtalálhatnak a telefonszámod alapján")
        put("Lifts muted text and lines towards the text colour.", "A halvány szövegeket és vonalakat a szövegszín felé tolja.")
        put("Mainframe", "Mainframe")
        put("Medieval", "Medieval")
        put("Missed Call", "Nem fogadott hívás")
        put("Modern", "Modern")
        put("Monkey Bars", "Monkey Bars")
        put("Never animate", "Soha ne animáljon")
        put("No background color", "Nincs háttérszín")
        put("No styling", "Nincs stílus")
        put("No text color", "Nincs szövegszín")
        put("Off starts calls on the earpiece, like a phone call.", "Kikapcsolva a hívás a fülhallgatón indul, mint egy telefonhívás.")
        put("Official Messages", "Hivatalos üzenetek")
        put("On This Device", "Ezen az eszközön")
        put("Ongoing Call", "Folyamatban lévő hívás")
        put("Only show video participants", "Csak a videózó résztvevők látszódjanak")
        put("Output Volume", "Kimeneti hangerő")
        put("Pick a Color", "Válassz színt")
        put("Pictures, videos, sounds and decrypted files Dawgcord saved so they load faster. Clearing them frees space; everything downloads again when you need it.", "Képek, videók, hangok és visszafejtett fájlok, amiket a Dawgcord elmentett, hogy gyorsabban töltsenek be. A törlésük helyet szabadít fel; minden újra letöltődik, amikor szükség van rá.")
        // 'Play animated emoji' differs from the earlier 'Play Animated Emoji' only in letter
        // case, so both are kept. Their values also differ in spelling.
        put("Play animated emoji", "Animált emodzsik lejátszása")
        put("Polls aren't available in encrypted chats.", "A szavazások nem érhetők el titkosított beszélgetésekben.")
        put("Pop", "Pop")
        put("Reconnect", "Újracsatlakoztatás")
        put("Reduces the amount and intensity of animations and moving effects across Dawgcord.", "Csökkenti az animációk és mozgó effektek számát és erősségét a Dawgcordban.")
        put("Remove %s?", "%s eltávolítása?")
        put("Remove From Group", "Eltávolítás a csoportból")
        put("Remove Style", "Stílus eltávolítása")
        put("Ringtone for incoming calls", "Csengőhang bejövő hívásokhoz")
        put("Role Colors", "Rangszínek")
        put("Sakura", "Sakura")
        put("Second Color", "Második szín")
        put("Select", "Kiválaszt")
        put("Shadow", "Árnyék")
        put("Show my own camera", "A saját kamerám látszódjon")
        // 'Show role colors in names' and 'Show role colors next to names' are distinct keys with
        // distinct values. The same holds for the capitalised 'Show Role Colors in Names' in
        // part3.
        put("Show role colors in names", "Rangszínek a nevekben")
        put("Show role colors next to names", "Rangszínek a nevek mellett")
        put("Show the font, effect and colours people pick for their display name.", "Megjeleníti a betűtípust, effektet és színeket, amit mások a nevükhöz választottak.")
        put("Show when you last read a message", "Látszódjon, mikor olvastál utoljára üzenetet")
        put("Soundboard Volume", "Hangpanel hangereje")
        put("Start calls on speaker", "Hívások indítása kihangosítva")
        put("Stop Ignoring", "Figyelmen kívül hagyás feloldása")
        put("Stops the other side hearing themselves back. Applies to the next call you join.", "Megakadályozza, hogy a másik fél visszahallja magát. A következő hívástól lép életbe.")
        put("Surprise Me", "Lepj meg")
        put("Tempo", "Tempo")
        put("They won't be able to see this group chat any more.", "Többé nem fogja látni ezt a csoportos beszélgetést.")
        put("This one can't be turned off: without it nothing would reach you.", "Ezt nem lehet kikapcsolni: nélküle semmi nem érne el hozzád.")
        // 'Under The Sea' with a capital T is a separate key from 'Under the Sea' in part4. Both
        // map to 'A tenger alatt'.
        put("Under The Sea", "A tenger alatt")
        put("Use data to make Dawgcord work", "Adatok használata a Dawgcord működéséhez")
        put("Vampyre", "Vampyre")
        put("Volume", "Hangerő")
        put("You Bar", "Saját sáv")
        put("You don't have permission to create polls here.", "Nincs engedélyed szavazást létrehozni itt.")
        put("Your messages belong to you. Deleting your account removes them, and encrypted messages can't be read by anyone without your keys.", "Az üzeneteid a tieid. A fiókod törlésével eltűnnek, a titkosított üzeneteket pedig a kulcsaid nélkül senki nem tudja elolvasni.")
        put("Your phone does the processing, so what it can do depends on the phone.", "A feldolgozást a telefonod végzi, így a lehetőségek a telefontól függenek.")
        put("does anyone read this?", "ezt egyáltalán olvassa valaki?")
        put("the group", "a csoport")
    }

    /** Hungarian translations, keyed by the English source text. */

    private fun part7(m: HashMap<String, String>) {
        // Without a type annotation, map is inferred as HashMap<String, String>. It is the same
        // object as m, so the entries below land in the shared table.
        val map = m
        map["%d Interested"] = "%d érdeklődő"
        map["%d attachment"] = "%d melléklet"
        map["%d attachments"] = "%d melléklet"
        map["%d badge"] = "%d jelvény"
        map["%d badges"] = "%d jelvény"
        map["%d call"] = "%d hívás"
        map["%d calls"] = "%d hívás"
        map["%d invite"] = "%d meghívó"
        map["%d invites"] = "%d meghívó"
        // The literal '1 person is interested' key sits beside '%d people are interested'. A count
        // of one has its own fixed text, and other counts format as '%d embert érdekel', for
        // example '4 embert érdekel'.
        map["%d people are interested"] = "%d embert érdekel"
        map["%d people have it"] = "%d embernek van meg"
        map["%d person has it"] = "%d embernek van meg"
        map["1 person is interested"] = "1 embert érdekel"
        map["Add a description"] = "Adj hozzá leírást"
        map["An invite link lets one person make an account on this instance. Each link works once, and they expire on their own."] = "Egy meghívó linkkel egy ember tud fiókot létrehozni ezen a szerveren. Minden link egyszer használható, és magától lejár."
        map["App commands run on the server, so they are sent unencrypted."] = "Az alkalmazás-parancsok a szerveren futnak, ezért titkosítatlanul mennek ki."
        map["Badges are created in the full admin panel."] = "A jelvényeket a teljes admin panelen lehet létrehozni."
        map["Badges"] = "Jelvények"
        map["Cancel Event"] = "Esemény lemondása"
        map["Cancelled"] = "Lemondva"
        map["Clear the end time"] = "Befejezés törlése"
        map["Copy Event Link"] = "Esemény linkjének másolása"
        // The 5 here is literal, so 'Create 5' maps only to '5 létrehozása'. Any other quantity
        // would need its own key.
        map["Create 5"] = "5 létrehozása"
        map["Create Event"] = "Esemény létrehozása"
        map["Create an invite"] = "Meghívó létrehozása"
        map["Created by %s"] = "Létrehozta: %s"
        map["Database"] = "Adatbázis"
        map["Date to be decided"] = "Időpont még nincs"
        map["Delete Event"] = "Esemény törlése"
        map["Describe this for people who use a screen reader."] = "Írd le azoknak, akik képernyőolvasót használnak."
        map["Does not repeat"] = "Nem ismétlődik"
        map["Does this look right?"] = "Így jó lesz?"
        map["Edit Event"] = "Esemény szerkesztése"
        map["Ended %s"] = "Véget ért: %s"
        map["Ends %s"] = "Vége: %s"
        map["Ends"] = "Vége"
        map["Enter a location"] = "Add meg a helyszínt"
        map["Event Frequency"] = "Esemény gyakorisága"
        map["Event Topic"] = "Esemény témája"
        map["Event cancelled"] = "Esemény lemondva"
        map["Event created"] = "Esemény létrehozva"
        map["Event deleted"] = "Esemény törölve"
        map["Event loop"] = "Eseményhurok"
        map["Event updated"] = "Esemény frissítve"
        map["Event"] = "Esemény"
        map["Every day"] = "Minden nap"
        map["Every month"] = "Minden hónapban"
        map["Every other week"] = "Kéthetente"
        map["Every week"] = "Minden héten"
        map["Every year"] = "Minden évben"
        map["Give someone a badge from their page under Users."] = "Jelvényt a Felhasználók alatt, az adott ember lapján tudsz adni."
        map["Happening now"] = "Most zajlik"
        map["Heap used"] = "Használt memória"
        map["I'm Interested"] = "Érdekel"
        map["Image Description"] = "Kép leírása"
        map["Instance settings, the shop and the status pages are in the full admin panel on the web."] = "A szerverbeállítások, a bolt és az állapotoldalak a weboldal teljes admin paneljén vannak."
        map["Interested"] = "Érdekel"
        map["Invite copied"] = "Meghívó másolva"
        map["Invite to Dawgcord"] = "Meghívó a Dawgcordra"
        map["Invited by %s"] = "Meghívta: %s"
        map["Mark as spoiler"] = "Megjelölés spoilerként"
        map["Memory"] = "Memória"
        map["No badges on this instance yet."] = "Ezen a szerveren még nincsenek jelvények."
        map["Nobody will be reminded about it any more."] = "Többé senki nem kap róla emlékeztetőt."
        map["Not set"] = "Nincs beállítva"
        map["Only accounts allowed to create invites can make them."] = "Csak az arra jogosult fiókok tudnak meghívót létrehozni."
        map["Past events"] = "Korábbi események"
        map["Performance"] = "Teljesítmény"
        map["Pin"] = "Rögzítés"
        map["Polls are counted by the server, so this one is sent unencrypted."] = "A szavazatokat a szerver számolja, ezért ez titkosítatlanul megy ki."
        map["Refresh"] = "Frissítés"
        map["Remove file"] = "Fájl eltávolítása"
        map["Repeats"] = "Ismétlődik"
        map["Round trip"] = "Válaszidő"
        // The settings path separator '>' is copied into the value between the Hungarian section
        // names. The path reads the same way in both languages.
        map["Schedule an event for any planned activity in your server. You can give other people permission to create events in Server Settings > Roles."] = "Hozz létre eseményt bármilyen tervezett programhoz a szervereden. Másoknak a Szerverbeállítások > Rangok alatt adhatsz jogot eseményt létrehozni."
        map["Slowest routes"] = "Leglassabb végpontok"
        map["Somewhere Else"] = "Máshol"
        map["Starting in %s"] = "Kezdés %s múlva"
        map["Starts"] = "Kezdés"
        // Only the current step is formatted and the total 3 is literal. With 2 the value gives
        // '2. lépés a 3-ból'.
        map["Step %d of 3"] = "%d. lépés a 3-ból"
        map["Text channel, external link, or in-person location."] = "Szöveges csatorna, külső link vagy személyes helyszín."
        map["The server didn't give out any invites."] = "A szerver nem adott ki meghívót."
        map["This removes the event for everyone."] = "Ezzel mindenkinek eltűnik az esemény."
        map["Unpin"] = "Rögzítés feloldása"
        map["Untitled"] = "Névtelen"
        map["Up for"] = "Üzemidő"
        map["What's your event about?"] = "Miről szól az eseményed?"
        map["What's your event?"] = "Mi az eseményed?"
        map["Where is it happening?"] = "Hol lesz?"
        // The two English sentences stay two Hungarian sentences. The rule about rejoining only
        // when re-invited is kept in the second one.
        map["You own this group, so it is handed to someone else when you leave. You won't be able to rejoin unless you are re-invited."] = "Tiéd ez a csoport, ezért kilépéskor átszáll valaki másra. Csak akkor tudsz visszalépni, ha újra meghívnak."
    }

    /**
     * Adds a small batch of moderation-scan and status strings. Like the other parts it only
     * inserts into the shared map and reads nothing back.
     */
    private fun part8(m: HashMap<String, String>) {
        val map = m
        // 'AI Moderation' here and 'AI moderation' in part5 differ by case and are separate
        // entries with their own values. 'Unknown error' below likewise sits beside the lower-case
        // 'unknown error'.
        map["AI Moderation"] = "AI moderáció"
        map["Couldn't save it"] = "Nem sikerült menteni"
        map["Failed scans"] = "Sikertelen vizsgálatok"
        map["Model"] = "Modell"
        map["No provider key"] = "Nincs szolgáltatói kulcs"
        map["Nothing failed."] = "Nincs sikertelen vizsgálat."
        map["Only server messages are scanned. DMs, group chats and encrypted messages never are."] = "Csak a szerverek üzeneteit vizsgálja. A DM-eket, a csoportos beszélgetéseket és a titkosított üzeneteket soha."
        map["Provider"] = "Szolgáltató"
        map["Queued again"] = "Újra sorba állítva"
        map["Running"] = "Fut"
        map["Saved to Downloads"] = "Mentve a Letöltések mappába"
        map["Scans"] = "Vizsgálatok"
        map["Unknown error"] = "Ismeretlen hiba"
        map["Unknown provider"] = "Ismeretlen szolgáltató"
    }

    /**
     * Adds call and event-form strings to the shared map. It runs after part8 and before part10.
     */
    private fun part9(m: HashMap<String, String>) {
        val map = m
        // The bare word 'Answer' maps to the call-pickup sense, 'Felvétel'. Any screen that looks
        // up 'Answer' gets this text, while 'Answers' keeps the poll sense 'Válaszok'.
        map["Answer"] = "Felvétel"
        map["End time"] = "Befejezés"
        map["Event type"] = "Esemény típusa"
        map["Forwarded messages can't be edited."] = "A továbbított üzenetek nem szerkeszthetők."
        map["Incoming call"] = "Bejövő hívás"
        map["Incoming call · %s"] = "Bejövő hívás · %s"
        map["Incoming calls"] = "Bejövő hívások"
        map["Location"] = "Helyszín"
        map["Name"] = "Név"
        map["Rings when someone calls you in a DM or group"] = "Csörög, ha valaki felhív DM-ben vagy csoportban"
        // 'Start time' and the earlier 'Starts' key both map to 'Kezdés', so two English labels
        // share one Hungarian word.
        map["Start time"] = "Kezdés"
        map["Rotate"] = "Forgatás"
        // The two validation messages compare start and end times in words only. Neither has a
        // placeholder, so the times themselves are not part of the text.
        map["The end time must be after the start."] = "A befejezésnek a kezdés után kell lennie."
        map["The start time is in the past."] = "A kezdés időpontja a múltban van."
    }

    /**
     * Adds background-running, badge, template, admin-section and font-name strings to the shared
     * map. It runs after part9 and before part11.
     */
    private fun part10(m: HashMap<String, String>) {
        val map = m
        map["Allow running in the background"] = "Futás engedélyezése a háttérben"
        map["So notifications arrive on time while Dawgcord is closed."] = "Hogy az értesítések időben megérkezzenek, amikor a Dawgcord be van zárva."
        map["Badges saved"] = "Jelvények mentve"
        // The colour index becomes an ordinal: with 2 the value gives '2. szín'.
        map["Color %d"] = "%d. szín"
        map["Colors"] = "Színek"
        map["More tools"] = "További eszközök"
        map["No votes yet."] = "Még nincs szavazat."
        map["Pinned"] = "Rögzítve"
        map["Saving…"] = "Mentés…"
        map["Templates"] = "Sablonok"
        map["Neon"] = "Neon"
        map["Toon"] = "Rajzfilm"
        map["Prism"] = "Prizma"
        map["Site settings"] = "Oldalbeállítások"
        map["Official inbox"] = "Hivatalos postafiók"
        map["Announcements"] = "Közlemények"
        map["Instance invites"] = "Példány meghívók"
        map["Automod & Appeals"] = "Automod és fellebbezések"
        map["Shop & collectibles"] = "Bolt és gyűjthető tárgyak"
        map["Sticker packs"] = "Matricacsomagok"
        map["Profile badges"] = "Profiljelvények"
        map["Experiments"] = "Kísérletek"
        map["Games"] = "Játékok"
        map["Status page"] = "Állapotoldal"
        map["System & compatibility"] = "Rendszer és kompatibilitás"
        // Font and style names keep their English spelling in the values, so these lookups return
        // their keys unchanged.
        map["Jellybean"] = "Jellybean"
        map["Bio Rhyme"] = "Bio Rhyme"
        map["Compagnon"] = "Compagnon"
        map["Ribes"] = "Ribes"
        map["Zilla Slab"] = "Zilla Slab"
        map["New Rocker"] = "New Rocker"
        map["Hexagon"] = "Hexagon"
    }

    // Fills a string map with Hungarian translations for update, badge, option and
    // encryption messages.

    private fun part11(m: HashMap<String, String>) {
        // Adds update, badge-arranging, option-validation and encryption-recovery strings,
        // continuing the pattern of one put per English key.
        m["Allow Dawgcord to install apps in the screen that opened, then come back here. Android asks this once, for updates from outside a store."] = "A megnyílt képernyőn engedélyezd, hogy a Dawgcord alkalmazásokat telepítsen, majd gyere vissza ide. Az Android ezt egyszer kéri, az áruházon kívüli frissítésekhez."
        m["Android refused the update because it doesn't match the installed app (%s)."] = "Az Android elutasította a frissítést, mert nem egyezik a telepített alkalmazással (%s)."
        m["App Updates"] = "Alkalmazásfrissítések"
        m["App updates"] = "Alkalmazásfrissítések"
        m["Check again"] = "Újraellenőrzés"
        m["Check for updates"] = "Frissítések keresése"
        m["Checking for updates…"] = "Frissítések keresése…"
        m["Couldn't check for updates"] = "Nem sikerült frissítéseket keresni"
        m["Couldn't reach Dawgcord to check for updates."] = "Nem sikerült elérni a Dawgcordot a frissítések kereséséhez."
        m["Dawgcord %s is available"] = "Elérhető a Dawgcord %s"
        // A single %s, the version, goes right after the app name in both texts. The three English
        // sentences stay three sentences in Hungarian.
        m["Dawgcord %s is signed with a different key than this copy, so it can't be installed over it. Download it from the website instead; installing it means removing this copy and its data first."] = "A Dawgcord %s más kulccsal van aláírva, mint ez a példány, ezért nem telepíthető rá. Töltsd le inkább a weboldalról; a telepítéséhez előbb el kell távolítani ezt a példányt és az adatait."
        m["Dawgcord %s needs a newer version of Android."] = "A Dawgcord %s újabb Android-verziót igényel."
        m["Dawgcord for Android"] = "Dawgcord Androidra"
        m["Download update (%s)"] = "Frissítés letöltése (%s)"
        // '%d%%' formats one integer and a literal percent sign. With 40 the value gives
        // 'Letöltés… 40%'.
        m["Downloading… %d%%"] = "Letöltés… %d%%"
        m["Install update"] = "Frissítés telepítése"
        m["Installed version"] = "Telepített verzió"
        m["Installing the update was blocked on this device."] = "A frissítés telepítése le van tiltva ezen az eszközön."
        m["Installing…"] = "Telepítés…"
        m["Open setting"] = "Beállítás megnyitása"
        m["Tap to download and install the update."] = "Koppints a frissítés letöltéséhez és telepítéséhez."
        m["Tells you when a new version of Dawgcord is available"] = "Szól, ha elérhető a Dawgcord új verziója"
        m["The download is larger than announced."] = "A letöltés nagyobb a bejelentettnél."
        m["The download stopped before it finished. Try again to continue it."] = "A letöltés félbeszakadt. Próbáld újra a folytatásához."
        m["The downloaded app is signed with a different key, so it can't replace this one."] = "A letöltött alkalmazás más kulccsal van aláírva, ezért nem válthatja le ezt."
        m["The downloaded file changed, so it wasn't installed. Download it again."] = "A letöltött fájl megváltozott, ezért nem lett telepítve. Töltsd le újra."
        m["The downloaded file doesn't match the signed update, so it was deleted."] = "A letöltött fájl nem egyezik az aláírt frissítéssel, ezért törölve lett."
        m["The downloaded file is a different app."] = "A letöltött fájl egy másik alkalmazás."
        m["The downloaded file is a different version than announced."] = "A letöltött fájl más verzió, mint a bejelentett."
        m["The downloaded file isn't a valid app."] = "A letöltött fájl nem érvényes alkalmazás."
        m["The update couldn't be downloaded."] = "Nem sikerült letölteni a frissítést."
        m["The update couldn't be downloaded. Check your connection and try again; it continues where it stopped."] = "Nem sikerült letölteni a frissítést. Ellenőrizd a kapcsolatot, és próbáld újra; ott folytatódik, ahol abbamaradt."
        m["The update couldn't be installed."] = "Nem sikerült telepíteni a frissítést."
        m["The update couldn't be installed: %s"] = "Nem sikerült telepíteni a frissítést: %s"
        m["The update information can't be read."] = "A frissítési adatok nem olvashatók."
        m["The update information is too large."] = "A frissítési adatok túl nagyok."
        m["The update is for a different app."] = "A frissítés egy másik alkalmazáshoz tartozik."
        m["The update isn't signed with Dawgcord's release key, so it was ignored."] = "A frissítés nincs a Dawgcord kiadási kulcsával aláírva, ezért figyelmen kívül maradt."
        m["The update isn't signed."] = "A frissítés nincs aláírva."
        m["The update was downloaded and verified. Android will ask you to confirm installing it; your account and settings stay."] = "A frissítés letöltve és ellenőrizve. Az Android megkér, hogy erősítsd meg a telepítést; a fiókod és a beállításaid megmaradnak."
        m["There isn't enough storage space to install the update."] = "Nincs elég tárhely a frissítés telepítéséhez."
        m["Try again"] = "Újrapróbálás"
        // The source argument precedes 'oldalról' after 'a(z)', so with a host name X the value
        // reads 'a(z) X oldalról érkeznek'.
        m["Updates come from %s and are checked against Dawgcord's release signature before they're installed."] = "A frissítések a(z) %s oldalról érkeznek, és telepítés előtt a Dawgcord kiadási aláírásával ellenőrizzük őket."
        m["You're on the latest version."] = "A legújabb verziót használod."
        m["Updates come from %s over HTTPS and are checked against their published checksum. Android only installs them when they're signed like this copy."] = "A frissítések HTTPS-en érkeznek a(z) %s oldalról, és a közzétett ellenőrzőösszeggel vetjük össze őket. Az Android csak akkor telepíti őket, ha ugyanazzal a kulccsal vannak aláírva, mint ez a példány."
        m["Manage Badges"] = "Jelvények kezelése"
        m["You don't have any badges you can arrange yet."] = "Még nincs olyan jelvényed, amelyet rendezhetnél."
        m["Preview"] = "Előnézet"
        m["This is how your badges show on your profile. Some badges always show."] = "Így látszanak a jelvényeid a profilodon. Néhány jelvény mindig látszik."
        m["No badges shown"] = "Nincs megjelenített jelvény"
        m["Your Badges"] = "Jelvényeid"
        m["Drag a badge by its handle to move it. Tap the eye to show or hide it on your profile."] = "Egy jelvényt a fogantyújánál húzva mozgathatsz. A szemre koppintva megjelenítheted vagy elrejtheted a profilodon."
        m["Move up"] = "Mozgatás felfelé"
        m["Move down"] = "Mozgatás lefelé"
        m["Drag to reorder"] = "Húzd az átrendezéshez"
        m["Always shown"] = "Mindig látszik"
        m["Hidden from your profile"] = "Rejtve a profilodon"
        m["Hide badge"] = "Jelvény elrejtése"
        m["Show badge"] = "Jelvény megjelenítése"
        m["Profile Badges"] = "Profiljelvények"
        m["Reorder or hide badges"] = "Jelvények sorrendje és elrejtése"
        m["Required"] = "Kötelező"
        m["Enter a whole number"] = "Adj meg egy egész számot"
        m["Enter a number"] = "Adj meg egy számot"
        // The bounds use %s, so a preformatted number fits. With '3' the values give 'Legalább 3'
        // and 'Legfeljebb 3 karakter'.
        m["At least %s"] = "Legalább %s"
        m["At most %s"] = "Legfeljebb %s"
        m["At least %s characters"] = "Legalább %s karakter"
        m["At most %s characters"] = "Legfeljebb %s karakter"
        m["Pick one of the choices"] = "Válassz a lehetőségek közül"
        m["Options"] = "Beállítások"
        m["Add optional"] = "Választható hozzáadása"
        // In Kotlin '\$' is a literal dollar sign, so the runtime key is 'Between %1$s and %2$s'.
        // The explicit indexes bind the first and second arguments by position: with 'a' and 'b'
        // the value gives 'a és b között'.
        m["Between %1\$s and %2\$s"] = "%1\$s és %2\$s között"
        m["Photo or video"] = "Fotó vagy videó"
        m["Search people and roles"] = "Személyek és szerepkörök keresése"
        m["Search channels"] = "Csatornák keresése"
        m["No channels here fit this option"] = "Itt nincs ehhez illő csatorna"
        m["Search roles"] = "Szerepkörök keresése"
        m["Type to see suggestions"] = "Gépelj a javaslatokért"
        m["Loading suggestions…"] = "Javaslatok betöltése…"
        m["Encryption couldn't start"] = "A titkosítás nem indult el"
        m["Enter your password to set up encrypted messages."] = "Add meg a jelszavad a titkosított üzenetek beállításához."
        m["Enter your password to read encrypted messages."] = "Add meg a jelszavad a titkosított üzenetek olvasásához."
        m["That password didn't unlock your encrypted messages."] = "Ez a jelszó nem oldotta fel a titkosított üzeneteidet."
        m["Open Dawgcord on the web once to finish setting up encryption, then try again."] = "A titkosítás beállításához nyisd meg egyszer a Dawgcordot a weben, aztán próbáld újra."
        m["This phone couldn't be linked for encrypted messages."] = "Ezt a telefont nem sikerült összekapcsolni a titkosított üzenetekhez."
        // The code length 32 is literal text in both key and value, so a different recovery-code
        // length needs both edited.
        m["That isn't a recovery code. It has 32 letters and numbers."] = "Ez nem helyreállító kód. A kód 32 betűből és számból áll."
        m["That recovery code didn't work."] = "Ez a helyreállító kód nem működött."
        m["Unlock encrypted messages on this phone first."] = "Előbb oldd fel a titkosított üzeneteket ezen a telefonon."
        m["Your keys aren't backed up yet."] = "A kulcsaidról még nincs mentés."
        m["Your keys aren't locked with a recovery code."] = "A kulcsaid nincsenek helyreállító kóddal zárolva."
        m["Couldn't switch to the recovery code: %s"] = "Nem sikerült átváltani a helyreállító kódra: %s"
        m["Your keys are now locked with your recovery code."] = "A kulcsaidat most a helyreállító kódod zárolja."
        m["Couldn't lock your keys with your password: %s"] = "Nem sikerült a jelszavaddal zárolni a kulcsaidat: %s"
        m["Your keys are now locked with your password."] = "A kulcsaidat most a jelszavad zárolja."
        m["Couldn't unlock: %s"] = "Nem sikerült feloldani: %s"
        m["Couldn't reset encryption: %s"] = "Nem sikerült visszaállítani a titkosítást: %s"
        m["Encryption was reset. New messages use your new keys."] = "A titkosítás visszaállítva. Az új üzenetek már az új kulcsaidat használják."
        m["Or use the recovery code you saved when you switched to one."] = "Vagy használd a helyreállító kódot, amit az átváltáskor elmentettél."
        m["Recovery code"] = "Helyreállító kód"
        m["Unlock with recovery code"] = "Feloldás helyreállító kóddal"
        m["Your keys are backed up and locked with a recovery code. Your account password can also unlock a new device through this instance."] = "A kulcsaidról van mentés, és helyreállító kód zárolja. Új eszközön a fiókod jelszavával is feloldhatod ezen a szerveren keresztül."
        m["Your keys are backed up and locked with your account password, so a new device unlocks as soon as you sign in."] = "A kulcsaidról van mentés, és a fiókod jelszava zárolja, így egy új eszköz a bejelentkezéskor feloldódik."
        m["Your keys aren't backed up yet. Unlock with your password once to back them up."] = "A kulcsaidról még nincs mentés. A mentéshez oldd fel egyszer a jelszavaddal."
        m["Key backup"] = "Kulcsmentés"
        m["Make a new recovery code"] = "Új helyreállító kód készítése"
        m["Make a recovery code"] = "Helyreállító kód készítése"
        m["A code that unlocks your messages on a new device, even without your password."] = "Egy kód, amivel új eszközön is feloldhatod az üzeneteidet, akár jelszó nélkül is."
        m["Account password"] = "Fiók jelszava"
        m["Use my password instead"] = "Inkább a jelszavamat használom"
        m["Reset encryption"] = "Titkosítás visszaállítása"
        // The reset warning keeps both consequences from the key: every device is signed out of
        // encryption, and messages sent before the reset become unreadable.
        m["If nothing unlocks your keys anymore, reset encryption to keep chatting. Every device is signed out of encryption and messages sent before the reset can't be read anymore."] = "Ha már semmi nem oldja fel a kulcsaidat, állítsd vissza a titkosítást, hogy tovább csevegj. Minden eszköz kilép a titkosításból, és a visszaállítás előtt küldött üzenetek többé nem olvashatók."
        m["Your recovery code"] = "A helyreállító kódod"
        m["Save this code somewhere safe, like a password manager. Anyone with it and access to your account can read your encrypted messages. It's only shown once and replaces your password lock when you confirm."] = "Mentsd el ezt a kódot biztonságos helyre, például egy jelszókezelőbe. Aki ismeri és hozzáfér a fiókodhoz, olvashatja a titkosított üzeneteidet. Csak egyszer látod, és a megerősítéskor a jelszavas zárolás helyére lép."
        m["Copy code"] = "Kód másolása"
        m["Copied!"] = "Másolva!"
        m["I saved it"] = "Elmentettem"
        m["Reset encryption?"] = "Visszaállítod a titkosítást?"
        m["You get new encryption keys. Your other devices are signed out of encryption and need to unlock again, and messages sent before the reset can't be read anymore on any device."] = "Új titkosítási kulcsokat kapsz. A többi eszközöd kilép a titkosításból, és újra fel kell oldanod őket. A visszaállítás előtt küldött üzenetek egyik eszközön sem lesznek olvashatók."
    }

    /**
     * Hungarian translation table, keyed by the English source text. This section
     * holds the strings for the server, template, AutoMod, sticker and webhook screens.
     */

    private fun part12(m: HashMap<String, String>) {
        // Adds AutoMod, server-template, sticker, privacy and webhook strings. It is the last part
        // called, so any key repeated from an earlier part would end with the value written here.
        m["Add a rule"] = "Szabály hozzáadása"
        m["All messages will be filtered for sensitive image-based media."] = "Minden üzenetben szűrjük az érzékeny képeket és videókat."
        m["Announcement channels from other servers that post into this one. Follow a channel from its announcement messages."] = "Más szerverek hírcsatornái, amelyek ide is posztolnak. Egy csatornát a közleményeinél tudsz követni."
        m["Announcements from other servers"] = "Közlemények más szerverekről"
        m["App removed"] = "Alkalmazás eltávolítva"
        m["Apps added to this server"] = "A szerverhez adott alkalmazások"
        m["Authentication code"] = "Hitelesítő kód"
        m["AutoMod"] = "AutoMod"
        m["AutoMod rule"] = "AutoMod-szabály"
        m["Automated messages and updates"] = "Automatikus üzenetek és frissítések"
        m["Block commonly flagged words"] = "Gyakran jelentett szavak tiltása"
        m["Block mention spam"] = "Említésspam tiltása"
        m["Block messages that look like spam"] = "A spamnek tűnő üzenetek tiltása"
        m["Block messages with too many mentions"] = "A túl sok említést tartalmazó üzenetek tiltása"
        m["Block messages with words you choose"] = "Az általad megadott szavakat tartalmazó üzenetek tiltása"
        m["Block suspected spam"] = "Gyanús spam tiltása"
        m["Block words in member profile names"] = "Szavak tiltása a tagok profilnevében"
        m["Boost Progress Bar"] = "Boost-folyamatjelző"
        m["Bots and Apps"] = "Botok és alkalmazások"
        m["Channels Followed"] = "Követett csatornák"
        m["Channels and channel topics"] = "Csatornák és csatornatémák"
        m["Choose if server members can share image-based media detected by sensitive content filters. This applies to channels that are not age-restricted."] = "Válaszd ki, megoszthatnak-e a tagok olyan képeket és videókat, amelyeket a szűrő érzékenynek talál. Ez a nem korhatáros csatornákra vonatkozik."
        m["Community Settings"] = "Közösségi beállítások"
        m["Community Updates Channel"] = "Közösségi frissítések csatornája"
        m["Custom keyword filter"] = "Egyéni kulcsszószűrő"
        m["Default server settings"] = "Alapértelmezett szerverbeállítások"
        // The name goes after 'ezt:' with a colon, so with X the question reads 'Törlöd ezt: X?'
        // and the name needs no suffix.
        m["Delete %s?"] = "Törlöd ezt: %s?"
        m["Delete Rule"] = "Szabály törlése"
        m["Delete Sticker"] = "Matrica törlése"
        m["Delete Template"] = "Sablon törlése"
        m["Disable"] = "Kikapcsolás"
        m["Disable Community"] = "Közösség kikapcsolása"
        m["Do not filter"] = "Nincs szűrés"
        m["Enable 2FA Requirement"] = "Kétlépcsős azonosítás megkövetelése"
        m["Everyone else sees your avatar, banner, names, server tag, account age and what you have in common, but not your bio, pronouns, badges, connections, widgets or wishlist."] = "Mindenki más látja a profilképed, a bannered, a neveid, a szervercímkéd, a fiókod korát és a közös dolgaitokat, de a bemutatkozásod, a névmásaid, a jelvényeid, a kapcsolataid, a widgetjeid és a kívánságlistád nem."
        m["Filter messages from all members"] = "Minden tag üzeneteinek szűrése"
        m["Filter messages from server members without roles"] = "A rang nélküli tagok üzeneteinek szűrése"
        m["Friends & All Servers"] = "Barátok és minden szerver"
        m["Friends & Small Servers Only"] = "Csak barátok és kis szerverek"
        m["Friends Only"] = "Csak barátok"
        m["Generate Template"] = "Sablon létrehozása"
        m["High"] = "Magas"
        m["Highest"] = "Legmagasabb"
        m["Insults, slurs and sexual content"] = "Sértések, gyalázkodás és szexuális tartalom"
        m["Keep members from using these words in their names"] = "A tagok nem használhatják ezeket a szavakat a nevükben"
        m["Keywords"] = "Kulcsszavak"
        m["Low"] = "Alacsony"
        m["Medium"] = "Közepes"
        m["Members of the server must meet the following criteria before they can send messages in text channels or start a direct message. If a member has an assigned role, this does not apply."] = "A tagoknak az alábbi feltételeknek kell megfelelniük, mielőtt üzenetet küldhetnek a szöveges csatornákban vagy közvetlen üzenetet kezdhetnek. Ha egy tagnak van rangja, ez rá nem vonatkozik."
        m["Members or bots"] = "Tagok vagy botok"
        m["Mention limit"] = "Említések legnagyobb száma"
        m["Messages from members without a role will be filtered."] = "A rang nélküli tagok üzeneteit szűrjük."
        m["Messages or any content"] = "Üzenetek vagy bármilyen tartalom"
        // The 10-minute and 5-minute thresholds are literal in these texts. They do not change
        // with any setting, so other values need new keys.
        m["Must also be a member of this server for longer than 10 minutes."] = "Emellett legalább 10 perce tagja kell legyen a szervernek."
        m["Must also be registered for longer than 5 minutes."] = "Emellett legalább 5 perce regisztrált kell legyen."
        m["Must have a verified email on their account."] = "Megerősített e-mail-címmel kell rendelkeznie."
        m["Must have a verified phone on their account."] = "Megerősített telefonszámmal kell rendelkeznie."
        m["No apps in this server yet"] = "Ezen a szerveren még nincs alkalmazás"
        m["No messages will be filtered."] = "Nem szűrünk üzeneteket."
        m["Only your friends see your full profile."] = "Csak a barátaid látják a teljes profilodat."
        m["Please select the channel that hosts your rules. This channel will by default start from the top and will feature a special header."] = "Válaszd ki a szabályokat tartalmazó csatornát. Ez a csatorna felülről indul, és külön fejlécet kap."
        m["Posts in %s"] = "Ide posztol: %s"
        m["Primary Language"] = "Elsődleges nyelv"
        m["Private Profile"] = "Privát profil"
        m["Profile Privacy"] = "Profil adatvédelme"
        m["Prompt members to reply to welcome messages with a sticker."] = "A tagok matricával válaszolhatnak az üdvözlő üzenetekre."
        m["Related Emoji"] = "Kapcsolódó emoji"
        // 'a(z) %s alkalmazást' wraps the app name between an article and the accusative noun. The
        // second sentence about commands and the bot leaving is kept.
        m["Remove %s from this server? Its commands and bot leave too."] = "Eltávolítod a(z) %s alkalmazást a szerverről? A parancsai és a botja is távozik."
        m["Remove 2FA Requirement"] = "A kétlépcsős azonosítás követelményének kikapcsolása"
        m["Remove App"] = "Alkalmazás eltávolítása"
        m["Require 2FA for moderator actions"] = "Kétlépcsős azonosítás megkövetelése a moderátori műveletekhez"
        m["Roles and permissions"] = "Rangok és jogosultságok"
        m["Rule created"] = "Szabály létrehozva"
        m["Rule deleted"] = "Szabály törölve"
        m["Rules"] = "Szabályok"
        m["Rules Channel"] = "Szabályzat csatornája"
        m["Safety Notifications Channel"] = "Biztonsági értesítések csatornája"
        m["Security"] = "Biztonság"
        m["Send a message when someone boosts this server."] = "Üzenet küldése, ha valaki boostolja a szervert."
        m["Send a random welcome message when someone joins this server."] = "Véletlenszerű üdvözlő üzenet küldése, ha valaki csatlakozik."
        m["Send helpful tips for server setup."] = "Hasznos tippek küldése a szerver beállításához."
        m["Sensitive content filters"] = "Érzékenytartalom-szűrők"
        // The value keeps the instruction's two rules, commas between words and '*' as a wildcard.
        // The asterisk stays the same character in both texts.
        m["Separate words with commas, use * as a wildcard"] = "Vesszővel válaszd el a szavakat, a * bármit helyettesít"
        m["Server Profile"] = "Szerverprofil"
        m["Server Template"] = "Szerversablon"
        m["Servers are shown first in search and recommendations to people who speak the selected language."] = "A szervert előrébb mutatjuk a keresésben és az ajánlásokban azoknak, akik a kiválasztott nyelvet beszélik."
        m["Set up AutoMod to keep your server clean: it blocks messages with keywords, spam and mass mentions before anyone sees them."] = "Az AutoMod tisztán tartja a szervert: a kulcsszavas, spam- és tömeges említéses üzeneteket még azelőtt letiltja, hogy bárki látná őket."
        m["Show Boost progress bar"] = "Boost-folyamatjelző megjelenítése"
        m["Shows how close this server is to the next Boost level, under the server name in the channel list."] = "A csatornalistában a szerver neve alatt mutatja, milyen közel van a szerver a következő Boost-szinthez."
        m["Sticker Name"] = "Matrica neve"
        m["Sticker added"] = "Matrica hozzáadva"
        m["Sticker deleted"] = "Matrica törölve"
        m["Stop posting %s here?"] = "Ne posztoljon ide többé: %s?"
        m["Sync Template"] = "Sablon szinkronizálása"
        m["Template Description"] = "Sablon leírása"
        m["Template Link"] = "Sablon linkje"
        m["Template Title"] = "Sablon címe"
        m["Template created"] = "Sablon létrehozva"
        m["Template deleted"] = "Sablon törölve"
        m["Template synced"] = "Sablon szinkronizálva"
        m["Templates will copy"] = "A sablon átmásolja"
        m["Templates will not copy"] = "A sablon nem másolja át"
        m["That code didn't work."] = "Ez a kód nem működött."
        m["The template link stops working. Servers made from it stay."] = "A sablon linkje nem fog többé működni. A belőle készült szerverek megmaradnak."
        m["This is the channel where the instance will send relevant updates for Community admins and moderators. As some info might be sensitive, we recommend selecting a role-restricted channel."] = "Ide küldi a szerver a közösség adminjainak és moderátorainak szóló frissítéseket. Mivel ezek érzékenyek lehetnek, rangra korlátozott csatornát javaslunk."
        m["This is the channel where the instance will send you important safety updates about your server. As some info might be sensitive, we recommend selecting a role-restricted channel."] = "Ide küldi a szerver a szervered fontos biztonsági értesítéseit. Mivel ezek érzékenyek lehetnek, rangra korlátozott csatornát javaslunk."
        m["This option is not available for Community Servers."] = "Ez a lehetőség közösségi szervereken nem érhető el."
        m["This setting can only be changed by the server owner if they have 2FA enabled on their account."] = "Ezt a beállítást csak a szerver tulajdonosa módosíthatja, és csak ha be van kapcsolva a kétlépcsős azonosítása."
        m["This will remove specific features for Community Servers, like Server Discovery and Server Insights."] = "Ezzel megszűnnek a közösségi szerverek funkciói, például a szerverfelfedezés és a szerverstatisztikák."
        m["Unfollow"] = "Követés leállítása"
        m["Unfollowed"] = "Követés leállítva"
        m["Unrestricted"] = "Nincs korlátozás"
        // The mention limit uses %s, so 'Legfeljebb 5 említés' comes out when '5' is passed. The
        // noun stays singular after the number.
        m["Up to %s mentions"] = "Legfeljebb %s említés"
        m["Upload Sticker"] = "Matrica feltöltése"
        // The accepted file types and the 512 KB size are literal text in both key and value.
        m["Upload stickers that anyone can use in this server. Stickers are PNG, APNG, GIF or Lottie files up to 512 KB."] = "Tölts fel matricákat, amelyeket a szerveren bárki használhat. A matrica PNG, APNG, GIF vagy Lottie fájl lehet, legfeljebb 512 KB."
        m["Verification Level"] = "Ellenőrzési szint"
        m["Webhook created"] = "Webhook létrehozva"
        m["Webhook deleted"] = "Webhook törölve"
        m["Webhooks are an easy way to get automated messages and data updates sent to a text channel in the server."] = "A webhookokkal automatikus üzeneteket és adatfrissítéseket küldhetsz a szerver egy szöveges csatornájába."
        m["What can people do in this server?"] = "Mit lehet csinálni ezen a szerveren?"
        m["When enabled, this requires members with moderation powers to have two-factor authentication enabled on their account in order to take moderation actions (e.g. kick, ban, and delete message). This can help prevent malicious people who compromise a mod or admin's account from taking destructive actions."] = "Ha be van kapcsolva, a moderátori jogú tagoknak kétlépcsős azonosítással kell rendelkezniük ahhoz, hogy moderálhassanak (például kirúgjanak, kitiltsanak vagy üzenetet töröljenek). Így ha valaki megszerzi egy moderátor vagy admin fiókját, nem tud kárt tenni."
        m["When enabled, your server's profile information will only be visible to members who have already joined the server. Members' server tags still show to everyone."] = "Ha be van kapcsolva, a szerverprofil adatait csak a már csatlakozott tagok látják. A tagok szervercímkéje továbbra is mindenkinek látszik."
        m["You aren't following any channels"] = "Nem követsz egy csatornát sem"
        m["You have unsynced changes. Update the channels, roles and permissions in your template by syncing."] = "Vannak nem szinkronizált változtatásaid. Szinkronizálással frissítheted a sablon csatornáit, rangjait és jogosultságait."
        m["Your friends and everyone in your servers see your full profile."] = "A barátaid és a szervereid minden tagja látja a teljes profilodat."
        // The 200-member threshold is literal. The value states the same limit as 'legfeljebb 200
        // tagú', meaning 200 members or fewer.
        m["Your friends and people in servers with 200 members or fewer see your full profile."] = "A barátaid és a legfeljebb 200 tagú szervereid tagjai látják a teljes profilodat."
        m["Your server icon, Boosts, or other perks"] = "A szerver ikonja, a boostok és más előnyök"
        // The singular and plural sticker and keyword keys collapse to one Hungarian form each.
        // With 1 or 3 they give '1 matrica' and '3 kulcsszó'.
        m["%d Sticker"] = "%d matrica"
        m["%d Stickers"] = "%d matrica"
        m["%d keyword"] = "%d kulcsszó"
        m["%d keywords"] = "%d kulcsszó"
        m["A server template is an easy way to share your server setup and help anyone create a server instantly. When someone uses your template link, they create a new server pre-filled with the same channels, roles, permissions and settings as yours."] = "A szerversablonnal könnyen megoszthatod a szervered felépítését, és bárki azonnal létrehozhat egy ugyanilyet. Aki a sablon linkjét használja, olyan új szervert kap, amelyben ugyanazok a csatornák, rangok, jogosultságok és beállítások vannak, mint a tiédben."
    }

}
