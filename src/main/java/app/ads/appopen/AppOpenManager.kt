/*
 * Ad provider that serves only app open ads; the reward video, interstitial and banner hooks
 * return null or do nothing. initSdk and initialize start the Mobile Ads SDK unless isInitialized
 * is already set, and the completion handler sets that flag, which isAvailable returns, before
 * asking AdPreloader to check pending ads. logAdRevenue runs for each paid event of a loaded app
 * open ad: it logs a per-event Firebase event, then adds the value to a float kept in PrefsStore
 * and logs a total event once the sum reaches 0.01.
 */
package app.ads.appopen

import ad.api.AdProvider
import ad.api.AdTask
import ad.event.AdPreloader
import app.core.AppLog
import app.core.PrefsStore
import app.core.ThinkingTracker
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.firebase.ktx.Firebase
import com.google.firebase.analytics.ktx.analytics
import decoder.StringDecoder

object AppOpenManager : AdProvider() {
    override fun createRewardVideo(): AdTask? = null

    override fun preloadRewardVideo() {}

    override fun preloadInterstitial() {}

    override fun createInterstitial(): AdTask? = null

    override fun preloadBanner() {}

    override fun createBanner(): AdTask? = null

    @JvmField
    var isInitialized = false
    override fun initSdk(activity: Activity, appKey: String) {
        initialize(activity)
    }

    override fun isAvailable(): Boolean = isInitialized

    @JvmStatic
    fun initialize(context: Context) {
        // The flag is set only on completion, so calls made while initialization is still running
        // pass this check too.
        if (!isInitialized) {
            MobileAds.initialize(context) { status: InitializationStatus? ->
                onInitialized(
                    status!!
                )
            }
        }
    }

    private fun onInitialized(status: InitializationStatus) {
        isInitialized = true
        AppLog.log(StringDecoder.decode("", ""))
        // Runs after the flag is set, so pending ad requests see isAvailable as true.
        AdPreloader.checkPendingAds()
        ThinkingTracker.ignoreText(StringDecoder.decode("", ""))
    }

    // Logs the paid event and accumulates revenue until it reaches the reporting threshold
    @JvmStatic
    fun logAdRevenue(adValue: AdValue) {
        val firebaseAnalytics = Firebase.analytics
        val revenueInUsd = adValue.valueMicros.toDouble() / 1e6
        val params = Bundle()
        params.putDouble(StringDecoder.decode("", ""), revenueInUsd)
        params.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        // Precision codes 0 to 3 each map to their own label; any other value gets the fallback
        // label.
        val precisionType = when (adValue.precisionType) {
            0 -> StringDecoder.decode("", "")
            1 -> StringDecoder.decode("", "")
            2 -> StringDecoder.decode("", "")
            3 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        params.putString(StringDecoder.decode("", ""), precisionType)

        firebaseAnalytics.logEvent(StringDecoder.decode("", ""), params)
        val sp = PrefsStore.getInstance()
        val cachedRevenue = sp.getFloat(StringDecoder.decode("", ""))
        // Example: stored 0.004 plus 0.003 gives 0.007, below 0.01, so it is saved; a further
        // 0.005 makes 0.012, which is logged.
        val totalRevenue = cachedRevenue + revenueInUsd.toFloat()
        if (totalRevenue >= 0.01f) {
            val totalParams = Bundle()
            totalParams.putDouble(StringDecoder.decode("", ""), totalRevenue.toDouble())
            totalParams.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            firebaseAnalytics.logEvent(StringDecoder.decode("", ""), totalParams)
            // Resets to zero after logging, so the whole total is reported and nothing carries
            // over.
            sp.setFloat(0f, StringDecoder.decode("", ""))
        } else {
            sp.setFloat(totalRevenue, StringDecoder.decode("", ""))
        }
    }
}
