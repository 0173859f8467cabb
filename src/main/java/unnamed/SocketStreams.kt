package unnamed

import java.io.InputStream
import java.util.Collections
import java.util.WeakHashMap

/** Reads a proxy's HTTP answer off a tunnel socket without taking any of the bytes that follow it. */
object SocketStreams {
    /**
     * Weak keys let streams that are no longer used drop out; the synchronized map lets several
     * threads mark streams.
     */
    private val answered: MutableSet<InputStream> = Collections.newSetFromMap(Collections.synchronizedMap(WeakHashMap()))

    /**
     * The first call on a stream waits for the answer and reads its header block, up to the
     * blank line (or a full buffer, or the end of the stream). Later calls return 0: what follows
     * the answer belongs to the SSH session.
     */
    @JvmStatic
    fun readAvailable(input: InputStream, buffer: ByteArray): Int {
        if (!answered.add(input)) return 0
        var count = 0
        while (count < buffer.size) {
            val b = input.read()
            if (b < 0) break
            buffer[count++] = b.toByte()
            // Stops right after CR LF CR LF, the end of the HTTP header block, so no later byte is
            // consumed.
            if (count >= 4 && buffer[count - 4] == CR && buffer[count - 3] == LF && buffer[count - 2] == CR && buffer[count - 1] == LF) break
        }
        return count
    }

    private const val CR = '\r'.code.toByte()
    private const val LF = '\n'.code.toByte()
}
