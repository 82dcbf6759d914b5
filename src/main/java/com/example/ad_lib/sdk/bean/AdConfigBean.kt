/*
 * Data class holding four mutable strings for one ad configuration, rendered as text by an
 * overridden toString.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

data class AdConfigBean(
    var name: String,
    var type: String,
    var business: String,
    var adPosition: String
) {
    /**
     * Interleaves decoded labels with the fields in declaration order.
     */
    override fun toString(): String {
        return (StringDecoder.decode("", "") + name
                + StringDecoder.decode("", "") + type
                + StringDecoder.decode("", "") + business
                + StringDecoder.decode("", "") + adPosition) + ")"
    }
}
