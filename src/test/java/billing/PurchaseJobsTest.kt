/*
 * Drives billing from WCommercialSDK.purchase, subscribe and onDestroy through PurchaseManager and
 * GpBillingClient into the Play Billing TestStore. It then checks what the host callback and
 * Adjust receive and how the owned-purchase queries answer. setUp resets SdkState, builds a live
 * Activity, sets AdManager2.callback and currentActivity as start would, and registers three
 * products. Wherever the main looper stops, the test pulls the PurchaseListener out of the client
 * by reflection and calls it directly with the results the stopped step would have delivered.
 */
package billing

import ad.event.AdManager2
import android.app.Activity
import android.os.Looper.getMainLooper
import android.widget.TextView
import app.billing.GpBillingClient
import app.billing.PurchaseListener
import app.billing.PurchaseManager
import com.adjust.sdk.Adjust
import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.android.billingclient.api.BillingClient.TestStore
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails
import com.android.billingclient.api.ProductDetails.PricingPhase
import com.android.billingclient.api.ProductDetails.PricingPhases
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.android.billingclient.api.Purchase
import com.example.ad_lib.R
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import java.lang.ref.SoftReference
import java.security.NoSuchAlgorithmException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.RecordingCallback
import testsupport.SdkState

@RunWith(RobolectricTestRunner::class)
class PurchaseJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cb = RecordingCallback()
    private lateinit var activity: Activity
    /**
     * Prices are in micros, so 990_000 is 0.99 USD; 2_990_000 and 4_990_000 give the 2.99 and 4.99
     * revenue sent to Adjust.
     */
    private val coins = ProductDetails("coins", INAPP, OneTimePurchaseOfferDetails(990_000, "USD"), null)
    private val noAds = ProductDetails("no_ads", INAPP, OneTimePurchaseOfferDetails(2_990_000, "USD"), null)
    /**
     * A subscription has no one-time offer, only one offer with a single pricing phase.
     */
    private val vip = ProductDetails(
        "vip", SUBS, null, listOf(SubscriptionOfferDetails("vip-offer", PricingPhases(listOf(PricingPhase(4_990_000, "USD")))))
    )

    @Before
    fun setUp() {
        SdkState.reset()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // What AdManager2.start sets behind registerSDKCallBack's stop (AdManager2.isMainProcess).
        AdManager2.callback = cb
        AdManager2.currentActivity = SoftReference(activity)
        listOf(coins, noAds, vip).forEach(TestStore::addProduct)
    }

    /**
     * The state AdManager2.init leaves at its stop, then its billing step with the test's gpConfig. Returns how many
     * times the looper stopped in PurchaseManager.onProductsFetched (PurchaseManager.kt:150: "inapp" and "subs" meet
     * only hidden "" branches, so `else` throws); what was queued behind each stop still runs.
     */
    private fun start(licenseKey: String? = null): Int {
        // copy keeps the rest of the loaded gpConfig and changes only license_key; with the
        // default null key, signatures do not verify.
        PurchaseManager.initialize(app, SdkState.initialized(app).gpConfig!!.copy(license_key = licenseKey))
        return idle()
    }

    private fun idle(): Int {
        var stops = 0
        // idle() throws IllegalStateException when a task it runs throws, so this reruns it until
        // the queue drains and counts the throws, which lets the tasks queued behind each stop
        // still run.
        while (true) try {
            shadowOf(getMainLooper()).idle()
            return stops
        } catch (e: IllegalStateException) {
            stops++
        }
    }

    /** SignatureVerifier.java:39: KeyFactory under the hidden algorithm name "" throws. */
    private fun idleStopsAtSignatureCheck() =
        assertTrue(assertThrows(RuntimeException::class.java) { shadowOf(getMainLooper()).idle() }.cause is NoSuchAlgorithmException)

    /** The PurchaseListener PurchaseManager registered on its GpBillingClient. */
    private fun listener(): PurchaseListener {
        // Both fields are private: client is static on PurchaseManager (hence get(null)) and
        // listener belongs to the client instance, so renaming either one breaks these tests.
        val client = PurchaseManager::class.java.getDeclaredField("client").apply { isAccessible = true }.get(null)
        return GpBillingClient::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(client) as PurchaseListener
    }

    /**
     * The token is built from the id, so two purchases in one test never share a token.
     */
    private fun purchase(id: String, acknowledged: Boolean = false) =
        Purchase("""{"productId":"$id","purchaseToken":"t-$id","acknowledged":$acknowledged}""", "sig")

    /**
     * acknowledged defaults to true, which is the state the owned lists keep.
     */
    private fun info(details: ProductDetails, type: SkuProductType, acknowledged: Boolean = true) =
        PurchaseInfo(details.productId, type, acknowledged, "{}", 1, ProductInfo(type, details))

    /**
     * Reads the text view of the custom toast layout, and the !! fails the test if there is no
     * toast or no such view.
     */
    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast)!!.text.toString()

    @Test
    fun productListComesWhenProductKindsAreFetched() {
        // There are two stops, one per product kind fetched, and until the listener is called
        // below the list stays empty and onProductsFetched is not reported.
        assertEquals(2, start())
        assertTrue(WCommercialSDK.getProductList().isEmpty())
        assertFalse("onProductsFetched" in cb.names())

        // Behind the stop: both fetch statuses are the one hidden key "", so each report completes the list.
        val l = listener()
        l.onProductsFetched("", listOf(ProductInfo(SkuProductType.CONSUMABLE, coins), ProductInfo(SkuProductType.NON_CONSUMABLE, noAds)))
        l.onProductsFetched("", listOf(ProductInfo(SkuProductType.SUBSCRIPTION, vip)))

        // Counts are cumulative: two products after the first report and three after the second.
        assertEquals(listOf("onProductsFetched(2)", "onProductsFetched(3)"), cb.calls.filter { it.startsWith("onProductsFetched") })
        assertEquals(listOf("coins", "no_ads", "vip"), WCommercialSDK.getProductList().map { it.product })
        assertEquals(listOf("coins", "no_ads", "vip"), cb.lastProducts!!.map { it.product })
    }

    @Test
    fun withoutVerifiedPurchaseNothingIsGranted() {
        // With no licence key, verification cannot succeed anywhere in this test.
        start()
        cb.calls.clear()

        WCommercialSDK.purchase(activity, "no_ads")
        // purchase shows a loading dialog at once, and running the looper finishes the flow and
        // dismisses it.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        idle()
        assertFalse(loading.isShowing)
        // Before any purchase is added, the attempt ends as USER_CANCELED with code 1, and the
        // toast shows that status.
        assertEquals("USER_CANCELED", toastText())
        WCommercialSDK.subscribe(activity, "vip")
        idle()

        // Held by the store, but its signature does not verify (no licence key): not granted, not listed as owned.
        TestStore.addPurchase(purchase("no_ads"))
        WCommercialSDK.purchase(activity, "no_ads")
        idle()
        assertEquals("purchase signature did not verify", toastText())
        // onDestroy refreshes the owned purchases and reports zero for both kinds, since nothing
        // has verified.
        WCommercialSDK.onDestroy()
        idle()

        assertEquals(
            listOf(
                "onPurchaseFail(no_ads, 1, USER_CANCELED, )", "onPurchaseFail(vip, 1, USER_CANCELED, )",
                "onPurchaseFail(no_ads, 6, ERROR, purchase signature did not verify)",
                "onPurchasedProductsFetched(INAPP, 0)", "onPurchasedProductsFetched(SUBS, 0)",
            ),
            cb.calls
        )
        assertTrue(WCommercialSDK.getPurchaseInfoList().isEmpty())
        assertFalse(WCommercialSDK.isNonConsumablePurchased("no_ads"))
    }

    @Test
    fun paidPurchaseAndSubscriptionAreGrantedBehindSignatureCheck() {
        // A non-null key takes each flow on to signature verification, where the looper throws.
        start(licenseKey = "k")
        cb.calls.clear()
        TestStore.addPurchase(purchase("no_ads", acknowledged = true))
        TestStore.addPurchase(purchase("vip"))

        WCommercialSDK.purchase(activity, "no_ads")
        // Each flow stops at the signature check, and the listener calls below supply the verified
        // results.
        idleStopsAtSignatureCheck()
        WCommercialSDK.subscribe(activity, "vip")
        idleStopsAtSignatureCheck()

        // Behind it, verified: an acknowledged purchase is reported as it is, a fresh one once the store acknowledged it.
        val l = listener()
        l.onPurchaseSuccess(info(noAds, SkuProductType.NON_CONSUMABLE))
        l.onPurchaseAcknowledged(info(vip, SkuProductType.SUBSCRIPTION))

        // Each success is reported once, and Adjust gets one revenue event per purchase, with
        // price and currency taken from the product.
        assertEquals(listOf("onPurchaseSuccess(no_ads)", "onPurchaseSuccess(vip)"), cb.calls)
        assertEquals(listOf("evt 2.99 USD", "evt 4.99 USD"), Adjust.trackedEvents.map { "${it.eventToken} ${it.revenue} ${it.currency}" })
        assertTrue(WCommercialSDK.isNonConsumablePurchased("no_ads"))
        // Only no_ads is listed here, even though vip was also reported as a success.
        assertEquals(listOf("no_ads"), WCommercialSDK.getPurchaseInfoList().map { it.product })
    }

    @Test
    fun refreshOnDestroyListsAcknowledgedOwnedPurchases() {
        start(licenseKey = "k")
        cb.calls.clear()
        TestStore.addPurchase(purchase("no_ads", acknowledged = true))

        WCommercialSDK.onDestroy()
        idleStopsAtSignatureCheck()

        // Behind it, the verified owned purchases; the owned lists keep the acknowledged ones.
        val l = listener()
        // coins is unacknowledged, so it is counted in the INAPP report of 2 but left out of the
        // owned lists.
        val owned = listOf(info(noAds, SkuProductType.NON_CONSUMABLE), info(coins, SkuProductType.NON_CONSUMABLE, acknowledged = false))
        l.onPurchasedProductsFetched(ProductType.INAPP, owned)
        l.onPurchasedProductsFetched(ProductType.SUBS, listOf(info(vip, SkuProductType.SUBSCRIPTION)))
        // Restoring sends no host callback, as the call list below shows.
        l.onPurchasesRestored(owned)

        assertEquals(listOf("onPurchasedProductsFetched(INAPP, 2)", "onPurchasedProductsFetched(SUBS, 1)"), cb.calls)
        assertEquals(listOf("no_ads", "vip"), WCommercialSDK.getPurchaseInfoList().map { it.product })
        assertTrue(WCommercialSDK.isNonConsumablePurchased("no_ads"))
        assertFalse(WCommercialSDK.isNonConsumablePurchased("coins"))
        assertTrue(WCommercialSDK.isSubscribeValid("vip"))
        assertFalse(WCommercialSDK.isSubscribeValid("no_ads"))
    }

    @Test
    fun purchaseFailsBeforeInitOrWhenPurchaseIsNotNeeded() {
        // Before initialize, purchase fails at once with code 999999 and PRODUCT_NOT_EXIST.
        WCommercialSDK.purchase(activity, "no_ads")
        // With isNeedPurchase = false, subscribe fails the same way even after initialize.
        PurchaseManager.initialize(app, SdkState.initialized(app).gpConfig!!.copy(isNeedPurchase = false))
        WCommercialSDK.subscribe(activity, "vip")
        idle()

        assertEquals(
            listOf("onPurchaseFail(no_ads, 999999, PRODUCT_NOT_EXIST, )", "onPurchaseFail(vip, 999999, PRODUCT_NOT_EXIST, )"),
            cb.calls
        )
        // Neither failure leaves a loading dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
