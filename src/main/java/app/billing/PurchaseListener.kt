package app.billing

import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/** Hears every outcome of GpBillingClient. */
interface PurchaseListener {
    fun onPurchaseSuccess(purchaseInfo: PurchaseInfo)

    fun onPurchaseAcknowledged(purchaseInfo: PurchaseInfo)

    /** [status] is the billing product type ("inapp" or "subs") the products were fetched as. */
    fun onProductsFetched(status: String, products: List<ProductInfo>)

    fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>)

    fun onBillingError(client: GpBillingClient, billingResponse: BillingResponse)

    fun onPurchasesRestored(purchases: List<PurchaseInfo>)
}
