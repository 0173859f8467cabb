/*
 * A thread that reads a stream line by line and passes each line to the callback until the stream
 * ends or an IOException occurs, then closes the reader.
 */
package unnamed

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class StreamReaderThread(stream: InputStream?, callback: LineCallback?) :
    Thread() {
    var reader: BufferedReader?
    var callback: LineCallback?

    interface LineCallback {
        /** @param line An updated line.
         */
        fun onLine(line: String)
    }

    init {
        this.callback = callback
        reader = BufferedReader(InputStreamReader(stream))
    }

    override fun run() {
        try {
            while (true) {
                // readLine returns null at the end of the stream, which ends the loop; with a null
                // callback, lines are read and dropped.
                val line = reader?.readLine() ?: break
                callback?.onLine(line)
            }
        } catch (_: IOException) {
            //ignored
        }
        try {
            reader?.close()
        } catch (_: IOException) {
            //ignored
        }
    }
}
