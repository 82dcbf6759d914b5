/*
 * Checks what StatisticsUtils and ThinkingTracker send to the ThinkingData instance for app id
 * "td-app". That covers events and their properties, level events, once-only user properties,
 * formatted times, the login and auto-track setup, log switching, and the values the ad pool,
 * share and billing jobs attach. Each test resets SdkState and moves the JVM default zone to
 * Asia/Tokyo, so times taken from the configured zone differ visibly from the device zone, and
 * @After restores the zone saved when the test instance was built. A share result reported before
 * ThinkingTracker.init sends nothing.
 */
package analytics

import ad.config.AdConfigFetcher
import ad.event.AdManager2
import ad.event.AdPreloader
import android.app.Application
import app.billing.PurchaseManager
import app.core.AdEvent
import app.core.AdIdHolder
import app.core.ShareHelper
import app.core.ThinkingTracker
import app.core.TimestampUtil
import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.adjust.sdk.LogLevel
import com.example.ad_lib.sdk.StatisticsUtils
import com.example.ad_lib.sdk.WCommercialSDK
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.Date
import java.util.TimeZone
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.SdkState

/** StatisticsUtils and ThinkingTracker into the ThinkingData stand-in (TDAnalytics, ThinkingAnalyticsSDK). */
@RunWith(RobolectricTestRunner::class)
class ThinkingTrackerTest {
    private lateinit var app: Application
    /**
     * This is read at construction, before setUp changes the default, so restoreZone can put the
     * JVM-wide zone back for later tests.
     */
    private val zone = TimeZone.getDefault()
    private fun td() = TDAnalytics.sInstances.getValue("td-app")

    @Before
    fun setUp() {
        SdkState.reset()
        app = RuntimeEnvironment.getApplication()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
    }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun statisticsUtilsEventsLevelsAndUserPropertiesReachThinkingData() {
        SdkState.initialized(app)
        StatisticsUtils.trackEvent("open", """{"stage":3}""")
        // Malformed JSON drops the event, so only "open" and "close" are recorded.
        StatisticsUtils.trackEvent("broken", "{stage")
        StatisticsUtils.trackEvent("close")
        val td = td()
        assertEquals(listOf("open", "close"), td.events.map { it.name })
        assertEquals(3, td.events[0].properties.getInt("stage"))
        // the dynamic super property (hidden key) is the device's short time zone name
        assertEquals("JST", td.events[1].properties.getString(""))

        td.events.clear()
        with(StatisticsUtils) {
            trackLevelEnter(1); trackLevelFail(2); trackLevelProp(3); trackLevelRetry(4)
            trackLevelRevive(5); trackLevelStart(6); trackLevelWin(7)
        }
        // Seven level calls send one event each, and the property runs from 100001 to 100007 in
        // call order.
        assertEquals((100001..100007).toList(), td.events.map { it.properties.getInt("") })

        StatisticsUtils.trackUserProperty(JSONObject().put("vip", true))
        StatisticsUtils.trackUserProperty("""{"coins":5}""")
        // Text that is not JSON sets nothing, so only the two JSON writes remain.
        StatisticsUtils.trackUserProperty("coins")
        assertEquals(listOf("""{"vip":true}""", """{"coins":5}"""), td.userSetOnce.map { it.toString() })
    }

    @Test
    fun timesUseTheConfigTimeZoneAndTheSdkFollowsThinkingConfig() {
        // no ThinkingConfig: no sdk, nothing sent, no time string
        SdkState.initialized(app, SdkState.CONFIG_JSON.replace(Regex(""""thConfig":\{[^}]*\}"""), """"thConfig":null"""))
        assertNull(StatisticsUtils.thinkingAnalyticsSDK)
        assertEquals("", StatisticsUtils.getTimeByTimeMillis(0))
        assertTrue(TDAnalytics.sInstances.isEmpty() && Adjust.config == null)
        // an empty app id: disabled, but Adjust still starts
        SdkState.initialized(app, SdkState.CONFIG_JSON.replace("td-app", ""))
        assertNull(StatisticsUtils.thinkingAnalyticsSDK)
        assertTrue(TDAnalytics.sInstances.isEmpty())
        assertEquals("adjtoken", Adjust.config!!.appToken)

        SdkState.initialized(app)
        // With the full config, the SDK that StatisticsUtils holds is the same instance created
        // for "td-app".
        assertSame(StatisticsUtils.thinkingAnalyticsSDK, td())
        // the hidden time zone name gives GMT, not the device's zone
        assertEquals("1970-01-01 00:00:00.000", StatisticsUtils.getTimeByTimeMillis(0))
        // 1500 ms after the epoch formats as 00:00:01.500, which shows the millisecond field.
        assertEquals("1970-01-01 00:00:01.500", StatisticsUtils.getTimeByDate(Date(1500)))
        // TimestampUtil's pattern is hidden: an empty pattern formats to an empty string
        assertEquals("", TimestampUtil.currentTimestamp())
    }

    @Test
    fun initLogsInWithTheAdvertisingIdSetsUpThinkingDataAndStartsAdjust() {
        val config = SdkState.initialized(app)
        // AdManager2.init: fetch the ad id, then (behind its NetworkMonitor stop) ThinkingTracker.init and auto-track
        AdIdHolder.fetchAdId(app)
        // fetchAdId finishes off the test thread, so this polls for up to 30 seconds (30e9 ns) for
        // the id, because init logs in with it.
        val deadline = System.nanoTime() + 30_000_000_000L
        while (AdIdHolder.adId == null && System.nanoTime() < deadline) Thread.sleep(10)
        ThinkingTracker.init(app, config.thConfig)
        ThinkingTracker.enableAutoTrack()
        val adId = AdvertisingIdClient.getAdvertisingIdInfo(app).id
        assertEquals(adId, TDAnalytics.loginId)
        assertEquals(34, TDAnalytics.autoTrackMask)
        assertEquals(4, TDAnalytics.thirdPartySharingMask)
        assertEquals(LogLevel.SUPRESS, Adjust.config!!.logLevel)
        StatisticsUtils.trackEvent("open")
        // Sent events carry the login id as their account id.
        assertEquals(adId, td().events.single().accountId)

        // log switch: the remote log mode (1 by default), or debug mode
        assertTrue(TDAnalytics.logEnabled)
        // A remote log mode of 0 turns ThinkingData logging off, and after setOpenLog(true) the
        // same config turns it back on.
        AdConfigFetcher.parseIntervals("""{"":0}""")
        assertFalse(TDAnalytics.logEnabled)
        WCommercialSDK.setOpenLog(true)
        AdConfigFetcher.parseIntervals("""{"":0}""")
        assertTrue(TDAnalytics.logEnabled)
    }

    @Test
    fun trackingCallsOfTheOtherJobsSendOnlyOnceEnabledAndPoolOnlyShows() {
        val config = SdkState.initialized(app)
        ShareHelper.onActivityResult(999999, 0, null)
        // A share result before ThinkingTracker.init creates no instance.
        assertTrue(TDAnalytics.sInstances.isEmpty())

        ThinkingTracker.init(app, config.thConfig)
        PurchaseManager.initialize(app, config.gpConfig)
        AdManager2.showRewardVideo() // REQUEST and FAILED of the reward video: not sent
        AdPreloader.handleCommand("", "", AdEvent.SHOW) // hidden action and type: trackPoolValue(SHOW, 1)
        AdPreloader.handleCommand("", "", AdEvent.CLOSE)
        ShareHelper.onActivityResult(999999, 0, null) // system share: code 4
        ThinkingTracker.trackMetrics(990.0, 1, "coins", "USD") // the config's price wins the hidden key
        ThinkingTracker.trackMetrics(990.0, 1, "gems", "USD")
        ThinkingTracker.trackDetails("coins", "USER_CANCELED", "cancelled")
        ThinkingTracker.trackMessage("coins")
        // Six values arrive, one per sending call in order: 1 from the pool SHOW (CLOSE sends
        // none), 4 from the share, the 0.99f price and then "USD" from the two trackMetrics calls,
        // and finally "cancelled" and "coins".
        assertEquals(listOf<Any>(1, 4, 0.99f, "USD", "cancelled", "coins"), td().events.map { it.properties.get("") })
    }
}
