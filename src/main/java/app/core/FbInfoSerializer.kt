/*
 * Converts values to and from JSON with one shared Gson instance; fromJson returns null for null
 * or empty input.
 */
package app.core

import com.google.gson.Gson

/**
 * 基于 Gson 的 JSON 序列化
 */
object FbInfoSerializer {
    private val gson = Gson()

    @JvmStatic
    fun serialize(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T? = gson.fromJson(json, type)
}
