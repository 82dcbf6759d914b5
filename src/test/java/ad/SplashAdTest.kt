package ad

import ad.config.AdConfigFetcher
import ad.event.AdManager2
import ad.event.AdPreloader
import android.app.Activity
import android.os.Looper
import app.ads.appopen.AppOpenAdLoader
import app.core.PrefsStore
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.RecordingCallback
import testsupport.SdkState

/**
 * The splash (app-open) ad: SplashManager's rules, AppOpenAdLoader and the Google Mobile Ads stand-in.
 * On return to the foreground SplashManager stores the launch count under the hidden key "" (SplashManager.kt:60)
 * and its first rule reads the disable flag under the same key (:66 → AdManager2.kt:551): ClassCastException, every
 * time; so do the flag reads after the rotation count is stored (:212 → :172, :188). The tests start behind those
 * stops: the key "" emptied, SplashManager.tryLoadSplash called as the foreground would (launch count 0).
 */
@RunWith(RobolectricTestRunner::class)
class SplashAdTest {
    private val cb = RecordingCallback()

    @Before
    fun setUp() {
        SdkState.reset()
        SdkState.initialized(RuntimeEnvironment.getApplication())
        // registerSDKCallBack behind its stop (AdManager2.isMainProcess)
        AdManager2.start(Robolectric.buildActivity(Activity::class.java).setup().get(), cb)
        idle()
        AdConfigFetcher.parseSplashIds("""{"":[["1.0","ca-app-pub-1/low"],["3.0","ca-app-pub-1/high"]]}""")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun forgetSharedKey() = PrefsStore.getInstance().prefs.edit().remove("").commit()

    /** Runs the splash rules; "shown" (reported to the host), "loaded" (kept ready) or "none". */
    private fun launch(vararg rules: Int, forget: Boolean = true): String {
        AdConfigFetcher.parseSplashRules("""{"":${rules.toList()}}""")
        if (forget) forgetSharedKey()
        cb.calls.clear()
        SplashManager.tryLoadSplash()
        forgetSharedKey()
        idle()
        if (cb.calls.isNotEmpty()) {
            assertEquals(listOf("onRewardVideoShow(1)", "onRewardVideoFinish(1)"), cb.calls.takeLast(2))
            return "shown"
        }
        return if (AdPreloader.isReady("")) "loaded" else "none"
    }

    private fun age(ms: Long) {
        val ad = SplashManager::class.java.getDeclaredField("splashAd").apply { isAccessible = true }.get(null)
        AppOpenAdLoader::class.java.getDeclaredField("loadTimeMillis").apply { isAccessible = true }
            .run { set(ad, getLong(ad) - ms) }
    }

    @Test
    fun splashRulesDecideBetweenShowPreloadAndNothing() {
        assertEquals("none", launch(1, 0, 0))
        assertTrue(SplashManager.waitingFirstConfig)
        assertEquals("none", launch(0, 0, 0, 5)) // switched off
        WCommercialSDK.setSplashAdDisable(true)
        assertTrue(WCommercialSDK.isSplashAdDisable())
        assertEquals("none", launch(1, 0, 0, 5, forget = false))
        assertEquals("loaded", launch(1, 1, 0, 5)) // before its first launch: load only
        assertEquals("loaded", launch(1, 0, 2, 5)) // every 2nd launch, counted from launch 1: not launch 0
        assertEquals("shown", launch(1, 0, 1, 1)) // every launch
        assertEquals("loaded", launch(1, 0, 1, 1)) // daily cap 1: reached by that show
    }

    @Test
    fun attributionExpiryAndSplashIds() {
        AdManager2.initAdjust() // ThinkingTracker.init's call, behind init's stop
        assertEquals("loaded", launch(1, 1, 0, 5))
        assertEquals("loaded", launch(1, 0, 0, 5, 1)) // waits for attribution
        Adjust.attribution = AdjustAttribution()
        forgetSharedKey()
        Adjust.config.onAttributionChangedListener.onAttributionChanged(Adjust.attribution)
        idle()
        assertEquals(listOf("onAdjustCallBack(true)", "onRewardVideoShow(1)", "onRewardVideoFinish(1)"), cb.calls)

        age(4 * 3_600_000L - 60_000)
        assertTrue(AdPreloader.isReady(""))
        age(60_000) // an app-open ad expires four hours after its load
        assertFalse(AdPreloader.isReady(""))
        // The first id tried has the highest floor (the rotation count never passes the stops); an empty id
        // loads nothing.
        AdConfigFetcher.parseSplashIds("""{"":[["1.0","ca-app-pub-1/low"],["3.0"," "]]}""")
        assertEquals("none", launch(1, 0, 0, 5))
        AdConfigFetcher.parseSplashIds("""{"":[["3.0","ca-app-pub-1/high"],["1.0"," "]]}""")
        assertEquals("shown", launch(1, 0, 0, 5))
        AppOpenAdLoader().load("ca-app-pub-1/high", null) // a load with no callback to tell
    }
}
