package unnamed

/**
 * The levels of the status log's entries and the verbosity each is shown from: an entry shows
 * when its verbosity is at most the log's chosen verbosity (0 = errors only ... 4 = everything).
 */
object LogLevels {
    const val ERROR = -2
    const val WARNING = 1
    const val INFO = 2
    const val VERBOSE = 3
    const val DEBUG = 4

    @JvmStatic
    fun verbosityOf(level: Int): Int = when (level) {
        ERROR -> 0
        WARNING -> 1
        INFO -> 2
        VERBOSE -> 3
        else -> 4
    }
}
