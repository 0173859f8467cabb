/*
 * Shows a scrolling log list and a traffic text view on the home screen. LogAdapter copies the
 * existing entries from VpnStatus2 and registers as a log listener. It turns every callback into a
 * Handler message, so all list changes happen in handleMessage, which appends, trims, refilters or
 * reloads entries and then notifies the list's observers. The fragment loads the saved time format
 * and verbosity into the adapter when its view is built. It writes them back in onStop and
 * unregisters the adapter in onDestroy.
 */
package com.welrovio.cloakme.presentation.home

import android.content.Intent
import android.database.DataSetObserver
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.TextView
import androidx.fragment.app.ListFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import com.google.android.material.textview.MaterialTextView
import com.welrovio.cloakme.databinding.FragLogBinding
import com.welrovio.openssh.OpenSSHService
import com.welrovio.vpn_status.LogEntry
import com.welrovio.vpn_status.VpnStatus2
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Vector
import unnamed.LogEntryLongClickListener
import unnamed.LogLevels
import unnamed.LogMenuProvider
import unnamed.TextUtils2

class LogFragment : ListFragment() {

    lateinit var logTextView: MaterialTextView

    private val viewModelDelegate = activityViewModels<HomeActivityViewModel>()
    /**
     * Created on the first getAdapter call, which happens in onCreateView, so the adapter's
     * Handler binds to that thread's Looper.
     */
    private val adapterDelegate = lazy { LogAdapter() }

    private fun getVm() = viewModelDelegate.value
    fun getAdapter() = adapterDelegate.value

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragLogBinding.inflate(inflater, container, false)

        getAdapter().apply {
            // Defaults are time format 1, which uses the system time format, and verbosity 4.
            // Assigning verbosityLevel also posts a refilter message.
            timeFormat = requireActivity().getPreferences(DEFAULT_MODE).getInt("logtimeformat", 1)
            verbosityLevel =
                requireActivity().getPreferences(DEFAULT_MODE).getInt("verbositylevel", 4)
            // Posts message 2 so an attached list redraws with the loaded format.
            updateTimeFormat(timeFormat)
        }

        listAdapter = getAdapter()
        logTextView = binding.tvLog
        return binding.root
    }

    override fun onDestroy() {
        val adapter = getAdapter()
        // Takes the same class lock the adapter held when it registered itself.
        synchronized(VpnStatus2::class.java) {
            VpnStatus2.listeners.remove(adapter)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val intent2 = Intent(activity, OpenSSHService::class.java)
        intent2.action = "com.welrovio.openssh:startTunnel"
    }

    override fun onStop() {
        // Saves the adapter's current settings so the next onCreateView restores them.
        requireActivity().getPreferences(DEFAULT_MODE).edit()
            .putInt("logtimeformat", getAdapter().timeFormat)
            .putInt("verbositylevel", getAdapter().verbosityLevel)
            .apply()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // LogMenuProvider's items are active only while the view lifecycle is at least RESUMED.
        requireActivity().addMenuProvider(LogMenuProvider(this), viewLifecycleOwner, Lifecycle.State.RESUMED)

        listView.onItemLongClickListener = LogEntryLongClickListener(this)

        // Each traffic value is rendered as HTML; API 24 and newer take the explicit legacy mode
        // flag.
        getVm().traffic.observe(viewLifecycleOwner) {
            val str = it.toString()
            logTextView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(str)
            }
        }
    }

    /**
     * Keeps allEntries, the raw copy of the log, and currentLevelEntries, the filtered subset the
     * list shows. Message codes are 0 for a new entry, 1 for a log reset, 2 for a redraw after a
     * time format change and 3 for a refilter after a verbosity change.
     */
    inner class LogAdapter : ListAdapter, VpnStatus2.LogListener, Handler.Callback {
        private val observers: Vector<DataSetObserver> = Vector()
        /**
         * Holds this startup value only until onCreateView assigns the saved preference. Each
         * assignment posts message 3.
         */
        var verbosityLevel: Int = 3
            set(value) {
                field = value
                handler?.sendEmptyMessage(3)
            }

        /** [allEntries] 中通过日志级别过滤的条目 */
        private val currentLevelEntries = Vector<LogEntry>()
        /**
         * 0 hides timestamps, 2 prints the full date and time, and any other value uses the system
         * time format.
         */
        var timeFormat = 0

        fun updateTimeFormat(format: Int) {
            timeFormat = format
            handler?.sendEmptyMessage(2)
        }

        var allEntries: Vector<LogEntry?> = Vector()

        /**
         * Runs before handler is created, which works because reloadEntries never touches handler.
         * allEntries must stay declared above this block.
         */
        init {
            reloadEntries()
        }

        var handler: Handler? = Handler(this)

        /**
         * Registers only after handler exists, so a callback arriving at once can still post its
         * message.
         */
        init {
            synchronized(VpnStatus2::class.java) {
                VpnStatus2.listeners.add(this)
            }
        }

        /**
         * Rebuilds currentLevelEntries from allEntries and skips nulls. With verbosityLevel 3,
         * entries of effective verbosity 0 to 3 are kept and 4 is dropped.
         */
        private fun applyVerbosityFilter() {
            currentLevelEntries.clear()
            for (e in allEntries) {
                val dv = when {
                    e == null -> continue
                    e.verbosity == -1 -> LogLevels.verbosityOf(e.level)// 未设置级别时按日志级别换算
                    else -> e.verbosity
                }
                if (dv <= verbosityLevel) currentLevelEntries.add(e)
            }
        }

        override fun areAllItemsEnabled(): Boolean = true

        override fun getCount(): Int = currentLevelEntries.size
        override fun getItem(position: Int): Any = currentLevelEntries[position]
        /**
         * Ids come from the entry's hashCode, which is what hasStableIds returning true relies on.
         */
        override fun getItemId(position: Int): Long = currentLevelEntries[position].hashCode().toLong()
        override fun getItemViewType(position: Int): Int = 0

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses the recycled TextView when the list supplies one.
            val tv = convertView as TextView? ?: TextView(activity)
            var logMsg: String = ""
            val le = currentLevelEntries[position]
            val logEntryString = le.toDisplayString(activity)
            // With timeFormat 2 the prefix follows the pattern yyyy-MM-dd HH:mm:ss, followed by a
            // space.
            if (timeFormat != 0) {
                val format = if (timeFormat != 2) android.text.format.DateFormat.getTimeFormat(activity)
                else SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                logMsg = "${format.format(Date(le.time))} "
            }
            // The prefix and the entry text are joined and then parsed as HTML, so markup in the
            // entry text is rendered.
            logMsg = TextUtils2.concat(logMsg, logEntryString)
            tv.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(logMsg, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(logMsg)
            return tv
        }

        override fun getViewTypeCount(): Int = 1

        override fun hasStableIds(): Boolean = true

        override fun isEmpty(): Boolean = currentLevelEntries.isEmpty()

        override fun isEnabled(position: Int): Boolean = true

        override fun registerDataSetObserver(observer: DataSetObserver) {
            observers.add(observer)
        }

        override fun unregisterDataSetObserver(observer: DataSetObserver) {
            observers.remove(observer)
        }

        /**
         * Does no list work here. The entry is put into a message bundle and processed by
         * handleMessage on the handler's thread.
         */
        override fun onLogEntry(entry: LogEntry?) {
            val msg = Message.obtain()
            msg.what = 0
            val bundle = Bundle()
            bundle.putParcelable("logmessage", entry)
            msg.data = bundle
            handler?.sendMessage(msg)
        }

        override fun onLogsReset() {
            handler?.sendEmptyMessage(1)
        }

        /**
         * Returns true so the Handler treats every message as consumed. listUpdated records
         * whether case 0 changed the visible list, and observers get one onChanged at the end.
         */
        override fun handleMessage(msg: Message): Boolean {
            var listUpdated = false
            when (msg.what) {
                0 -> {
                    val le: LogEntry? = msg.data.getParcelable("logmessage")
                    allEntries.add(le)
                    // 超过 1000 条时丢弃最早的 50 条
                    listUpdated = if(allEntries.size > 1000) {
                        val oldSize = allEntries.size
                        val tmp = allEntries
                        allEntries = Vector(oldSize)
                        val range: IntRange = 50..(oldSize - 1)
                        range.map { tmp.elementAt(it) }.forEach {allEntries.add(it)}
                        applyVerbosityFilter()
                        true
                    } else if((if(le!!.verbosity == -1) LogLevels.verbosityOf(le.level) else le.verbosity) <= verbosityLevel) {
                        currentLevelEntries.add(le)
                        true
                    } else false
                }
                1 -> {
                    // 先通知UI，再重新加载
                    for (ds in observers) ds.onInvalidated()
                    reloadEntries()
                }
                // A time format change only alters rendering, so the list is invalidated without
                // refiltering.
                2 -> for (ds in observers) ds.onInvalidated()
                3 -> {
                    applyVerbosityFilter()
                    for (ds in observers) ds.onChanged()
                }
            }
            if (listUpdated) for (ds in observers) ds.onChanged()
            return true
        }

        /**
         * Copies VpnStatus2.logs into an array under the class lock, then refilters. It does not
         * notify observers itself.
         */
        private fun reloadEntries() {
            allEntries.clear()
            val logList = synchronized(VpnStatus2::class.java) {
                VpnStatus2.logs.toTypedArray()
            }
            Collections.addAll(allEntries, *logList)
            applyVerbosityFilter()
        }

    }

    companion object {
        /**
         * Passed as the getPreferences mode; 0 equals Context.MODE_PRIVATE.
         */
        const val DEFAULT_MODE = 0

    }
}
