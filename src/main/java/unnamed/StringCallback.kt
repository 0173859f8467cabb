/*
 * Callback that receives one result string, which may be null.
 */
package unnamed

public interface StringCallback {
    public fun onResult(result: String?)
}
