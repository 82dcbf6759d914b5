/*
 * Follows SDK start-up: WCommercialSDK.init and registerSDKCallBack, the steps AdManager2.init
 * runs after its licence check, registration through AdManager2.start, and the lifecycle calls
 * forwarded to ad, analytics and attribution services. Each test starts from SdkState.reset. Where
 * a real step throws, the test asserts the exception and then calls the remaining steps itself, in
 * the same order, so their effects can be checked. Assertions read the static state those services
 * keep.
 */
package start

import ad.config.AdConfigFetcher
import ad.event.AdManager
import ad.event.AdManager2
import ad.event.AdPreloader
import ads.IronSourceManager
import android.app.Activity
import android.os.Looper
import app.ads.appopen.AppOpenManager
import app.core.AdIdHolder
import app.core.MainHandler
import app.core.PrefsStore
import app.core.ThinkingTracker
import app.billing.PurchaseManager
import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.WCommercialSDK
import com.ironsource.mediationsdk.IronSource
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import testsupport.RecordingCallback
import testsupport.SdkState

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val app = RuntimeEnvironment.getApplication()
    private val callback = RecordingCallback()

    @Before
    fun setUp() = SdkState.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun initRunsEachStartUpStepBehindItsStops() {
        // Both entry points stop at the hidden ActivityManager service name (AdManager2.isMainProcess).
        assertThrows(NullPointerException::class.java) { WCommercialSDK.init(app) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertThrows(NullPointerException::class.java) { WCommercialSDK.registerSDKCallBack(activity, callback) }

        // Behind it, with the configuration loaded behind the licence check, init stops at NetworkMonitor's service.
        val config = SdkState.initialized(app, SdkState.CONFIG_JSON.replace("\"isNeedPurchase\":true", "\"isNeedPurchase\":false"))
        // initialized is cleared first, and init is expected to set it back to true before it
        // throws, as the next assert checks.
        AdManager2.initialized = false
        assertThrows(NullPointerException::class.java) { AdManager2.init(app) }
        assertTrue(AdManager2.initialized)
        // The advertising id arrives from another thread, so the test polls for up to 30 s in 20
        // ms steps before asserting it is non-empty.
        val deadline = System.currentTimeMillis() + 30_000
        while (AdIdHolder.adId == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(AdIdHolder.adId!!.isNotEmpty())

        // The rest of init, as AdManager2.init goes on.
        ThinkingTracker.init(app, config.thConfig)
        ThinkingTracker.enableAutoTrack()
        SplashManager.register()
        PurchaseManager.initialize(app, config.gpConfig)
        // Seeds a show count of 3 so the delayed init's reset to 0 can be seen.
        PrefsStore.getInstance().putInt(3, PrefsStore.KEY_SHOW_COUNT)
        // Posted rather than called, so it runs only when the main looper is idled below, after
        // the synchronous checks.
        MainHandler.post { AdManager2.onDelayedInit() }

        assertEquals(AdIdHolder.adId, TDAnalytics.loginId)
        assertTrue(TDAnalytics.sInstances.containsKey("td-app"))
        assertEquals(34, TDAnalytics.autoTrackMask)
        // CONFIG_JSON holds the token as " adjtoken ", so Adjust receiving "adjtoken" shows the
        // value was trimmed.
        assertEquals("adjtoken", Adjust.config.appToken)
        // The delayed init resets the counters, then fetches the remote config, whose URL is hidden.
        assertThrows(IllegalArgumentException::class.java) { idle() }
        // AppOpenManager was initialized before the throw, and the show count seeded as 3 above is
        // back at 0.
        assertTrue(AppOpenManager.isInitialized)
        assertEquals(0, PrefsStore.getInstance().getInt(PrefsStore.KEY_SHOW_COUNT))
    }

    @Test
    fun registrationHandsOnAndStartsTheAdSdks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdManager2.start(activity, callback)
        // Before SdkState.initialized, start keeps nothing, so the callback stays null.
        assertNull("no registration before init", AdManager2.callback)

        SdkState.initialized(app)
        // Marks an attribution as pending and turns the fallback on. The second start then reports
        // onAdjustCallBack(true) and onBMSConfigCallBack(false, null) straight away.
        AdManager2::class.java.getDeclaredField("attributionPending").apply { isAccessible = true }.set(null, true)
        AdConfigFetcher.enableFallback()
        AdManager2.start(activity, callback)

        assertEquals(listOf("onAdjustCallBack(true)", "onBMSConfigCallBack(false, null)"), callback.calls)
        assertSame(IronSourceManager, AdManager.sdkInstances[""])
        // IronSourceManager is registered in sdkInstances, but no ad is loaded until the main
        // looper runs.
        assertTrue(AdPreloader.loadedAds.isEmpty())
        idle() // IronSource reports ready: the pending ads are loaded (every hidden ad type is "": one interstitial)
        assertTrue(IronSourceManager.isAvailable())
        assertTrue(AdPreloader.loadedAds[""]!!.isReady())
    }

    @Test
    fun hostLifecycleCallsReachTheirServices() {
        // getGaId returns the value stored in PrefsStore only once the SDK is initialized.
        assertEquals("", WCommercialSDK.getGaId())
        SdkState.initialized(app)
        PrefsStore.getInstance().putString("", "ga-id")
        assertEquals("ga-id", WCommercialSDK.getGaId())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        WCommercialSDK.onResume(activity)
        // onResume hands the activity to IronSource, and onPause clears it.
        assertSame(activity, IronSource.resumedActivity)
        WCommercialSDK.onPause(activity)
        assertNull(IronSource.resumedActivity)

        WCommercialSDK.showMediationDebugger()
        // The debugger call writes exactly one log entry under that tag.
        assertEquals(1, ShadowLog.getLogsForTag("AppLovinSdk(stand-in)").size)

        WCommercialSDK.setOpenLog(true)
        // setOpenLog maps directly onto AdManager2.isDebugMode.
        assertTrue(AdManager2.isDebugMode)
        WCommercialSDK.setOpenLog(false)
        assertFalse(AdManager2.isDebugMode)

        // onDestroy cancels the attribution timer: no onAdjustCallBack(false) ten seconds later.
        AdManager2.callback = callback
        AdManager2.startAttributionTimer()
        WCommercialSDK.onDestroy()
        // Eleven seconds passes the timer's ten-second delay. After onDestroy nothing fires, while
        // a restarted timer without onDestroy reports failure once.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        assertEquals(emptyList<String>(), callback.calls)
        AdManager2.startAttributionTimer()
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        assertEquals(listOf("onAdjustCallBack(false)"), callback.calls)
    }
}
