/*
 * Holds purchase settings: a flag for whether purchase is needed, a license key, three optional
 * ProduceBean lists and an event key. SDKConfig embeds it, and its custom toString replaces the
 * data-class text.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

data class GpConfig(
    var isNeedPurchase: Boolean,
    var license_key: String?,
    var consumableIds: MutableList<ProduceBean>?,
    var nonConsumableIds: MutableList<ProduceBean>?,
    var subscribeIds: MutableList<ProduceBean>?,
    var adjust_event_key: String?
) {
    /**
     * Alternates decoded separator strings with each field and ends with a literal parenthesis.
     * Null fields print as null, and the lists print through each ProduceBean's own toString.
     */
    override fun toString(): String {
        return "${StringDecoder.decode("", "")}${isNeedPurchase}${StringDecoder.decode(
            "",
            ""
        )}${license_key}${StringDecoder.decode(
            "",
            ""
        )}${consumableIds}${StringDecoder.decode(
            "",
            ""
        )}${nonConsumableIds}${StringDecoder.decode(
            "",
            ""
        )}${subscribeIds}${StringDecoder.decode(
            "",
            ""
        )}${adjust_event_key})"
    }
}
