/*
 * Wraps one app_name, which toString prefixes with a decoded string and closes with a parenthesis.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

data class RequestConfig (var app_name:String){
    override fun toString(): String {
        return "${StringDecoder.decode("", "")}${app_name})"
    }
}
