/*
 * Exposes a BufferedReader as a lazily read sequence of lines. hasNext buffers one line ahead and
 * next hands it out; after readLine returns null, atEnd stops further reads. All iterators share
 * the reader.
 */
package unnamed

import java.io.BufferedReader
import java.util.NoSuchElementException

class ReaderLineIterable(
    @JvmField val reader: BufferedReader,
) : Sequence<String> {
    override fun iterator(): Iterator<String> = object : Iterator<String> {
        var pendingLine: String? = null
        var atEnd = false

        override fun hasNext(): Boolean {
            if (pendingLine == null && !atEnd) {
                pendingLine = reader.readLine()
                if (pendingLine == null) atEnd = true
            }
            return pendingLine != null
        }

        override fun next(): String {
            if (!hasNext()) throw NoSuchElementException()
            return pendingLine.also { pendingLine = null }!!
        }
    }
}
