/*
 * Sends fire-and-forget HTTP GET and JSON POST requests through one lazily created OkHttp client.
 * Each public call builds a request through RequestFactory, forces it past the cache, adds a JSON
 * body for POST, and executes it while discarding the response. If the factory returns null,
 * nothing is sent.
 */
package com.zenvovel.ads.network.http

import com.zenvovel.ads.okhttp.OkHttpClientFactory
import com.zenvovel.ads.okhttp.extensions.execute
import com.zenvovel.ads.utils.JsonUtils
import okhttp3.CacheControl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

object HttpRequests {

    // Properties

    private val jsonMediaType by lazy(::createJsonMediaType)

    // Private

    private val client by lazy(::createClient)

    // Private methods

    private fun createJsonMediaType() =
        MediaType.parse("application/json; charset=utf-8")

    // Sub-routines

    private fun createClient(): OkHttpClient =
        OkHttpClientFactory.create {
            addInterceptor(HttpInterceptor)
            // Redirects are not followed, so a 3xx reply ends the call and no further request is
            // made.
            followRedirects(false)
            followSslRedirects(false)
        }

    private fun Request.Builder.cacheControl() {
        cacheControl(CacheControl.FORCE_NETWORK)
    }

    suspend fun Request.executeAndIgnoreResponse() {
        client.execute(this)
    }

    private fun Request.Builder.setJsonBody(body: Any) {
        // Serializes the body with JsonUtils and sets it as the request body, which also switches
        // the method to POST.
        post(RequestBody.create(jsonMediaType, JsonUtils.toJson(body)))
    }

    // Public methods

    suspend fun get(url: String) {
        buildRequest(url)?.executeAndIgnoreResponse()
    }

    suspend fun post(url: String, body: Any) {
        buildRequest(url) {
            setJsonBody(body)
        }?.executeAndIgnoreResponse()
    }

    // Builder

    private fun buildRequest(
        url: String,
        block: (Request.Builder.() -> Unit)? = null
    ) = RequestFactory.getRequest(url) {
        cacheControl()
        block?.invoke(this)
    }

}
