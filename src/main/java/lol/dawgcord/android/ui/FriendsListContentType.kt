package lol.dawgcord.android.ui
