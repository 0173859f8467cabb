package unnamed

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * The launch screen's request for the app's resources: a plain text request whose body is the
 * encrypted resources JSON. The listener may take any supertype of String (DelegatingCallback
 * takes Any?).
 */
class ResourcesRequest(
    method: Int,
    url: String?,
    listener: Response.Listener<in String>,
    errorListener: Response.ErrorListener?
) : StringRequest(method, url, Response.Listener<String> { listener.onResponse(it) }, errorListener)
