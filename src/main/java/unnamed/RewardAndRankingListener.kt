package unnamed

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.ContestActivity
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest

class RewardAndRankingListener(
    private val activity: ContestActivity,
    private val actionType: Int
) : OnUserEarnedRewardListener, Response.Listener<String>, Response.ErrorListener {

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        activity.showToast(
            useSystem = false,
            message = activity.resources.getQuantityString(
                R.plurals.text_long_reward_points_earned,
                rewardItem.amount,
                rewardItem.amount
            ),
            type = 2
        )
        // The points update goes on the activity's request queue, made here if there is none yet.
        activity.requestQueue = (activity.requestQueue ?: Volley.newRequestQueue(activity)).apply {
            val request = PointsUpdateRequest(
                activity = activity,
                points = rewardItem.amount,
                room = activity.room,
                listener = RewardAndRankingListener(activity, 3),
                errorListener = ContestErrorListener(activity, 2)
            )
            add(request)
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        // Only action type 1 reports a points error; every other type, including 3, reports a
        // ranking error.
        when (actionType) {
            1 -> activity.showToast(
                useSystem = false,
                message = activity.getString(R.string.toast_error_getting_points),
                type = 4
            )

            else -> activity.showToast(
                useSystem = false,
                message = activity.getString(R.string.toast_error_getting_ranking),
                type = 4
            )
        }
    }

    /**
     * Both checks ignore case and are independent: a response containing both words shows the
     * failure message and still reloads points and ranking.
     */
    override fun onResponse(response: String) {
        if (response.contains("failed", true)) {
            activity.showToast(
                useSystem = true,
                message = activity.getString(R.string.toast_points_update_failed),
                type = 4
            )
        }

        if (response.contains("success", true)) {
            activity.loadPoints()
            activity.loadRanking()
        }
    }
}

/**
 * Adds earned points to this device's total of the round on the contest server (proc 3); the
 * server answers with a text holding "success" or "failed".
 */
class PointsUpdateRequest(
    val activity: ContestActivity,
    val points: Int,
    val room: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Request.Method.POST, activity.serverUrl, listener, errorListener) {

    override fun getParams(): Map<String, String> = hashMapOf(
        "proc" to "3",
        "deviceid" to (activity.deviceId ?: ""),
        "points" to points.toString(),
        "room" to room
    )
}

/**
 * Error listener of the contest's points update (kind 2, the only request reporting here): the
 * points were not added.
 */
class ContestErrorListener(val activity: ContestActivity, val kind: Int) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        activity.showToast(false, activity.getString(R.string.toast_points_update_failed), type = 4)
    }
}
