/*
 * Checks how Adjust events and attribution reach the host. AdjustTrackUtils forwards events to
 * Adjust, and ThinkingTracker.init registers an attribution listener plus a ten-second timer on
 * the main looper. start() rebuilds the config, sets AdManager2.callback and runs init, and
 * attribute() then fires the registered listener. Whichever comes first, the attribution or the
 * timeout, gives the single onAdjustCallBack report, and repeated attributions write the user
 * profile only once.
 */
package analytics

import ad.event.AdManager2
import android.app.Application
import android.os.Looper
import app.core.ThinkingTracker
import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustEvent
import com.example.ad_lib.sdk.AdjustTrackUtils
import com.example.ad_lib.sdk.WCommercialSDK
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testsupport.RecordingCallback
import testsupport.SdkState

/** AdjustTrackUtils, the attribution listener and the reward timer, into the Adjust stand-in and the host callback. */
@RunWith(RobolectricTestRunner::class)
class AdjustAttributionTest {
    private lateinit var app: Application
    private val callback = RecordingCallback()
    private val attribution = AdjustAttribution().apply { campaign = "summer"; creative = "group::cr42"; adid = "a1" }

    @Before
    fun setUp() {
        SdkState.reset()
        app = RuntimeEnvironment.getApplication()
    }

    /** AdManager2.init behind its NetworkMonitor stop: ThinkingTracker.init reaches AdManager2.initAdjust. */
    private fun start() {
        val config = SdkState.initialized(app)
        AdManager2.callback = callback // what registerSDKCallBack (start) leaves
        ThinkingTracker.init(app, config.thConfig)
        // idle() runs only tasks that are already due, so the ten-second timer posted by init
        // stays pending until a test advances the clock.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun attribute() {
        Adjust.attribution = attribution
        // config!! throws if init never registered Adjust, so this helper needs start() to have
        // run first.
        Adjust.config!!.onAttributionChangedListener.onAttributionChanged(attribution)
    }

    /**
     * getValue throws if init created no instance for the app id "td-app".
     */
    private fun profiles() = TDAnalytics.sInstances.getValue("td-app").userSetOnce

    @Test
    fun trackEventPassesEventsToAdjustAndRefusesNull() {
        SdkState.initialized(app)
        val event = AdjustEvent("evt")
        // Null is dropped before it reaches Adjust, so only the real event is recorded.
        AdjustTrackUtils.INSTANCE.trackEvent(null)
        AdjustTrackUtils.INSTANCE.trackEvent(event)
        assertEquals(listOf(event), Adjust.trackedEvents)
    }

    @Test
    fun attributionReportsTrueStopsTheTimerAndSetsTheProfileOnce() {
        start()
        assertEquals("adjtoken", Adjust.config!!.appToken)
        assertEquals("", WCommercialSDK.getUserPropertyCampaign())
        assertEquals("", WCommercialSDK.getUserPropertyCreative())
        attribute()
        // Passing the timer's deadline adds no false report, because the attribution already
        // stopped the timer.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(listOf("onAdjustCallBack(true)"), callback.calls)
        assertEquals("summer", WCommercialSDK.getUserPropertyCampaign())
        // the creative is the text after its last separator; the hidden "" is found at the last index
        assertEquals("2", WCommercialSDK.getUserPropertyCreative())
        attribute()
        assertEquals(1, profiles().size)
    }

    @Test
    fun noAttributionInTenSecondsReportsFalseAndALateOneOnlySetsTheProfile() {
        start()
        // One second short of the timeout, nothing has been reported yet.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS)
        assertTrue(callback.calls.isEmpty())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("onAdjustCallBack(false)"), callback.calls)
        // A late attribution leaves the callback list unchanged but still writes the profile.
        attribute()
        assertEquals(listOf("onAdjustCallBack(false)"), callback.calls)
        assertEquals(1, profiles().size)
    }

    @Test
    fun attributionKnownAtStartReportsTrueAtOnce() {
        // When the attribution is known before init, it is reported at once and the timer never
        // reports false.
        Adjust.attribution = attribution
        start()
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(listOf("onAdjustCallBack(true)"), callback.calls)
        assertEquals(1, profiles().size)
    }
}
