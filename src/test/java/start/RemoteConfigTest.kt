/*
 * Tests remote config fetching in AdConfigFetcher: the 30-minute throttle, the response path to
 * the host callback and online config, the sorted splash ids, the failure path with fallback and
 * exponential retry, and the tolerant parsers. The fetcher's private OkHttp client and its
 * anonymous response callback are reached by reflection and run against a loopback MockWebServer.
 * Retries are observed through the main looper: advancing one millisecond past the delay makes the
 * retry build the request again, which throws IllegalArgumentException.
 */
package start

import ad.config.AdConfigFetcher
import ad.event.AdManager2
import android.os.Looper
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.WCommercialSDK
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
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

/**
 * fetchConfig builds its request from a hidden URL, so the request never leaves (IllegalArgumentException at
 * Request.Builder().url). These tests start behind that line: the fetcher's own client and response callback, with
 * the request pointed at a mock server on this machine.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val callback = RecordingCallback()

    @Before
    fun setUp() {
        SdkState.reset()
        SdkState.initialized(RuntimeEnvironment.getApplication())
    }

    /**
     * Instantiates fetchConfig's anonymous Callback class by its nested class name through a
     * no-argument constructor. This breaks if that class is renamed or starts taking constructor
     * arguments.
     */
    private fun fetcherCallback(): Callback =
        Class.forName("ad.config.AdConfigFetcher\$fetchConfig\$1").getDeclaredConstructor()
            .apply { isAccessible = true }.newInstance() as Callback

    /**
     * Reads the static httpClient so the request goes through the same client settings as a real
     * fetch.
     */
    private fun httpClient() = AdConfigFetcher::class.java.getDeclaredField("httpClient")
        .apply { isAccessible = true }.get(null) as OkHttpClient

    private fun fetchFromMockServer(body: String) {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(body))
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        try {
            val call = httpClient().newCall(Request.Builder().url(server.url("/config")).get().build())
            // execute() is synchronous, so onResponse handles a complete response on the test
            // thread and its effects are visible when this returns. finally stops the server even
            // if handling throws.
            fetcherCallback().onResponse(call, call.execute())
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun responseIsParsedSortedAndReported() {
        // A config without requestConfig makes fetchConfig return without building a request,
        // while the full config reaches the request builder and throws.
        SdkState.initialized(RuntimeEnvironment.getApplication(), "{}")
        AdConfigFetcher.fetchConfig() // no request config: nothing to fetch
        SdkState.initialized(RuntimeEnvironment.getApplication())
        assertThrows(IllegalArgumentException::class.java) { AdConfigFetcher.fetchConfig() }
        AdConfigFetcher.clearFetching()
        AdManager2.callback = callback
        // Marks a splash as waiting for its first config, with a retry time one second in the
        // past, so a later increase of retryStartTime shows the config reached SplashManager.
        SplashManager.waitingFirstConfig = true
        SplashManager.retryStartTime = System.currentTimeMillis() - 1000
        val before = SplashManager.retryStartTime

        fetchFromMockServer("""{"": {"": [["0.2", "low"], ["0.9", "high"], ["0.5", "mid"]]}}""")

        // The reported JSON is the inner object written compactly. The ids come back by descending
        // price: 0.9 high, 0.5 mid, 0.2 low.
        val json = """{"":[["0.2","low"],["0.9","high"],["0.5","mid"]]}"""
        assertEquals(listOf("onBMSConfigCallBack(true, $json)"), callback.calls)
        assertEquals(json, WCommercialSDK.getOnlineConfig())
        assertEquals(listOf("high", "mid", "low"), AdConfigFetcher.getSplashIdBeans()!!.map { it.splashId })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the waiting splash was told", SplashManager.retryStartTime > before)

        // Within 30 minutes of a fetch nothing is requested; after them the request is built again (and stops).
        AdConfigFetcher.fetchConfig()
        // Moving the last fetch back 1,800,001 ms puts it one millisecond past 30 minutes, so the
        // next call builds the request again.
        AdConfigFetcher.setLastFetchTime(System.currentTimeMillis() - 1_800_001L)
        assertThrows(IllegalArgumentException::class.java) { AdConfigFetcher.fetchConfig() }
    }

    @Test
    fun failureFallsBackAndRetriesWithCappedBackOff() {
        val call = httpClient().newCall(Request.Builder().url("http://127.0.0.1:9/").build())
        // A failure with no host callback yet turns on the fallback and leaves the online config
        // null.
        fetcherCallback().onFailure(call, IOException("down"))
        assertTrue("without a host callback the fallback is kept for registration", AdConfigFetcher.isUseFallback())
        assertNull(WCommercialSDK.getOnlineConfig())

        // The retry comes after 2^failures seconds; the failure count has reached 1.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS)
        // After the first failure the delay is 2^1 = 2 s: 1999 ms passes quietly, and the next
        // millisecond fires the retry.
        assertThrows(IllegalArgumentException::class.java) { ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS) }

        AdConfigFetcher.clearFetching()
        AdManager2.callback = callback
        // With the count at 9, the next failure makes 10, and 2^10 would be 1024 s. The retry
        // fires at 64 s instead, which shows the delay is capped there.
        AdConfigFetcher.setFailureCount(9.0)
        fetcherCallback().onFailure(call, IOException("down"))
        // With a host callback present, the failure is reported as false with an empty message,
        // and the config is marked invalid.
        assertEquals(listOf("onBMSConfigCallBack(false, )"), callback.calls)
        assertFalse(AdConfigFetcher.isConfigValid())
        ShadowLooper.idleMainLooper(63_999, TimeUnit.MILLISECONDS)
        assertThrows(IllegalArgumentException::class.java) { ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS) }
    }

    @Test
    fun parsersKeepTheirListsOnMalformedInput() {
        // Entries missing a price or an id are skipped, and the rest sort by descending price: 0.7
        // b, then 0.3 a.
        AdConfigFetcher.parseSplashIds("""{"": [["0.3", "a"], ["0.1"], ["0.7", "b"]]}""")
        assertEquals(listOf("b", "a"), AdConfigFetcher.getSplashIdBeans()!!.map { it.splashId })
        // A non-numeric price or unparsable JSON leaves the previous list in place instead of
        // clearing it.
        AdConfigFetcher.parseSplashIds("""{"": [["cheap", "c"]]}""")
        AdConfigFetcher.parseSplashIds("{not json")
        assertEquals(listOf("b", "a"), AdConfigFetcher.getSplashIdBeans()!!.map { it.splashId })

        AdConfigFetcher.parseIdList("""{"": [1, 2, 3, 4]}""")
        // A list with a non-integer element is rejected as a whole, so the list stays 1, 2, 3, 4.
        AdConfigFetcher.parseIdList("""{"": [1, "x"]}""")
        assertEquals(listOf(1, 2, 3, 4), AdConfigFetcher.idList)

        // A numeric 0 is taken as the log mode; a non-numeric value gives 1.
        AdConfigFetcher.parseIntervals("""{"": 0}""")
        assertEquals(0, AdConfigFetcher.getLogMode())
        AdConfigFetcher.parseIntervals("""{"": "x"}""")
        assertEquals(1, AdConfigFetcher.getLogMode())
    }
}
