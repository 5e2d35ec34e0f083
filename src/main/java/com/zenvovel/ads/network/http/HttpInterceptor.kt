package com.zenvovel.ads.network.http

import android.util.Log
import okhttp3.Interceptor

internal object HttpInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain) = chain.proceed(chain.request()).also {
        Log.d("HttpInterceptor", "${it.request()} -> ${it.code()}")
    }

}
