package app.ads.appopen

import ad.api.AdCallback
import ad.api.AdLoaderBase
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
import strings.StringDecoder

class AppOpenAdLoader() : AdLoaderBase() {
    private var appOpenAd: AppOpenAd? = null


    private var loadTimeMillis: Long = 0

    override fun release() {

    }

    override fun show( adUnitId: String) {
        val activity = AdManager2.getCurrentActivityRef().get()
        if (activity != null && isAdAvailable()) {
            appOpenAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    appOpenAd = null

                    callback?.onDismissed(true, adUnitId)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    appOpenAd = null
                    callback?.onShowFailed(adError.code, adError.message, adUnitId)
                }

                override fun onAdShowedFullScreenContent() {

                }

                override fun onAdClicked() {
                    callback?.onClicked(adUnitId)
                }

                override fun onAdImpression() {
                    callback?.onImpression(adUnitId)
                }
            })
            appOpenAd?.show(activity)
        }
    }

    // A loaded app open ad expires after four hours
    override fun isAdAvailable(): Boolean {
        return appOpenAd != null && Date().time - loadTimeMillis < 4 * 3600000
    }

    override fun load(adUnitId: String?, callback: AdCallback?) {
        if (TextUtils.isEmpty(adUnitId)) {
            AdCallback.reportError(callback, null, null)
            ThinkingTracker.trackEvent(AdEvent.LOAD_ERROR, null, 999999, StringDecoder.decode("", ""))
            return
        }
        setLoadStartMillis(System.currentTimeMillis())
        setAdUnitId(adUnitId)
        attachCallback(callback)
        val request = AdRequest.Builder().build()
        val application = AdManager2.getApplication()
        AppOpenAd.load(
            application, adUnitId!!, request,
            object : AppOpenAd.AppOpenAdLoadCallback() {

                override fun onAdFailedToLoad(e: LoadAdError) {
                    callback?.onLoadFailed(
                        e.code, e.message,
                        AdTask.toSeconds(System.currentTimeMillis() - loadStartMillis)
                    )
                }

                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    appOpenAd?.onPaidEventListener =
                        OnPaidEventListener { revenue: AdValue? ->
                            trackPaidEvent(revenue!!)
                        }
                    loadTimeMillis = Date().time
                    callback?.onLoaded(
                        this@AppOpenAdLoader,
                        AdTask.toSeconds(System.currentTimeMillis() - loadStartMillis)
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
                    adRevenue.setRevenue(revenueMicros.toDouble() / 1e6, revenue.currencyCode)
                    adRevenue.setAdRevenueNetwork(
                        adapterResponseInfo?.adSourceName ?: StringDecoder.decode("", "")
                    )
                    Adjust.trackAdRevenue(adRevenue)
                }
            })
        callback!!.onStarted()
    }
}
