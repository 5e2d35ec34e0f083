/*
 * Builds an OkHttp request after the caller adjusts the builder; an unparseable URL gives null.
 */
package com.zenvovel.ads.network.http

import okhttp3.HttpUrl
import okhttp3.Request

internal object RequestFactory {

    fun getRequest(url: String, block: Request.Builder.() -> Unit) =
        HttpUrl.parse(url)?.let { Request.Builder().url(it).apply(block).build() }

}
