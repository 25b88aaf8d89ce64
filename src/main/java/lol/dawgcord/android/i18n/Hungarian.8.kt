package lol.dawgcord.android.i18n

/** Hungarian translations, keyed by the English source text. */
object Hungarian {

    /**
     * Adds entries to the caller's map in place and returns nothing. A key written again in any
     * part replaces the earlier value without warning, so each English key should appear once.
     */
    private fun part7(m: HashMap<String, String>) {
        val map = m
        map["%d Interested"] = "%d érdeklődő"
        // Hungarian keeps the noun singular after a number. That is why the singular and plural
        // English keys both map to the same text, e.g. "%d attachments" → "%d melléklet".
        map["%d attachment"] = "%d melléklet"
        map["%d attachments"] = "%d melléklet"
        map["%d badge"] = "%d jelvény"
        map["%d badges"] = "%d jelvény"
        map["%d call"] = "%d hívás"
        map["%d calls"] = "%d hívás"
        map["%d invite"] = "%d meghívó"
        map["%d invites"] = "%d meghívó"
        // Each translation keeps the same format specifiers as its key, here one %d. A missing or
        // extra specifier would break formatting when the argument is applied.
        map["%d people are interested"] = "%d embert érdekel"
        map["%d people have it"] = "%d embernek van meg"
        map["%d person has it"] = "%d embernek van meg"
        // The count 1 is written literally in both the key and the value, so this entry has no
        // placeholder to fill.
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
        // Translated as the response-time metric label, not as a journey.
        map["Round trip"] = "Válaszidő"
        map["Schedule an event for any planned activity in your server. You can give other people permission to create events in Server Settings > Roles."] = "Hozz létre eseményt bármilyen tervezett programhoz a szervereden. Másoknak a Szerverbeállítások > Rangok alatt adhatsz jogot eseményt létrehozni."
        map["Slowest routes"] = "Leglassabb végpontok"
        map["Somewhere Else"] = "Máshol"
        // Hungarian puts the duration before "múlva", so the placeholder moves. With only one %s,
        // this move needs no argument index.
        map["Starting in %s"] = "Kezdés %s múlva"
        map["Starts"] = "Kezdés"
        // The period after %d makes it an ordinal, e.g. 2 gives "2. lépés a 3-ból". The total of 3
        // is fixed text in both languages.
        map["Step %d of 3"] = "%d. lépés a 3-ból"
        map["Text channel, external link, or in-person location."] = "Szöveges csatorna, külső link vagy személyes helyszín."
        map["The server didn't give out any invites."] = "A szerver nem adott ki meghívót."
        map["This removes the event for everyone."] = "Ezzel mindenkinek eltűnik az esemény."
        map["Unpin"] = "Rögzítés feloldása"
        map["Untitled"] = "Névtelen"
        // Translated as the uptime label.
        map["Up for"] = "Üzemidő"
        map["What's your event about?"] = "Miről szól az eseményed?"
        map["What's your event?"] = "Mi az eseményed?"
        map["Where is it happening?"] = "Hol lesz?"
        map["You own this group, so it is handed to someone else when you leave. You won't be able to rejoin unless you are re-invited."] = "Tiéd ez a csoport, ezért kilépéskor átszáll valaki másra. Csak akkor tudsz visszalépni, ha újra meghívnak."
    }

    private fun part8(m: HashMap<String, String>) {
        val map = m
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

    private fun part9(m: HashMap<String, String>) {
        val map = m
        // The call-screen sense of accepting a call, not a reply.
        map["Answer"] = "Felvétel"
        map["End time"] = "Befejezés"
        map["Event type"] = "Esemény típusa"
        map["Forwarded messages can't be edited."] = "A továbbított üzenetek nem szerkeszthetők."
        map["Incoming call"] = "Bejövő hívás"
        // The middle dot is part of the key. Lookups must use the identical character, or they
        // miss.
        map["Incoming call · %s"] = "Bejövő hívás · %s"
        map["Incoming calls"] = "Bejövő hívások"
        map["Location"] = "Helyszín"
        map["Name"] = "Név"
        map["Rings when someone calls you in a DM or group"] = "Csörög, ha valaki felhív DM-ben vagy csoportban"
        // Shares its Hungarian text with "Starts". Different English keys may map to the same
        // translation.
        map["Start time"] = "Kezdés"
        map["Rotate"] = "Forgatás"
        map["The end time must be after the start."] = "A befejezésnek a kezdés után kell lennie."
        map["The start time is in the past."] = "A kezdés időpontja a múltban van."
    }

    private fun part10(m: HashMap<String, String>) {
        val map = m
        map["Allow running in the background"] = "Futás engedélyezése a háttérben"
        map["So notifications arrive on time while Dawgcord is closed."] = "Hogy az értesítések időben megérkezzenek, amikor a Dawgcord be van zárva."
        map["Badges saved"] = "Jelvények mentve"
        // The period after %d forms the ordinal, e.g. 3 gives "3. szín".
        map["Color %d"] = "%d. szín"
        map["Colors"] = "Színek"
        map["More tools"] = "További eszközök"
        map["No votes yet."] = "Még nincs szavazat."
        map["Pinned"] = "Rögzítve"
        // The key ends in the single ellipsis character, not three dots. A lookup only matches the
        // exact same string.
        map["Saving…"] = "Mentés…"
        map["Templates"] = "Sablonok"
        // Kept unchanged in Hungarian.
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
        map["Experiments"] = "Kêsérletek"
        map["Games"] = "Játékok"
        map["Status page"] = "Állapotoldal"
        map["System & compatibility"] = "Rendszer és kompatibilitás"
        // Font names are proper names and map to themselves unchanged.
        map["Jellybean"] = "Jellybean"
        map["Bio Rhyme"] = "Bio Rhyme"
        map["Compagnon"] = "Compagnon"
        map["Ribes"] = "Ribes"
        map["Zilla Slab"] = "Zilla Slab"
        map["New Rocker"] = "New Rocker"
        map["Hexagon"] = "Hexagon"
    }
}
