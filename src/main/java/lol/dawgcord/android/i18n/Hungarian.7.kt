package lol.dawgcord.android.i18n

/**
 * Singleton holding the Hungarian strings. Keys are the exact English source texts and values
 * their Hungarian versions, so a key differing by one character, case or spelling is a separate
 * entry.
 */
object Hungarian {

    /** Adds the Hungarian translations of this group of strings to the map. */
    private fun HashMap<String, String>.part6() {
        // Every value keeps the same number of %s placeholders as its key, so formatting it with
        // the same arguments works. Dropping or adding one would break that formatting.
        put("%s was removed from the group.", "%s el lett távolítva a csoportból.")
        // "A(z)" covers both article forms because the inserted name is not known in advance. The
        // placeholder stays right after it so the article still precedes the name.
        put(
            "%s won't sign you in inside the app. Open it in your browser and come back when it's done.",
            "A(z) %s nem engedi a bejelentkezést az alkalmazáson belül. Nyisd meg a böngésződben, és gyere vissza, ha megvan."
        )
        // Here the value equals the key, so this style name shows up unchanged in Hungarian. The
        // other proper style names below follow the same rule.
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
        // Keys use both "colour" and "color" spellings. Each must match its own source text
        // exactly, so none of them can be normalised here alone.
        put("Choose how a member's top role colour is shown next to what they say.", "Válaszd ki, hogyan jelenjen meg a tag legfelső rangjának színe az üzenetei mellett.")
        put("Choose how the instance's own safety messages look.", "Válaszd ki, hogyan néznek ki a szerver saját biztonsági üzenetei.")
        put("Citrus Punch", "Citruspuncs")
        put("Clear Cache", "Gyorsítótár törlése")
        put("Color", "Szín")
        // Only the word order changes around %s. The single placeholder still takes the same one
        // argument.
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
        put("Evens out how loud you are. Applies to the next call you join.", "Kiegyenlíti, milyen hangosan hallanak. A következő hívástól lép életbe.")
        put("Fade the name from the first colour into a second one.", "A név átmegy az első színből egy másodikba.")
        put("File", "Fájl")
        put("Font", "Betűtípus")
        put("Glow", "Ragyogás")
        put("Grape Soda", "Szőlős üdítő")
        put("Greyscale", "Szürkeárnyalatos")
        put("Group Chat", "Csoportos beszélgetés")
        // Proper names like this one are kept verbatim rather than translated.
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
        put("Play animated emoji", "Animált emodzsik lejátszása")
        put("Polls aren't available in encrypted chats.", "A szavazások nem érhetők el titkosított beszélgetésekben.")
        put("Pop", "Pop")
        put("Reconnect", "Újracsatlakoztatás")
        put("Reduces the amount and intensity of animations and moving effects across Dawgcord.", "Csökkenti az animációk és mozgó effektek számát és erősségét a Dawgcordban.")
        // The question mark stays attached to the placeholder phrase, matching the key's
        // punctuation.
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
        put("Under The Sea", "A tenger alatt")
        put("Use data to make Dawgcord work", "Adatok használata a Dawgcord működéséhez")
        put("Vampyre", "Vampyre")
        put("Volume", "Hangerő")
        put("You Bar", "Saját sáv")
        put("You don't have permission to create polls here.", "Nincs engedélyed szavazást létrehozni itt.")
        put("Your messages belong to you. Deleting your account removes them, and encrypted messages can't be read by anyone without your keys.", "Az üzeneteid a tieid. A fiókod törlésével eltűnnek, a titkosított üzeneteket pedig a kulcsaid nélkül senki nem tudja elolvasni.")
        put("Your phone does the processing, so what it can do depends on the phone.", "A feldolgozást a telefonod végzi, így a lehetőségek a telefontól függenek.")
        // Lowercase keys sort after all capitalised ones because entries follow plain character
        // order. That order does not affect HashMap lookups, but it keeps duplicates easy to spot.
        put("does anyone read this?", "ezt egyáltalán olvassa valaki?")
        // HashMap.put replaces any earlier value for the same key. If this key is also added in
        // another part, whichever call runs last decides the text shown.
        put("the group", "a csoport")
    }
}
