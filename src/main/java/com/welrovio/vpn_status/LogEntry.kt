package com.welrovio.vpn_status

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

/**
 * One line of the status log: a level (LogLevels), an optional verbosity (-1 = derived from the
 * level), the time it was logged, and either a text (HTML allowed) or a string id with its
 * arguments, which is resolved when the entry is shown.
 */
class LogEntry private constructor(
    @JvmField val level: Int,
    @JvmField val message: String?,
    @JvmField val resId: Int,
    @JvmField val args: Array<Any?>?,
    @JvmField val verbosity: Int,
    @JvmField val time: Long
) : Parcelable {

    constructor(level: Int, message: String) : this(level, message, 0, null, -1, System.currentTimeMillis())

    constructor(level: Int, resId: Int, vararg args: Any?) :
        this(level, null, resId, arrayOf(*args), -1, System.currentTimeMillis())

    /** The text of the entry; without a context a string id shows as the id and its arguments. */
    fun toDisplayString(context: Context?): String {
        if (message != null) return message
        val arguments = args ?: emptyArray()
        if (context == null) return "$resId ${arguments.joinToString(" ")}".trim()
        return if (arguments.isEmpty()) context.getString(resId) else context.getString(resId, *arguments)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(level)
        dest.writeString(message)
        dest.writeInt(resId)
        // Arguments travel as their texts: a parcel carries no arbitrary objects.
        dest.writeStringArray(args?.map { it?.toString() }?.toTypedArray())
        dest.writeInt(verbosity)
        dest.writeLong(time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LogEntry> = object : Parcelable.Creator<LogEntry> {
            override fun createFromParcel(source: Parcel): LogEntry = LogEntry(
                source.readInt(),
                source.readString(),
                source.readInt(),
                source.createStringArray()?.let { arrayOf<Any?>(*it) },
                source.readInt(),
                source.readLong()
            )

            override fun newArray(size: Int): Array<LogEntry?> = arrayOfNulls(size)
        }
    }
}
