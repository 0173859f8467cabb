/*
 * Lets listeners register to receive result item lists when ready.
 */
package unnamed

interface ResultSource {
    interface Listener {
        fun onResultsReady(results: MutableList<ResultItem?>)
    }

    fun addListener(listener: Listener?)
}
