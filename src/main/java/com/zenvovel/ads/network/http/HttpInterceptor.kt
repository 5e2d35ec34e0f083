/*
 * OkHttp interceptor that passes each request on unchanged and returns its response.
 */
package com.zenvovel.ads.network.http

import okhttp3.Interceptor

internal object HttpInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain) = chain.proceed(chain.request())

}
