/*
 * Compares two characters for equality, with case folding when asked.
 */
package unnamed

open class CharMatcher : CharMatcherBase() {
    companion object {
        @JvmStatic
        fun matchChar(char1: Char, char2: Char, ignoreCase: Boolean): Boolean {
            if (char1 == char2) return true
            if (!ignoreCase) return false

            val c1 = char1.uppercaseChar()
            val c2 = char2.uppercaseChar()
            // Both characters are uppercased first and their lowercase forms are also compared, so
            // 'a' and 'A' match through 'A'.
            return c1 == c2 || c1.lowercaseChar() == c2.lowercaseChar()
        }
    }
}
