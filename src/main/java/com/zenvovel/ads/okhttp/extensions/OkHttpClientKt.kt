/*
 * Runs the blocking OkHttp call on the IO dispatcher, so suspending callers' threads are not
 * blocked.
 */
package com.zenvovel.ads.okhttp.extensions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun OkHttpClient.execute(request: Request) = withContext(Dispatchers.IO) { newCall(request).execute() }
