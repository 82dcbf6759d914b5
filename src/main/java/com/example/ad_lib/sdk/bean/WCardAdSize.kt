/*
 * Describes an ad size by width, height and name, with two shared preset sizes.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

class WCardAdSize(
    var width: Int,
    var height: Int,
    var sizeName: String
) {
    companion object {
        /**
         * Presets are single shared instances with mutable fields.
         */
        val SIZE640X360: WCardAdSize = WCardAdSize(640, 360, StringDecoder.decode("", ""))
        val SIZE300X250: WCardAdSize = WCardAdSize(300, 250, StringDecoder.decode("", ""))
    }
}
