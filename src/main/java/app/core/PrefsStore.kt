/*
 * Keeps SDK counters, flags, floats and strings in one private SharedPreferences file, reached
 * through a single instance made on first use. Writes use apply, so they return before reaching
 * disk, though reads see the new value at once. Missing keys read as 0, false or 0f.
 */
package app.core

import ad.event.AdManager2
import android.content.Context
import android.content.SharedPreferences

/**
 * SDK 的本地存储（SharedPreferences）
 */
class PrefsStore private constructor(context: Context) {

    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Reading a key with a getter of another type than it was written with throws
     * ClassCastException.
     */
    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun putInt(value: Int, key: String) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun putBoolean(value: Boolean, key: String) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun getFloat(key: String): Float = prefs.getFloat(key, 0f)

    fun setFloat(value: Float, key: String) {
        prefs.edit().putFloat(key, value).apply()
    }

    companion object {
        private const val PREFS_NAME = "wsdk_prefs"

        /** 插屏广告展示次数（每次初始化清零） */
        const val KEY_SHOW_COUNT = "wsdk_inter_show_count"

        /** 激励视频展示次数 */
        const val KEY_REWARD_SHOW_COUNT = "wsdk_reward_show_count"

        /** 开屏广告展示次数 */
        const val KEY_DAILY_SHOW_COUNT = "wsdk_splash_show_count"

        private var store: PrefsStore? = null

        /**
         * The first call needs AdManager2.getApplication to be available; later calls return the
         * cached instance.
         */
        @JvmStatic
        fun getInstance(): PrefsStore =
            store ?: PrefsStore(AdManager2.getApplication()).also { store = it }
    }
}
