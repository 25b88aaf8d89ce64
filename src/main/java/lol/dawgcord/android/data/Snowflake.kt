package lol.dawgcord.android.data

/** Discord snowflake helpers — decode creation time, compare ids, recency. */
object Snowflake {
    const val EPOCH = 1420070400000L

    /**
     * Timestamp-only id with the low 22 bits zero.
     */
    fun now(): String = (((System.currentTimeMillis() - EPOCH) shl 22)).toString()

    /**
     * Returns null for non-numeric ids; reverses the shift in now().
     */
    fun timeMillis(id: String): Long? =
        id.toLongOrNull()?.let { (it shr 22) + EPOCH }

    /** Numeric compare of ids: by length first, then lexicographically. */
    fun compare(a: String, b: String): Int =
        if (a.length != b.length) a.length.compareTo(b.length) else a.compareTo(b)

    /**
     * Returns the larger id, or the non-null one.
     */
    fun max(a: String?, b: String?): String? =
        if (a == null || (b != null && compare(a, b) < 0)) b else a
}
