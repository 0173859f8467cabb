/*
 * Shows a points contest screen: the device's points for today, this month and last month, a
 * ranking list, and a button that earns more points through a full-screen ad followed by a
 * rewarded ad. Points come back from the server as replies split on "|", are stored in MMKV and
 * are read back by updatePointsLabels, so the labels keep their values across restarts. The wait
 * between earning rounds is also kept in MMKV, as an end time in seconds, and onCreate uses it to
 * resume a running countdown. Ad callbacks and request listeners are given the activity itself and
 * write back into its public fields.
 */
package com.welrovio.cloakme.presentation

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.material.button.MaterialButton
import com.ironsource.mediationsdk.IronSource
import com.welrovio.cloakme.R
import com.welrovio.cloakme.util.AppUtil
import com.tencent.mmkv.MMKV
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import unnamed.ViewUtil
import unnamed.RewardAndRankingListener
import unnamed.RewardedAdLoadListener
import unnamed.TaskRunner
import unnamed.ContestBinding
import unnamed.showToast

class ContestActivity : AppCompatActivity() {
    var interstitialAd: InterstitialAd? = null
    var rewardedAd: RewardedAd? = null
    /**
     * Each points request builds its own queue and stores it here so onStop can stop it; each new
     * call replaces the previous handle.
     */
    var pointsRequestTodayHandle: RequestQueue? = null
    var pointsRequestMonthHandle: RequestQueue? = null
    var pointsRequestLastMonthHandle: RequestQueue? = null
    lateinit var btnEarnPoints: MaterialButton
    lateinit var pbLoadingAd: ProgressBar
    var countDownTimer: PointsCountDownTimer? = null
    /**
     * Set to true in onCreate once the first three points requests have been queued.
     */
    var statusRequested = false
    /**
     * True while the wait between earning rounds runs; the earn button's click handler does
     * nothing then, and PointsCountDownTimer.onFinish clears it.
     */
    var countingDown = false
    /**
     * Read from MMKV in onCreate and sent as "deviceid" with every request; if it is null, "" is
     * sent instead.
     */
    var deviceId: String? = null
    var serverUrl: String? = null
    var adView: AdView? = null
    val viewBinding by lazy { ContestBinding.inflate(layoutInflater) }
    /**
     * The default MMKV instance, shared with PointsCountDownTimer; it holds the point values and
     * "timerAdContest".
     */
    val mmkv: MMKV by lazy { MMKV.defaultMMKV() }
    /**
     * Order matters: updatePointsLabels reads today, this month and last month by position.
     */
    val pointKeys = arrayOf("pointsToday", "pointsThisMonth", "pointsLastMonth")
    /**
     * Backing list of pointsAdapter; loadRanking replaces its contents in place, so the adapter
     * keeps the same list object.
     */
    val pointLabels = ArrayList<String>()
    var pointsAdapter: ArrayAdapter<String>? = null

    /**
     * Asks for today's points with proc "0"; a reply such as "0|42" stores 42 under "pointsToday"
     * and redraws all the labels.
     */
    fun requestPointsToday() {
        val request: StringRequest = object : StringRequest(
            Request.Method.POST, serverUrl,
            Response.Listener<String> { response ->
                try {
                    val data = response.split("|")
                    if ("0" == data[0]) {
                        // A reply with no second field, or with a non-number in it, throws here;
                        // the catch drops the exception, so the old stored value stays on screen.
                        val points = data[1].toInt()
                        mmkv.encode("pointsToday", points)
                        updatePointsLabels()
                    }
                } catch (ignored: Exception) {
                }
            }, Response.ErrorListener { error -> }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["proc"] = "0"
                params["deviceid"] = deviceId ?: ""
                return params
            }
        }
        // A new queue is created on every call instead of reusing one.
        pointsRequestTodayHandle = Volley.newRequestQueue(this)
        pointsRequestTodayHandle?.add(request)
    }

    /**
     * Works like requestPointsToday, but sends proc "2" and stores the value under
     * "pointsLastMonth".
     */
    fun requestPointsLastMonth() {
        val request: StringRequest = object : StringRequest(
            Request.Method.POST, serverUrl,
            Response.Listener<String> { response ->
                try {
                    val data = response.split("|")
                    if ("0" == data[0]) {
                        val points = data[1].toInt()
                        mmkv.encode("pointsLastMonth", points)
                        updatePointsLabels()
                    }
                } catch (ignored: Exception) {
                }
            }, Response.ErrorListener { error -> }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["proc"] = "2"
                params["deviceid"] = deviceId ?: ""
                return params
            }
        }
        pointsRequestLastMonthHandle = Volley.newRequestQueue(this)
        pointsRequestLastMonthHandle?.add(request)
    }

    /**
     * Queue for loadRanking. It is reused across calls and is stopped in onDestroy, not in onStop.
     */
    var requestQueue: RequestQueue? = null
    /** Set while a rewarded ad is asked for after the interstitial; cleared once it was dismissed. */
    var firstClick = false
    /** Set once a rewarded ad was dismissed, so that a later load is kept but not shown by itself. */
    var adSkipped = false

    /** The contest round points count for: the current month. */
    val room: String
        get() = SimpleDateFormat("yyyyMM", Locale.ENGLISH).format(Date())

    /** The wait before more points can be earned, counted down on the button. */
    fun scheduleTimer(millis: Long) {
        // countingDown is set right after the timer starts, so the earn button ignores taps until
        // onFinish clears the flag.
        startCountdown(millis)
        countingDown = true
    }

    /** After the interstitial, the points come from a rewarded ad, shown once it has loaded. */
    fun continueAfterAd() {
        firstClick = true
        adSkipped = false
        // Disabled so that further taps cannot start another load while this one is pending.
        btnEarnPoints.isEnabled = false
        RewardedAd.load(
            this, getString(R.string.contest_rewarded_ad_id), AdRequest.Builder().build(),
            RewardedAdLoadListener(this)
        )
    }

    /**
     * Asks for this month's points with proc "1". Unlike the other two points requests, it checks
     * the field count and uses toIntOrNull, so a short or non-numeric reply is skipped without
     * throwing. Errors go to RewardAndRankingListener with 1.
     */
    fun requestPointsThisMonth() {
        val request: StringRequest = object : StringRequest(
            Request.Method.POST, serverUrl,
            Response.Listener<String> { response ->
                val data = response.split("|")
                if ("0" == data[0] && data.size > 1) {
                    data[1].toIntOrNull()?.let {
                        mmkv.encode("pointsThisMonth", it)
                        updatePointsLabels()
                    }
                }
            }, RewardAndRankingListener(this, 1)) {
            override fun getParams(): Map<String, String> =
                hashMapOf("proc" to "1", "deviceid" to (deviceId ?: ""))
        }
        pointsRequestMonthHandle = Volley.newRequestQueue(this)
        pointsRequestMonthHandle?.add(request)
    }

    /** The points of today, this month and last month, asked for again. */
    fun loadPoints() {
        // Each request runs on its own queue, so the replies can arrive in any order; each one
        // redraws every label from MMKV, so the order does not matter.
        requestPointsToday()
        requestPointsThisMonth()
        requestPointsLastMonth()
    }

    /** The ranking of the round: the server answers "0|entry|entry...", one list row per entry. */
    fun loadRanking() {
        val request: StringRequest = object : StringRequest(
            Request.Method.POST, serverUrl,
            Response.Listener<String> { response ->
                val data = response.split("|")
                // Only a reply that starts with "0" replaces the list: "0|a|b" gives the rows "a"
                // and "b", and a bare "0" empties the list.
                if ("0" == data[0]) {
                    pointLabels.clear()
                    pointLabels.addAll(data.drop(1))
                    pointsAdapter?.notifyDataSetChanged()
                }
            }, RewardAndRankingListener(this, 2)) {
            override fun getParams(): Map<String, String> =
                hashMapOf("proc" to "4", "deviceid" to (deviceId ?: ""), "room" to room)
        }
        // The queue is created on first use and then kept, so repeated calls add to the same
        // queue.
        requestQueue = (requestQueue ?: Volley.newRequestQueue(this)).apply { add(request) }
    }

    /**
     * A loaded ad is stored in interstitialAd and given ContestAdCallback with this activity; on
     * failure the field is cleared, so showInterstitialAd starts a new load.
     */
    fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, getString(R.string.contest_interstitial_ad_id), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    ad.fullScreenContentCallback = ContestAdCallback(this@ContestActivity)
                }
            })
    }

    /**
     * If no ad has loaded yet, this shows a toast, starts a load and tries to show the ad three
     * seconds later; if the ad still has not loaded by then, nothing is shown.
     */
    fun showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd?.show(this)
        } else {
            showToast(
                true, getString(R.string.toast_popup_ad_about_to_show)
            )
            loadInterstitialAd()
            object : CountDownTimer(3000, 1000) {
                override fun onTick(l: Long) {}

                override fun onFinish() {
                    interstitialAd?.show(this@ContestActivity)
                }
            }.start()
        }
    }

    /**
     * The button is disabled first so it cannot be tapped during the wait; the timer is kept so
     * onDestroy can cancel it.
     */
    fun startCountdown(millis: Long) {
        btnEarnPoints.isEnabled = false
        countDownTimer = PointsCountDownTimer(millis, this)
        countDownTimer?.start()
    }

    fun updatePointsLabels() {
        // Each value falls back to 0 when nothing is stored.
        val pointsToday = mmkv.decodeInt(pointKeys[0], 0)
        val pointsMonth = mmkv.decodeInt(pointKeys[1], 0)
        val pointsLastMonth = mmkv.decodeInt(pointKeys[2], 0)
        val dateFormat: DateFormat = SimpleDateFormat("MMMM", Locale.getDefault())
        val date = Calendar.getInstance()
        // Setting day 1 keeps the date inside the current month before its name is formatted.
        date[Calendar.DAY_OF_MONTH] = 1
        viewBinding.thisMonthLabel.text = String.format("%s :", dateFormat.format(date.time))
        // The Calendar is lenient, so day 0 is the last day of the previous month and -1 is the
        // day before that: from any day in March this gives 27 or 28 February, and the label reads
        // February.
        date[Calendar.DAY_OF_MONTH] = -1
        viewBinding.lastMonthLabel.text = String.format("%s :", dateFormat.format(date.time))
        // The count is passed twice: once to pick the plural form and once as the format argument.
        viewBinding.pointsTodayText.text =
            resources.getQuantityString(R.plurals.points_plural, pointsToday, pointsToday)
        viewBinding.pointsMonthText.text =
            resources.getQuantityString(R.plurals.points_plural, pointsMonth, pointsMonth)
        viewBinding.pointsLastMonthText.text =
            resources.getQuantityString(R.plurals.points_plural, pointsLastMonth, pointsLastMonth)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        loadInterstitialAd()
        deviceId = mmkv.decodeString("deviceId", "")
        // This must run before the requests below, because each request reads serverUrl when it is
        // built.
        serverUrl = AppUtil.decryptString("X+jkzo3f+knXZxxrx1Cuiw==:2XO9C4aYlbKXwCZGLeThf7154XbQ1g6rr4Tbfqc/Y0I=:dUzgAUUKNZZqpVtYPMHRbV2+4b/L55d03A9cT2kDxC81W7ZZAX5g6U/rqmfgbXND")
        viewBinding.deviceIdText.text = String.format(getString(R.string.format_device_id), deviceId)
        // Shows the stored values at once, before any network reply arrives.
        updatePointsLabels()
        btnEarnPoints = viewBinding.btnEarnPoints
        btnEarnPoints.setOnClickListener { if (!countingDown) showInterstitialAd() }
        pbLoadingAd = viewBinding.pbLoadingAd
        adView = viewBinding.adView
        adView?.loadAd(AdRequest.Builder().build())
        // The banner is made visible only after an ad has loaded.
        adView?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                adView?.let { ViewUtil.show(it) }
            }
        })
        pointsAdapter = ArrayAdapter(this, R.layout.item_list_text_1, pointLabels)
        viewBinding.listView.adapter = pointsAdapter
        // Both now and the stored end time are in seconds since the epoch.
        val now = System.currentTimeMillis() / 1000
        // Resume a countdown that is still running from an earlier visit
        val end = mmkv.decodeLong("timerAdContest", 1559343601L)
        if (end > now) {
            // For example, an end 90 seconds after now gives 90000 ms.
            val countdownMillis = (end - now) * 1000
            startCountdown(countdownMillis)
            countingDown = true
        }
        requestPointsToday()
        requestPointsThisMonth()
        requestPointsLastMonth()
        statusRequested = true
        // Runs TaskRunner, built with this activity and 20, on the main thread after 3 seconds.
        Handler(mainLooper).postDelayed(
            TaskRunner(this, 20), 3000
        )
    }

    override fun onDestroy() {
        adView?.destroy()
        // Cancelling the timer stops further ticks from writing to MMKV or to the button after the
        // screen is gone.
        countDownTimer?.cancel()
        requestQueue?.stop()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        adView?.pause()
        IronSource.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
        IronSource.onResume(this)
    }

    override fun onStop() {
        // The three points queues stop when the screen leaves view; the ranking queue is kept
        // until onDestroy.
        pointsRequestTodayHandle?.stop()
        pointsRequestMonthHandle?.stop()
        pointsRequestLastMonthHandle?.stop()
        super.onStop()
    }

    /**
     * Ticks every second, and each tick stores a fresh end time, so a recreated activity resumes
     * the wait where this one stopped.
     */
    class PointsCountDownTimer(
        millis: Long,
        val activity: ContestActivity
    ) :
        CountDownTimer(millis, 1000) {
        override fun onTick(l: Long) {
            // Whole seconds left, rounded down: l = 14999 gives 14.
            val remaining = l / 1000
            activity.mmkv.encode("timerAdContest", System.currentTimeMillis() / 1000 + remaining)
            activity.btnEarnPoints.setText(
                activity.resources.getQuantityString(R.plurals.points_units, remaining.toInt(), remaining.toString())
            )
            // When 15 seconds remain during the wait, an interstitial is shown, or loaded first if
            // none is ready.
            if (remaining == 15L) activity.showInterstitialAd()
        }

        /**
         * Restores the button text, enables the button and clears countingDown, so taps start a
         * new round again.
         */
        override fun onFinish() {
            activity.btnEarnPoints.setText(activity.resources.getString(R.string.ad_earn_additional_points))
            activity.btnEarnPoints.setEnabled(true)
            activity.countingDown = false
        }
    }
}
