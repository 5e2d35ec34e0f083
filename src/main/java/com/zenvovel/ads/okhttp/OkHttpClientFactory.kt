/*
 * Builds an OkHttpClient after the caller configures its builder.
 */
package com.zenvovel.ads.okhttp

import okhttp3.OkHttpClient

object OkHttpClientFactory {

    fun create(block: OkHttpClient.Builder.() -> Unit): OkHttpClient =
        OkHttpClient.Builder().apply(block).build()

}
