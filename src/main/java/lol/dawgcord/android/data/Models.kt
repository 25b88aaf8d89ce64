package lol.dawgcord.android.data

import java.time.OffsetDateTime

// ISO-8601 timestamp to epoch millis, null on parse failure
fun parseTime(value: String?): Long? =
    value?.let { runCatching { OffsetDateTime.parse(it).toInstant().toEpochMilli() }.getOrNull() }
