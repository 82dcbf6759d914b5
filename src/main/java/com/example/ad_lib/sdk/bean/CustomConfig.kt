package com.example.ad_lib.sdk.bean

/**
 * 自定义广告的 config 模板
 */
data class CustomConfig (
    var adPrivacy: String,
    var adCustomList: MutableList<CustomAdConfig>?
)
