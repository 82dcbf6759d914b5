package com.example.ad_lib.sdk.enums

/** How the game sells a product. */
enum class SkuProductType {
    CONSUMABLE,
    NON_CONSUMABLE,
    SUBSCRIPTION
}
