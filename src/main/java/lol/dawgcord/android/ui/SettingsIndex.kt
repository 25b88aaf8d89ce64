package lol.dawgcord.android.ui

/// Settings quick-search index: each page key maps to the labels
/// that should pull it up when the search query matches.
val SettingsSearchIndex: List<Pair<String, List<String>>> = listOf(
    "account" to listOf(
        "Account Information", "Username", "Display Name", "Email",
        "How you sign into your account", "Password", "View Backup Codes",
        "Remove Authenticator App", "Enable Authenticator App",
        "Account Status", "Account Standing", "Account Management",
        "Disable Account", "Delete Account",
    ),
    "data" to listOf(
        "How we use your data", "Use data to improve Dawgcord",
        "Use data to personalize my Dawgcord experience", "Activity",
        "Share my activity", "Request your data", "Request all of my data",
    ),
    "theme" to emptyList(),
    "privacy" to listOf(
        "Friend requests", "Everyone", "Friends of Friends", "Server Members",
        "Direct Messages", "Allow DMs from other members in servers",
        "Enable message requests from server members you may not know",
        "Profile", "Display current activity as a status message",
        "Blocked Users", "You haven't blocked anyone",
    ),
    "devices" to emptyList(),
    "connections" to listOf("Add Connection", "Display on profile", "Display as your status"),
    "standing" to emptyList(),
    "appearance" to listOf(
        "Theme", "Same as Device Theme", "App Icon", "Zoom level", "Classic chat text size",
        "DM List Message Previews", "All Messages", "Unread DMs only", "None", "Messages", "Compact Mode",
        "Show Role Colors in Names",
    ),
    "accessibility" to listOf(
        "Motion", "Reduced Motion", "Play Animated Emoji", "Saturation", "Text",
        "Show Role Colors in Names", "Chat Font Scaling",
    ),
    "language" to listOf("Select a language"),
    "chat" to listOf(
        "Gestures", "Swipe to reply", "Swipe further to edit", "Double-tap to react",
        "Quick reaction", "Display Images, Videos, and Lolcats",
        "When posted as links to chat", "When uploaded directly to Dawgcord",
        "Embeds and Link Previews",
        "Show embeds and preview website links pasted into chat", "Show Spoiler Content",
        "On click", "Always", "On servers I moderate", "Emoji",
        "Show emoji reactions on messages",
    ),
    "voice" to listOf(
        "Input Sensitivity", "Automatically determine input sensitivity", "Voice Processing",
        "Noise Suppression", "Privacy", "End-to-end encryption",
    ),
    "notifications" to listOf(
        "In-App Notifications", "Get notifications within Dawgcord",
        "Message sounds", "Push Notifications", "System notification settings",
        "Send a test notification", "Also notify me about",
        "Reactions to my messages", "Friend requests", "Friends coming online",
    ),
    "advanced" to listOf(
        "Developer Mode", "Behavior", "Reopen the last channel on launch",
        "Credits", "Emoji graphics", "Voice encryption",
    ),
    "tag" to listOf("No tag"),
    "encryption" to listOf("Status", "Your encryption devices"),
)
