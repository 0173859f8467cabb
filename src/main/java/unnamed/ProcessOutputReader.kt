package unnamed

/** Hands each line that a helper process (pdnsd) prints to its [LineListener]. */
class ProcessOutputReader(process: Process, private val listener: LineListener) : StreamReaderThread.LineCallback {
    interface LineListener {
        fun logPdnsdMessage(str: String)
    }

    /**
     * The reader is made now but reads nothing until start.
     */
    private val reader = StreamReaderThread(process.inputStream, this)

    fun start() = reader.start()

    /**
     * Each line goes to the listener unchanged.
     */
    override fun onLine(line: String) = listener.logPdnsdMessage(line)
}
