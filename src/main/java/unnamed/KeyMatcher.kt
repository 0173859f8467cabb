/*
 * Finds the earliest place from a start index where any of several keys occurs in a character
 * sequence, returning that position with the matched key's length, or null if no key occurs.
 */
package unnamed

class KeyMatcher(val keys: List<String>, val ignoreCase: Boolean) : Function2<CharSequence, Int, Pair<Int, Int>?> {

    // Finds the first position at or after [start] where one of the keys occurs and
    // returns that position together with the length of the matched key.
    override fun invoke(slice: CharSequence, start: Int): Pair<Int, Int>? {
        // A single case-sensitive key takes the fast indexOf path; any other case scans every
        // index in turn.
        val match: Pair<Int, String>? = if (!ignoreCase && keys.size == 1) {
            val key = keys.single()
            val index = slice.indexOf(key, start)
            if (index >= 0) Pair(index, key) else null
        } else {
            var found: Pair<Int, String>? = null
            // A negative start is raised to 0, and indices run to slice.length inclusive, so an
            // empty key matches there; regionMatches returns false wherever a key would run past
            // the end.
            val indices = start.coerceAtLeast(0)..slice.length
            if (slice is String) {
                for (index in indices) {
                    // At each index the keys are tried in list order, so the first listed match
                    // wins rather than the longest: keys ab and abc in xabc give (1, 2).
                    val key = keys.firstOrNull { it.regionMatches(0, slice, index, it.length, ignoreCase) }
                    if (key != null) {
                        found = Pair(index, key)
                        break
                    }
                }
            } else {
                for (index in indices) {
                    val key = keys.firstOrNull { it.regionMatches(0, slice, index, it.length, ignoreCase) }
                    if (key != null) {
                        found = Pair(index, key)
                        break
                    }
                }
            }
            found
        }
        return match?.let { Pair(it.first, it.second.length) }
    }
}
