/*
 * Keeps one loader per ad type and, on a repeating 45-second main-thread timer that starts when
 * the object is first initialized, preloads each type that has a config in AdManager.adConfigs,
 * has no loader yet, and whose config's business maps to an available SDK in
 * AdManager.sdkInstances. requestAd and dispatchEvent send one special type straight to
 * SplashManager and every other type to its stored loader's show. requestAd also loads on demand
 * when no loader exists, and isReady follows the same split. handleCommand turns an action string
 * into a ThinkingTracker call, using AdTypeRegistry to convert the type name into a numeric id.
 */
package ad.event

import ad.api.SplashAdLoader
import app.core.AdEvent
import app.core.AppLog
import app.core.MainHandler
import app.core.ThinkingTracker
import com.example.ad_lib.ad.SplashManager
import decoder.StringDecoder

object AdPreloader {

    /**
     * An entry is stored as soon as load() has been started, so a present key does not mean the ad
     * is ready; isReady must be used for that. This object never removes entries, so once a type
     * has a loader the timer never preloads it again.
     */
    val loadedAds = mutableMapOf<String, SplashAdLoader>()

    /**
     * The first timed preload pass runs 45 seconds after the object is first used.
     */
    init { scheduleTick() }

    /**
     * Each of the five blocks applies the same test to one type: it has a config, it has no loader
     * yet, and the SDK registered under the config's business exists and reports isAvailable. Only
     * then does the block preload it with normalLoad false.
     */
    fun checkPendingAds() {
        if (AdManager.adConfigs.containsKey(StringDecoder.decode("", ""))
            && !loadedAds.containsKey(StringDecoder.decode("", ""))) {
            val cfg = AdManager.adConfigs[StringDecoder.decode("", "")]
            if (AdManager.sdkInstances.containsKey(cfg?.business)) {
                val sdk = AdManager.sdkInstances[cfg?.business]
                if (sdk != null && sdk.isAvailable()) {
                    loadAd(normalLoad = false, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
            }
        }
        if (AdManager.adConfigs.containsKey(StringDecoder.decode("", ""))
            && !loadedAds.containsKey(StringDecoder.decode("", ""))) {
            val cfg = AdManager.adConfigs[StringDecoder.decode("", "")]
            if (AdManager.sdkInstances.containsKey(cfg?.business)) {
                val sdk = AdManager.sdkInstances[cfg?.business]
                if (sdk != null && sdk.isAvailable()) {
                    loadAd(normalLoad = false, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
            }
        }
        if (AdManager.adConfigs.containsKey(StringDecoder.decode("", ""))
            && !loadedAds.containsKey(StringDecoder.decode("", ""))) {
            val cfg = AdManager.adConfigs[StringDecoder.decode("", "")]
            if (AdManager.sdkInstances.containsKey(cfg?.business)) {
                val sdk = AdManager.sdkInstances[cfg?.business]
                if (sdk != null && sdk.isAvailable()) {
                    loadAd(normalLoad = false, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
            }
        }
        if (AdManager.adConfigs.containsKey(StringDecoder.decode("", ""))
            && !loadedAds.containsKey(StringDecoder.decode("", ""))) {
            val cfg = AdManager.adConfigs[StringDecoder.decode("", "")]
            if (AdManager.sdkInstances.containsKey(cfg?.business)) {
                val sdk = AdManager.sdkInstances[cfg?.business]
                if (sdk != null && sdk.isAvailable()) {
                    loadAd(normalLoad = false, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
            }
        }
        if (AdManager.adConfigs.containsKey(StringDecoder.decode("", ""))
            && !loadedAds.containsKey(StringDecoder.decode("", ""))) {
            val cfg = AdManager.adConfigs[StringDecoder.decode("", "")]
            if (AdManager.sdkInstances.containsKey(cfg?.business)) {
                val sdk = AdManager.sdkInstances[cfg?.business]
                if (sdk != null && sdk.isAvailable()) {
                    loadAd(normalLoad = false, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
            }
        }
    }

    fun scheduleTick() {
        // tick reposts itself through this call, which gives a fixed 45-second cycle that nothing
        // in this object cancels.
        MainHandler.handler.postDelayed(::tick, 45_000L)
    }

    fun tick() {
        AppLog.log(StringDecoder.decode("", ""))

        checkPendingAds()
        // Rescheduling after the check means one pass finishes before the next is queued; if
        // checkPendingAds throws, the cycle stops.
        scheduleTick()
    }

    /**
     * This only shows ads and never loads them, so a type without a loader does nothing.
     */
    fun dispatchEvent(type: String, scene: String) {
        if (type == StringDecoder.decode("", "")) {
            SplashManager.showWithPlacement(scene)
        } else {
            loadedAds[type]?.show(scene)
        }
    }

    fun isReady(type: String): Boolean {
        if (type == StringDecoder.decode("", "")) return SplashManager.isAdReady()
        // A loader that exists but is not ready yields false.
        if (loadedAds.containsKey(type)) return loadedAds[type]?.isReady() == true
        return false
    }

    fun loadAd(
        normalLoad: Boolean,
        type: String,
        scene: String
    ) {
        val reporter = AdEventReporter(type)
        val config = AdManager.adConfigs[type]
        if (config != null) {
            // Any earlier loader for the same type is replaced in the map by the new one.
            val loader = SplashAdLoader(type, scene, config)
            loader.load(reporter, normalLoad)
            loadedAds[type] = loader
        } else {
            AppLog.log(StringDecoder.decode("", ""))
        }
    }

    fun requestAd(type: String, scene: String) {
        if (type == StringDecoder.decode("", "")) {
            SplashManager.showWithPlacement(scene)
            return
        }

        if (loadedAds.containsKey(type)) {
            loadedAds[type]?.show(scene)
        } else {
            // On a miss the ad is loaded with normalLoad true and the scene is passed along.
            loadAd(normalLoad = true, type, scene)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun handleCommand(
        action: String?,
        type: String,
        eventName: AdEvent,
        revenue: Float? = null,
        adCount: Int? = null,
        adTypeName: String? = StringDecoder.decode("", "")
    ) {
        // An action that matches no branch is silently ignored.
        when (action) {
            StringDecoder.decode("", "") -> {
                // typeIdOf gives 0 for a type name it does not know.
                ThinkingTracker.trackPoolValue(eventName, AdTypeRegistry.typeIdOf(type))
            }
            StringDecoder.decode("", "") -> {
                ThinkingTracker.trackPoolValueDefault(eventName)
            }
            StringDecoder.decode("", "") -> {
                ThinkingTracker.trackPoolEvent(eventName, AdTypeRegistry.typeIdOf(type))
            }
            StringDecoder.decode("", "") -> {
                ThinkingTracker.trackPoolEventDefault(eventName)
            }
            StringDecoder.decode("", "") -> {
                ThinkingTracker.ignorePool(eventName)
            }
        }
    }
}
