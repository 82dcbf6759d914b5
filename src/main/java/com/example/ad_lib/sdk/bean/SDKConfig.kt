/*
 * Top-level config that groups an app key, RequestConfig, AjConfig, an optional ThinkingConfig,
 * GpConfig and an optional string list named fool.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

data class SDKConfig(
    var isAppKey: String,
    var requestConfig: RequestConfig,
    var ajConfig: AjConfig,
    var thConfig: ThinkingConfig?,
    var gpConfig: GpConfig,
    var fool: MutableList<String>?
){
    /**
     * Nests each member's own toString between decoded separators, so GpConfig and RequestConfig
     * text appears inline. Only thConfig and fool can print as null.
     */
    override fun toString(): String {
        return "${StringDecoder.decode("", "")}${isAppKey}${StringDecoder.decode(
            "",
            ""
        )}${requestConfig}${StringDecoder.decode("", "")}${ajConfig}${StringDecoder.decode(
            "",
            ""
        )}${thConfig}${StringDecoder.decode("", "")}${gpConfig}${StringDecoder.decode(
            "",
            ""
        )}${fool})"
    }
}
