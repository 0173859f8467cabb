package com.welrovio.vpn_status

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import com.welrovio.openssh.R
import unnamed.ConnectionLevel
import unnamed.LogLevels
import java.util.LinkedList

/**
 * The shared status of the tunnel: the log (capped at [MAX_LOG_ENTRIES]), the connection state
 * and its level, the byte counts, and the listeners of each. Lists are guarded by the class lock,
 * which callers also take with `synchronized(VpnStatus2::class.java)`.
 */
object VpnStatus2 {
    const val MAX_LOG_ENTRIES = 1000

    /** Told of every new log entry, and when the log is cleared. */
    interface LogListener {
        fun onLogEntry(entry: LogEntry?)
        fun onLogsReset()
    }

    interface StateListener {
        fun onStateChanged(state: String, message: String, level: ConnectionLevel, intent: Intent?)
    }

    interface ByteCountListener {
        fun updateByteCount(`in`: Long, out: Long, diffIn: Long, diffOut: Long)
    }

    @JvmField
    val logs: LinkedList<LogEntry> = LinkedList()

    @JvmField
    val listeners: MutableCollection<LogListener> = LinkedHashSet()

    private val stateListeners = LinkedHashSet<StateListener>()
    private val byteCountListeners = LinkedHashSet<ByteCountListener>()

    /** Gets message 101 when the tunnel service is destroyed. */
    @JvmField
    var statusHandler: Handler? = null

    private var lastState = "NOPROCESS"
    private var lastMessage = ""
    private var lastLevel = ConnectionLevel.LEVEL_NOTCONNECTED

    /** in, out, diffIn, diffOut of the last byte count. */
    private var lastByteCount = LongArray(4)

    @JvmStatic
    fun logInfo(message: String) = newLogItem(LogEntry(LogLevels.INFO, message), false)

    @JvmStatic
    fun logInfo(resId: Int, vararg args: Any?) = newLogItem(LogEntry(LogLevels.INFO, resId, *args), false)

    @JvmStatic
    fun logWarning(message: String) = newLogItem(LogEntry(LogLevels.WARNING, message), false)

    @JvmStatic
    fun logWarning(resId: Int, vararg args: Any?) = newLogItem(LogEntry(LogLevels.WARNING, resId, *args), false)

    @JvmStatic
    fun logError(message: String) = newLogItem(LogEntry(LogLevels.ERROR, message), false)

    @JvmStatic
    fun logError(resId: Int, vararg args: Any?) = newLogItem(LogEntry(LogLevels.ERROR, resId, *args), false)

    @JvmStatic
    fun logDebug(message: String) = newLogItem(LogEntry(LogLevels.DEBUG, message), false)

    @JvmStatic
    fun logDebug(resId: Int, vararg args: Any?) = newLogItem(LogEntry(LogLevels.DEBUG, resId, *args), false)

    /** A step of the connection (proxy answers, handshake, latency), at verbose level. */
    @JvmStatic
    fun logStatus(message: String) = newLogItem(LogEntry(LogLevels.VERBOSE, message), false)

    @JvmStatic
    fun logStatusRes(resId: Int, vararg args: Any?) = newLogItem(LogEntry(LogLevels.VERBOSE, resId, *args), false)

    @JvmStatic
    fun logException(e: Throwable) {
        Log.w("VpnStatus2", e)
        logError("${e.javaClass.simpleName}: ${e.message}")
    }

    /**
     * Adds the entry at the end of the log, or at its start when [cachedLine] (an older line
     * restored late); drops the oldest entries past the cap; tells every log listener.
     */
    @JvmStatic
    fun newLogItem(entry: LogEntry, cachedLine: Boolean) {
        val targets = synchronized(VpnStatus2::class.java) {
            if (cachedLine) logs.addFirst(entry) else logs.addLast(entry)
            while (logs.size > MAX_LOG_ENTRIES) logs.removeFirst()
            listeners.toList()
        }
        for (listener in targets) listener.onLogEntry(entry)
    }

    @JvmStatic
    fun clearLog() {
        val targets = synchronized(VpnStatus2::class.java) {
            logs.clear()
            listeners.toList()
        }
        for (listener in targets) listener.onLogsReset()
    }

    /** Back to no tunnel: the state, the byte counts and the log. */
    @JvmStatic
    fun reset() {
        synchronized(VpnStatus2::class.java) {
            lastState = "NOPROCESS"
            lastMessage = ""
            lastLevel = ConnectionLevel.LEVEL_NOTCONNECTED
            lastByteCount = LongArray(4)
        }
        clearLog()
    }

    /** A new listener hears the current state at once. */
    @JvmStatic
    fun addStateListener(listener: StateListener) {
        val (state, message, level) = synchronized(VpnStatus2::class.java) {
            if (!stateListeners.add(listener)) return
            Triple(lastState, lastMessage, lastLevel)
        }
        listener.onStateChanged(state, message, level, null)
    }

    @JvmStatic
    fun removeStateListener(listener: StateListener) {
        synchronized(VpnStatus2::class.java) { stateListeners.remove(listener) }
    }

    /** A new listener hears the last byte count at once. */
    @JvmStatic
    fun addByteCountListener(listener: ByteCountListener) {
        val counts = synchronized(VpnStatus2::class.java) {
            if (!byteCountListeners.add(listener)) return
            lastByteCount
        }
        listener.updateByteCount(counts[0], counts[1], counts[2], counts[3])
    }

    @JvmStatic
    fun removeByteCountListener(listener: ByteCountListener) {
        synchronized(VpnStatus2::class.java) { byteCountListeners.remove(listener) }
    }

    /** Removes [listener] from the state and the byte-count listeners. */
    @JvmStatic
    fun removeListeners(listener: Any) {
        synchronized(VpnStatus2::class.java) {
            stateListeners.remove(listener)
            byteCountListeners.remove(listener)
        }
    }

    /** The producer's side: the totals so far; the differences are taken from the last call. */
    @JvmStatic
    fun updateByteCount(`in`: Long, out: Long) {
        val (counts, targets) = synchronized(VpnStatus2::class.java) {
            val diffIn = maxOf(0L, `in` - lastByteCount[0])
            val diffOut = maxOf(0L, out - lastByteCount[1])
            lastByteCount = longArrayOf(`in`, out, diffIn, diffOut)
            lastByteCount to byteCountListeners.toList()
        }
        for (listener in targets) listener.updateByteCount(counts[0], counts[1], counts[2], counts[3])
    }

    @JvmStatic
    fun updateState(state: String, message: String) = updateState(state, message, levelOf(state), null)

    @JvmStatic
    fun updateState(state: String, message: String, level: ConnectionLevel, intent: Intent?) {
        val targets = synchronized(VpnStatus2::class.java) {
            lastState = state
            lastMessage = message
            lastLevel = level
            stateListeners.toList()
        }
        logInfo("$state $message".trim())
        for (listener in targets) listener.onStateChanged(state, message, level, intent)
    }

    private fun levelOf(state: String): ConnectionLevel = when (state) {
        "CONNECTED" -> ConnectionLevel.LEVEL_CONNECTED
        "DISCONNECTED", "NOPROCESS", "EXITING" -> ConnectionLevel.LEVEL_NOTCONNECTED
        "AUTH_FAILED" -> ConnectionLevel.LEVEL_AUTH_FAILED
        "START" -> ConnectionLevel.LEVEL_START
        "USER_INPUT" -> ConnectionLevel.LEVEL_WAITING_FOR_USER_INPUT
        else -> ConnectionLevel.LEVEL_CONNECTING
    }

    /** The last state message, or the name of the current level when there is none. */
    @JvmStatic
    fun getLastStatusMessage(context: Context): String {
        if (lastMessage.isNotEmpty()) return lastMessage
        return context.getString(
            when (lastLevel) {
                ConnectionLevel.LEVEL_CONNECTED -> R.string.state_connected
                ConnectionLevel.LEVEL_AUTH_FAILED -> R.string.state_auth_failed
                ConnectionLevel.LEVEL_NOTCONNECTED -> R.string.state_noprocess
                else -> R.string.state_connecting
            }
        )
    }

    @JvmStatic
    fun isConnected(): Boolean = lastLevel == ConnectionLevel.LEVEL_CONNECTED

    /** A tunnel is up or on its way: neither stopped nor refused. */
    @JvmStatic
    fun isVpnActive(): Boolean =
        lastLevel != ConnectionLevel.LEVEL_NOTCONNECTED && lastLevel != ConnectionLevel.LEVEL_AUTH_FAILED

    /** The tunnel service holds a tunnel, in any state but stopped. */
    @JvmStatic
    fun isTunnelActive(): Boolean = lastLevel != ConnectionLevel.LEVEL_NOTCONNECTED
}
