package ad

import ad.api.AdCallback
import ad.api.AdEventForwarder
import ad.api.AdTask
import ad.api.SplashAdLoader
import ad.config.AdConfigFetcher
import ad.event.AdEventReporter
import ad.event.AdManager
import ad.event.AdManager2
import ad.event.AdPreloader
import app.ads.appopen.AppOpenAdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.appopen.AppOpenAd
import ads.InterstitialAdManager
import ads.IronSourceManager
import ads.loading.LoadingDialog
import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import app.core.PrefsStore
import com.adjust.sdk.Adjust
import com.example.ad_lib.sdk.WCommercialSDK
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.impressionData.ImpressionData
import java.lang.ref.SoftReference
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import testsupport.RecordingCallback
import testsupport.SdkState

/**
 * Banner, interstitial and rewarded video from WCommercialSDK through AdManager2, AdManager, AdPreloader and
 * SplashAdLoader into the IronSource stand-in and back. Every ad-type name is hidden (""), so AdPreloader hands
 * type "" to SplashManager (AdPreloader.kt:113) and AdProvider.getAdByKey gives the interstitial for any key
 * (AdProvider.kt:61): where a test needs the banner or a named slot, [slot] builds what SplashAdLoader.load would.
 */
@RunWith(RobolectricTestRunner::class)
class AdJobsTest {
    private lateinit var activity: Activity
    private val cb = RecordingCallback()

    @Before
    fun setUp() {
        SdkState.reset()
        SdkState.initialized(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun advance(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** registerSDKCallBack behind its stop (AdManager2.isMainProcess); IronSource's ready preloads an interstitial. */
    private fun start(idle: Boolean = true) {
        AdManager2.start(activity, cb)
        if (idle) idle()
    }

    /** The key "" holds values of every type; reading another type throws (the stop). The test goes on from there. */
    private fun forgetSharedKey() = PrefsStore.getInstance().prefs.edit().remove("").commit()

    private fun dialogs() = ShadowDialog.getShownDialogs().size
    private fun banners() = activity.findViewById<ViewGroup>(android.R.id.content)!!.children
        .filterIsInstance<IronSourceBannerLayout>()
        .map { (it.layoutParams as FrameLayout.LayoutParams).gravity }.toList()

    /** SplashAdLoader.load's join for an ad whose hidden type name getAdByKey would have matched. */
    private fun slot(task: AdTask, id: String = "", delegate: AdCallback = AdEventReporter(id)) =
        SplashAdLoader(id, "", AdManager.adConfigs[""]).also {
            it.adapter = task
            it.callback = delegate
            AdPreloader.loadedAds[id] = it
            task.load("", AdEventForwarder("", it, delegate))
        }

    @Test
    fun bannerShowsWhereItsTypeSaysAndHideRemovesIt() {
        start()
        WCommercialSDK.showBannerAd(1)
        slot(IronSourceManager.createBanner())
        idle()
        assertEquals(listOf(Gravity.TOP), banners())
        WCommercialSDK.hideBannerAd()
        idle()
        assertEquals(emptyList<Int>(), banners())
        // AdEventReporter's switch never matches "": onBannerShow does not arrive.
        assertEquals(listOf("onBannerRemoved()"), cb.calls)
        WCommercialSDK.showBannerAd()
        AdPreloader.loadedAds[""]!!.show("") // the reloaded banner, as dispatchEvent shows a named type
        idle()
        assertEquals(listOf(Gravity.BOTTOM), banners())
    }

    @Test
    fun interstitialRulesGuardCountAndListDecideShowOrFail() {
        start()
        AdConfigFetcher.parseIdList("""{"":[1,2,2,0]}""") // enabled, first at call 2, then every 2nd call
        val dialogsSeen = mutableListOf<Int>()
        for (list in listOf(null, null, null, "[0,0,0,0]", "[1,0,0]")) {
            list?.let { AdConfigFetcher.parseIdList("""{"":$it}""") }
            WCommercialSDK.showInterAd()
            WCommercialSDK.showInterAd() // within 800 ms: dropped
            dialogsSeen += dialogs()
            Thread.sleep(800)
        }
        // A refusal names the numbers it compared; a pass shows the loading dialog, then AdManager fails for
        // want of interstitial ids and dismisses it.
        assertEquals(listOf(0, 1, 1, 1, 1), dialogsSeen)
        assertFalse((ShadowDialog.getLatestDialog() as LoadingDialog).isShowing)
        assertEquals(listOf("12", "", "12", "", "").map { "onInterstitialShowFail($it, 2)" }, cb.calls)
    }

    @Test
    fun preloadedInterstitialShowsThroughIronSourceReloadsAndCountsTowardsTheCap() {
        start()
        assertTrue(IronSource.isInterstitialReady())
        AdManager2.postShowLoading()
        AdPreloader.loadedAds[""]!!.show("") // behind AdPreloader.requestAd's "" branch
        assertFalse(IronSource.isInterstitialReady())
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(IronSource.isInterstitialReady()) // closed: release() loaded the next one
        forgetSharedKey() // the impression's revenue Float under "" (IronSourceManager.kt:235) vs the call counter
        AdConfigFetcher.parseIdList("""{"":[1,0,0,1]}""")
        WCommercialSDK.showInterAd()
        assertEquals(1, dialogs()) // one show a session: refused without a loading dialog
        assertEquals(listOf("onInterstitialShowFail(, 2)"), cb.calls)
    }

    @Test
    fun rewardAdIsServedByTheSplashAdAndReportsShowAndFinish() {
        start()
        AdConfigFetcher.parseAssetIntList("""{"":[1]}""")
        AdConfigFetcher.parseSplashIds("""{"":[["1.0","ca-app-pub-1/2"]]}""")
        WCommercialSDK.showRewardAd()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        forgetSharedKey() // the splash rotation count (SplashManager.kt:212) vs the disable flag read at :172
        idle()
        assertEquals(listOf("onRewardVideoShow(1)", "onRewardVideoFinish(1)"), cb.calls)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun rewardedVideoLoadsShowsRewardsAndClosesThenReloads() {
        start()
        val heard = Heard() // in AdEventReporter's place: its switch never matches ""
        val ad = slot(IronSourceManager.createRewardVideo()!!, delegate = heard)
        idle()
        ad.show("")
        idle()
        assertEquals(listOf("loadStarted", "loadSucceeded", "shown", "completed", "loadStarted", "closed(true)", "loadSucceeded"), heard.calls)
        heard.calls.clear()
        IronSource.rewardedVideoListener.run { onAdOpened(null); onAdClosed(null) } // closed before its reward
        advance(299) // time for a late reward
        assertEquals(listOf("shown"), heard.calls)
        advance(1)
        assertEquals(listOf("shown", "closed(false)"), heard.calls)
    }

    @Test
    fun withoutAReadySdkEveryJobFails() {
        SdkState.initialized(RuntimeEnvironment.getApplication(), SdkState.CONFIG_JSON.replace(" iskey ", " "))
        start() // an empty IronSource app key: the SDK never starts
        AdConfigFetcher.parseIdList("""{"":[1,0,0,0]}""")
        AdConfigFetcher.parseNativeIds("""{"":[2]}""")
        AdConfigFetcher.parseAssetIntList("""{"":[1]}""")
        WCommercialSDK.showBannerAd()
        WCommercialSDK.showInterAd()
        WCommercialSDK.showRewardAd()
        AdPreloader.loadAd(true, "", "") // what requestAd does for a named type not yet loaded
        idle()
        assertEquals(
            listOf("onBannerShowFail()", "onInterstitialShowFail(, 2)", "onRewardVideoShowFail(, 1)",
                "onInterstitialShowFail(IronSource is not initialized, 1)"), cb.calls)
        assertEquals(2, dialogs())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        AdManager2.currentActivity = SoftReference(null)
        slot(IronSourceManager.createRewardVideo()!!) // no activity: its reporter hears the failure with no message
    }

    @Test
    fun silentLoadTimesOutAfter10sAndFreesItsTaskAfter60s() {
        start()
        WCommercialSDK.showBannerAd()
        AdManager2.currentActivity = SoftReference(null) // no activity: BannerAd's load stays LOADING, unanswered
        val banner = slot(IronSourceManager.createBanner())
        AdManager2.currentActivity = SoftReference(activity)
        AdManager2.postShowLoading()
        banner.show("") // not ready: SplashAdLoader's 10 s timer, and a reload refused while LOADING
        advance(9_999)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        advance(1)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        advance(49_000)
        banner.show("")
        idle()
        assertEquals(emptyList<Int>(), banners())
        advance(1_000) // AdTask's 60 s loading timeout frees the task
        banner.show("")
        idle()
        assertEquals(listOf(Gravity.BOTTOM), banners())
    }

    @Test
    fun failedLoadIsReleasedAfterABackOff() {
        // 2^n s after the n-th failure (at most 64 s). Behind the comparison with the hidden placement id
        // (AdEventForwarder.kt:81), which every slot the code makes fails, a named slot shows it.
        AdManager2.currentActivity = SoftReference(activity) // not started: IronSource refuses every load
        val heard = Heard()
        slot(InterstitialAdManager(), "inter", heard)
        val failures = mutableListOf<Int>()
        for (wait in listOf(0L, 1_999, 1, 4_000, 8_000)) {
            advance(wait)
            failures += heard.calls.count { it == "loadFailed" }
        }
        assertEquals(listOf(1, 1, 2, 3, 4), failures)
    }

    @Test
    fun preloadingTickLoadsWhatIsMissing() {
        start()
        AdPreloader.loadedAds.clear()
        AdPreloader.scheduleTick() // as AdPreloader's init does (the looper starts empty in each test)
        advance(44_999)
        assertTrue(AdPreloader.loadedAds.isEmpty())
        advance(1)
        assertTrue(AdPreloader.loadedAds[""]!!.isReady())
    }

    @Test
    fun impressionsAndPaidEventsReportRevenue() {
        start()
        Firebase.analytics.events.clear()
        // The three hidden business names start IronSourceManager three times: one listener stands for them.
        val impressions = IronSource.impressionDataListeners.first()
        val logged = mutableListOf<Int>()
        repeat(3) {
            impressions.onImpressionSuccess(ImpressionData("interstitial", "inst", "net", 0.006, "pl"))
            logged += Firebase.analytics.events.size
        }
        // Two events an impression; the accumulated revenue reaching 0.01 adds one and starts again.
        assertEquals(listOf(2, 5, 7), logged)
        val revenue = Adjust.trackedAdRevenues.last()
        assertEquals(listOf(0.006, "net", "interstitial", "pl"),
            listOf(revenue.revenue, revenue.adRevenueNetwork, revenue.adRevenueUnit, revenue.adRevenuePlacement))

        forgetSharedKey() // both networks accumulate under the hidden key ""
        Firebase.analytics.events.clear()
        val loader = AppOpenAdLoader().apply { load("ca-app-pub-1/2", Heard()) }
        idle() // the paid-event listener AppOpenAdLoader set on its ad:
        val paid = (AppOpenAdLoader::class.java.getDeclaredField("appOpenAd").apply { isAccessible = true }
            .get(loader) as AppOpenAd).onPaidEventListener
        logged.clear()
        repeat(2) {
            paid.onPaidEvent(AdValue(6_000, "USD", 1))
            logged += Firebase.analytics.events.size
        }
        assertEquals(listOf(1, 3), logged)
        val paidRevenue = Adjust.trackedAdRevenues.last()
        assertEquals(listOf(0.006, "USD", "stand-in"),
            listOf(paidRevenue.revenue, paidRevenue.currency, paidRevenue.adRevenueNetwork))
    }

    private class Heard : AdCallback {
        val calls = mutableListOf<String>()
        override fun onLoadStarted() { calls += "loadStarted" }
        override fun onCompleted(placement: String?) { calls += "completed" }
        override fun onClick(placement: String?) { calls += "click" }
        override fun onShown(placement: String?) { calls += "shown" }
        override fun onLoadFailed(code: Int?, message: String?, seconds: Float?) { calls += "loadFailed" }
        override fun onError(code: Int?, message: String?, detail: String?) { calls += "showFailed" }
        override fun onLoadSucceeded(adapter: AdTask?, seconds: Float?) { calls += "loadSucceeded" }
        override fun onClosed(dismissed: Boolean, placement: String?) { calls += "closed($dismissed)" }
    }
}
