/*
 * Produces random strings of a fixed length drawn from a symbol set. By default these are 21
 * characters of upper and lower case letters and digits, picked with SecureRandom.
 */
package com.welrovio.cloakme.util

import java.security.SecureRandom
import java.util.Locale
import java.util.Random

class RandomStringUtil @JvmOverloads constructor(
    length: Int = 21,
    private val random: Random = SecureRandom(),
    symbols: String = DEFAULT_SYMBOLS
) {

    private val symbolChars: CharArray
    /**
     * Every nextString call refills this one buffer, so a single instance should not serve several
     * threads at once.
     */
    private val buffer: CharArray

    init {
        require(length >= 1)
        require(symbols.length >= 2)
        symbolChars = symbols.toCharArray()
        buffer = CharArray(length)
    }

    /** A new string of the set length, each character drawn from the symbols. */
    fun nextString(): String {
        for (i in buffer.indices) buffer[i] = symbolChars[random.nextInt(symbolChars.size)]
        return String(buffer)
    }

    companion object {

        val DEFAULT_SYMBOLS: String = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ".lowercase(Locale.ROOT)
    }
}
