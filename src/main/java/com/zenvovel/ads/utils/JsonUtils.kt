/*
 * Serializes any object to JSON with one shared, default Gson.
 */
package com.zenvovel.ads.utils

import com.google.gson.Gson

object JsonUtils {

    private val gson = Gson()

    fun toJson(body: Any): String = gson.toJson(body)

}
