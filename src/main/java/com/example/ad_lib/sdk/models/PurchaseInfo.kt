package com.example.ad_lib.sdk.models

import com.example.ad_lib.sdk.enums.SkuProductType

/** A purchase of one product, as the library reports it to the game. */
class PurchaseInfo(
    val product: String,
    val skuProductType: SkuProductType,
    val isAcknowledged: Boolean,
    val originalJson: String,
    val quantity: Int,
    val productInfo: ProductInfo?
)
