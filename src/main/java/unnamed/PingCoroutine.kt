/*
 * Checks one server's reachability and latency as a coroutine body. It writes the result into the
 * adapter's cache slot for position, then updates the row's text view on the main thread. invoke
 * just runs ping, so the object can be passed wherever a suspend function taking CoroutineScope is
 * expected. After each update it calls the adapter's onLoaded if no cache entry still has empty
 * text.
 */
package unnamed

import android.graphics.Color
import com.google.android.material.textview.MaterialTextView
import com.welrovio.cloakme.R
import com.welrovio.cloakme.util.NetworkUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PingCoroutine(
    private val host: String,
    private val port: Int,
    private val adapter: ServerAdapter,
    private val position: Int, //position
    private val pingView: MaterialTextView? //ping text view
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ping()

    suspend fun ping(){
        // An empty host returns without touching the cache, so that slot keeps its previous value.
        if (host.isEmpty()) return

        if (!NetworkUtil.isServerOnline(host, port))
            return pingResult(false)

        // a failed measurement is shown as -1 ms
        val ping: Long = NetworkUtil.getPing(host, port)

        pingResult(true, ping)
    }

    private suspend fun pingResult(ok: Boolean, ping: Long = -1L){
        if (ok) {
            // For example, 80 ms shows green, 180 ms shows magenta, and 300 ms or the -1 failure
            // value shows red.
            val color: Int = if (ping in 0..100) {
                Color.GREEN
            } else if (ping in 101..250) {
                Color.MAGENTA
            } else {
                Color.RED
            }
            adapter.cache[position] = Pair("$ping ms", color)
        } else {
            adapter.cache[position] = Pair(adapter.context.getString(R.string.timed_out), Color.GRAY)
        }

        // The cache is written on the calling dispatcher, but the view is changed on Main. A null
        // pingView skips only the view update, and the completeness check still runs.
        withContext(Dispatchers.Main){
            val data = adapter.cache[position]
            pingView?.text = data.first
            pingView?.setTextColor(data.second)

            // notifies once all entries are loaded, stopping at the first one still empty
            for (data: Pair<String, Int> in adapter.cache){
                if (data.first.isEmpty())
                    return@withContext
            }
            adapter.onLoaded.invoke()
        }
    }
}
