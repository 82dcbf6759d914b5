/*
 * Wraps the ThinkingTracker analytics SDK in calls for custom events, level progress events and
 * set-once user properties. Each track method fetches the SDK through ThinkingTracker.getSdk() and
 * sends nothing when that returns null, so events are dropped rather than queued while tracking is
 * unavailable. In this object, only the thinkingAnalyticsSDK getter initializes the tracker, using
 * the config loaded by AdManager2, and the track methods never call it. Every level method adds
 * 100000 to the level before sending it.
 */
package com.example.ad_lib.sdk

import decoder.StringDecoder

import ad.event.AdManager2

import app.core.ThinkingTracker

import cn.thinkingdata.analytics.ThinkingAnalyticsSDK

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

object StatisticsUtils {

    /**
     * Initialization is attempted only while ThinkingTracker.sdk is null, and only when both the
     * loaded config and its thConfig are non-null; otherwise it is silently skipped. Even after a
     * successful init, the getter returns null whenever ThinkingTracker.enabled is false.
     */
    val thinkingAnalyticsSDK: ThinkingAnalyticsSDK?
        get() {
            if (ThinkingTracker.sdk == null) {
                val application = AdManager2.getApplication()
                val sdkConfig = AdManager2.loadConfig()
                if (sdkConfig != null) {
                    val thinkingConfig = sdkConfig.thConfig
                    if (thinkingConfig != null) {
                        ThinkingTracker.init(AdManager2.getApplication(), thinkingConfig)
                    }
                }
            }
            return if (!ThinkingTracker.enabled) {
                null
            } else {
                ThinkingTracker.sdk
            }
        }

    fun getTimeByDate(date: Date): String {
        return ThinkingTracker.getTimeString(date)
    }

    /**
     * Wraps the millisecond value in a Date and formats it the same way as getTimeByDate; for
     * example, 0 is formatted as the epoch instant.
     */
    fun getTimeByTimeMillis(timeMillis: Long): String {
        return ThinkingTracker.getTimeString(Date(timeMillis))
    }

    /**
     * If jsonProp is not valid JSON, the JSONObject constructor throws, the stack trace is printed
     * and no event is sent.
     */
    fun trackEvent(eventName: String, jsonProp: String) {
        try {
            val json = JSONObject(jsonProp)
            val sdk = ThinkingTracker.getSdk()
            sdk?.track(eventName, json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the event with an empty property object.
     */
    fun trackEvent(eventName: String) {
        val json = JSONObject()
        val sdk = ThinkingTracker.getSdk()
        sdk?.track(eventName, json)
    }

    /**
     * Example: level 7 is sent as 100007, and levels above 2147383647 overflow Int and become
     * negative. If put throws, the event is still tracked, with an empty object.
     */
    fun trackLevelEnter(level: Int) {
        val json = JSONObject()
        try {
            json.put(StringDecoder.decode("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val sdk = ThinkingTracker.getSdk()
        sdk?.track(StringDecoder.decode("", ""), json)
    }

    /**
     * Builds the same offset-level payload as trackLevelEnter.
     */
    fun trackLevelFail(level: Int) {
        val json = JSONObject()
        try {
            json.put(StringDecoder.decode("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val sdk = ThinkingTracker.getSdk()
        sdk?.track(StringDecoder.decode("", ""), json)
    }

    fun trackLevelProp(level: Int) {
        val json = JSONObject()
        try {
            json.put(StringDecoder.decode("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val sdk = ThinkingTracker.getSdk()
        sdk?.track(StringDecoder.decode("", ""), json)
    }

    fun trackLevelRetry(level: Int) {
        val json = JSONObject()
        try {
            json.put(StringDecoder.decode("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val sdk = ThinkingTracker.getSdk()
        sdk?.track(StringDecoder.decode("", ""), json)
    }

    /**
     * Same offset-level payload and null-SDK skip as the other level methods.
     */
    fun trackLevelRevive(level: Int) {
        val json = JSONObject()
        try {
            json.put(StringDecoder.decode("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val sdk = ThinkingTracker.getSdk()
        sdk?.track(StringDecoder.decode("", ""), json)
    }

    fun trackLevelStart(level: Int) {
        val json = JSONObject()
        try {
            json.put(StringDecoder.decode("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val sdk = ThinkingTracker.getSdk()
        sdk?.track(StringDecoder.decode("", ""), json)
    }

    /**
     * Example: level 0 is sent as 100000.
     */
    fun trackLevelWin(level: Int) {
        val json = JSONObject()
        try {
            json.put(StringDecoder.decode("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val sdk = ThinkingTracker.getSdk()
        sdk?.track(StringDecoder.decode("", ""), json)
    }

    /**
     * Uses the SDK's set-once call, so properties the user already has are not overwritten.
     */
    fun trackUserProperty(userProperty: JSONObject) {
        try {
            val sdk = ThinkingTracker.getSdk()
            sdk?.user_setOnce(userProperty)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Parses the string first; invalid JSON is printed and no property is sent.
     */
    fun trackUserProperty(userProperty: String) {
        try {
            val json = JSONObject(userProperty)
            val sdk = ThinkingTracker.getSdk()
            sdk?.user_setOnce(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
