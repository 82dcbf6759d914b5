/*
 * Loads and shows one app open ad through the Google Mobile Ads SDK, passing its lifecycle to the
 * AdCallback kept as listener. load records the unit id, callback and start time, then requests
 * the ad. On success it keeps the ad, stamps its load time and attaches a paid-event listener that
 * reports revenue to AppOpenManager and Adjust. show needs a current activity and isReady,
 * installs a full-screen callback and clears the ad when it is dismissed or fails to show, so a
 * new load is needed after each showing.
 */
package app.ads.appopen

import ad.api.AdCallback
import ad.api.AdTask
import ad.event.AdManager2
import app.core.AdEvent
import app.core.ThinkingTracker
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdapterResponseInfo
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date
import decoder.StringDecoder

class AppOpenAdLoader() : AdTask() {
    /**
     * Set only in onAdLoaded and cleared by the dismiss and show-failure callbacks; null means
     * there is nothing to show.
     */
    private var appOpenAd: AppOpenAd? = null


    /**
     * Wall-clock time of the last successful load; the starting 0 is harmless because isReady also
     * requires a non-null ad.
     */
    private var loadTimeMillis: Long = 0

    override fun release() {

    }

    override fun show( adUnitId: String) {
        val activity = AdManager2.currentActivity.get()
        // With no activity or no ready ad the call does nothing and the listener gets no callback.
        if (activity != null && isReady()) {
            appOpenAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Cleared before notifying, so isReady is already false inside onClosed and
                    // the listener can start a fresh load.
                    appOpenAd = null

                    listener?.onClosed(true, adUnitId)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    appOpenAd = null
                    listener?.onError(adError.code, adError.message, adUnitId)
                }

                override fun onAdShowedFullScreenContent() {

                }

                override fun onAdClicked() {
                    listener?.onClick(adUnitId)
                }

                override fun onAdImpression() {
                    // onShown is tied to the impression; onAdShowedFullScreenContent reports
                    // nothing.
                    listener?.onShown(adUnitId)
                }
            })
            appOpenAd?.show(activity)
        }
    }

    // A loaded app open ad expires after four hours
    override fun isReady(): Boolean {
        // 4 * 3600000 is 14,400,000 ms, which fits in an Int; an ad loaded at time t is ready at t
        // + 14,399,999 and not at t + 14,400,000.
        return appOpenAd != null && Date().time - loadTimeMillis < 4 * 3600000
    }

    override fun load(adUnitId: String?, callback: AdCallback?) {
        // A null or empty id fails at once with null code and message, logs a load error with code
        // 999999 and leaves adUnitId and listener unchanged.
        if (TextUtils.isEmpty(adUnitId)) {
            callback?.onLoadFailed(null, null)
            ThinkingTracker.trackPoolWithOptions(AdEvent.LOAD_ERROR, null, 999999, StringDecoder.decode("", ""))
            return
        }
        // Holds the request start time; both load callbacks turn the elapsed milliseconds into
        // seconds from it.
        timeoutMillis = System.currentTimeMillis()
        this.adUnitId = adUnitId
        listener = callback
        val request = AdRequest.Builder().build()
        val application = AdManager2.getApplication()
        AppOpenAd.load(
            application, adUnitId!!, request,
            object : AppOpenAd.AppOpenAdLoadCallback() {

                // A failed load leaves any earlier appOpenAd in place.
                override fun onAdFailedToLoad(e: LoadAdError) {
                    callback?.onLoadFailed(
                        e.code, e.message,
                        AdTask.millisToSeconds(System.currentTimeMillis() - timeoutMillis)
                    )
                }

                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    // Attached before success is reported, so revenue from any later showing of
                    // this ad is tracked.
                    appOpenAd?.onPaidEventListener =
                        OnPaidEventListener { revenue: AdValue? ->
                            trackPaidEvent(revenue!!)
                        }
                    // Stamped before onLoadSucceeded so isReady is true inside that callback.
                    loadTimeMillis = Date().time
                    callback?.onLoadSucceeded(
                        this@AppOpenAdLoader,
                        AdTask.millisToSeconds(System.currentTimeMillis() - timeoutMillis)
                    )
                }

                private fun trackPaidEvent(revenue: AdValue) {
                    val revenueMicros = revenue.valueMicros
                    ThinkingTracker.ignorePair(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    )
                    AppOpenManager.logAdRevenue(revenue)
                    val responseInfo = appOpenAd?.getResponseInfo()
                    val adapterResponseInfo: AdapterResponseInfo? = responseInfo?.loadedAdapterResponseInfo
                    val adRevenue =
                        AdjustAdRevenue(StringDecoder.decode("", ""))
                    // Micros become whole units: 1,250,000 micros is reported as 1.25 in the ad's
                    // currency code.
                    adRevenue.setRevenue(revenueMicros.toDouble() / 1e6, revenue.currencyCode)
                    adRevenue.setAdRevenueNetwork(
                        adapterResponseInfo?.adSourceName ?: StringDecoder.decode("", "")
                    )
                    Adjust.trackAdRevenue(adRevenue)
                }
            })
        // Reported after the asynchronous request has been issued, so it can come before or after
        // the load result.
        callback?.onLoadStarted()
    }
}
