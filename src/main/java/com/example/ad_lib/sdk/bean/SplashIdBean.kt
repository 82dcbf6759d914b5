/*
 * Pairs splashId with a Float floorPrice, with the same shape as NativeIdBean. It is also a plain
 * class without generated members.
 */
package com.example.ad_lib.sdk.bean

class SplashIdBean(
    var floorPrice: Float,
    var splashId: String
)
