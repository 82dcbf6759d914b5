/*
 * Holds the ad configuration table and provider instances, and uses them to show rewarded videos
 * and interstitials, hide a banner and check packages. initSdks must run first: it rebuilds
 * adConfigs and fills sdkInstances from the factory, and the show methods' request pass reads both
 * to map a channel to its business and then to a provider. Each show method reads its own channel
 * id list and tries to dispatch an already loaded ad through AdPreloader, then falls back to
 * requesting one. If both fail, it reports through AdManager2's callback, ThinkingTracker and
 * postDismissLoading, and both show methods end in verifyPackages.
 */
package ad.event

import ad.api.AdProvider
import ad.api.AdProviderFactory
import ad.api.AdTask
import ad.api.SplashAdLoader
import ad.config.AdConfigFetcher
import decoder.StringDecoder
import app.core.AdEvent
import app.core.AppLog
import app.core.ThinkingTracker
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.bean.AdConfigBean
import com.example.ad_lib.sdk.bean.BusinessBean
import com.example.ad_lib.sdk.bean.SDKConfig
import android.app.Activity

internal object AdManager {

    /**
     * Keyed by channel name; each entry's business field is the key into sdkInstances, so a
     * channel reaches its provider in two lookups. Insertion order is kept, which the logging loop
     * in initSdks follows.
     */
    val adConfigs = LinkedHashMap<String, AdConfigBean>()

    /**
     * Keyed by business name and filled by initSdks; only providers the factory actually returned
     * are stored here.
     */
    val sdkInstances = LinkedHashMap<String, AdProvider>()

    /**
     * Volatile so a write on one thread is seen by readers on another; removeBanner clears it.
     */
    @Volatile
    var isBannerVisible: Boolean = false

    var bannerMode: Int = 0

    fun showRewardVideo() {
        // A null or empty list takes the failure branch directly, and neither pass runs.
        val channelIds = AdConfigFetcher.getAssetIntList()
        if (channelIds.isNullOrEmpty()) {
            val error = StringDecoder.decode("", "")
            AppLog.log(error)
            AdManager2.callback?.onRewardVideoShowFail(error)
            ThinkingTracker.trackPoolEventDefault(AdEvent.AD_SHOW_FAIL)
            AdManager2.postDismissLoading()
        } else {
            // First pass: show an ad that is already loaded.
            var shown = false
            for (channelId in channelIds) {
                // Each id becomes a channel name, which keys both AdPreloader and adConfigs.
                val channelName = AdTypeRegistry.typeNameOf(channelId)
                // One decoded name is skipped in this pass even when it is ready, so that channel
                // can only be reached through the request pass below.
                if (StringDecoder.decode("", "") == channelName) {
                    AppLog.log(
                        StringDecoder.decode("", "") + channelName +
                                StringDecoder.decode("", "")
                    )
                    continue
                }
                // List order is the priority: with ids [a, b] where a is not ready and b is, b is
                // dispatched and the loop stops.
                if (!AdPreloader.isReady(channelName)) {
                    AppLog.log(
                        StringDecoder.decode("", "") + channelName +
                                StringDecoder.decode("", "")
                    )
                    continue
                }
                AppLog.log(
                    StringDecoder.decode("", "") + channelName +
                            StringDecoder.decode("", "")
                )
                AdPreloader.dispatchEvent(channelName, StringDecoder.decode("", ""))
                shown = true
                break
            }
            // Second pass: request an ad from the first available provider.
            if (!shown) {
                for (channelId in channelIds) {
                    val channelName = AdTypeRegistry.typeNameOf(channelId)
                    // The two checks below require both a stored provider for this business and
                    // isAvailable() returning true.
                    val sdkName = adConfigs[channelName]?.business
                    if (!sdkInstances.containsKey(sdkName)) continue
                    if (sdkInstances[sdkName]?.isAvailable() != true) continue
                    AppLog.log(
                        StringDecoder.decode("", "") + channelName +
                                StringDecoder.decode("", "")
                    )
                    // Only the first channel with an available provider gets a request, and it
                    // counts as shown, so the failure branch is skipped even though no ad has
                    // appeared yet.
                    AdPreloader.requestAd(channelName, StringDecoder.decode("", ""))
                    shown = true
                    break
                }
                // Reached only when neither pass found a channel; it reports the same failure as
                // the empty-list case.
                if (!shown) {
                    val error = StringDecoder.decode("", "")
                    AppLog.log(error)
                    AdManager2.callback?.onRewardVideoShowFail(error)
                    ThinkingTracker.trackPoolEventDefault(AdEvent.AD_SHOW_FAIL)
                    AdManager2.postDismissLoading()
                }
            }
        }
        // Runs on every path, failure included, so its exception can arrive after the failure
        // callback has already fired.
        verifyPackages()
    }

    /**
     * Mirrors showRewardVideo but uses the native id list, the interstitial failure callback and
     * trackPoolValueDefault.
     */
    fun showInterstitial() {
        val channelIds = AdConfigFetcher.getNativeIdList()
        if (channelIds.isNullOrEmpty()) {
            val error = StringDecoder.decode("", "")
            AppLog.log(error)
            AdManager2.callback?.onInterstitialShowFail(error)
            ThinkingTracker.trackPoolValueDefault(AdEvent.AD_SHOW_FAIL)
            AdManager2.postDismissLoading()
        } else {
            // First pass: show an ad that is already loaded.
            var shown = false
            for (channelId in channelIds) {
                val channelName = AdTypeRegistry.typeNameOf(channelId)
                if (StringDecoder.decode("", "") == channelName) {
                    AppLog.log(
                        StringDecoder.decode("", "") + channelName +
                                StringDecoder.decode("", "")
                    )
                    continue
                }
                if (!AdPreloader.isReady(channelName)) {
                    AppLog.log(
                        StringDecoder.decode("", "") + channelName +
                                StringDecoder.decode("", "")
                    )
                    continue
                }
                AppLog.log(
                    StringDecoder.decode("", "") + channelName +
                            StringDecoder.decode("", "")
                )
                AdPreloader.dispatchEvent(channelName, StringDecoder.decode("", ""))
                shown = true
                break
            }
            // Second pass: request an ad from the first available provider.
            if (!shown) {
                for (channelId in channelIds) {
                    val channelName = AdTypeRegistry.typeNameOf(channelId)
                    val sdkName = adConfigs[channelName]?.business
                    if (!sdkInstances.containsKey(sdkName)) continue
                    if (sdkInstances[sdkName]?.isAvailable() != true) continue
                    AppLog.log(
                        StringDecoder.decode("", "") + channelName +
                                StringDecoder.decode("", "")
                    )
                    AdPreloader.requestAd(channelName, StringDecoder.decode("", ""))
                    shown = true
                    break
                }
                if (!shown) {
                    val error = StringDecoder.decode("", "")
                    AppLog.log(error)
                    AdManager2.callback?.onInterstitialShowFail(error)
                    ThinkingTracker.trackPoolValueDefault(AdEvent.AD_SHOW_FAIL)
                    AdManager2.postDismissLoading()
                }
            }
        }
        verifyPackages()
    }

    // Throws unless at least one configured package passes FoolTools.isCute; does nothing without a list.
    fun verifyPackages() {
        val packages = AdManager2.getFoolPackages() ?: return
        var matched = false
        for (pkg in packages) {
            // Entries are trimmed before the check, and the first match ends the loop; an empty
            // list leaves matched false and so throws.
            if (FoolTools.isCute(AdManager2.getApplication(), pkg!!.trim())) {
                matched = true
                break
            }
        }
        if (!matched) {
            throw IllegalArgumentException(StringDecoder.decode("", ""))
        }
        AppLog.log(StringDecoder.decode("", ""))
    }

    fun removeBanner() {
        // Cleared before the lookup, so the flag drops even when no banner is loaded or its
        // adapter is not an AdTask.
        isBannerVisible = false
        if (AdPreloader.loadedAds.containsKey(StringDecoder.decode("", ""))) {
            val banner = AdPreloader.loadedAds[StringDecoder.decode("", "")]
            // The stored entry is cast to SplashAdLoader; a missing entry gives null, and the
            // AdTask check below then fails.
            val task = (banner as SplashAdLoader?)?.adapter
            // Tracking and onBannerRemoved fire only when an AdTask adapter was actually told to
            // hide.
            if (task is AdTask) {
                task.hideBanner()
                ThinkingTracker.ignorePool(AdEvent.BANNER_REMOVED)
                AdManager2.callback?.onBannerRemoved()
            }
        }
    }

    fun initSdks(activity: Activity, config: SDKConfig, factory: AdProviderFactory) {
        // Cleared first, so repeated calls start from the four fixed entries below; sdkInstances
        // is not cleared, so providers from earlier calls stay and same-named ones are replaced.
        adConfigs.clear()
        adConfigs[StringDecoder.decode("", "")] = AdConfigBean(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), ""
        )
        adConfigs[StringDecoder.decode("", "")] = AdConfigBean(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), ""
        )
        adConfigs[StringDecoder.decode("", "")] = AdConfigBean(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), ""
        )
        adConfigs[StringDecoder.decode("", "")] = AdConfigBean(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), ""
        )
        // Logs each configured business and type, in insertion order.
        adConfigs.forEach { (_, adConfig) ->
            AppLog.log(
                StringDecoder.decode("", "") + adConfig.business + StringDecoder.decode("", "") + adConfig.type +
                        "]"
            )
        }
        // Only the first business receives an app key, taken trimmed from config; the other two
        // get an empty key.
        val needInit = arrayListOf(
            BusinessBean(StringDecoder.decode("", ""), config.isAppKey.trim()),
            BusinessBean(StringDecoder.decode("", ""), ""),
            BusinessBean(StringDecoder.decode("", ""), ""),
        )
        // A name for which the factory returns null is neither initialised nor stored, so its
        // channels are later skipped by each show method's request pass.
        needInit.forEach { bean ->
            val provider = factory.getProvider(bean.name)
            provider?.initSdk(activity, bean.appKey)
            provider?.let { sdkInstances[bean.name] = it }
        }
    }
}
