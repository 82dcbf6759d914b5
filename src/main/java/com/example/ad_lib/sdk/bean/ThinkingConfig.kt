/*
 * Holds an app id and server URL pair, with value-based equality and hashing over both fields.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

data class ThinkingConfig(
    var app_id: String,
    var server_url: String
) {
    override fun toString(): String {
        // Joins two strings from StringDecoder with the two fields and a closing parenthesis.
        return StringDecoder.decode("", "") + app_id + StringDecoder.decode("", "") + server_url + ")"
    }

    override fun hashCode(): Int {
        var result = app_id.hashCode()
        // Mixes both field hashes with multiplier 31, so configs that are equal hash alike.
        result = 31 * result + server_url.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThinkingConfig) return false

        if (app_id != other.app_id) return false
        if (server_url != other.server_url) return false

        return true
    }
}
