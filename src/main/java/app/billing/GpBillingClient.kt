/*
 * Wraps Play Billing for the library: the setters collect product ids and options, and build
 * creates the BillingClient and connects if auto-connect is on. A successful connection fetches
 * in-app and subscription product details into a cache, which purchase launches require. Each
 * purchase the store reports must be PURCHASED with a verifying signature; it is then consumed,
 * acknowledged or granted directly, and every grant is followed by a fresh query of owned
 * purchases. All outcomes go to one PurchaseListener: locally raised errors are posted to the main
 * thread, while results of Play callbacks are reported on the thread that delivered them. build
 * must run before any other call, and enableAutoConnect only counts if it is called before build.
 */
package app.billing

import android.app.Activity
import android.content.Context
import app.core.AppLog
import app.core.MainHandler
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * The library's own client over Play Billing: connects, fetches the configured products, runs purchase flows,
 * checks every purchase's signature with the licence key, consumes or acknowledges it, restores what the user owns,
 * and reports every outcome to its [PurchaseListener].
 */
class GpBillingClient(context: Context, private val licenseKey: String?) {
    /**
     * The application context keeps the client from holding an Activity; the fallback covers a
     * null applicationContext.
     */
    private val appContext: Context = context.applicationContext ?: context
    /**
     * Assigned only by build; calling a purchase, refresh or connect method first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Only one listener exists: setListener replaces it, and outcomes that arrive while it is null
     * are dropped.
     */
    private var listener: PurchaseListener? = null

    /**
     * These id lists decide what is fetched and how skuTypeOf classifies a purchase; when no query
     * type is given, membership in subscriptions wins over consumables.
     */
    private var consumables = listOf<String>()
    private var nonConsumables = listOf<String>()
    private var subscriptions = listOf<String>()
    private var autoConnect = false
    private var purchaseRestore = false
    private var acknowledge = false

    /**
     * connecting blocks a second startConnection while one is pending; refreshOnConnect remembers
     * a refresh that was asked for before the connection was ready.
     */
    private var connecting = false
    private var refreshOnConnect = false
    /**
     * fetchedTypes holds the billing types fetched successfully at least once, so reconnects skip
     * them; products maps product id to details and is the only source launchPurchase looks in.
     */
    private val fetchedTypes = mutableSetOf<String>()
    private val products = linkedMapOf<String, ProductInfo>()

    /**
     * toList snapshots the caller's list, so later changes to it do not reach this client.
     */
    fun setConsumables(ids: List<String>) = apply { consumables = ids.toList() }

    fun setNonConsumables(ids: List<String>) = apply { nonConsumables = ids.toList() }

    fun setSubscriptions(ids: List<String>) = apply { subscriptions = ids.toList() }

    fun enableAutoConnect() = apply { autoConnect = true }

    fun enablePurchaseRestore() = apply { purchaseRestore = true }

    fun enableAcknowledge() = apply { acknowledge = true }

    /**
     * Enables pending purchases and routes every purchase update to onPurchasesUpdated.
     */
    fun build() = apply {
        billingClient = BillingClient.newBuilder(appContext)
            .setListener { result, purchases -> onPurchasesUpdated(result, purchases) }
            .enablePendingPurchases()
            .build()
        // Without auto-connect no method here starts a connection, so every purchase and refresh
        // reports CLIENT_NOT_READY.
        if (autoConnect) connect()
    }

    fun setListener(listener: PurchaseListener) {
        this.listener = listener
    }

    /** Buys a one-time product (consumable or non-consumable). */
    fun purchaseProduct(activity: Activity, productId: String) {
        launchPurchase(activity, productId, subscription = false)
    }

    /** Subscribes with the subscription's first offer. */
    fun purchaseSubscription(activity: Activity, productId: String) {
        launchPurchase(activity, productId, subscription = true)
    }

    /** Lists again what the user owns (reconnecting first when auto-connect is on). */
    fun refreshPurchases() {
        // A ready client queries at once; with auto-connect, the query waits for the connection's
        // success handler via refreshOnConnect; otherwise the listener hears CLIENT_NOT_READY.
        when {
            billingClient.isReady -> queryOwnedPurchases()
            autoConnect -> {
                refreshOnConnect = true
                connect()
            }
            else -> fail(ErrorType.CLIENT_NOT_READY, "billing client is not connected", BillingResponseCode.SERVICE_DISCONNECTED)
        }
    }

    private fun connect() {
        // Overlapping attempts are ignored, and a ready client needs no new connection.
        if (connecting || billingClient.isReady) return
        connecting = true
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Cleared on success, failure and disconnect alike, so a later call can try again.
                connecting = false
                // On a failed setup nothing is fetched and refreshOnConnect stays set, so a
                // deferred refresh runs on the next successful connect.
                if (billingResult.responseCode != BillingResponseCode.OK) {
                    report(errorTypeOf(billingResult.responseCode), billingResult)
                    return
                }
                AppLog.logWithTag(TAG, "billing client connected")
                // One in-app query covers consumables and non-consumables together; only a type
                // whose earlier query failed is fetched again on reconnect.
                if (BillingClient.ProductType.INAPP !in fetchedTypes) {
                    fetchProducts(BillingClient.ProductType.INAPP, consumables + nonConsumables)
                }
                if (BillingClient.ProductType.SUBS !in fetchedTypes) {
                    fetchProducts(BillingClient.ProductType.SUBS, subscriptions)
                }
                // Owned purchases are listed on every successful connect when restore is on,
                // otherwise once after a refresh that waited for the connection.
                if (purchaseRestore || refreshOnConnect) {
                    refreshOnConnect = false
                    queryOwnedPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
                connecting = false
                // A disconnect is not retried here; only launchPurchase or refreshPurchases
                // reconnect, and only with auto-connect.
                fail(ErrorType.CLIENT_DISCONNECTED, "billing service disconnected", BillingResponseCode.SERVICE_DISCONNECTED)
            }
        })
    }

    private fun fetchProducts(type: String, ids: List<String>) {
        // An empty id list skips the query but still posts productsFetched with an empty list, so
        // the type counts as fetched and the listener hears of it.
        if (ids.isEmpty()) {
            MainHandler.post { productsFetched(type, emptyList()) }
            return
        }
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(ids.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
            })
            .build()
        billingClient.queryProductDetailsAsync(params) { result, detailsList ->
            if (result.responseCode == BillingResponseCode.OK) {
                // The sale type comes from skuTypeOf with the query type; ids the store does not
                // return are simply absent from the list and the cache.
                productsFetched(type, detailsList.map { ProductInfo(skuTypeOf(it.productId, type), it) })
            } else {
                report(ErrorType.BILLING_ERROR, result)
            }
        }
    }

    private fun productsFetched(type: String, fetched: List<ProductInfo>) {
        // Refetched products overwrite cached entries by id, so the newest details win.
        fetchedTypes += type
        fetched.forEach { products[it.product] = it }
        listener?.onProductsFetched(type, fetched)
    }

    private fun launchPurchase(activity: Activity, productId: String, subscription: Boolean) {
        // An unconnected client fails at once and, with auto-connect, starts connecting; the user
        // must start the purchase again afterwards.
        if (!billingClient.isReady) {
            fail(ErrorType.CLIENT_NOT_READY, "billing client is not connected", BillingResponseCode.SERVICE_DISCONNECTED)
            if (autoConnect) connect()
            return
        }
        // Fails as PRODUCT_NOT_EXIST when the id was never fetched, when its cached kind does not
        // match the method called (purchaseProduct on a subscription id, for example), or when a
        // subscription has no offer token; a subscription is bought with its first offer's token.
        val info = products[productId]
        val offerToken = info?.subscriptionOfferDetails?.firstOrNull()?.offerToken
        if (info == null || (info.skuProductType == SkuProductType.SUBSCRIPTION) != subscription ||
            (subscription && offerToken == null)
        ) {
            fail(ErrorType.PRODUCT_NOT_EXIST, "product $productId was not fetched", BillingResponseCode.ITEM_UNAVAILABLE)
            return
        }
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(info.productDetails)
            .apply { if (subscription) setOfferToken(offerToken!!) }
            .build()
        val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build()
        val result = billingClient.launchBillingFlow(activity, flowParams)
        // Only the launch result is checked here; the purchase itself arrives later through
        // onPurchasesUpdated.
        if (result.responseCode != BillingResponseCode.OK) {
            report(errorTypeOf(result.responseCode), result)
        }
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode == BillingResponseCode.OK) {
            // A successful update with a null list handles nothing; a user cancel reaches the
            // listener as USER_CANCELED through errorTypeOf.
            purchases?.forEach { handlePurchase(it) }
        } else {
            report(errorTypeOf(result.responseCode), result)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Pending purchases are only logged: neither consumed, acknowledged nor reported.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            AppLog.logWithTag(TAG, "purchase pending: ${purchase.products}")
            return
        }
        // The signature is checked before anything is consumed or granted.
        if (!verified(purchase)) {
            fail(ErrorType.ERROR, "purchase signature did not verify", BillingResponseCode.ERROR)
            return
        }
        // A purchase without a product id is dropped silently; the null type lets skuTypeOf
        // classify by the configured id lists.
        val info = toInfo(purchase, null) ?: return
        // Consumables are consumed, then granted. Other products are acknowledged first, but only
        // when acknowledge is on and Play has not acknowledged them yet; everything else is
        // granted at once as onPurchaseSuccess.
        when {
            info.skuProductType == SkuProductType.CONSUMABLE -> {
                val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient.consumeAsync(params) { consumeResult, _ ->
                    if (consumeResult.responseCode == BillingResponseCode.OK) {
                        granted { onPurchaseSuccess(info) }
                    } else {
                        report(ErrorType.CONSUME_ERROR, consumeResult)
                    }
                }
            }
            acknowledge && !purchase.isAcknowledged -> {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient.acknowledgePurchase(params) { ackResult ->
                    if (ackResult.responseCode == BillingResponseCode.OK) {
                        // The info is rebuilt with acknowledged = true because the Purchase object
                        // still carries the old flag; the fallback applies only if toInfo returns
                        // null.
                        granted { onPurchaseAcknowledged(toInfo(purchase, null, acknowledged = true) ?: info) }
                    } else {
                        report(ErrorType.ACKNOWLEDGE_ERROR, ackResult)
                    }
                }
            }
            else -> granted { onPurchaseSuccess(info) }
        }
    }

    /**
     * Reports a granted purchase, then lists what the user owns again: the owned lists hold acknowledged purchases,
     * and the restore that ends the list closes the purchase's loading dialog.
     */
    private fun granted(tell: PurchaseListener.() -> Unit) {
        // The owned purchases are queried again even when no listener is set.
        listener?.tell()
        queryOwnedPurchases()
    }

    private fun queryOwnedPurchases() {
        // SUBS is queried only after INAPP has answered. The INAPP list is sent right after the
        // SUBS query starts, while the SUBS list and the combined restore list are sent when SUBS
        // answers. If either query fails, onPurchasesRestored is not called for that round.
        queryOwned(BillingClient.ProductType.INAPP) { inapp ->
            queryOwned(BillingClient.ProductType.SUBS) { subs ->
                listener?.onPurchasedProductsFetched(ProductType.SUBS, subs)
                listener?.onPurchasesRestored(inapp + subs)
            }
            listener?.onPurchasedProductsFetched(ProductType.INAPP, inapp)
        }
    }

    /** Owned purchases of [type] that are paid and whose signature verifies; the others are not granted. */
    private fun queryOwned(type: String, onOwned: (List<PurchaseInfo>) -> Unit) {
        val params = QueryPurchasesParams.newBuilder().setProductType(type).build()
        billingClient.queryPurchasesAsync(params) { result, purchases ->
            if (result.responseCode != BillingResponseCode.OK) {
                report(ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR, result)
            } else {
                // Keeps PURCHASED purchases whose signature verifies and logs the rest; mapNotNull
                // drops purchases without a product id.
                onOwned(purchases.filter { purchase ->
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED && verified(purchase).also {
                        if (!it) AppLog.logWithTag(TAG, "owned purchase not granted, signature did not verify: ${purchase.products}")
                    }
                }.mapNotNull { toInfo(it, type) })
            }
        }
    }

    private fun verified(purchase: Purchase): Boolean =
        SignatureVerifier.verifySignature(licenseKey.orEmpty(), purchase.originalJson, purchase.signature)

    /**
     * Only the first product id is kept. acknowledged defaults to Play's flag, and productInfo is
     * whatever the cache holds for that id, null if it was never fetched.
     */
    private fun toInfo(purchase: Purchase, type: String?, acknowledged: Boolean = purchase.isAcknowledged): PurchaseInfo? {
        val productId = purchase.products.firstOrNull() ?: return null
        return PurchaseInfo(
            productId,
            skuTypeOf(productId, type),
            acknowledged,
            purchase.originalJson,
            purchase.quantity,
            products[productId]
        )
    }

    /**
     * With subscriptions [vip] and consumables [coins]: skuTypeOf("vip", null) gives SUBSCRIPTION,
     * skuTypeOf("vip", "inapp") gives NON_CONSUMABLE, and skuTypeOf("coins", null) gives
     * CONSUMABLE.
     */
    private fun skuTypeOf(productId: String, type: String?): SkuProductType = when {
        type == BillingClient.ProductType.SUBS || (type == null && productId in subscriptions) -> SkuProductType.SUBSCRIPTION
        productId in consumables -> SkuProductType.CONSUMABLE
        else -> SkuProductType.NON_CONSUMABLE
    }

    /**
     * Codes without a case here, such as ERROR or FEATURE_NOT_SUPPORTED, map to ErrorType.ERROR.
     */
    private fun errorTypeOf(responseCode: Int): ErrorType = when (responseCode) {
        BillingResponseCode.SERVICE_DISCONNECTED -> ErrorType.CLIENT_DISCONNECTED
        BillingResponseCode.USER_CANCELED -> ErrorType.USER_CANCELED
        BillingResponseCode.SERVICE_UNAVAILABLE -> ErrorType.SERVICE_UNAVAILABLE
        BillingResponseCode.BILLING_UNAVAILABLE -> ErrorType.BILLING_UNAVAILABLE
        BillingResponseCode.ITEM_UNAVAILABLE -> ErrorType.ITEM_UNAVAILABLE
        BillingResponseCode.DEVELOPER_ERROR -> ErrorType.DEVELOPER_ERROR
        BillingResponseCode.ITEM_ALREADY_OWNED -> ErrorType.ITEM_ALREADY_OWNED
        BillingResponseCode.ITEM_NOT_OWNED -> ErrorType.ITEM_NOT_OWNED
        else -> ErrorType.ERROR
    }

    /**
     * report calls the listener directly on the thread that delivered the BillingResult; fail
     * posts to the main thread and builds the response from a message and a code.
     */
    private fun report(errorType: ErrorType, result: BillingResult) {
        listener?.onBillingError(this, BillingResponse(errorType, result))
    }

    private fun fail(errorType: ErrorType, message: String, responseCode: Int) {
        MainHandler.post { listener?.onBillingError(this, BillingResponse(errorType, message, responseCode)) }
    }

    private companion object {
        const val TAG = "GpBillingClient"
    }
}
