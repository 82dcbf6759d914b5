package com.example.ad_lib.sdk.bean

/**
 * 定义 自定义广告包中 app info的数据结构
 */
data class CustomAdConfig (
    var adDescription : String,
    var adTitle : String,
    var appIconUrl : String,
    var appName : String,
    var backgroundUrl : String,
    var bannerUrl : String,
    var deepLink : String,
    var packName : String,
    var privacyUrl : String,
    var rating : Float,
    var videoUrl : String,
    var weight : Double, // 每个app 显示的 权重
    var minRam : Double,
    var maxRam : Double
)
