package lol.dawgcord.android.i18n

/**
 * Lookup table from an English UI string to its Hungarian text. Keys are matched exactly, so case,
 * punctuation, the single-character ellipsis and the format specifiers in a key must match the
 * source string character for character.
 */
object Hungarian {

    /**
     * Built on first access, not when the object loads. Kotlin's default lazy is synchronized, so
     * concurrent first reads build the map only once.
     */
    val strings: Map<String, String> by lazy {
        // HashMap rounds an initial capacity of 2392 up to a 4096-slot table. With the default
        // 0.75 load factor it resizes only after 3072 entries, so filling this map never rehashes
        // below that size.
        val map = HashMap<String, String>(2392)
        // The entries are spread over several functions because one function holding every put
        // could exceed the JVM's 64 KB bytecode limit per method. The parts run in order, and a
        // key put again in a later part overwrites the earlier value, so the last put wins.
        part0(map)
        part1(map)
        part2(map)
        part3(map)
        part4(map)
        part5(map)
        part6(map)
        part7(map)
        part8(map)
        part9(map)
        part10(map)
        part11(map)
        part12(map)
        // Exposed as a read-only Map type, although the object underneath is the HashMap filled
        // above.
        map
    }

    private fun part0(m: HashMap<String, String>) {
        // Hungarian keeps the noun singular after a numeral. That is why each singular and plural
        // English key, such as "%d Item" and "%d Items", maps to the same value.
        m["%d Emoji"] = "%d emoji"
        m["%d Item"] = "%d elem"
        m["%d Items"] = "%d elem"
        // "%d Member" and "%d member" are separate keys because lookup is case-sensitive. Each
        // casing used by the source needs its own entry.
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
        // Compact duration suffixes. "%dm" is minutes and "%dmo" is months; they differ only by
        // the trailing "o". Each value keeps exactly one %d so it accepts the same argument as its
        // key.
        m["%dd"] = "%dn"
        m["%dh"] = "%dó"
        m["%dm"] = "%dp"
        m["%dmo"] = "%dhó"
        m["%dy"] = "%dé"
        // The value must keep the key's specifiers in the same number, type and order, because
        // arguments are filled by position. Here the first %s stays the actor and the second the
        // added user.
        m["%s added %s to the group."] = "%s hozzáadta %s felhasználót a csoporthoz."
        m["%s ago"] = "%s ezelőtt"
        // The key uses the single "…" character, not three dots. A lookup with "..." would not
        // match this entry.
        m["%s and %s are typing…"] = "%s és %s éppen ír…"
        m["%s changed the channel icon."] = "%s megváltoztatta a csatorna ikonját."
        m["%s changed the channel name: %s"] = "%s megváltoztatta a csatorna nevét: %s"
        m["%s elapsed"] = "%s telt el"
        // The Hungarian sentence is reworded, but both %s stay in the key's order. The first is
        // still the actor and the second the added item.
        m["%s has added %s to this channel."] = "%s hozzáadta ezt ehhez a csatornához: %s."
        m["%s hopped into the server."] = "%s beugrott a szerverre."
        m["%s is here."] = "%s itt van."
        m["%s is typing…"] = "%s éppen ír…"
        m["%s joined the party."] = "%s csatlakozott a bulihoz."
        m["%s just boosted the server %s times!"] = "%s épp %s alkalommal erősítette meg a szervert!"
        m["%s just boosted the server!"] = "%s épp megerősítette a szervert!"
        // This key mixes %s and then %d. A value with the two swapped would pair the name with a
        // numeric conversion and fail when formatted.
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
        m["%s's server"] = "%s szervere"
        m["%s, %s and %s are typing…"] = "%s, %s és %s éppen ír…"
        m["(edited)"] = "(szerkesztve)"
        m["(no text)"] = "(nincs szöveg)"
        m["1 day"] = "1 nap"
        m["1 hour"] = "1 óra"
        m["1 week"] = "1 hét"
        m["10 minutes"] = "10 perc"
        // The value uses an en dash for the range, while the key says "2 to 4". Only the key has
        // to match the source text.
        m["2 to 4 letters or numbers."] = "2–4 betű vagy szám."
        m["30 minutes"] = "30 perc"
        m["4 hours"] = "4 óra"
        m["5 minutes"] = "5 perc"
        m["60 seconds"] = "60 másodperc"
        // "@everyone" and "@here" stay untranslated in the value because they are the literal
        // mention tokens a member types.
        m["@everyone · applies to all server members"] = "@everyone · a szerver minden tagjára vonatkozik"
        m["@here and @everyone"] = "@here és @everyone"
        m["A longer swipe on your own message edits it."] = "Ha a saját üzenetedet tovább húzod, szerkesztheted."
        m["A poll has closed."] = "Egy szavazás lezárult."
        m["A space to share your passion and grow alongside others who get it."] = "Egy hely, ahol megoszthatod a szenvedélyedet, és fejlődhetsz azokkal, akik értik."
        m["A wild %s appeared."] = "Egy vad %s jelent meg."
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
        // This value keeps the rule the key states: names of at least 2 characters, made only of
        // letters, numbers and underscores.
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
        // "/tts" is kept verbatim because the message has to start with that exact text.
        m["Allows members to send text-to-speech messages by starting a message with /tts."] = "A tagok szövegfelolvasós üzeneteket küldhetnek, ha az üzenetet /tts-sel kezdik."
        m["Allows members to send voice messages."] = "A tagok hangüzeneteket küldhetnek."
        m["Allows members to share their video, screen share, or stream a game in this server."] = "A tagok megoszthatják a videójukat vagy a képernyőjüket, illetve játékot közvetíthetnek ezen a szerveren."
        m["Allows members to speak in voice channels by simply talking. If this permission is disabled, members are required to use Push-to-talk."] = "A tagok egyszerűen beszéddel szólalhatnak meg hangcsatornákban. Ha ez ki van kapcsolva, a tagoknak Nyomd-és-beszélj módot kell használniuk."
        // The key escapes straight double quotes, which must match the source. The value uses
        // Hungarian „ ” quotes, which need no escaping inside a Kotlin string.
        m["Allows members to talk in voice channels. If this permission is disabled, members are default muted until somebody with the \"Mute Members\" permission un-mutes them."] = "A tagok beszélhetnek hangcsatornákban. Ha ez ki van kapcsolva, a tagok alapból némítva vannak, amíg valaki a „Tagok némítása” jogosultsággal fel nem oldja őket."
        m["Allows members to upload files or media in text channels."] = "A tagok fájlokat vagy médiát tölthetnek fel a szöveges csatornákba."
        // Both quoted names inside this value match the Hungarian texts of their own entries
        // ("Allow anyone to @mention this role" and "Mute Members"), so the wording stays
        // consistent with those labels.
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
        m["Are you sure you want to delete %s? This action cannot be undone."] = "Biztosan törölni szeretnéd ezt: %s? Ez a művelet nem vonható vissza."
        m["Are you sure you want to delete %s? This cannot be undone."] = "Biztosan törölni szeretnéd ezt: %s? Ez nem vonható vissza."
        m["Are you sure you want to delete the role %s? This cannot be undone."] = "Biztosan törölni szeretnéd a(z) %s szerepkört? Ez nem vonható vissza."
        m["Are you sure you want to delete this message?"] = "Biztosan törölni szeretnéd ezt az üzenetet?"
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
        // The single quotes around %s are part of the key and are kept in the value.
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
        m["Block %s?"] = "Letiltod: %s?"
        m["Blocked"] = "Letiltva"
        m["Blocked Users"] = "Letiltott felhasználók"
        m["Blurple Twilight"] = "Blurple alkony"
        m["Board"] = "Tábla"
        m["Board saved"] = "Tábla mentve"
        m["Bots"] = "Botok"
        m["Brightness"] = "Fényerő"
        m["Browse Channels"] = "Csatornák böngészése"
        m["Browse the Shop"] = "Bolt böngészése"
        m["Bundle"] = "Csomag"
        // The product name is left as is inside the translated sentence.
        m["By creating a server, you agree to Dawgcord's Community Guidelines."] = "A szerver létrehozásával elfogadod a Dawgcord közösségi irányelveit."
        m["By making a category private, only selected members and roles will be able to view this category. Synced channels in this category will automatically match this setting."] = "Ha priváttá teszed a kategóriát, csak a kiválasztott tagok és szerepkörök láthatják. A kategória szinkronizált csatornái automatikusan átveszik ezt a beállítást."
        m["By making a channel private, only select members and roles will be able to view this channel."] = "Ha priváttá teszed a csatornát, csak a kiválasztott tagok és szerepkörök láthatják."
        m["Bypass Slowmode"] = "Lassított mód megkerülése"
        m["Can chat, talk and share. A good default."] = "Csevegni, beszélni és megosztani tud. Jó alapértelmezés."
    }
}
