/*
 * Wraps the ThinkingData analytics SDK in a process-wide singleton. init checks the config, builds
 * a TDConfig, starts the SDK, stores the instance in sdk and sets enabled. Most public methods
 * check enabled before doing any work. When the config is missing or incomplete, init leaves
 * enabled false and only starts Adjust through AdManager2, so later tracking calls return early.
 * Most track methods build a JSONObject of properties and send it through getSdk, which lazily
 * runs init from AdManager2's loaded config while sdk is still null.
 */
package app.core

import ad.event.AdManager2
import android.app.Application
import android.text.TextUtils
import app.billing.PurchaseManager
import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.TDConfig
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK
import com.example.ad_lib.sdk.bean.ThinkingConfig
import debug.DebugSettings
import org.json.JSONException
import org.json.JSONObject
import decoder.StringDecoder
import java.util.Date
import java.util.TimeZone

object ThinkingTracker {
    /**
     * Read back from TDAnalytics.sInstances after init; stays null until init succeeds, and getSdk
     * hides it whenever enabled is false.
     */
    @JvmField
    var sdk: ThinkingAnalyticsSDK? = null
    /**
     * Written only by init: true once the config has both an app id and a server URL, false
     * otherwise.
     */
    @JvmField
    var enabled = false

    fun ignorePool(pool: AdEvent) {}
    fun ignorePair(
        first: String,
        second: String
    ) {
    }

    fun ignorePoolOnce(pool: AdEvent) {}
    fun ignorePoolAll(pool: AdEvent) {}
    fun ignoreText(text: String) {}
    
    fun enableAutoTrack() {
        // Returns early so auto-tracking is never switched on when init has not enabled analytics.
        if (!enabled) return
        // Bit mask of the auto-tracked event types
        TDAnalytics.enableAutoTrack(34)
    }
    fun init(
        app: Application,
        config: ThinkingConfig?
    ) {
        // A null config, or an empty app_id or server_url, takes the disabled path.
        if (config == null || TextUtils.isEmpty(config.app_id) || TextUtils.isEmpty(
                config.server_url
            )
        ) {
            enabled = false
            AppLog.log(StringDecoder.decode("", ""))
            // initAdjust is also called at the end of the enabled path, so it runs whether or not
            // analytics is configured.
            AdManager2.initAdjust()
            return
        }
        // Set before the remaining setup because updateLogEnabled and loginUser below return early
        // while enabled is false.
        enabled = true
        // Both values are trimmed so surrounding whitespace in the config does not reach the SDK.
        val tdConfig =
            TDConfig.getInstance(
                app,
                config.app_id.trim(),
                config.server_url.trim())
        tdConfig.setDefaultTimeZone(
            TimeZone.getTimeZone(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
        )
        tdConfig.setMode(TDConfig.ModeEnum.NORMAL)

        TDAnalytics.init(tdConfig)
        // The instance is looked up by the config's name, so this lookup only works after
        // TDAnalytics.init above has registered it.
        sdk = TDAnalytics.sInstances[tdConfig.getName()]
        AppLog.log(StringDecoder.decode("", ""))
        ignoreText(StringDecoder.decode("", ""))
        updateLogEnabled()
        TDAnalytics.calibrateTime(System.currentTimeMillis())
        // Needs enabled already true; it logs in with the stored ad id.
        loginUser()
        TDAnalytics.enableThirdPartySharing(4)
        AdManager2.initAdjust()
        // Registered last; the SDK calls this provider when events are tracked, so each event
        // carries the time zone name current at that moment.
        TDAnalytics.setDynamicSuperProperties { getDynamicProperties() }
    }

    /**
     * Returns one property holding the default time zone's standard-time name in short style
     * (false means no daylight name, 0 is TimeZone.SHORT). If put fails, an empty object is
     * returned.
     */
    fun getDynamicProperties(): JSONObject {
        val properties = JSONObject()
        try {
            properties.put(
                StringDecoder.decode("", ""),
                TimeZone.getDefault().getDisplayName(false, 0)
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return properties
    }

    /**
     * While sdk is null, each call retries init with AdManager2's loaded config. A null config or
     * thConfig leaves sdk null. The result is null whenever enabled is false, even if sdk was set.
     */
    fun getSdk(): ThinkingAnalyticsSDK? {
        if (sdk == null) {
            val config = AdManager2.loadConfig()
            if (config != null) {
                val thConfig = config.thConfig
                if (thConfig != null) {
                    init(AdManager2.getApplication(), thConfig)
                }
            }
        }
        return if (enabled) sdk else null
    }


    fun loginUser() {
        // Uses the ad id as the SDK account id; when the ad id is null or empty no login call is
        // made.
        if (!enabled) return
        val adId = AdIdHolder.loadAdId()
        if (!TextUtils.isEmpty(adId)) {
            TDAnalytics.login(adId)
        }
    }

    fun trackPoolEvent(
        pool: AdEvent,
        typeId: Int?
    ) {
        // Only the pool whose ordinal is 5 is reported; every other pool sends nothing. A null
        // typeId makes JSONObject.put remove the key, so the event is sent without that property.
        if (!enabled) return
        val properties = JSONObject()
        try {
            if (pool.ordinal == 5) {
                properties.put(StringDecoder.decode("", ""), typeId)
                val tracker = getSdk()
                tracker?.track(
                    StringDecoder.decode(
                        "",
                        ""
                    ), properties
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun trackPoolEventDefault(pool: AdEvent) {
        trackPoolEvent(pool, 1)
    }

    fun trackPoolValueDefault(pool: AdEvent) {
        trackPoolValue(pool, 2)
    }

    /**
     * Public so it can be rerun after the debug flag or log mode changes; it does nothing while
     * analytics is disabled.
     */
    fun updateLogEnabled() {
        if (!enabled) return
        // Logging is on when debug mode is set or the log mode is 1
        var logEnabled = true
        if (!AdManager2.isDebugMode) {
            if (DebugSettings.getLogMode() != 1) {
                logEnabled = false
            }
        }
        TDAnalytics.enableLog(logEnabled)
    }

    fun trackPoolValue(
        pool: AdEvent,
        typeId: Int?
    ) {
        // Same gating as trackPoolEvent: only ordinal 5 is sent, and here the track call sits
        // inside the try, so a failed put means no event.
        if (!enabled) return
        val properties = JSONObject()
        try {
            if (pool.ordinal == 5) {
                properties.put(StringDecoder.decode("", ""), typeId)
                val tracker = getSdk()
                tracker?.track(
                    StringDecoder.decode(
                        "",
                        ""
                    ), properties
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getTimeString(date: Date): String {
        // Formatting goes through the SDK, which uses the time zone set in init. Calling this may
        // trigger init through getSdk. An empty string is returned when the SDK is unavailable or
        // yields null.
        val tracker = getSdk()
        var timeString: String? = null
        if (tracker != null) {
            timeString = tracker.getTimeString(date)
        }
        return if (timeString != null) timeString else ""
    }

    fun trackPoolWithOptions(
        pool: AdEvent,
        value: Float? = null,
        code: Int? = null,
        message: String? = StringDecoder.decode("", ""),
        typeId: Int? = null
    ) {
        ignorePoolOnce(pool)
    }

    fun trackMessage(str: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(
                StringDecoder.decode("", ""),
                str
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The track call is outside the try, so a failed put still sends the event with whatever
        // properties were added before it.
        val tracker = getSdk()
        tracker?.track(
            StringDecoder.decode(
                "",
                ""
            ), properties
        )
    }

    fun trackDetails(
        first: String,
        second: String,
        third: String
    ) {
        // Sends the three strings as separate properties of one event, in the order first, second,
        // third.
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), first)
            properties.put(StringDecoder.decode("", ""), second)
            properties.put(StringDecoder.decode("", ""), third)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val tracker = getSdk()
        tracker?.track(
            StringDecoder.decode(
                "",
                ""
            ), properties
        )
    }

    fun trackText(str: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(
                StringDecoder.decode("", ""),
                str
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val tracker = getSdk()
        tracker?.track(
            StringDecoder.decode(
                "",
                ""
            ), properties
        )
    }

    fun trackCount(i: Int) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(
                StringDecoder.decode("", ""),
                i
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val tracker = getSdk()
        tracker?.track(
            StringDecoder.decode(
                "",
                ""
            ), properties
        )
    }

    fun trackNumber(i: Int) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(
                StringDecoder.decode("", ""),
                i
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val tracker = getSdk()
        tracker?.track(
            StringDecoder.decode(
                "",
                ""
            ), properties
        )
    }

    fun trackIntAndText(
        i: Int,
        str: String
    ) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), i)
            properties.put(StringDecoder.decode("", ""), str)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val tracker = getSdk()
        tracker?.track(
            StringDecoder.decode(
                "",
                ""
            ), properties
        )
    }

    fun trackMetrics(
        d: Double,
        i: Int,
        skuDetails: String,
        currency: String
    ) {
        // Adds the int, the double and the currency, then the stored price for skuDetails if
        // PurchaseManager.prices has that key.
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), i)
            properties.put(StringDecoder.decode("", ""), d)
            properties.put(StringDecoder.decode("", ""), currency)
            val prices = PurchaseManager.prices
            if (prices.containsKey(skuDetails)) {
                val str = prices[skuDetails]
                // A stored "4.99" becomes 4.99f; a null value gives null, which put treats as
                // removal. toFloat throws NumberFormatException on non-numeric text, and only
                // JSONException is caught here, so that exception reaches the caller.
                val f: Float? = if (str != null) java.lang.Float.valueOf(str.toFloat()) else null
                properties.put(
                    StringDecoder.decode("", ""),
                    f
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val tracker = getSdk()
        tracker?.track(
            StringDecoder.decode(
                "",
                ""
            ), properties
        )
    }

    fun setUserProfile(
        campaign: String,
        creative: String,
        adid: String
    ) {
        if (!enabled) return
        // Once the stored flag is true, the profile is never sent again.
        if (PrefsStore.getInstance().getBoolean(StringDecoder.decode("", ""))) {
            return
        }
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), campaign)
            properties.put(StringDecoder.decode("", ""), creative)
            // The ad id property is added only when adid is non-empty; campaign and creative are
            // always added.
            if (!TextUtils.isEmpty(adid)) {
                properties.put(StringDecoder.decode("", ""), adid)
            }
            properties.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            // The flag is written before getSdk is called, so if the SDK is unavailable below, the
            // profile is not retried on later calls.
            PrefsStore.getInstance().putBoolean(true, StringDecoder.decode("", ""))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val tracker = getSdk()
        // user_setOnce only sets user properties that do not already have a value on the analytics
        // side.
        tracker?.user_setOnce(properties)
    }


}
