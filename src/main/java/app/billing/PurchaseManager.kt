/*
 * Wraps a Google Play billing client so the app can set it up once from a GpConfig, start
 * purchases and keep local records of what the user owns. initialize builds a GpBillingClient from
 * the configured product ids and installs one listener; every later result arrives through that
 * listener, which updates the shared purchase lists, the price and product data and a persistent
 * per-product flag, then forwards the event to AdManager2.callback. purchaseProduct,
 * purchaseSubscription and refreshPurchases reach the client only after initialize has finished.
 * Purchase events also send revenue to ThinkingTracker and, when an event key is configured, to
 * Adjust.
 */
package app.billing

import ad.event.AdManager2
import android.app.Activity
import android.app.Application
import android.text.TextUtils
import app.core.AppLog
import app.core.PrefsStore
import app.core.ThinkingTracker
import app.core.ToastHelper
import decoder.StringDecoder
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.bean.ProduceBean
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * Process-wide singleton, so the lists and maps below are shared by all callers and change from
 * billing callbacks.
 */
object PurchaseManager {
    /**
     * Assigned only inside initialize; every other use is guarded by initialized so it is never
     * read unassigned.
     */
    private lateinit var client: GpBillingClient
    /**
     * Set to true only as the last step of initialize, after the listener is attached.
     */
    private var initialized = false
    /**
     * Acknowledged or just-bought non-consumables, at most one entry per product; rebuilt from
     * scratch on each INAPP purchased-products fetch.
     */
    val nonConsumablePurchases = mutableListOf<PurchaseInfo>()
    /**
     * Same role as nonConsumablePurchases for subscriptions; isSubscribed reads only this list.
     */
    val subscriptionPurchases = mutableListOf<PurchaseInfo>()
    /**
     * Appended to on every products fetch and never cleared here.
     */
    val productInfos = mutableListOf<ProductInfo>()
    /**
     * Configured price text per product id, filled during initialize from
     * ProduceBean.dollar_price.
     */
    val prices = hashMapOf<String, String>()
    /**
     * Tracks which of the two products-fetched statuses has arrived; entries are set to true and
     * never reset.
     */
    private val fetchStatus = hashMapOf<String, Boolean>()
    /**
     * Last product id passed to a purchase method; never cleared, so later billing errors are
     * reported against it.
     */
    private var currentProductId: String? = null
    /**
     * Does nothing before initialize has completed.
     */
    fun refreshPurchases() {
        if (initialized) {
            client.refreshPurchases()
        }
    }

    /**
     * The order of the early returns matters: a null config is logged and rejected before the
     * initialized check, and a config with isNeedPurchase false is logged and leaves the manager
     * uninitialized, so later purchase calls take their failure path.
     */
    fun initialize(application: Application, config: GpConfig?) {
        if (config == null) {
            AppLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }
        if (initialized) return
        if (!config.isNeedPurchase) {
            AppLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }

        // Pairs each product type with its configured list so one loop can sort ids by type; a
        // null list is skipped.
        val pickProducts =
            arrayListOf<Pair<SkuProductType, List<ProduceBean>?>>(
                SkuProductType.CONSUMABLE to config.consumableIds,
                SkuProductType.NON_CONSUMABLE to config.nonConsumableIds,
                SkuProductType.SUBSCRIPTION to config.subscribeIds,
            )
        val consumableIds = mutableListOf<String>()
        val nonConsumableIds = mutableListOf<String>()
        val subscriptionIds = mutableListOf<String>()

        for ((skuProductType, productList) in pickProducts) {
            when (skuProductType) {
                SkuProductType.CONSUMABLE -> productList?.forEach {
                    // The price map is keyed by the untrimmed productId while the id lists receive
                    // the trimmed id, so price lookups must use the id as configured.
                    prices[it.productId] = it.dollar_price.trim()
                    consumableIds.add(it.productId.trim())
                }
                SkuProductType.NON_CONSUMABLE -> productList?.forEach {
                    prices[it.productId] = it.dollar_price.trim()
                    nonConsumableIds.add(it.productId.trim())
                }
                SkuProductType.SUBSCRIPTION -> productList?.forEach {
                    prices[it.productId] = it.dollar_price.trim()
                    subscriptionIds.add(it.productId.trim())
                }
            }
        }

        // A null license_key stays null and is passed to the client unchanged.
        val licenseKeyString = config.license_key?.trim()?.toString()
        // The builder receives the three id lists plus auto-connect, purchase restore and
        // acknowledge options before build() produces the client.
        client = GpBillingClient(application, licenseKeyString)
                .setConsumables(consumableIds)
                .setNonConsumables(nonConsumableIds)
                .setSubscriptions(subscriptionIds)
                .enableAutoConnect()
                .enablePurchaseRestore()
                .enableAcknowledge()
                .build()

        // The listener is attached before initialized is set, so no public method can use the
        // client without it.
        client.setListener(object : PurchaseListener {
            override fun onPurchaseSuccess(purchaseInfo: PurchaseInfo) {
                AppLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchaseInfo.product)
                if (purchaseInfo.skuProductType == SkuProductType.NON_CONSUMABLE) {
                    var isLocalExist = false
                    // The labelled run block lets return@breaking leave the forEach at the first
                    // matching product, which the plain forEach lambda cannot do.
                    run breaking@{
                        nonConsumablePurchases.forEach { localPurchase ->
                            if (localPurchase.product == purchaseInfo.product) {
                                isLocalExist = true
                                return@breaking
                            }
                        }
                    }
                    // Keeps at most one entry per product; a repeat purchase of a product already
                    // in the list is not added again.
                    if (!isLocalExist) {
                        nonConsumablePurchases.add(purchaseInfo)
                    }
                    // Only non-consumables set the persistent flag here; subscriptions only update
                    // the in-memory list, and consumables skip both steps.
                    markPurchased(purchaseInfo.product)
                } else if (purchaseInfo.skuProductType == SkuProductType.SUBSCRIPTION) {
                    // Check if the subscription purchase is already in the list
                    var isLocalExist = false
                    run breaking@{
                        subscriptionPurchases.forEach { localPurchase ->
                            if (localPurchase.product == purchaseInfo.product) {
                                isLocalExist = true
                                return@breaking
                            }
                        }
                    }
                    // If the subscription purchase is not found in the local list, add it
                    if (!isLocalExist) {
                        subscriptionPurchases.add(purchaseInfo)
                    }
                }

                // Runs for all product types, consumables included, after the local lists are
                // updated.
                val callback = AdManager2.callback
                callback?.onPurchaseSuccess(purchaseInfo)

                //tracking
                ThinkingTracker.trackMessage(purchaseInfo.product)
                trackPurchaseRevenue(purchaseInfo)
            }


            // Sets the persistent flag for any product type and repeats the callback and revenue
            // tracking done in onPurchaseSuccess.
            override fun onPurchaseAcknowledged(purchaseInfo: PurchaseInfo) {
                AppLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchaseInfo.product)
                markPurchased(purchaseInfo.product)

                val callback = AdManager2.callback
                callback?.onPurchaseSuccess(purchaseInfo)

                //tracking
                ThinkingTracker.trackMessage(purchaseInfo.product)
                trackPurchaseRevenue(purchaseInfo)
            }

            // Each of the two accepted statuses sets its own flag; any other status throws
            // IllegalStateException on the callback thread.
            override fun onProductsFetched(status: String, products: List<ProductInfo>) {
                when (status) {
                    StringDecoder.decode("", "") -> {
                        fetchStatus[StringDecoder.decode("", "")] = true
                    }
                    StringDecoder.decode("", "") -> {
                        fetchStatus[StringDecoder.decode("", "")] = true
                    }
                    else -> throw IllegalStateException(StringDecoder.decode("", ""))
                }

                // Products from every fetch are appended, so productInfos gathers the results of
                // both fetch types.
                products.forEach { productInfo ->
                    productInfos.add(productInfo)
                }

                // The callback fires only once both flags are true, and because the flags are
                // never reset, any later fetch fires it again with the whole accumulated list.
                if ((fetchStatus[StringDecoder.decode("", "")] == true) &&
                    (fetchStatus[StringDecoder.decode("", "")] == true)
                ) {
                    // fetched all products and ready to show price
                    productInfos.forEach {
                        AppLog.logWithTag(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + it.product + StringDecoder.decode("", "") + it.skuProductType
                        )
                    }
                    val callback = AdManager2.callback
                    callback?.onProductsFetched(productInfos)
                }
            }


            // COMBINED results are only logged; INAPP and SUBS results replace the matching local
            // list.
            override fun onPurchasedProductsFetched(
                productType: ProductType,
                purchases: List<PurchaseInfo>
            ) {
                when (productType) {
                    ProductType.COMBINED -> {
                        AppLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchases.size)
                    }
                    // The list is cleared first, so a product missing from this fetch drops out of
                    // nonConsumablePurchases, but its persistent flag stays set.
                    ProductType.INAPP -> {
                        nonConsumablePurchases.clear()
                        AppLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchases.size)
                        purchases.forEach { purchaseInfo ->
                            AppLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchaseInfo.originalJson.toString())
                            // Unacknowledged purchases are neither flagged nor kept locally.
                            if (purchaseInfo.isAcknowledged) {
                                markPurchased(purchaseInfo.product)
                                nonConsumablePurchases.add(purchaseInfo)
                            }
                        }
                    }
                    // As with INAPP, only acknowledged subscriptions are kept; no persistent flag
                    // is written for them.
                    ProductType.SUBS -> {
                        subscriptionPurchases.clear()
                        AppLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchases.size)

                        purchases.forEach { purchaseInfo ->
                            AppLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchaseInfo.originalJson.toString())
                            if (purchaseInfo.isAcknowledged) {
                                subscriptionPurchases.add(purchaseInfo)
                            }
                        }
                    }
                }
                // The callback receives the unfiltered purchases, unacknowledged ones included.
                val callback = AdManager2.callback
                callback?.onPurchasedProductsFetched(productType, purchases)
            }

            // Every case in the when is empty, so it has effect only for an unlisted error type,
            // which is just logged.
            override fun onBillingError(
                client: GpBillingClient,
                billingResponse: BillingResponse
            ) {
                when (billingResponse.errorType) {
                    ErrorType.BILLING_ERROR -> {
                    }
                    ErrorType.CLIENT_NOT_READY,
                    ErrorType.CLIENT_DISCONNECTED,
                    ErrorType.PRODUCT_NOT_EXIST,
                    ErrorType.CONSUME_ERROR,
                    ErrorType.CONSUME_WARNING,
                    ErrorType.ACKNOWLEDGE_ERROR,
                    ErrorType.ACKNOWLEDGE_WARNING,
                    ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR,
                    ErrorType.USER_CANCELED,
                    ErrorType.SERVICE_UNAVAILABLE,
                    ErrorType.BILLING_UNAVAILABLE,
                    ErrorType.ITEM_UNAVAILABLE,
                    ErrorType.DEVELOPER_ERROR,
                    ErrorType.ERROR,
                    ErrorType.ITEM_ALREADY_OWNED,
                    ErrorType.ITEM_NOT_OWNED -> {
                    }
                    else -> AppLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
                AppLog.logWithTag(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + billingResponse.errorType +
                        StringDecoder.decode("", "") + billingResponse.responseCode +
                        StringDecoder.decode("", "") + billingResponse.debugMessage
                )
                // BILLING_ERROR stops after the log line above; every other type is tracked, shown
                // as a toast and reported as a failed purchase.
                if (ErrorType.BILLING_ERROR != billingResponse.errorType) {
                    // Tracking is skipped when no purchase has been started yet.
                    currentProductId?.let {
                        ThinkingTracker.trackDetails(
                            it,
                            billingResponse.errorType.toString(),
                            billingResponse.debugMessage
                        )
                    }
                    // Shows the debug message when there is one; otherwise shows the error type's
                    // name.
                    if (TextUtils.isEmpty(billingResponse.debugMessage)) {
                        ToastHelper.showToast(billingResponse.errorType.toString())
                    } else {
                        ToastHelper.showToast(billingResponse.debugMessage)
                    }

                    val callback = AdManager2.callback
                    // Without a current product the failure is reported with an empty id.
                    callback?.onPurchaseFail(
                        currentProductId ?: "",
                        billingResponse.responseCode,
                        billingResponse.errorType.toString(),
                        billingResponse.debugMessage
                    )
                    AdManager2.postDismissLoading()
                }
            }

            // Restored purchases are only logged here; the local lists are filled by
            // onPurchasedProductsFetched.
            override fun onPurchasesRestored(purchases: List<PurchaseInfo>) {
                AppLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchases.size)
                purchases.forEach { purchaseInfo ->
                    AppLog.logWithTag(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + purchaseInfo.product + StringDecoder.decode("", "") + purchaseInfo.quantity
                    )
                }
                // Hides the loading indicator that a restore may have left on screen.
                AdManager2.postDismissLoading()
            }
        })
        // From here on, purchase methods and refreshPurchases reach the client.
        initialized = true
    }

    /**
     * Starts the one-time purchase flow, or reports failure straight away when initialize has not
     * completed.
     */
    fun purchaseProduct(
        activity: Activity,
        productId: String
    ) {
        if (initialized) {
            currentProductId = productId
            client.purchaseProduct(activity, productId)
            // Runs after the purchase flow has started, so an exception from verifyProducts
            // reaches the caller only after the flow was launched.
            verifyProducts()

        } else {
            // Hides the loading indicator before reporting the failure, with code 999999 and
            // PRODUCT_NOT_EXIST as the error type.
            AdManager2.postDismissLoading()

            val callback = AdManager2.callback
            callback?.onPurchaseFail(
                productId,
                999999,
                ErrorType.PRODUCT_NOT_EXIST.toString(),
                StringDecoder.decode("", "")
            )
        }
    }

    /**
     * Reads the per-product flag written by markPurchased, using the same decoded key prefix; it
     * does not consult the in-memory lists.
     */
    fun hasPurchased(productId: String): Boolean {
        return PrefsStore.getInstance().getBoolean(StringDecoder.decode("", "") + productId)
    }

    /**
     * Checks only the in-memory subscription list, so it returns false until a SUBS fetch or a
     * subscription purchase has filled it.
     */
    fun isSubscribed(productId: String): Boolean {
        // The return statements inside run return from isSubscribed itself, ending the search at
        // the first product that matches.
        return subscriptionPurchases.run {
            if (isEmpty()) return false
            forEach { purchaseInfo ->
                if (productId == purchaseInfo.product)
                    return true
            }
            return false
        }
    }

    /**
     * Same flow as purchaseProduct, but calls the client's subscription purchase method.
     */
    fun purchaseSubscription(
        activity: Activity,
        productId: String
    ) {
        if (initialized) {
            currentProductId = productId
            client.purchaseSubscription(activity, productId)
            verifyProducts()
        } else {
            AdManager2.postDismissLoading()

            val callback = AdManager2.callback
            callback?.onPurchaseFail(
                productId,
                999999,
                ErrorType.PRODUCT_NOT_EXIST.toString(),
                StringDecoder.decode("", "")
            )

        }
    }


    /**
     * Throws IllegalArgumentException unless FoolTools.isYou accepts at least one trimmed name
     * from AdManager2.getFoolPackages(); an empty list therefore throws, while a null list skips
     * the check.
     */
    fun verifyProducts() {
        val foolPackages = AdManager2.getFoolPackages()
        if (foolPackages != null) {
            var tag = false
            // Stops at the first accepted name.
            for (apkName in foolPackages) {
                if (FoolTools.isYou(AdManager2.getApplication(), apkName.trim())) {
                    tag = true
                    break
                }
            }

            if(!tag){
                throw IllegalArgumentException(StringDecoder.decode("", ""))
            }
            AppLog.log(StringDecoder.decode("", ""))
        }
    }

    /**
     * Writes the flag that hasPurchased reads; the key is the decoded prefix followed by the
     * product id.
     */
    private fun markPurchased(productId: String) {
        PrefsStore.getInstance().putBoolean(true, StringDecoder.decode("", "") + productId)
    }

    /**
     * tracking google BI
     * @param inAppPurchase
     */
    private fun trackPurchaseRevenue(inAppPurchase: PurchaseInfo) {
        // Subscriptions take their price from the first pricing phase of the first offer; one-time
        // products use oneTimePurchaseOfferDetails.
        if (inAppPurchase.skuProductType == SkuProductType.SUBSCRIPTION) {
            // Any null along the chain gives a null price, which is reported as 0.0 below.
            val priceAmountMicros =
                inAppPurchase.productInfo?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(
                    0
                )?.priceAmountMicros
            // ThinkingTracker gets the price in thousandths of the currency unit and type code 3,
            // while Adjust gets the plain amount; for example 4990000 micros become 4.99, so
            // 4990.0 goes to trackMetrics and 4.99 to Adjust.
            val currencyCode =
                inAppPurchase.productInfo?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(
                    0
                )?.priceCurrencyCode

            //tracking
            ThinkingTracker.trackMetrics(
                (priceAmountMicros?.div(1000000.0) ?: 0.0) * 1000,
                3,
                inAppPurchase.product,
                currencyCode ?: StringDecoder.decode("", "")
            )
            //adjust
            val adjustEventKey =
                AdManager2.loadConfig()?.gpConfig?.adjust_event_key?.trim()
            // Adjust is skipped when the config, its gpConfig or adjust_event_key is missing or
            // trims to nothing.
            if (!TextUtils.isEmpty(adjustEventKey)) {
                val revenueEvent = AdjustEvent(adjustEventKey)
                revenueEvent.setRevenue(
                    priceAmountMicros?.div(1000000.0) ?: 0.0,
                    currencyCode ?: StringDecoder.decode("", "") // 订阅货币
                )
                Adjust.trackEvent(revenueEvent)
            }
        } else {
            // A missing oneTimePurchaseOfferDetails gives a null price and currency, which fall
            // back to 0.0 and the decoded default currency.
            val priceAmountMicros =
                inAppPurchase.productInfo?.oneTimePurchaseOfferDetails?.priceAmountMicros
            val currencyCode =
                inAppPurchase.productInfo?.oneTimePurchaseOfferDetails?.priceCurrencyCode

            //tracking
            ThinkingTracker.trackMetrics(
                (priceAmountMicros?.div(1000000.0) ?: 0.0) * 1000,
                when {
                    // Consumables are sent with type code 1; every other one-time product,
                    // non-consumables included, with code 2.
                    inAppPurchase.skuProductType == SkuProductType.CONSUMABLE -> {
                        1
                    }
                    else -> {
                        2
                    }
                },
                inAppPurchase.product,
                currencyCode ?: StringDecoder.decode("", "")
            )
            //adjust
            val adjustEventKey =
                AdManager2.loadConfig()?.gpConfig?.adjust_event_key?.trim()
            // Same Adjust rule as the subscription branch: with no usable event key, no revenue
            // event is sent.
            if (!TextUtils.isEmpty(adjustEventKey)) {
                val revenueEvent = AdjustEvent(adjustEventKey)
                revenueEvent.setRevenue(
                    priceAmountMicros?.div(1000000.0) ?: 0.0,
                    currencyCode ?: StringDecoder.decode("", "")
                )
                Adjust.trackEvent(revenueEvent)
            }

        }
    }
}
