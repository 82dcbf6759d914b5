/*
 * Fetches a remote ad configuration over HTTP, pulls one nested JSON object out of the response
 * and spreads its fields into settings and lists cached in this singleton. fetchConfig builds a
 * GET URL from the app version and app name and enqueues it on an OkHttp client. On success the
 * callback stores the JSON, runs each parser in a fixed order, posts a splash check to the main
 * thread and reports to AdManager2's callback. On failure it falls back to a bundled asset text
 * and retries with a growing delay. The fetching flag, lastFetchTime and failureCount are shared
 * between fetchConfig and its callbacks, and some getters parse the asset text lazily when no
 * remote value exists.
 */
package ad.config

import ad.event.AdManager2
import app.core.AppLog
import app.core.FbInfoSerializer
import app.core.MainHandler
import app.core.ThinkingTracker
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.NativeIdBean
import com.example.ad_lib.sdk.bean.NativeIdList
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.PromotionWeightList
import com.example.ad_lib.sdk.bean.SplashIdBean
import com.example.ad_lib.sdk.bean.SplashIdList
import decoder.StringDecoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

/**
 * All state lives in this object, so every caller shares one config, one cache and one request in
 * flight.
 */
object AdConfigFetcher {

    /**
     * Exposed to Java as a plain field as well as through getResponseJson; holds the nested object
     * as text, or null when the response lacked it.
     */
    @JvmField
    var responseJson: String? = null
    /**
     * Becomes true only after a 200 response whose nested object is non-empty; a network failure
     * or a missing object sets it false.
     */
    private var configValid = false
    /**
     * Set by enableFallback when no callback is registered; nothing here sets it back to false.
     */
    private var useFallback = false
    /**
     * Written only on a 200 response, so failed or non-200 attempts never start the 30-minute
     * wait.
     */
    private var lastFetchTime = 0L
    /**
     * Kept as a Double so it can go straight into Math.pow; reset to 0.0 on every 200 response.
     */
    private var failureCount = 0.0
    /**
     * Defaults to 1 and returns to 1 whenever parsing that field fails.
     */
    private var logMode = 1
    /**
     * Set before a request is enqueued and cleared by whichever callback runs, so any call made in
     * between returns early.
     */
    private var fetching = false
    private var batchSize = 0

    /**
     * Replaced only when a parse fully succeeds, so a bad response keeps the previous list.
     */
    var idList: ArrayList<Int>? = null
    /**
     * Cache for readAssetText; once it is non-null the asset file is never read again.
     */
    var assetText: String? = null
    private var splashRules: ArrayList<Int>? = null
    private var nativeIdList: ArrayList<Int>? = null
    private var assetIntList: ArrayList<Int>? = null
    private var splashIdBeans: ArrayList<SplashIdBean>? = null

    /**
     * Connect, write and read are each limited to 5 s and the whole call to 10 s; a timeout
     * arrives in onFailure and takes the retry path.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .build()

    fun fetchConfig() {
        val now = System.currentTimeMillis()
        // For example, after a 200 response at time t, any call before t + 30 minutes returns at
        // once.
        if (now - lastFetchTime < 1_800_000L) return

        val config = AdManager2.loadConfig()
        // This check comes before fetching is set, so returning here never leaves the flag stuck
        // on.
        val reqConfig = config?.requestConfig ?: return

        if (fetching) return
        fetching = true

        val baseUrl = StringDecoder.decode("", "")
        val params = hashMapOf<String, String>()
        val versionKey = StringDecoder.decode("", "")
        val context = AdManager2.getApplication()
        // If the version lookup throws, an empty string is sent so the parameter is still present.
        params[versionKey] =
            try {
                val versionName: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
                versionName
            } catch (e: Exception) { e.printStackTrace(); "" }
        params[StringDecoder.decode("", "")] = reqConfig.app_name.trim()

        val logPrefix = StringDecoder.decode("", "")
        var logVersion = ""
        try {
            val versionName: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            logVersion = versionName
        } catch (e: Exception) { e.printStackTrace() }
        AppLog.log(logPrefix + logVersion +
            StringDecoder.decode("", "") + reqConfig.app_name.trim())

        // Each entry adds key, separator, value and separator; params is a HashMap, so the order
        // of parameters in the URL is unspecified.
        val url = (baseUrl + "?").let { base ->
            val sb = StringBuilder(base)
            if (params.isNotEmpty()) {
                for (key in params.keys) {
                    sb.append(key).append(StringDecoder.decode("", ""))
                        .append(params[key]).append(StringDecoder.decode("", ""))
                }
            }
            // Drop the trailing separator
            sb.deleteCharAt(sb.length - 1).toString()
        }

        val request = Request.Builder().url(url).get().build()
        // enqueue runs both callbacks on OkHttp's background threads, not on the main thread.
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AppLog.log(StringDecoder.decode("", "") + e.message)
                // Without a registered callback the app switches to fallback; with one, it passes
                // false together with the bundled asset text.
                setConfigValid(false)
                if (AdManager2.getCallback() == null) {
                    enableFallback()
                } else {
                    AdManager2.getCallback()?.onBMSConfigCallBack(false, readAssetText())
                }
                clearFetching()
                // The count goes up before the delay is computed, so the first failure already
                // waits 2 s.
                setFailureCount(AdConfigFetcher.getFailureCount() + 1)
                // Exponential backoff, capped at 2^6 seconds
                val delay = TimeUnit.SECONDS.toMillis(AdConfigFetcher.getFailureCount().let {
                    // Worked values: count 1 gives 2 s, 3 gives 8 s, and 6 or more stays at 64 s.
                    Math.pow(2.0, minOf(6.0, it)).toLong()
                })
                // The retry goes back through fetchConfig, and lastFetchTime is unchanged, so the
                // 30-minute gate does not hold it back.
                MainHandler.handler.postDelayed({ fetchConfig() }, delay)
            }

            override fun onResponse(call: Call, response: Response) {
                // Cleared before the status check so a non-200 reply does not block later calls;
                // that path neither schedules a retry nor notifies the callback.
                clearFetching()
                if (response.code != 200) return

                // The timer and failure count reset on any 200, even if the body later proves
                // unusable.
                setLastFetchTime(System.currentTimeMillis())
                setFailureCount(0.0)

                // A null body returns here without notifying the callback.
                val body = response.body?.bytes() ?: return
                val json = String(body, Charsets.UTF_8)

                var rawJson: String? = null
                // If the body is not JSON or lacks the key, rawJson stays null and the stored JSON
                // is cleared.
                try { rawJson = JSONObject(json).getJSONObject(StringDecoder.decode("", "")).toString() }
                catch (e: Exception) { e.printStackTrace() }
                setResponseJson(rawJson)

                if (getResponseJson() == null || getResponseJson()!!.isEmpty()) {
                    setConfigValid(false)
                    // Called only to fill the assetText cache; its return value is not used here.
                    readAssetText()
                    AppLog.log(StringDecoder.decode("", ""))
                } else {
                    setConfigValid(true)
                    AppLog.log(StringDecoder.decode("", "") + getResponseJson())
                }

                // Every parser returns early on null or empty input, so a missing object leaves
                // all earlier parsed values in place.
                parseIntervals(getResponseJson())
                loadIdList(getResponseJson())
                parseSplashRules(getResponseJson())
                parseSplashIds(getResponseJson())
                // Posted to the main thread because this callback runs on a background thread; the
                // splash IDs are parsed before this line.
                MainHandler.runOnMain(::checkSplash)
                parseNativeIdBeans(getResponseJson())
                loadNativeIds(getResponseJson())
                loadAssetIntList(getResponseJson())
                parsePromotionWeights(getResponseJson())
                validateWeightList(getResponseJson())
                validateIdList(getResponseJson())

                // The callback receives true and the stored JSON, which is null when the nested
                // object was missing.
                if (AdManager2.getCallback() == null) {
                    enableFallback()
                } else {
                    AdManager2.getCallback()?.onBMSConfigCallBack(true, getResponseJson())
                }
            }
        })
    }

    /**
     * Each key is read in its own try, so a missing key resets only its own value; ThinkingTracker
     * is refreshed after both.
     */
    fun parseIntervals(jsonStr: String?) {
        if (jsonStr.isNullOrEmpty()) return
        try {
            logMode = JSONObject(jsonStr).getInt(StringDecoder.decode("", ""))
        } catch (e: Exception) {
            logMode = 1
            e.printStackTrace()
        }
        try {
            batchSize = JSONObject(jsonStr).getInt(StringDecoder.decode("", ""))
        } catch (e: Exception) {
            batchSize = 0
            e.printStackTrace()
        }
        ThinkingTracker.updateLogEnabled()
    }

    fun loadIdList(jsonStr: String?) {
        parseIdList(jsonStr)
    }

    fun parseIdList(jsonStr: String?) {
        if (jsonStr.isNullOrEmpty()) return
        try {
            val arr = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            val list = ArrayList<Int>()
            // An element that is not an Int, such as 1.5 or "1", throws ClassCastException, and
            // the catch keeps the old list without logging.
            for (i in 0 until arr.length()) list.add(arr.get(i) as Int)
            idList = list
        } catch (e: Exception) {}
    }

    fun parseSplashRules(jsonStr: String?) {
        if (jsonStr.isNullOrEmpty()) return
        try {
            val arr = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            val list = ArrayList<Int>()
            for (i in 0 until arr.length()) list.add(arr.get(i) as Int)
            splashRules = list
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Each inner pair becomes a bean from a float parsed out of its first string and its second
     * string, e.g. ["0.5","x"] gives NativeIdBean(0.5f, "x"); pairs of other sizes are skipped.
     */
    fun parseNativeIdBeans(jsonStr: String?) {
        if (jsonStr.isNullOrEmpty()) return
        try {
            val arr = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            val list = FbInfoSerializer.fromJson(arr.toString(), NativeIdList::class.java)
            if (list != null && list.isNotEmpty()) {
                val beans = ArrayList<NativeIdBean>()
                for (sub in list) {
                    if (sub.size == 2) {
                        // A non-numeric first element throws NumberFormatException and abandons
                        // the whole list.
                        beans.add(NativeIdBean((sub[0] as String).toFloat(), sub[1] as String))
                    }
                }
                beans.sortedWith(NativeIdComparator())
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun loadNativeIds(jsonStr: String?) {
        parseNativeIds(jsonStr)
    }

    fun parseNativeIds(jsonStr: String?) {
        if (jsonStr.isNullOrEmpty()) return
        try {
            val arr = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            val list = ArrayList<Int>()
            for (i in 0 until arr.length()) list.add(arr.get(i) as Int)
            nativeIdList = list
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun loadAssetIntList(jsonStr: String?) {
        parseAssetIntList(jsonStr)
    }

    fun parseAssetIntList(jsonStr: String?) {
        if (jsonStr.isNullOrEmpty()) return
        try {
            val arr = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            val list = ArrayList<Int>()
            for (i in 0 until arr.length()) list.add(arr.get(i) as Int)
            assetIntList = list
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Built like the native beans but sorted in place; the field is replaced only when the decoded
     * list is non-empty, and it can become empty if no pair has size 2.
     */
    fun parseSplashIds(jsonStr: String?) {
        if (jsonStr.isNullOrEmpty()) return
        try {
            val arr = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            val list = FbInfoSerializer.fromJson(arr.toString(), SplashIdList::class.java)
            if (list != null && list.isNotEmpty()) {
                val beans = ArrayList<SplashIdBean>()
                for (sub in list) {
                    if (sub.size == 2) {
                        beans.add(SplashIdBean((sub[0] as String).toFloat(), sub[1] as String))
                    }
                }
                beans.sortWith(SplashIdComparator())
                splashIdBeans = beans
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Same pair format, with the first element parsed as a Double.
     */
    fun parsePromotionWeights(jsonStr: String?) {
        if (jsonStr.isNullOrEmpty()) return
        try {
            val arr = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            val list = FbInfoSerializer.fromJson(arr.toString(), PromotionWeightList::class.java)
            if (list != null && list.isNotEmpty()) {
                val beans = ArrayList<PromotionBean>()
                for (sub in list) {
                    if (sub.size == 2) {
                        beans.add(PromotionBean((sub[0] as String).toDouble(), sub[1] as String))
                    }
                }
                beans.sortedWith(PromotionComparator())
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Walks its array, casting each element to Int; a failing cast only prints a stack trace.
     */
    fun validateWeightList(jsonStr: String?) {
        if (jsonStr.isNullOrEmpty()) return
        try {
            val arr = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            val list = ArrayList<Int>()
            for (i in 0 until arr.length()) list.add(arr.get(i) as Int)
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Same walk as validateWeightList, over a different key.
     */
    fun validateIdList(jsonStr: String?) {
        if (jsonStr.isNullOrEmpty()) return
        try {
            val arr = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            val list = ArrayList<Int>()
            for (i in 0 until arr.length()) list.add(arr.get(i) as Int)
        } catch (e: Exception) { e.printStackTrace() }
    }

    // Notifies a waiting splash screen once the config has arrived
    private fun checkSplash() {
        // For example, a retry started 2.5 s ago triggers a splash load, while one started 3.5 s
        // ago is only logged.
        if (SplashManager.waitingFirstConfig && System.currentTimeMillis() - SplashManager.retryStartTime < 3000L) {
            AppLog.log(StringDecoder.decode("", ""))
            SplashManager.tryLoadSplash()
        } else if (SplashManager.waitingFirstConfig) {
            AppLog.log(StringDecoder.decode("", ""))
        }
    }

    /**
     * Lines are joined without separators, so the result has no line breaks.
     */
    fun readAssetText(): String? {
        if (assetText != null) return assetText
        val sb = StringBuilder()
        try {
            val app = AdManager2.getApplication()
            val assets = app.resources.assets
            val input = assets.open(StringDecoder.decode("", ""))
            val inputReader = InputStreamReader(input)
            val reader = BufferedReader(inputReader)
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                sb.append(line)
            }
            // Streams are closed only when reading finishes without an exception.
            reader.close(); inputReader.close(); input.close()
        } catch (e: IOException) { e.printStackTrace() }
        // Cached even after an IOException, so a failed read leaves empty or partial text that is
        // never read again.
        assetText = sb.toString()
        return assetText
    }

    fun clearFetching() { fetching = false }
    fun isUseFallback() = useFallback
    fun enableFallback() { useFallback = true }
    fun isConfigValid() = configValid
    fun getResponseJson() = responseJson

    fun getFailureCount() = failureCount
    fun setConfigValid(v: Boolean) { configValid = v }
    fun setLastFetchTime(v: Long) { lastFetchTime = v }
    fun setResponseJson(v: String?) { responseJson = v }
    fun setFailureCount(v: Double) { failureCount = v }
    fun getLogMode() = logMode
    fun getSplashRules() = splashRules
    /**
     * Falls back to the asset text only while no list has been parsed; if that parse fails, the
     * field stays null and each call parses again.
     */
    fun getNativeIdList(): ArrayList<Int>? {
        if (nativeIdList == null) {
            parseNativeIds(readAssetText())
        }
        return nativeIdList
    }
    /**
     * Same lazy fallback to the asset text as getNativeIdList.
     */
    fun getAssetIntList(): ArrayList<Int>? {
        if (assetIntList == null) {
            parseAssetIntList(readAssetText())
        }
        return assetIntList
    }
    fun getSplashIdBeans() = splashIdBeans
    fun getBatchSize() = batchSize
}
